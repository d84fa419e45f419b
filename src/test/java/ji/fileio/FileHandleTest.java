package ji.fileio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHandleTest
{
    @TempDir
    Path dir;

    @Test
    void buffersWritesAndSeeks() throws Exception
    {
        String path = dir.resolve("a").toString();
        FileHandle out = new FileHandle(path, true, true, 4, "log");
        out.write("abcdefgh".getBytes());
        out.writeInt(0x01020304);
        out.seek(2);
        out.write('X');
        assertEquals(12, out.length());
        out.close();

        assertArrayEquals(new byte[] { 'a', 'b', 'X', 'd', 'e', 'f', 'g', 'h', 1, 2, 3, 4 },
                Files.readAllBytes(Path.of(path)));
    }

    @Test
    void readsBytesLinesAndEnd() throws Exception
    {
        Path p = dir.resolve("b");
        Files.write(p, "one\r\ntwo\nx".getBytes());
        FileHandle in = new FileHandle(p.toString(), false, true, 3, false, "log");
        assertEquals("one", in.readLine());
        assertEquals(5, in.getPosition());
        assertEquals("two", in.readLine());
        assertEquals('x', in.readByte());
        assertEquals(-1, in.read(new byte[4]));
        assertNull(in.readLine());
        assertEquals("one", in.readFirstLine());
        in.close();
    }

    @Test
    void writingKeepsOldBytesUnlessTruncated() throws Exception
    {
        Path p = dir.resolve("c");
        Files.write(p, "12345".getBytes());
        FileHandle keep = new FileHandle(p.toString(), true, false, 0, "log");
        keep.write("ab".getBytes());
        keep.close();
        assertEquals("ab345", Files.readString(p));

        FileHandle fresh = new FileHandle(p.toString(), true, false, 0, false, true, "log");
        fresh.write("z".getBytes());
        fresh.close();
        assertEquals("z", Files.readString(p));
    }

    @Test
    void fileOperations() throws Exception
    {
        String a = dir.resolve("a").toString();
        String b = dir.resolve("b").toString();
        String c = dir.resolve("c").toString();
        Files.write(Path.of(a), "A".getBytes());
        Files.write(Path.of(b), "B".getBytes());

        assertFalse(FileHandle.copy(a, b, false));
        assertEquals("B", Files.readString(Path.of(b)));
        assertTrue(FileHandle.copy(a, b, "log", true));
        assertEquals("A", Files.readString(Path.of(b)));

        assertFalse(FileHandle.move(a, b, "log", false));
        assertTrue(FileHandle.move(a, c));
        assertFalse(FileHandle.exists(a, "log"));
        assertTrue(FileHandle.isFile(c, "log"));
        assertTrue(FileHandle.isDirectory(dir.toString(), "log"));

        assertTrue(FileHandle.delete(c, "log"));
        assertFalse(new File(c).exists());
    }
}
