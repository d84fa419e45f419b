package ji.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheDirectoryTest
{
    @TempDir
    Path dir;

    @AfterEach
    void clear()
    {
        CacheDirectory.deleteAll();
    }

    @Test
    void makesUniqueNamesInTheViewersFolders() throws Exception
    {
        CacheDirectory.init("v1", dir.toString(), null, true, false, null);
        CacheDirectory.init("v2", dir.toString(), null, true, false, null);
        CacheDirectory one = CacheDirectory.getInstance("v1");
        CacheDirectory two = CacheDirectory.getInstance("v2");

        assertFalse(one.isFailed());
        assertNotEquals(one.getPath(), two.getPath());
        assertEquals(one.getRootPath(), two.getRootPath());

        String a = one.createTempPath();
        String b = one.createTempPath();
        assertNotEquals(a, b);
        assertEquals(one.getTempDir(), new File(a).getParent());
        assertEquals(one.getPath(), new File(one.createPath("tt", false)).getParent());
        assertTrue(one.getFileName("v1").endsWith(".v1"));

        assertEquals(one.createHashedPath("p", false, 255L, "-x"), one.createHashedPath("p", false, 255L, "-x"));
        assertTrue(one.createHashedPath("p", false, 255L, "-x").endsWith("pff-x"));
    }

    @Test
    void flushDeletesTemporaryFilesAndKeepsTheCache() throws Exception
    {
        CacheDirectory.init("v", dir.toString(), "c", true, true, null);
        CacheDirectory cd = CacheDirectory.getInstance("v");
        File temp = new File(cd.createTempPath());
        File kept = new File(cd.createPath("k", false));
        assertTrue(temp.createNewFile());
        assertTrue(kept.createNewFile());

        cd.flush();
        assertFalse(temp.exists());
        assertTrue(kept.exists());
    }
}
