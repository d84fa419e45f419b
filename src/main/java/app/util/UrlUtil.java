package app.util;

import java.awt.Component;

import app.document.DocumentViewer;

/**
 * Short names for environment jobs used by the applet start and the document view. Each hands on
 * to the Environment member that does the job.
 */
public class UrlUtil {

    /**
     * Sets the path the viewer's resources are read from.
     */
    public static void setResourcePath(String path) {
        Environment.setResourcePath(path);
    }

    /**
     * Registers the component with the environment under the log name.
     */
    public static void register(Component component, String logName) {
        Environment.registerComponent(logName, component, true);
    }

    /**
     * Moves the keyboard focus to the component.
     */
    public static void focus(Component component) {
        Environment.requestFocusSafely(component);
    }

    /**
     * The text describing a failure to open source.
     */
    public static String formatError(Exception e, Object source, DocumentViewer viewer, String logName) {
        return Environment.describeException(e, source, viewer, logName);
    }
}
