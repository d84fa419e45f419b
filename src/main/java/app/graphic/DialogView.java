/*
 * Declares the operations a dialog implementation provides: setting and reading its text and
 * title, its color and index, attaching components, and showing it.
 */
package app.graphic;

import java.awt.Color;
import java.awt.Component;

public interface DialogView {
    void clear();

    void attach(Component attach, String command);

    void setColor(Color paint);

    void setText(String text);

    void setIndex(int index);

    void append(String text);

    void setTitle(String title);

    void finish();

    String getText();

    String getTitle();

    void show();
}
