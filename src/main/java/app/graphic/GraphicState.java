package app.graphic;

/**
 * The holder of the toolbar and menu buttons whose visibility, enabled state and state the viewer
 * sets by button name (setButtonVisible, setButtonEnabled, setButtonState). A holder that also
 * reads settings is a SettingReader as well.
 */
public interface GraphicState {
}
