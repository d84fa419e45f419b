/*
 * Stand-in for the applet host (a browser with the Java plug-in, or appletviewer), which JDK 17
 * no longer has. One short example of the host's part: it reads the first applet tag of an HTML
 * page, hands the applet an AppletStub and AppletContext with that tag's parameters, puts the
 * applet in a Frame and calls init and start; closing the frame calls stop and destroy.
 *
 * Run: java ... applethost.AppletHost page.html
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {

    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final Map<String, String> tag = new HashMap<String, String>();
    private final Map<String, String> params = new HashMap<String, String>();
    private final URL documentBase;
    private URL codeBase;
    private Applet applet;
    private Frame frame;

    /** Reads the page's first applet tag: its attributes and parameters. */
    public AppletHost(URL page) throws Exception {
        this.documentBase = page;
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first applet tag is read, unlike a browser, which runs every applet on the
        // page.
        Matcher applet = APPLET.matcher(html);
        if (!applet.find()) {
            throw new IllegalArgumentException("no applet tag in " + page);
        }
        attributes(applet.group(1), tag);
        Matcher param = PARAM.matcher(applet.group(2));
        while (param.find()) {
            Map<String, String> p = new HashMap<String, String>();
            attributes(param.group(1), p);
            if (p.containsKey("name")) {
                params.put(p.get("name").toLowerCase(), p.containsKey("value") ? p.get("value") : "");
            }
        }
        String base = tag.get("codebase");
        this.codeBase = new URL(page, base == null ? "." : (base.endsWith("/") ? base : base + "/"));
    }

    private static void attributes(String text, Map<String, String> into) {
        Matcher a = ATTR.matcher(text);
        while (a.find()) {
            String v = a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5);
            into.put(a.group(1).toLowerCase(), v);
        }
    }

    /** Creates the tag's applet class, gives it this stub, shows it in a frame, then init and start. */
    public Applet start() throws Exception {
        String code = tag.get("code");
        if (code.endsWith(".class")) {
            code = code.substring(0, code.length() - 6);
        }
        applet = (Applet) Class.forName(code.replace('/', '.')).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        frame = new Frame(code);
        frame.add(applet);
        frame.setSize(parse(tag.get("width"), 800), parse(tag.get("height"), 600));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                stop();
            }
        });
        frame.setVisible(true);
        applet.init();
        frame.validate();
        applet.start();
        return applet;
    }

    /** Stops and destroys the applet and closes its frame. */
    public void stop() {
        if (applet != null) {
            applet.stop();
            applet.destroy();
            applet = null;
        }
        if (frame != null) {
            frame.dispose();
            frame = null;
        }
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // AppletStub

    public boolean isActive() {
        return applet != null;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return name == null ? null : params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        if (frame != null) {
            frame.setSize(width, height);
        }
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        // Always null in this stub, unlike a real applet host, which gives a playable clip for the
        // URL.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    /**
     * Only this one applet is known, so other applets on the page can't be found by name as they
     * can in a browser.
     */
    public Applet getApplet(String name) {
        return applet != null && name != null && name.equalsIgnoreCase(tag.get("name")) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        return applet == null ? Collections.<Applet>emptyEnumeration() : Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        // Only printed in this stub; a browser opens the URL in the named target.
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        // Printed to standard output rather than shown in the browser's status bar.
        System.out.println(status);
    }

    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: applethost.AppletHost page.html");
            System.exit(2);
        }
        new AppletHost(new File(args[0]).toURI().toURL()).start();
    }
}
