package app.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import app.document.DocumentParameters;
import app.document.DocumentView;
import app.document.DocumentViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.DocumentStore;
import ji.v1base.BasePanel;
import license.info.ModuleInfo;
import valritor.logging.jiLogManager;

/**
 * The viewer's environment: the colour themes, the panels and components registered for each
 * viewer name, the event thread, the applets the viewer runs in and the places it reads from, and
 * the licence as the licence store reports it. Every member is static; a viewer is known by its
 * name (the log name).
 */
public class Environment {

    /** Milliseconds the pointer rests on a component before a hover starts. */
    public static int hoverDelay = 500;

    /** Milliseconds after a hover during which plain mouse moves are ignored. */
    public static int repeatDelay = 300;

    /** The theme used unless system colours are asked for. */
    private static DefaultColorScheme defaultScheme = null;

    /** The theme of the desktop colours. */
    private static ColorScheme systemScheme = null;

    /** Viewer name to the Vector of the applets registered for it. */
    private static Hashtable applets = new Hashtable();

    /** The name of the first viewer registered, used where a member has no name. */
    private static String defaultName = null;

    private static URL rootUrl = null;
    private static String resourcePath = null;

    /** Viewer name to the Vector of its registered components. */
    private static Hashtable components = new Hashtable();

    /** Viewer name to the Vector of its panels. */
    private static Hashtable panels = new Hashtable();

    /** Viewer name to its highlighted panel. */
    private static Hashtable highlighted = new Hashtable();

    /** Panel to the focus listener added for it. */
    private static Hashtable focusListeners = new Hashtable();

    /** Viewer name to its key map. */
    private static Hashtable keyMaps = new Hashtable();

    private static DocumentStore licenceStore = null;

    /** Viewer name to its search field's icon context. */
    private static Hashtable contexts = new Hashtable();

    private static final String[] WORD_EXTENSIONS = { "doc", "docx" };
    private static final String[] POWERPOINT_EXTENSIONS = { "ppt", "pptx" };
    private static final String[] EXCEL_EXTENSIONS = { "xls", "xlsm", "xlsx" };
    private static final String[] EMAIL_EXTENSIONS = { "eml", "msg" };

    // --- themes

    /**
     * @return the shared theme, whose colours the applet's colour parameters set.
     */
    public static synchronized DefaultColorScheme getInstance() {
        if (defaultScheme == null) {
            defaultScheme = new DefaultColorScheme(new DefaultColorScheme2());
        }
        return defaultScheme;
    }

    /**
     * The viewer's useSystemColors setting picks the desktop colours always, never, or (the
     * default) when the desktop is in high contrast mode.
     *
     * @return the theme of the named viewer.
     */
    public static ColorTheme getTheme(String name) {
        boolean system;
        if (DocumentParameters.matchesSetting(name, DocumentParameters.useSystemColors, DocumentParameters.ContrastModeParameter.ALWAYS_MODE)) {
            system = true;
        } else if (DocumentParameters.matchesSetting(name, DocumentParameters.useSystemColors, DocumentParameters.ContrastModeParameter.NEVER_MODE)) {
            system = false;
        } else {
            system = usesSystemColors();
        }
        return system ? getSystemScheme() : getInstance();
    }

    private static synchronized ColorTheme getSystemScheme() {
        if (systemScheme == null) {
            systemScheme = new ColorScheme(new SystemColorScheme());
        }
        return systemScheme;
    }

    /**
     * @return the background of the shared theme, or of the desktop colours in high contrast mode.
     */
    public static Color getBackgroundColor() {
        return usesSystemColors() ? getSystemScheme().getBackgroundColor() : getInstance().getBackgroundColor();
    }

    /**
     * @return true when the desktop is in high contrast mode.
     */
    public static boolean usesSystemColors() {
        return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on"));
    }

    /**
     * @return true when the focus highlight may be drawn in the theme's colours, which is not the
     * case in high contrast mode.
     */
    public static boolean isHighlightAvailable() {
        return !usesSystemColors();
    }

