package ji.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentStoreTest
{
    @TempDir
    Path dir;

    private static void assertUnlicensed(DocumentStore store)
    {
        assertNull(store.getNumber());
        assertFalse(store.isTrial());
        assertNull(store.getEnd("license"));
        assertEquals(0, store.getType());
        assertEquals(16, store.getModuleNames().length);
        assertFalse(store.getInfo("pdf").isUsed());
        assertNull(store.getInfo("none"));
    }

    @Test
    void noLicenceFileMeansUnlicensed()
    {
        DocumentStore store = new DocumentStore("lic.v1", dir.toString(), true);
        store.open("log", null, true);
        assertUnlicensed(store.forContext("log2"));
    }

    @Test
    void unreadableLicenceFileMeansUnlicensed() throws Exception
    {
        Files.write(dir.resolve("lic.v1"), new byte[] { 1, 2, 3 });
        DocumentStore store = new DocumentStore("lic.v1", dir.toString(), true);
        store.open("log", null, true);
        assertUnlicensed(store);
    }
}
