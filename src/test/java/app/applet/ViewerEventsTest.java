package app.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.document.DocEvent;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.ImagePanel;
import app.net.LocalHttpServer;
import app.util.Environment2;
import ji.v1event.AppEvent;
import ji.v1event.AppEventSink;
import applethost.AppletHost;
import ji.fileio.CacheDirectory;

/**
 * The viewer's events reach the applet that started it: its page handler and its event server,
 * each as the interest lists say. No licence file exists, so the applet's start stops at the
 * licence gate; the viewer is built as the window start builds it, with the applet as its sink
 * (what the applet hands its viewer after the gate). Runs in a child JVM (the applet sets statics).
 */
public class ViewerEventsTest {

    /** The page's applet: what its page handler "*" is handed (the browser bridge has no window) is printed. */
    public static class Page extends jiApplet {
        @Override
        protected Object onEvent(int event, Object[] values) {
            System.out.println("HANDLER " + values[0] + " " + values[1]);
            return null;
        }
    }

    /** A viewer as the window start builds it, showing the document, in a frame of its own. */
    private static DocumentViewer open(String name, String document, String folder, AppEventSink sink) throws Exception {
        CacheDirectory.init(name, folder, "cache", false, false, null);
        Environment2.getOrCreate(name, true, DocumentParameters.isEnabled(name, DocumentParameters.environmentFlag), false, null);
        DocumentViewer viewer = new DocumentViewer(false, null, null, null, folder, null, null, name, false, false);
        Frame frame = new Frame();
        frame.add(viewer);
        frame.setBounds(0, 0, 800, 600);
        if (sink instanceof jiApplet) {
            // the applet right after its licence gate: its viewer started, the applet ready
            Field field = jiApplet.class.getDeclaredField("document");
            field.setAccessible(true);
            field.set(sink, viewer);
            field = jiApplet.class.getDeclaredField("traceEnabled");
            field.setAccessible(true);
            field.set(sink, true);
            viewer.startViewer((jiApplet) sink);
        } else {
            viewer.startDocument(sink);
        }
        frame.setVisible(true);
        viewer.openFileAt(document, 1);
        for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
        System.out.println("OPENED " + name + " " + viewer.isLoaded());
        return viewer;
    }

