package valritor.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class jiLogManagerTest {

    @AfterEach
    void reset() {
        for (int i = 0; i < 64; i++) {
            jiLogManager.setTrace(i, false);
        }
        jiLogManager.blockTrace = false;
        jiLogManager.setLogWriter("-t1", null);
    }

    @Test
    void initTraceSwitchesCategoriesByNumberFromTheProvider() {
        Map<String, String> params = new HashMap<>();
        params.put("traceJavascript", "true");
        params.put("traceNet", " TRUE ");
        params.put("traceAnnot", "false");
        jiLogManager.setTrace(12, true);
        jiLogManager.setTrace(5, true);

        jiLogManager.initTrace("-t1", params::get);

        assertTrue(jiLogManager.isTrace(31));
        assertTrue(jiLogManager.isTraceNet());
        assertTrue(jiLogManager.isTrace(24));
        assertFalse(jiLogManager.isTrace(12));
        // not given: left as set before
        assertTrue(jiLogManager.isTraceException());
        assertFalse(jiLogManager.isTrace());
        jiLogManager.setTrace(11, true);
        assertTrue(jiLogManager.isTrace());
    }

    @Test
    void blockTraceSilencesOutputWhileSet() {
        StringWriter out = new StringWriter();
        jiLogManager.setLogWriter("-t1", out);

        jiLogManager.blockTrace = true;
        jiLogManager.logText("-t1", "hidden");
        jiLogManager.handleException("-t1", new IllegalStateException("hidden too"));
        assertEquals("", out.toString());

        jiLogManager.blockTrace = false;
        jiLogManager.logText("-t1", "shown");
        assertTrue(out.toString().contains("shown"));
        assertFalse(out.toString().contains("hidden"));
    }
}
