/*
 * Builds a named bar with a null second argument and shows it, then checks that it holds four
 * child components and that every one of them is visible.
 */
package app.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import org.junit.jupiter.api.Test;

/**
 * The search box's bar of four navigation buttons.
 */
class NavigationBarTest
{
  @Test
  void aNewBarShownShowsItsButtons()
  {
    NavigationBar bar = new NavigationBar("navigation-bar", null);
    bar.setVisible(true);

    assertTrue(bar.isVisible());
    assertEquals(4, bar.getComponentCount());
    for (Component button : bar.getComponents())
      assertTrue(button.isVisible());
  }
}