    /**
     * Child JVM, args mode, page, document, folder. Mode events: the page's applet and its viewer;
     * the viewer pages and rotates, then the page drops its interest in event 49 and the viewer pages
     * back. Mode linked: the page's applet and its viewer follow a second viewer, whose events go to
     * the applet's performLinkCommand as another linked applet on the page hands them on.
     */
    public static void main(String[] args) throws Exception {
        jiApplet applet = (jiApplet) new AppletHost(new File(args[1]).toURI().toURL()).start();
        if (args[0].equals("events")) {
            DocumentViewer viewer = open("events", args[2], args[3], applet);
            viewer.setLimit(2);
            viewer.setRotation(90);
            applet.nextDoc();
            System.out.println("UNREGISTER");
            applet.unregisterEventInterest(49);
            viewer.setLimit(1);
            Thread.sleep(3000);
        } else if (args[0].equals("clicks")) {
            DocumentViewer viewer = open("clicks", args[2], args[3], applet);
            ImagePanel panel = viewer.getDocument();
            Point at = panel.toScreenPoint(30, 40);
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, at.x, at.y, 1, false, 1));
            at = panel.toScreenPoint(150, 60);
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, at.x, at.y, 2, false, 1));
            viewer.save(new File(args[3], "saved.tif").getPath());
            Thread.sleep(1000);
        } else {
            DocumentViewer follower = open("follower", args[2], args[3], applet);
            follower.setLink(true);
            DocumentViewer leader = open("leader", args[2], args[3], event -> {
                applet.performLinkCommand(event, "leader");
                return null;
            });
            leader.setLayoutMode(1);
            leader.setLimit(2);
            leader.setRotation(90);
            leader.fitWidth();
            // the leader's page reaches the follower as link 16 (findText, setLimit); a page set while
            // the follower still finishes its open is shown once it can generate
            for (int i = 0; i < 100 && follower.getCurrentPage4() != 2; i++) Thread.sleep(50);
            System.out.println("FOLLOWER " + follower.getCurrentPage4() + " " + follower.getRotation() + " " + follower.document.getMode2()
                    + " " + follower.getDocument().isFitWidth());
        }
        System.out.println("DONE");
        System.exit(0);
    }

    private static String run(Path dir, String... args) throws Exception {
        String cp = System.getProperty("java.class.path");
        if (ViewerEventsTest.class.getClassLoader() instanceof URLClassLoader) {
            for (URL u : ((URLClassLoader) ViewerEventsTest.class.getClassLoader()).getURLs()) {
                cp += File.pathSeparator + new File(u.toURI());
            }
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--limit-modules", "java.se", "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-cp", cp,
                ViewerEventsTest.class.getName()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended) p.destroyForcibly();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(ended, "did not end: " + out);
        return out;
    }

    /** A two-page TIFF of blank pages. */
    private static File twoPages(Path dir) throws Exception {
        File tif = dir.resolve("doc.tif").toFile();
        javax.imageio.ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        try (javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
            w.setOutput(out);
            w.prepareWriteSequence(null);
            w.writeToSequence(new javax.imageio.IIOImage(new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
            w.writeToSequence(new javax.imageio.IIOImage(new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
            w.endWriteSequence();
        }
        return tif;
    }

    @Test
    void pagingAndRotatingReachTheEventServerOnceEach(@TempDir Path dir) throws Exception {
        File tif = twoPages(dir);
        try (LocalHttpServer server = new LocalHttpServer(r -> {
            try {
                return LocalHttpServer.response("200 OK", "", "ok".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        })) {
            Files.writeString(dir.resolve("page.html"), "<html><body><applet code=\"" + Page.class.getName() + "\" width=\"400\" height=\"300\">"
                    + "<param name=\"mayscript\" value=\"true\"><param name=\"eventHandler\" value=\"*\">"
                    + "<param name=\"eventInterest\" value=\"49\"><param name=\"serverEventHandler\" value=\"" + server.url("/events?") + "\">"
                    + "<param name=\"serverEventInterest\" value=\"49,16\"></applet></body></html>");
            String out = run(dir, "events", dir.resolve("page.html").toString(), tif.getPath(), dir.toString());

            // Opening shows the first page in view mode 0 (link 3), paging sends link 16 with the
            // page, the rotation link 5 with the angle; after unregistering, the handler hears no more.
            List<String> handled = out.lines().filter(l -> l.startsWith("HANDLER ")).toList();
            assertEquals(List.of("HANDLER 49 3,0,false", "HANDLER 49 16,2", "HANDLER 49 5,90"), handled, out);
            assertTrue(out.contains("DONE"), out);
            // The server hears each event once, the document button's event 16 too (on its list, not
            // on the page's), and the page handler's unregistering does not touch its list.
            List<String> sent = new ArrayList<>();
            synchronized (server.requests) {
                for (LocalHttpServer.Request r : server.requests) sent.add(r.method + " " + r.path);
            }
            assertEquals(List.of("GET /events?id=49&description=3,0,false", "GET /events?id=49&description=16,2",
                    "GET /events?id=49&description=5,90", "GET /events?id=16&description=nextd",
                    "GET /events?id=49&description=16,1"), sent, out);
        }
    }

    /**
     * A click on the page reaches the page's handler as event 7 with where it fell on the page, a
     * double click as event 8, which (hyperlinkDblClick) opens the applet's openOnClick address
     * with where it fell; saving the document sends event 42.
     */
    @Test
    void clickOnThePageAndSavingReachThePageHandler(@TempDir Path dir) throws Exception {
        File tif = twoPages(dir);
        Files.writeString(dir.resolve("page.html"), "<html><body><applet code=\"" + Page.class.getName() + "\" width=\"400\" height=\"300\">"
                + "<param name=\"mayscript\" value=\"true\"><param name=\"eventHandler\" value=\"*\">"
                + "<param name=\"eventInterest\" value=\"7,8,42\"><param name=\"hyperlinkDblClick\" value=\"true\"><param name=\"openOnClick\" value=\"click?x=<x>&y=<y>&r=<r>&fo=<fo>\">"
                + "<param name=\"openOnClickTarget\" value=\"_blank\"></applet></body></html>");
        String out = run(dir, "clicks", dir.resolve("page.html").toString(), tif.getPath(), dir.toString());

        List<String> handled = out.lines().filter(l -> l.startsWith("HANDLER ")).toList();
        assertEquals(List.of("HANDLER 7 30,40", "HANDLER 8 150,60", "HANDLER 42 SaveDocument Complete"), handled, out);
        assertEquals(List.of("showDocument " + dir.toUri().toURL() + "click?x=150&y=60&r=0&fo=doc.tif _blank"),
                out.lines().filter(l -> l.startsWith("showDocument ")).toList(), out);
        assertTrue(out.contains("DONE"), out);
    }

    /** An applet with links and edges on follows a linked viewer: its page, rotation, view mode and fit. */
    @Test
    void linkedViewerFollowsPageRotationAndViewMode(@TempDir Path dir) throws Exception {
        File tif = twoPages(dir);
        Files.writeString(dir.resolve("page.html"), "<html><body><applet code=\"app.applet.jiApplet\" width=\"400\" height=\"300\">"
                + "<param name=\"edges\" value=\"true\"><param name=\"links\" value=\"true\"></applet></body></html>");
        String out = run(dir, "linked", dir.resolve("page.html").toString(), tif.getPath(), dir.toString());

        assertTrue(out.contains("FOLLOWER 2 90 1 true\n") && out.contains("DONE"), out);
    }

    /**
     * Stopping the event dispatcher after an event went to the server ends it: its sender, waiting
     * for more events, is woken when its queue is cleared.
     */
    @Test
    void dispatcherFinishesAfterAnEventWasSent() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer(r -> {
            try {
                return LocalHttpServer.response("200 OK", "", "ok".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        })) {
            jiApplet applet = new jiApplet();
            URL base = new URL(server.url("/"));
            applet.setStub(new java.applet.AppletStub() {
                public boolean isActive() { return true; }
                public URL getDocumentBase() { return base; }
                public URL getCodeBase() { return base; }
                public String getParameter(String name) { return null; }
                public java.applet.AppletContext getAppletContext() { return null; }
                public void appletResize(int width, int height) { }
            });
            CommandProcessor dispatcher = CommandProcessor.create(HttpCommandProcessor.class, applet, applet.getInstanceId());
            dispatcher.enqueue(new DocEvent(174, new AppEvent(applet, 49, 16, 2), server.url("/events?")));
            for (int i = 0; i < 200 && server.requests.isEmpty(); i++) Thread.sleep(50);
            assertEquals("/events?id=49&description=16,2", server.requests.get(0).path);

            // the reply is read and the sender waits for the next event
            Thread.sleep(1000);
            Thread stopping = new Thread(() -> dispatcher.shutdown(true));
            stopping.start();
            stopping.join(10000);
            assertFalse(stopping.isAlive(), "the dispatcher did not finish");
        }
    }
}
