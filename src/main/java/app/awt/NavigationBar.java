/*
 * A strip of four arrow buttons (up, down, left, right) that turns each click into a
 * `NavigationEvent`. The event code is the button's position, 0 to 3, and the event is passed to
 * every registered `NavigationListener` in the order they were added. The buttons are laid out
 * left to right at a fixed 18x18 size. `clear()` releases the buttons and drops the listener list,
 * after which `getHeight` and `getWidth` fall back to 20 and 0.
 */
package app.awt;

import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.document.DocumentViewer;
import app.util.Environment;
import ji.v1event.NavigationEvent;
import ji.v1event.NavigationListener;

public class NavigationBar extends Container implements ActionListener
{
  /**
   * One button is created per entry, and each ID is handed to the `Button2` constructor. A
   * button's position in this array is the index that picks its arrow image and its event code.
   */
  private static final int[] buttonIds = new int[]
      {
      1336, 1337, 1338, 1339};
  private NavigationButton[] buttons = new NavigationButton[buttonIds.length];

  /**
   * Registered `NavigationListener`s, each held once. This is null after `clear()` until
   * `addListener` creates a new list.
   */
  private Vector listeners = new Vector();

  /**
   * Each button starts hidden, is added as a child, and reports its clicks to this bar's
   * `actionPerformed`.
   */
  public NavigationBar(String name, DocumentViewer documentViewer)
  {
    for (int i = 0; i < buttonIds.length; i++)
    {
      buttons[i] = new NavigationButton(name, buttonIds[i], documentViewer, i);
      buttons[i].setVisible(false);
      add(buttons[i]);
      buttons[i].addButtonListener(this);
    }
    // The bar starts hidden, as its buttons do, so that setVisible(true) shows them.
    super.setVisible(false);
  }

  /**
   * Releases and drops every button and removes all listeners. Both arrays are set to null, which
   * the size methods check for.
   */
  public void clear()
  {
    if (buttons != null)
    {
      for (int i = 0; i < buttons.length; i++)
      {
        if (buttons[i] != null)
        {
          buttons[i].release();
          buttons[i] = null;
        }
      }

      buttons = null;
    }

    if (listeners != null)
    {
      listeners.removeAllElements();
      listeners = null;
    }
  }

  /**
   * Recreates the list if `clear()` has run. A listener already present is not added twice.
   */
  public void addListener(NavigationListener listener)
  {
    if (listeners == null)
      listeners = new Vector();
    if (!listeners.contains(listener))
      listeners.addElement(listener);
  }

  public void removeListener(NavigationListener listener)
  {
    if (listeners != null && listeners.contains(listener))
      listeners.removeElement(listener);
  }

  @Override
  public int getHeight()
  {
    // The button height of 18 plus 2 gives 20, the same value returned when no buttons exist.
    if (buttons != null && buttons.length > 0 && buttons[0] != null)
      return buttons[0].getHeight() + 2;

    return 20;
  }

  @Override
  public int getWidth()
  {
    // The sum of the button widths, so four 18-pixel buttons give 72.
    int nWidth = 0;

    if (buttons != null)
    {
      for (int i = 0; i < buttons.length; i++)
      {
        if (buttons[i] != null)
          nWidth += buttons[i].getWidth();
      }
    }

    return nWidth;
  }

  @Override
  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);

    if (buttons != null)
    {
      for (int i = 0; i < buttons.length; i++)
      {
        if (buttons[i] != null)
        {
          // Each button gets the full height passed in and starts where the previous one ended,
          // with x advancing by that button's width.
          buttons[i].setBounds(x, 0, buttons[i].getWidth(), height);
          x += buttons[i].getWidth();
        }
      }
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Does nothing when the visibility already matches. Otherwise each button is switched along
    // with the bar.
    if (isVisible() != visible)
    {
      for (int i = 0; i < buttons.length; i++)
      {
        buttons[i].setVisible(visible);
      }

      super.setVisible(visible);
    }
  }

  /**
   * Only `NavigationButton` sources produce an event. Positions 0 to 3 map to event codes 0 to 3,
   * and any other index sends nothing.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source instanceof NavigationButton)
    {
      NavigationEvent nbe = null;
      switch (((NavigationButton) source).getIndex())
      {
        case 0:
          nbe = new NavigationEvent(this, 0);
          break;
        case 1:
          nbe = new NavigationEvent(this, 1);
          break;
        case 2:
          nbe = new NavigationEvent(this, 2);
          break;
        case 3:
          nbe = new NavigationEvent(this, 3);
          break;
      }

      if (nbe != null)
      {
        // Listeners are called one by one in the order they were added.
        for (int i = 0; i < listeners.size(); i++)
        {
          NavigationListener l = (NavigationListener) listeners.
              elementAt(i);
          l.onNavigation(nbe);
        }
      }
    }

  }

  /**
   * An 18x18 button whose image is an arrow chosen by its position in the bar.
   */
  private class NavigationButton extends Button2
  {
    private int index;
    private String imageName;

    /**
     * The name given to the bar is stored here and later used as the key for looking up the theme
     * colour of the arrow.
     */
    public NavigationButton(String imageName, int buttonId, DocumentViewer viewer, int index)
    {
      super("navigation", imageName, buttonId, viewer);
      this.imageName = imageName;
      this.index = index;
    }

    public int getIndex()
    {
      return index;
    }

    @Override
    public void release()
    {
      super.release();
    }

    @Override
    public int getHeight()
    {
      return 18;
    }

    @Override
    public int getWidth()
    {
      return 18;
    }

    private Image getUpArrowImage()
    {
      // Up and down both rotate by 270 and differ only in the first boolean flag; left and right
      // do the same at 90. All four draw with the background colour and the theme's secondary
      // colour.
      return rotateImage(getBackground(), Environment.getTheme(imageName).getSecondaryColor(), 270, true, false);
    }

    private Image getDownArrowImage()
    {
      return rotateImage(getBackground(), Environment.getTheme(imageName).getSecondaryColor(), 270, false, false);
    }

    private Image getLeftArrowImage()
    {
      return rotateImage(getBackground(), Environment.getTheme(imageName).getSecondaryColor(), 90, false, false);
    }

    private Image getRightArrowImage()
    {
      return rotateImage(getBackground(), Environment.getTheme(imageName).getSecondaryColor(), 90, true, false);
    }

    @Override
    protected Image getButtonImage()
    {
      // Positions 0 to 3 give up, down, left and right, matching the order of `buttonIds`. Any
      // other position has no image.
      switch (index)
      {
        case 0:
          return getUpArrowImage();
        case 1:
          return getDownArrowImage();
        case 2:
          return getLeftArrowImage();
        case 3:
          return getRightArrowImage();
        default:
          return null;
      }
    }
  }
}
