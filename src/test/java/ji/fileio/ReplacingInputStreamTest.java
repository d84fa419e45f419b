package ji.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class ReplacingInputStreamTest
{
    @Test
    void replacesEachTextAndKeepsPartialMatches() throws Exception
    {
        ReplacingInputStream in = new ReplacingInputStream(
                new ByteArrayInputStream("a\\lin\\line b\\objattph\\line ".getBytes()),
                new String[] { "\\line ", "\\objattph" }, new String[] { "$BR$", "obj" });
        assertEquals("a\\lin$BR$bobj$BR$", new String(in.readAllBytes()));
    }
}