    /**
     * @return true for a colour whose perceived brightness is at least half, white for example.
     */
    public static boolean isBright(Color color) {
        int brightness = (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
        return brightness >= 128;
    }

    /**
     * Gives the component the background and text colour of the named viewer's theme.
     */
    public static void applyDefaults(Component component, String name) {
        if (component == null) {
            return;
        }
        ColorTheme theme = getTheme(name);
        component.setBackground(theme.getBackgroundColor());
        component.setForeground(theme.getPanelColor());
    }

    /**
     * Sets the component's background, and with children set that of every component inside it.
     */
    public static void applyTheme(Component component, Color background, boolean children) {
        component.setBackground(background);
        if (children && component instanceof Container) {
            Component[] inner = ((Container) component).getComponents();
            for (int i = 0; i < inner.length; i++) {
                applyTheme(inner[i], background, true);
            }
        }
    }

    /**
     * Passes the view's new background on to the components inside it; the view has set its own.
     */
    public static void applyBackground(Container view, Color background) {
        Component[] inner = view.getComponents();
        for (int i = 0; i < inner.length; i++) {
            inner[i].setBackground(background);
        }
    }

    // --- layout

    /**
     * @return true when the bounds changed; bounds equal to the present ones are left alone.
     */
    public static boolean applyBounds(Component component, int x, int y, int width, int height) {
        if (component == null) {
            return false;
        }
        Rectangle bounds = component.getBounds();
        if (bounds.x == x && bounds.y == y && bounds.width == width && bounds.height == height) {
            return false;
        }
        component.setBounds(x, y, width, height);
        return true;
    }

    public static boolean applyBounds(Component component, Rectangle bounds) {
        return applyBounds(component, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Lays the component out again after its bounds changed.
     */
    public static void revalidate(Component component, String name) {
        component.invalidate();
        component.validate();
    }

    /**
     * Lays the component out again and repaints it.
     */
    public static void updateComponent(Component component) {
        component.invalidate();
        component.validate();
        component.repaint();
    }

    // --- registered components, panels and focus

    private static Vector listFor(Hashtable table, String name) {
        synchronized (table) {
            Vector list = (Vector) table.get(String.valueOf(name));
            if (list == null) {
                list = new Vector();
                table.put(String.valueOf(name), list);
            }
            return list;
        }
    }

    /**
     * Registers the component as one of the named viewer's components.
     */
    public static void registerPanel(Component component, String name) {
        registerComponent(name, component, true);
    }

    /**
     * Adds the component to the named viewer's components, or with add false removes it.
     */
    public static void registerComponent(String name, Component component, boolean add) {
        if (component == null) {
            return;
        }
        Vector list = listFor(components, name);
        synchronized (list) {
            if (!add) {
                list.removeElement(component);
            } else if (!list.contains(component)) {
                list.addElement(component);
            }
        }
    }

    public static void addPanel(String name, BasePanel panel) {
        Vector list = listFor(panels, name);
        synchronized (list) {
            if (!list.contains(panel)) {
                list.addElement(panel);
            }
        }
    }

    /**
     * Removes the panel from the named viewer's panels; a panel that was highlighted is no longer.
     */
    public static void removePanel(String name, BasePanel panel) {
        listFor(panels, name).removeElement(panel);
        synchronized (highlighted) {
            if (highlighted.get(String.valueOf(name)) == panel) {
                highlighted.remove(String.valueOf(name));
            }
        }
    }

    /**
     * One panel of a viewer is highlighted at a time: highlighting a panel takes the highlight
     * from the one that had it.
     */
    public static void setHighlighted(String name, BasePanel panel, boolean flag) {
        BasePanel previous;
        synchronized (highlighted) {
            previous = (BasePanel) highlighted.get(String.valueOf(name));
            if (flag) {
                highlighted.put(String.valueOf(name), panel);
            } else if (previous == panel) {
                highlighted.remove(String.valueOf(name));
            }
        }
        if (flag && previous != null && previous != panel) {
            previous.setHighlighted(false);
        }
    }

    /**
     * @return true when the panel holds the named viewer's highlight.
     */
    public static boolean isFocusOwner(String name, BasePanel panel) {
        return panel != null && highlighted.get(String.valueOf(name)) == panel;
    }

    /**
     * Takes the highlight from the named viewer's highlighted panel.
     */
    public static void clearFocus(String name) {
        BasePanel previous = (BasePanel) highlighted.remove(String.valueOf(name));
        if (previous != null) {
            previous.setHighlighted(false);
        }
    }

    /**
     * The panel is highlighted while it holds the keyboard focus.
     */
    public static void registerFocusListener(String name, final BasePanel panel) {
        synchronized (focusListeners) {
            if (focusListeners.get(panel) != null) {
                return;
            }
            FocusListener listener = new FocusListener() {
                public void focusGained(FocusEvent e) {
                    panel.setHighlighted(true);
                }

                public void focusLost(FocusEvent e) {
                    panel.setHighlighted(false);
                }
            };
            focusListeners.put(panel, listener);
            panel.addFocusListener(listener);
        }
    }

    public static void unregisterFocusListener(String name, BasePanel panel) {
        FocusListener listener = (FocusListener) focusListeners.remove(panel);
        if (listener != null) {
            panel.removeFocusListener(listener);
        }
    }

    /**
     * Asks for the keyboard focus on the event thread; a failure is ignored.
     */
    public static void requestFocusSafely(final Component component) {
        if (component == null) {
            return;
        }
        Runnable request = new Runnable() {
            public void run() {
                try {
                    component.requestFocus();
                } catch (Exception e) {
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            request.run();
        } else {
            EventQueue.invokeLater(request);
        }
    }

    /**
     * @return true when the mouse wheel can be used: the desktop reports a wheel, or does not say.
     */
    public static boolean isWheelSupported() {
        Object present = Toolkit.getDefaultToolkit().getDesktopProperty("awt.wheelMousePresent");
        return !Boolean.FALSE.equals(present);
    }

    public static boolean isTooltipEnabled(String name) {
        return ConfigStore.getBoolean(DocumentParameters.TOOLTIPS, name);
    }

    /**
     * @return the named viewer's key map, key names to action commands; a new viewer's holds the
     *         default bindings (KeyBindings).
     */
    public static Hashtable getKeyMap(String name) {
        synchronized (keyMaps) {
            Hashtable map = (Hashtable) keyMaps.get(String.valueOf(name));
            if (map == null) {
                map = new app.document.KeyBindings().getKeyMap();
                keyMaps.put(String.valueOf(name), map);
            }
            return map;
        }
    }

    // --- threads

    /**
     * Runs the task on the event thread: at once when called there, else queued; with queue it
     * is queued also when called there. The call never waits for a queued task: callers that
     * need its result wait for it themselves, and a wait here would hang a caller that holds
     * the tree lock (a layout off the event thread) against the event thread.
     */
    public static void runTask(Runnable task, boolean queue, String name) {
        if (EventQueue.isDispatchThread() && !queue) {
            task.run();
        } else {
            EventQueue.invokeLater(task);
        }
    }

    /**
     * Queues the task on the event thread, also when called there.
     */
    public static void invokeLater(Runnable task, String name) {
        EventQueue.invokeLater(task);
    }

    // --- busy state and status

    /**
     * Shows the wait cursor on the registered applets while busy, and the message in the status
     * line.
     */
    public static void setBusy(boolean busy, String message) {
        Cursor cursor = Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
        Vector all = allApplets();
        for (int i = 0; i < all.size(); i++) {
            ((Applet) all.elementAt(i)).setCursor(cursor);
        }
        setStatusMessage(message);
    }

    /**
     * Ends the busy state a job left, and clears the status line.
     */
    public static void restoreEnvironment() {
        setBusy(false, null);
    }

    /**
     * Shows the text in the browser's status line; null clears it.
     */
    public static void setStatusMessage(String text) {
        Vector all = allApplets();
        for (int i = 0; i < all.size(); i++) {
            Applet applet = (Applet) all.elementAt(i);
            if (applet.isActive()) {
                applet.showStatus(text == null ? "" : text);
            }
        }
    }

    // --- applets, hosts and places

    /**
     * Registers an applet the named viewer runs in; the first name registered is the default.
     */
    public static void registerApplet(Applet applet, String name) {
        if (applet == null) {
            return;
        }
        Vector list = listFor(applets, name);
        synchronized (list) {
            if (!list.contains(applet)) {
                list.addElement(applet);
            }
        }
        synchronized (applets) {
            if (defaultName == null) {
                defaultName = name;
            }
        }
    }

    private static Applet getApplet(String name) {
        Vector list = (Vector) applets.get(String.valueOf(name));
        if (list == null || list.isEmpty()) {
            list = (Vector) applets.get(String.valueOf(defaultName));
        }
        return (list == null || list.isEmpty()) ? null : (Applet) list.elementAt(0);
    }

    private static Vector allApplets() {
        Vector all = new Vector();
        synchronized (applets) {
            for (java.util.Enumeration e = applets.elements(); e.hasMoreElements();) {
                Vector list = (Vector) e.nextElement();
                for (int i = 0; i < list.size(); i++) {
                    if (!all.contains(list.elementAt(i))) {
                        all.addElement(list.elementAt(i));
                    }
                }
            }
        }
        return all;
    }

    /**
     * @return true when the viewer runs as an active applet in a page.
     */
    public static boolean isEmbedded() {
        Applet applet = getApplet(defaultName);
        return applet != null && applet.isActive();
    }

    /**
     * Sets the URL of the resource folder, for a viewer started without an applet.
     */
    public static void setRootUrl(URL url) {
        rootUrl = url;
    }

    /**
     * Sets the path or URL the viewer's resources are read from.
     */
    public static void setResourcePath(String path) {
        resourcePath = path;
    }

    /**
     * @return the code base of the named viewer's applet, or the resource folder's URL without an
     * applet.
     */
    public static URL getBaseUrl(String name) {
        Applet applet = getApplet(name);
        return (applet != null) ? applet.getCodeBase() : rootUrl;
    }

    /**
     * @return the page of the named viewer's applet, or the resource folder's URL without an
     * applet.
     */
    public static URL getDocumentBase(String name) {
        Applet applet = getApplet(name);
        return (applet != null) ? applet.getDocumentBase() : rootUrl;
    }

    /**
     * @return where resources are read from: the resource path, else the resource folder's URL,
     * else the default viewer's code base; null when none is known.
     */
    public static String getBaseUrl() {
        if (resourcePath != null) {
            return resourcePath;
        }
        URL base = (rootUrl != null) ? rootUrl : getBaseUrl(defaultName);
        return (base != null) ? base.toExternalForm() : null;
    }

    /**
     * @return the local folder resources are read from: the resource path unless it is a URL, else
     * the folder of a file: resource URL; null when there is none.
     */
    public static String getBaseDir() {
        if (resourcePath != null && resourcePath.indexOf(':') <= 1) {
            return resourcePath;
        }
        if (rootUrl != null && "file".equals(rootUrl.getProtocol())) {
            try {
                return new File(rootUrl.toURI()).getPath();
            } catch (Exception e) {
                return new File(rootUrl.getPath()).getPath();
            }
        }
        return null;
    }

    /**
     * @return the query part of the URL, null when it has none.
     */
    public static String getQueryString(URL url, String name) {
        return url.getQuery();
    }

    /**
     * @return the host of the named viewer's code base, null when it has none.
     */
    public static String getHost(String name) {
        URL base = getBaseUrl(name);
        return (base != null) ? base.getHost() : null;
    }

    /**
     * @return true when the named viewer's code base lies on a host.
     */
    public static boolean isHostUrl(String name) {
        URL base = getBaseUrl(name);
        return base != null && base.getHost() != null && base.getHost().length() > 0;
    }

    /**
     * @return true when the named viewer's code base is a local file URL.
     */
    public static boolean isLocalUrl(String name) {
        URL base = getBaseUrl(name);
        return base != null && "file".equals(base.getProtocol());
    }

    /**
     * @return the user agent the viewer's connections send.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return (agent != null) ? agent : "Java/" + System.getProperty("java.version");
    }

    /**
     * @return the folder native libraries are installed in: the cache path, which
     * ResourceLoader2.loadLibrary takes as its installation folder too.
     */
    public static String getLibraryPath(String name) {
        return GeneralUtil.getCachePath();
    }

    /**
     * @return the revision the named viewer's resources are checked against: none is kept
     * (no setting or resource names one), so null, and the report shows the version alone.
     */
    public static String getRevision(String name) {
        return null;
    }

    /**
     * @return the named search field's icon context.
     */
    public static SyncObject getContext(String name) {
        synchronized (contexts) {
            SyncObject context = (SyncObject) contexts.get(String.valueOf(name));
            if (context == null) {
                context = new SyncObject(true);
                contexts.put(String.valueOf(name), context);
            }
            return context;
        }
    }

    /**
     * Opens the URL in the browser, in the target window, on a thread of its own named threadName:
     * through the applet's page when the viewer runs in one, else through the desktop's browser.
     */
    public static void showInBrowser(final URL url, final String target, DocumentViewer viewer, DocumentView view,
            final String name, String threadName) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Applet applet = getApplet(name);
                    if (applet != null && applet.isActive()) {
                        if (target != null) {
                            applet.getAppletContext().showDocument(url, target);
                        } else {
                            applet.getAppletContext().showDocument(url);
                        }
                    } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                        Desktop.getDesktop().browse(url.toURI());
                    } else if (jiLogManager.isTrace(11)) {
                        jiLogManager.logText(name, "No browser to show " + url);
                    }
                } catch (Exception e) {
                    jiLogManager.handleException(name, e);
                }
            }
        }, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Opens the URL in the browser's default window.
     */
    public static void showInBrowser(URL url, DocumentViewer viewer, DocumentView view, String name, String threadName) {
        showInBrowser(url, null, viewer, view, name, threadName);
    }

    // --- formats and errors

    /**
     * @return true for a file name or extension whose extension is one of those given, in any
     * case.
     */
    private static boolean hasExtension(String name, String[] extensions) {
        if (name == null) {
            return false;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1);
        for (int i = 0; i < extensions.length; i++) {
            if (extensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWordFileName(String name) {
        return hasExtension(name, WORD_EXTENSIONS);
    }

    public static boolean isPowerPointFileName(String name) {
        return hasExtension(name, POWERPOINT_EXTENSIONS);
    }

    public static boolean isValidExtension(String name) {
        return hasExtension(name, EXCEL_EXTENSIONS);
    }

    /**
     * @return true for a Word, PowerPoint or Excel file name.
     */
    public static boolean isOfficeFileName(String name) {
        return isWordFileName(name) || isPowerPointFileName(name) || isValidExtension(name);
    }

    /**
     * @return true for an e-mail file name.
     */
    public static boolean isSupported(String name) {
        return hasExtension(name, EMAIL_EXTENSIONS);
    }

    /**
     * @return true on any VM after the legacy ones.
     */
    public static boolean isSupported() {
        return PlatformInfo.isSupported();
    }

    /**
     * @return true when the two texts differ, either of them null.
     */
    public static boolean differs(String a, String b) {
        return (a == null) ? b != null : !a.equals(b);
    }

    /**
     * Writes a text document describing the failure to open source, in the named viewer's
     * temporary folder, for the viewer to show in place of the document.
     *
     * @return the document's path, null when it could not be written.
     */
    public static String describeException(Exception e, Object source, DocumentViewer viewer, String name) {
        try {
            CacheDirectory cache = CacheDirectory.getInstance(name);
            File folder = (cache != null) ? new File(cache.getTempDir()) : null;
            File file = File.createTempFile("error", ".txt", folder);
            file.deleteOnExit();
            String text = ((source != null) ? source + "\n" : "") + e;
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException ex) {
            jiLogManager.handleException(name, ex);
            return null;
        }
    }

    // --- licence and edition, as the licence store reports them

    /**
     * @return the licence store's view for the named viewer; the store reads the licence file once.
     */
    public static DocumentStore getLicense(String name) {
        synchronized (Environment.class) {
            if (licenceStore == null) {
                licenceStore = new DocumentStore(GeneralUtil.getLicenseFileName(name), resourcePath, true);
                licenceStore.open(name, null, true);
            }
        }
        return licenceStore.forContext(name);
    }

    private static boolean isModuleUsed(String module, String name) {
        ModuleInfo info = getLicense(name).getInfo(module);
        return info != null && info.isUsed();
    }

    /**
     * @return true when the store holds a licence.
     */
    public static boolean isLicensed() {
        return isLicensed(defaultName);
    }

    public static boolean isLicensed(String name) {
        return getLicense(name).getNumber() != null;
    }

    /**
     * @return true when the licence holds the professional edition.
     */
    public static boolean isProfessional(String name) {
        return isModuleUsed("pro", name);
    }

    public static boolean hasAnnotationsLicense() {
        return isModuleUsed("annotate", defaultName);
    }

    public static boolean isAnnotationsAllowed(String name) {
        return isModuleUsed("annotate", name);
    }

    public static boolean isStreamingAllowed(String name) {
        return isModuleUsed("streamer", name);
    }

    /**
     * @return true when annotations are printed with the named viewer's pages.
     */
    public static boolean isPrintEnabled(String name) {
        return ConfigStore.getBoolean(DocumentParameters.printAnnotations, name);
    }

    /**
     * @return true while the annotation trace (12) is on, under which the saves of annotation
     * files are logged; the trace is the same for every viewer.
     */
    public static boolean isLogging(String name) {
        return jiLogManager.isTrace(12);
    }
}
