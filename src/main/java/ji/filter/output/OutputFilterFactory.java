/*
 * Maps image type names to numeric format codes and creates the matching OutputWriter. formatCode
 * turns a free-form type string into 1, 2, 3, or 0 when the type is unknown. formatExtension maps
 * a code back to a file extension. createFilter uses the code to pick a PNG, JPEG or TIFF writer.
 */
package ji.filter.output;

import valritor.logging.jiLogManager;

/**
 * Selects the appropriate output filter based off the key name.
 */

public class OutputFilterFactory {

    public OutputFilterFactory() {
    }

    public static String formatExtension(int fid) {
      switch (fid) {
        case 1:
          return "png";
        case 2:
          return "jpg";
        case 3:
          return "tif";
        default:
          break;
      }
      return null;
    }

    public static int formatCode(String imageType) {
      int rValue = 0;
      if (imageType != null) {
        // Matching is a case-insensitive substring search tried in this order. "image/PNG" gives
        // 1, "jpeg" gives 2 and "tiff" gives 3, while a string holding both "png" and "tif" gives
        // 1. Null or unmatched input stays 0.
        String lImageType = imageType.toLowerCase().trim();
        if (lImageType.indexOf("png") > -1) {
          rValue = 1;
        } else if (lImageType.indexOf("jpg") > -1) {
          rValue = 2;
        } else if (lImageType.indexOf("jpeg") > -1) {
          rValue = 2;
        } else if (lImageType.indexOf("tif") > -1) {
          rValue = 3;
        }
      }
      return rValue;
    }

    public static OutputWriter createFilter(String imageType, String lockIn) throws Exception {
      int imageTypeCode = formatCode(imageType);

      // Unknown types and failed constructors both leave null, and failures are logged only when
      // tracing is on, so callers get null and no exception.
      OutputWriter ret = null;
      try {
        switch (imageTypeCode) {
          case 1:
            ret = new PngOutputFilter(lockIn);
            break;
          case 2:
            ret = new JpegOutputFilter(lockIn);
            break;
          case 3:
            ret = new TiffOutputFilter(lockIn);
            break;
          default:
            if (jiLogManager.isTrace(30)) {
              jiLogManager.logText(lockIn, "Unknown filter for type " + imageType);
            }
            break;
        }
      } catch (Exception filterFailure) {
        if (jiLogManager.isTrace(30) || jiLogManager.isTrace(5)) {
          jiLogManager.logText(lockIn, "Unable to initialize output filter for " + imageType + " (" + filterFailure.getMessage() + ")");
          jiLogManager.handleException(lockIn, filterFailure);
        }
      }
      return ret;
    }

    public static boolean isKnownFormat(String imageType) {
      if (formatCode(imageType) != 0) return true;
      return false;
    }

}
