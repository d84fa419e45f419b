/*
 * Configures the generic DocumentRenderer for Word by supplying the name of the external renderer
 * class, a display name and the Word log prefix. Every other argument passes through unchanged. No
 * rendering method is overridden, so page counting and sizing come from the base class.
 */
package ji.filter.office.san.docx;

import com.renririx.io.api.StreamUtilities;
import com.renririx.util.api.MultiFormatImageDecoder;
import com.renririx.util.api.StatusListener;

import app.filter.office.DocumentRenderer;
import ji.fontfinder.JavaFontFinder;
import ji.logging.jiLogger;

/**
 * This renderer prepares the call to the renririx renderer
 */

public class WordRendererFilter extends DocumentRenderer {

    public WordRendererFilter(String pathName,
            MultiFormatImageDecoder paginator,
            StreamUtilities parser,
            jiLogger logger,
            StatusListener listener,
            JavaFontFinder fontFinder) throws Exception {
      super("com.renririx.ooxml.api.WordRenderer",
              "Word renderer",
              pathName,
              paginator,
              parser,
              logger,
              "[MSWord] ",
              listener,
              fontFinder);
    }
}
