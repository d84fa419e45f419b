/*
 * Each test writes its input files into a temp folder, runs a child JVM through run, and then
 * checks the child's merged output and the files it left behind. In the window test the child runs
 * this class's main, which prints SHOWN, SAVED and, if closing did not end the JVM, NOT CLOSED for
 * the parent to parse. That main must paint, then save, then close, because closing is expected to
 * end the child before its final print.
 */
package app.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.document.DocumentViewer;
import app.image.ImagePanel;

/**
 * The two starts of jiApplet.main, each in a child JVM (main exits the JVM), with an empty res
 * folder: the window opens a TIFF, shows its first page and saves it, and closing it saves its bounds; the
 * batch open-test walks a folder and reports the file that does not open.
 */
public class StandaloneStartTest {

    /** Child JVM for the window: starts main, prints what the page display shows, closes the window. */
    public static void main(String[] args) throws Exception {
        jiApplet.main(args);
        // The first frame is taken to be the window; the cast throws if another kind of frame
        // comes first.
        MainWindow window = (MainWindow) Frame.getFrames()[0];
        ImagePanel panel = find(window);
        BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The paint runs on the event thread, and invokeAndWait returns only once the shot holds
        // it, so the count reads a finished image.
        EventQueue.invokeAndWait(() -> {
            Graphics g = shot.getGraphics();
            panel.paint(g);
            g.dispose();
        });
        int black = 0, white = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // Masking drops alpha, so only pure black and pure white pixels count; grey pixels
                // from scaling count as neither.
                int rgb = shot.getRGB(x, y) & 0xFFFFFF;
                black += (rgb == 0) ? 1 : 0;
                white += (rgb == 0xFFFFFF) ? 1 : 0;
            }
        }
        System.out.println("SHOWN " + window.isVisible() + " " + black + " " + white);
        // args[1] is "file=<path>", and substring(5) drops "file=", so dir/doc.tif is saved as
        // dir/doc.tif.saved.tif.
        File saved = new File(args[1].substring(5) + ".saved.tif");
        viewer(window).save(saved.getPath());
        System.out.println("SAVED " + saved.length());
        // The sleep is the time allowed for the close to end the JVM; reaching the next print
        // fails the test.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        Thread.sleep(10000);
        System.out.println("NOT CLOSED");
    }

    /**
     * Depth-first, returning the first match in component order, or null; a subtree that holds a
     * panel is searched twice, once to test and once to return.
     */
    private static ImagePanel find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof ImagePanel) return (ImagePanel) k;
            if (k instanceof Container && find((Container) k) != null) return find((Container) k);
        }
        return null;
    }

    /**
     * The same search as find, for the viewer that save is called on.
     */
    private static DocumentViewer viewer(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof DocumentViewer) return (DocumentViewer) k;
            if (k instanceof Container && viewer((Container) k) != null) return viewer((Container) k);
        }
        return null;
    }

    /** A white 200 x 100 page with a black 40 x 40 block: 1600 black pixels at full size. */
    private static void page(File file) throws Exception {
        // One-bit pixels keep every page pixel exactly black or white.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 100);
        g.setColor(Color.black);
        g.fillRect(20, 20, 40, 40);
        g.dispose();
        ImageIO.write(image, "tiff", file);
    }

    private String run(Path dir, int seconds, String... args) throws Exception {
        // The child gets the parent's class path plus the loader's URLs, so it can load the test
        // class and the application.
        String cp = System.getProperty("java.class.path");
        if (getClass().getClassLoader() instanceof URLClassLoader) {
            for (URL u : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
                cp += File.pathSeparator + new File(u.toURI());
            }
        }
        // The child's user preferences go under dir/prefs, which the window test searches for the
        // saved bounds.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.util.prefs.userRoot=" + dir.resolve("prefs"), "--limit-modules", "java.se",
                "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-cp", cp));
        command.addAll(List.of(args));
        Files.createDirectories(dir.resolve("res"));
        // Standard error is merged into the output, so stack traces show up in the text the tests
        // search for "Exception".
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        boolean ended = p.waitFor(seconds, TimeUnit.SECONDS);
        // A child that has not ended is killed first, so readAllBytes can reach end of stream and
        // the assertion below reports the output.
        if (!ended) p.destroyForcibly();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(ended, "did not end: " + out);
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    @Test
    void windowShowsTheFirstPageAndSavesItsBoundsOnClose(@TempDir Path dir) throws Exception {
        page(dir.resolve("doc.tif").toFile());
        // The child's main class is this test, so args[0] is the res argument and args[1] the file
        // argument.
        String out = run(dir, 60, getClass().getName(), "res=" + dir.resolve("res"), "file=" + dir.resolve("doc.tif"));

        // The fallback line lets the assertions fail while showing the output, instead of failing
        // on a missing array index.
        String[] shown = out.lines().filter(l -> l.startsWith("SHOWN ")).findFirst().orElse("SHOWN - 0 0").split(" ");
        assertEquals("true", shown[1], out);
        // The page is shown at a scale: its block in black, the rest of it in white.
        assertTrue(Integer.parseInt(shown[2]) >= 400 && Integer.parseInt(shown[3]) > 4 * Integer.parseInt(shown[2]), out);
        // File.length is 0 for a missing file too, so this requires a non-empty save.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("SAVED ") && !l.equals("SAVED 0")), out);
        assertTrue(!out.contains("NOT CLOSED") && !out.contains("Exception"), out);
        try (Stream<Path> files = Files.walk(dir.resolve("prefs"))) {
            // read answers "" for a file it cannot read, so such a file just does not match.
            assertTrue(files.filter(f -> f.endsWith("prefs.xml")).anyMatch(f -> read(f).contains("key=\"bounds\"")), out);
        }
    }

    @Test
    void batchReportsTwoFilesOpenedAndOneFailed(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("docs/sub"));
        page(dir.resolve("docs/a.tif").toFile());
        page(dir.resolve("docs/sub/b.tif").toFile());
        // Text under a .tif name is the one file that should fail to open.
        Files.writeString(dir.resolve("docs/broken.tif"), "not an image");
        run(dir, 90, "app.applet.jiApplet", "res=" + dir.resolve("res"), "listfile=" + dir.resolve("failed.txt"),
                "rootdir=" + dir.resolve("docs"), "logfile=" + dir.resolve("log.txt"));

        String log = Files.readString(dir.resolve("log.txt"));
        // The two directories are docs and docs/sub.
        assertTrue(log.contains("Total directories processed : 2"), log);
        assertTrue(log.contains("Total files OK: 2") && log.contains("Total files failed: 1"), log);
        // Exactly one line is expected: a running number, then the path in angle brackets.
        assertEquals(List.of("1: <" + dir.resolve("docs/broken.tif") + "> (failed to load)"),
                Files.readAllLines(dir.resolve("failed.txt")));
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (Exception e) {
            return "";
        }
    }
}
