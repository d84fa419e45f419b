/*
 * Adapts the generic DocumentRenderer to PowerPoint by supplying the name of the external renderer
 * class and replacing page counting and page sizing. convert calls the renderer through the
 * inherited proxy and turns its Integer reply into a page count. Width and height ignore the page
 * number and return the renderer's slide dimensions, so every page gets the same size.
 */
package ji.filter.office.san.pptx;

import com.renririx.io.api.StreamUtilities;
import com.renririx.util.api.MultiFormatImageDecoder;
import com.renririx.util.api.StatusListener;

import java.io.InputStream;

import app.filter.office.DocumentRenderer;
import ji.fontfinder.JavaFontFinder;
import ji.logging.jiLogger;

/**
 * This renderer prepares the call to the renririx renderer
 */

public class PowerPointRendererFilter extends DocumentRenderer {

    public PowerPointRendererFilter(String pathName,
            MultiFormatImageDecoder paginator,
            StreamUtilities parser,
            jiLogger logger,
            StatusListener listener,
            JavaFontFinder fontFinder) throws Exception {
      super("com.renririx.ooxml.api.PowerPointRenderer",
              "PowerPoint renderer",
              pathName,
              paginator,
              parser,
              logger,
              "[MSPowerPoint] ",
              listener,
              fontFinder);
    }

    @Override
    public int convert(InputStream input, String password) throws Exception {
      // The arguments go in the order password, stream, then Integer 0, and the reply is cast to
      // Integer.
      Integer pgMax = (Integer)proxy.invokeByName2(password, input, new Integer(0));
      // A null reply becomes -1; otherwise the Integer's value, say 12, is returned as the count.
      if (pgMax == null) return -1;

      else return pgMax.intValue();
    }

    @Override
    public float getPageWidth(int pageNumber) throws Exception {
      return new Float(proxy.invokeNoArgsByName("getSlideWidth").toString()).floatValue();
    }

    @Override
    public float getPageHeight(int pageNumber) throws Exception {
      return new Float(proxy.invokeNoArgsByName("getSlideHeight").toString()).floatValue();
    }

}
