package app.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import applethost.AppletHost;

/**
 * The applet in its host: a page's applet tag with a filename parameter on a TIFF, init, start,
 * stop and destroy, in a child JVM (the applet renames its thread and sets statics). No licence
 * file exists, so the licence gate after the viewer's start fails the start: the viewer is
 * removed and the applet turns mid grey.
 */
public class AppletHostStartTest {

    /** Child JVM: runs the page's applet through the host and prints what the applet shows. */
    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost(new File(args[0]).toURI().toURL());
        Applet applet = host.start();
        System.out.println("STARTED " + Integer.toHexString(applet.getBackground().getRGB()) + " " + applet.getComponentCount());
        host.stop();
        System.out.println("STOPPED");
        System.exit(0);
    }

    @Test
    void startsInHostAndGoesWhereTheLicenceGateSends(@TempDir Path dir) throws Exception {
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY), "tiff", dir.resolve("doc.tif").toFile());
        Files.writeString(dir.resolve("page.html"), "<html><body><applet code=\"app.applet.jiApplet\" width=\"400\" height=\"300\">"
                + "<param name=\"filename\" value=\"doc.tif\"></applet></body></html>");
        String cp = System.getProperty("java.class.path");
        if (getClass().getClassLoader() instanceof URLClassLoader) {
            for (URL u : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
                cp += File.pathSeparator + new File(u.toURI());
            }
        }
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--limit-modules", "java.se", "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED",
                "-cp", cp, getClass().getName(), dir.resolve("page.html").toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "host did not end");
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("STARTED ff999999 0\n") && out.contains("STOPPED"), out);
        assertTrue(out.lines().noneMatch(l -> l.contains("Exception") && !l.contains("JSException")), out);
    }

    /** A script asking the page before the applet has a viewer hears 0. */
    @Test
    void pageBeforeTheViewerIsZero() {
        assertEquals(0, new jiApplet().getPage());
    }
}
