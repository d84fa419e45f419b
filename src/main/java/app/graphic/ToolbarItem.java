/*
 * Holds the settings and linked UI objects of one toolbar button as plain public fields, including
 * its menu entry, font, colours and hotkeys. Only visible and menuState are private. The visible
 * field has a plain getter and setter. The menuState field is a Boolean, so "never set" can be
 * told apart from false. toString lists the fields for debugging and formats operModes entry by
 * entry through formatArray.
 */
package app.graphic;

import java.awt.Color;

import app.annotate.AnnotationSettings;
import app.font.FontFactory;
import app.font.FontSpec;
import ji.v1base.BasicCheckboxMenuItem;
import ji.v1base.BasicMenuItem;
import ji.v1base.TrimmedMenu;

/**
 * Bits of information describing a toolbar button.
 */
public class ToolbarItem {
  public int width = 0;
  public int height = 0;
  public String id = null;
  public boolean added = false;
  public int resourceId = 1;
  public int customId = 0;
  public int resourceIndex = 0;
  public int[] hotKey = null;
  public String strHotKey = null;
  public int[] modifiers = null;
  /** Whether the button is currently visible. */
  private boolean visible = false;
  public boolean toggle = false;
  public boolean defaultState = false;
  public int initState = 2;
  public String helpRaised = null;
  public String helpInset = null;
  public boolean requiresFileAccess = false;
  public boolean separateEnable = false;
  public String friendlyName = null;
  public String menuSection = null;
  public String menuText = null;
  /** The second text of a menu row: the item's id when the row gives "-". */
  public String altText = null;
  /**
   * Two mode flags, both false at creation.
   */
  public boolean[] operModes = new boolean[2];
  public ActionSource button = null;
  public TrimmedMenu menu = null;
  public BasicMenuItem menuItem = null;
  public BasicCheckboxMenuItem menuCheck = null;
  public String menuAction = null;

  public boolean springy = false;
  public boolean custom = false;
  public boolean separator = false;
  public boolean menuEnabled = false;
  /** whether this menu item is checked; null when never set */
  private Boolean menuState = null;
  public boolean keyEnabled = true;
  public boolean alwaysDisabled = false;
  public String customText = null;
  public String customImage1 = null;
  public String customImage2 = null;
  public Color color = null;
  public Color fillColor = null;
  /**
   * Starts at the FontFactory default; fontSize and fontRotation start at 0.
   */
  public FontSpec fontType = FontFactory.getDefault();
  public int fontSize = 0;
  public int fontRotation = 0;

  public String pwMod = null;
  public String pwSec = null;
  public String pwText = null;
  public AnnotationSettings annDefaults = null;
  public int topMenu = 0;
  /**
   * Empty rather than null, so it prints as an empty value in toString.
   */
  public String menuId = "";

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

  @Override
  public String toString() {
    return "jiToolbarItem [width=" + width + ", height=" + height + ", id=" + id + ", added=" + added + ", resourceId=" + resourceId + ", customId=" + customId
        + ", resourceIndex=" + resourceIndex + ", hotKey=" + hotKey + ", strHotKey=" + strHotKey + ", modifiers=" + modifiers + ", visible=" + visible
        + ", toggle=" + toggle + ", defaultState=" + defaultState + ", initState=" + initState + ", helpRaised=" + helpRaised + ", helpInset=" + helpInset
        + ", requiresFileAccess=" + requiresFileAccess + ", separateEnable=" + separateEnable + ", friendlyName=" + friendlyName + ", menuSection="
        + menuSection + ", menuText=" + menuText + ", operModes="
        + (this.operModes != null ? this.formatArray(this.operModes, this.operModes.length) : null) + ", button=" + button + ", menu=" + menu
        + ", menuItem=" + menuItem + ", menuCheck=" + menuCheck + ", menuAction=" + menuAction + ", springy=" + springy + ", custom=" + custom
        + ", separator=" + separator + ", menuEnabled=" + menuEnabled + ", menuState=" + getMenuState() + ", keyEnabled=" + keyEnabled
        + ", alwaysDisabled=" + alwaysDisabled + ", customText=" + customText + ", customImage1=" + customImage1 + ", customImage2=" + customImage2
        + ", color=" + color + ", fillColor=" + fillColor + ", fontType=" + fontType + ", fontSize=" + fontSize + ", fontRotation=" + fontRotation + ", pwMod=" + pwMod
        + ", pwSec=" + pwSec + ", pwText=" + pwText + ", annDefaults=" + annDefaults + ", topMenu=" + topMenu + ", menuId=" + menuId + "]";
  }

  /**
   * Writes length entries between brackets, separated by ", "; only boolean arrays contribute
   * values, so {true,false} gives "[true, false]".
   */
  private String formatArray(Object o, int length) {

    StringBuffer sb = new StringBuffer();
    sb.append("[");
    for (int j = 0; j < length; ++j) {
      if (j > 0) {
        sb.append(", ");
      }
      if (o instanceof boolean[]) {
        sb.append(((boolean[]) o)[j]);
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Reads false while the state has never been set.
   */
  public boolean getMenuState() {

    if (menuState == null) {
      return false;
    }
    else {
      return menuState.booleanValue();
    }
  }

  /**
   * Returns null while the state has never been set, unlike getMenuState.
   */
  public Boolean getMenuStateValue() {
    return menuState;
  }

  public void setMenuState(boolean state) {
    menuState = new Boolean(state);
  }
}
