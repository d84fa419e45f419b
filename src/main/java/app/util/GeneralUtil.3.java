package app.util;

import app.document.DocumentParameters;
import app.graphic.MessageDialogs;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import version.res.Messages;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import ji.v1event.EventHub;
import valritor.logging.jiLogManager;
import valritor.net.NetUtil;
import valritor.util.StringUtil;

public final class GeneralUtil extends TextUtil {
    private static EventHub eventHub = new EventHub();
    public static Rectangle bounds = null;
    public static boolean debugMode2 = false;

    private static boolean enabled = true;
    public static String cachedText = "";
    public static long elapsedTime = 0;
    public static int newWindowCount = 0;
    public static int count = 0;

    public static int printPageCount = 0;
    public static int fitHeightCount = 0;
    public static int bestFitCount = 0;
    public static int bitDepth = 0;
    public static boolean errorShown = false;

    private static boolean checked = false;
    /**
     * The default of 2 allows both load and save.
     */
    private static int errorCode = 2;
    /**
     * 16777216 is 16 * 1024 * 1024.
     */
    private static long sizeLimit = 16777216L;

    /**
     * Formats the specified length to show the kbytes or mbytes value
     */
    public static final String formatSize(long len, String tag) {
        int r100;
        String t = null;
        String ret = null;

        if (len < 1024) {
            // Only the bytes form puts a space before the unit text.
            ret = "" + len + " " + Messages.getText(312, tag);
        } else if (len < 1024 * 1024) {
            long kb = len / 1024;
            r100 = (int)((100 * (len - (kb * 1024))) / 1024);

            // Hundredths are truncated, not rounded, and padded with ".0" so 2/100 reads "1.02"
            // rather than "1.2". For example, 1536 gives kb = 1 and r100 = 100 * 512 / 1024 = 50,
            // so "1.50". 1034 gives r100 = 0, so just "1".
            if (r100 < 10) {
                if (r100 != 0) {
                    ret = kb + ".0" + r100;
                } else {
                    ret = "" + kb;
                }
            } else {
                ret = kb + "." + r100;
            }

            ret += Messages.getText(313, tag);
        } else {
            long mb = len / (int)(1024 * 1024);
            long rem = (len - (mb * 1024 * 1024));
            // rem is below 1024 * 1024, so the int cast and 100 * r1 both fit in an int.
            int r1 = (int)rem;
            r100 = (int)((100 * r1) / (1024 * 1024));

            if (r100 < 10) {
                if (r100 != 0) {
                    ret = mb + ".0" + r100;
                } else {
                    ret = "" + mb;
                }
            } else {
                ret = mb + "." + r100;
            }

            ret += Messages.getText(314, tag);
        }

        return ret;
    }

    /**
     * Formats the specified length to show the kbytes or mbytes value
     */
    public static final String formatSizeShort(long len, String tag) {
        int r100;
        String t = null;
        String ret = null;

        if (len < 1024) {
            ret = "" + len + " " + Messages.getText(312, tag);
        } else if (len < 1024 * 1024) {
            long kb = len / 1024;
            // Kilobytes are shown as a truncated whole number, e.g. 1536 shows as "1".
            ret = kb + Messages.getText(313, tag);
        } else {
            long mb = len / (int)(1024 * 1024);
            long rem = (len - (mb * 1024 * 1024));
            int r1 = (int)rem;
            r100 = (int)((100 * r1) / (1024 * 1024));

            if (r100 < 10) {
                if (r100 != 0) {
                    ret = mb + ".0" + r100;
                } else {
                    ret = "" + mb;
                }
            } else {
                ret = mb + "." + r100;
            }

            ret += Messages.getText(314, tag);
        }

        return ret;
    }


    /**
     * Matches text against a pattern in which '*' matches any run of characters
     * and '?' matches any single character.
     */
    public static final boolean matchesWildcard(String text, String wild) {
        int t = 0;
        char tc, wc;

        for(int w = 0; w < text.length(); w++) {
            // Text is left over but the pattern is used up, so there is no match.
            if(t >= wild.length())
                return false;

            wc = wild.charAt(t);
            tc = text.charAt(w);

            switch(wc) {
                case '?' : {
                    t++;
                    break;
                }
                case '*' : {
                    // A '*' that ends the pattern matches whatever text is left.
                    if(t >= wild.length() - 1) {
                        // Remaining wild is just '*' so OK
                        return true;
                    } else {
                        // Backtracks by trying the rest of the pattern against each remaining
                        // suffix, so the cost grows with every '*' in the pattern.
                        for(int i = w; i < text.length(); i++) {
                            if(matchesWildcard(text.substring(i), wild.substring(t + 1))) {
                                return true;
                            }
                        }

                        return false;
                    }
                }
                default : {
                    if(tc == wc) {
                        t++;
                    } else {
                        return false;
                    }
                }
            }
        }

        // End of Match, If wild has remaining '*' characters, these are OK, otherwise NOT OK!
        int i = t;

        while(i < wild.length() && wild.charAt(i) == '*') i++;

        if(i == wild.length()) {
            // OK!
            return true;
        }

        // NOT OK!
        return false;
    }


    /**
     * If the pattern contains '#', '@' or '*', it is compared position by position and the lengths
     * must be equal. '#' needs a digit, '@' needs a non-digit, and '*' stands for exactly one
     * character, unlike in matchesWildcard. For example, "v12" matches "@##". Any other pattern
     * must equal val exactly.
     */
    public static final boolean checkAgent(String val, String wildcard) {

        if(wildcard.indexOf("#") >= 0 || wildcard.indexOf("@") >= 0 || wildcard.indexOf("*") >= 0) {
            int i = 0;
            char c, c1;

            if(val.length() != wildcard.length()) {
                return false;
            }

            char[] val1 = val.toCharArray();
            char[] wc = wildcard.toCharArray();

            while(i < val.length()) {

                if(val1[i] == wc[i]) {
                    // same char, so OK
                } else {
                    if(wc[i] == '#') {
                        // check value is digit
                        if(Character.isDigit(val1[i])) {
                            // valid

                        } else {
                            // invalid agent string
                            return false;
                        }
                    } else if(wc[i] == '@') {
                        // check value is not digit
                        if(Character.isDigit(val1[i])) {
                            return false;
                        } else {
                            // valid
                        }
                    } else {
                        // not '#' or '@' so must be same
                        if(wc[i] == '*') {
                            // wildcard, so it matches anything
                        } else {
                            return false;
                        }
                    }
                }

                i++;
            }

            return true;
        }

        // No tags so check for equality
        if(val.equals(wildcard)) {
            return true;
        }

        // Not even equal
        return false;
    }



    public static final int invertRgb(int col) {
        // Alpha is kept as is and only RGB is inverted. For example, 0x80102030 becomes
        // 0x80EFDFCF.
        int alpha = col & 0xFF000000;

        int r = (col & 0xFF0000) >> 16;
        int g = (col & 0xFF00) >> 8;
        int b = col & 0xFF;

        return alpha | ((255 - r) << 16) | ((255 - g) << 8) | (255 - b);
    }

    public static final Color invertColor(Color col) {
        // Color(int) ignores the alpha byte, so the returned colour is always opaque.
        return new Color(invertRgb(col.getRGB()));
    }

    /**
     * The result lies in [0, 360). For example, -30 gives 330 and 720 gives 0.
     */
    public static final double normalizeAngle(double angle) {
        while (angle >= 360) angle -= 360;

        while (angle < 0) angle += 360;

        return angle;
    }

    /**
     * Any angle that is not a multiple of 90 after wrapping gives 0. For example, -90 gives 270,
     * 450 gives 90, and 45 gives 0.
     */
    public static final int normalizeRotation2(int angle) {
        // Ensure angle is >ve
        while (angle < 0) angle += 360;

        // Now drop down to 0, 90, 180, 270
        int ang2 = angle % 360;

        switch (ang2) {
        case 0:
            return 0;

        case 90:
            return 90;

        case 180:
            return 180;

        case 270:
            return 270;
        }

        return 0;
    }

    public static final int parseIntOrDefault(String s, int defval, boolean getPreDecimal) {
        if (s == null) return defval;

        if (s.length() == 0) return defval;

        if (getPreDecimal) {
            // Find first decimal
            int pos = s.indexOf(".");

            // pos > 0, so a leading '.' is left in place. "12.7" becomes "12", truncated, not
            // rounded.
            if (pos > 0) s = s.substring(0, pos);
        }

        return parseInt(s, defval);
    }

    public static final int lookupSetting(boolean bLocal, String storeName) {
        int ret;

        if (!bLocal) {
            ret = DocumentParameters.getInt(storeName, DocumentParameters.NORMAL_SETTING);
        } else {
            ret = DocumentParameters.getInt(storeName, DocumentParameters.LOCAL_SETTING);
        }

        return ret;
    }


    /**
     * errorCode 0 allows load only, 1 allows save only, and 2 allows both.
     */
    public static final boolean allowsLoad() {
        if (errorCode == 0) return true;

        if (errorCode == 2) return true;

        return false;
    }

    public static final boolean allowsSave() {
        if (errorCode == 1) return true;

        if (errorCode == 2) return true;

        return false;
    }

    public static final void setErrorCode(int newcode) {
        // Any other value is ignored and the current code is kept.
        if (newcode == 0 || newcode == 1 || newcode == 2) {
            errorCode = newcode;
        }
    }

    /**
     * This always throws. The dialog appears only while errorShown is false; after that, calls
     * just throw with the message.
     */
    public static final void reportMissingFile(String fileName, String replaceTag, String msg, String tag) throws Exception {
        // Use the replace tag as the name when no file name is given
        String fileName2 = fileName;
        if (fileName2 == null) fileName2 = replaceTag;

        if (!errorShown) {
            if (msg == null) {
                msg = fileName2 + " not found";
            } else {
                // The tag is replaced only when a real file name was given.
                if (fileName != null) {
                    msg = replace(msg, replaceTag, fileName);
                }
            }


            msg += "\n\nPlease ensure the above file exists before using this version of viewONE";

            MessageDialogs.showError(msg, null, tag);

            errorShown = true;
        }

        // msg is still null here only when the dialog was skipped and no message was passed in.
        if (msg == null)
            throw new Exception(fileName2 + " not found");
        else
            throw new Exception(msg);
    }

    public static final String stripControlChars(String str) {
        StringBuffer sb = new StringBuffer();

        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // isISOControl drops the code points 0-31 and 127-159.
            if (!Character.isISOControl(chars[i])) {
                sb.append(chars[i]);
            }
        }
        
        return sb.toString();
    }

    public static final String sanitizeName(String fileName) {
        String filename2 = fileName;

        try {
            if (filename2 != null) {
                // Remove any leading and trailing spaces
                while (filename2.startsWith(" ")) {
                    filename2 = filename2.substring(1);
                }

                while (filename2.endsWith(" ")) {
                    filename2 = filename2.substring(0, filename2.length() - 1);
                }

                if (filename2 != null) {
                    char[] arr = filename2.toCharArray();
                    filename2 = "";

                    for (int i = 0; i < arr.length; i++) {
                        // Remove invalid filename chars
                        // Any char value up to 32 (' '), '\', '.', or '/' fail!

                        if ((arr[i] & 0xFF) > 32 && arr[i] != '.' && arr[i] != '/' && arr[i] != '\\') {
                            filename2 += arr[i];
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Any exception is swallowed, so a partly processed name may come back.
        return filename2;
    }

    public static final String capitalize(String val) {
        String ret = val;

        try {
            if (ret != null) {
                // An empty string throws inside substring, which is caught, so "" is returned
                // unchanged.
                ret = val.toUpperCase().substring(0, 1) + val.substring(1);
            }
        } catch (Exception e) {
        }

        return ret;
    }


    /**
     * Returns null when no connection opens, when the length is zero or unknown, or when anything
     * fails. Exceptions are swallowed here, not thrown.
     */
    public static final byte[] readUrl(URL url, CompletionListener momitor, int content_len, String tag) throws Exception {
        byte[] ret = null;

        try {

            if (jiLogManager.isTraceNet()) {
                jiLogManager.logText(tag, "URL: URLFile " + url + "...");
            }

            URLConnection connection = openConnection(url, true, tag);

            if (connection == null) return null;

            // A negative content_len means the length comes from the response header.
            if (content_len < 0) {
                content_len = getContentLength(connection, tag);
            }

            if (content_len <= 0) {
                return null;
            }

            ret = readConnection(connection, momitor, content_len, url.toString(), null, tag);

        } catch (Exception e) {
            return null;
        }

        return ret;
    }

    /**
     * Returns 0 when no connection opens or any step fails, so 0 also stands for "unknown".
     */
    public static final int fetchUrlSize(URL url, String tag, String origToken) throws Exception {
        int ret = 0;

        try {
            if (jiLogManager.isTraceNet()) {
                jiLogManager.logText(tag, "(" + origToken + ") URL: Retieving URL Size...");
            }

            URLConnection connection = openConnection(url, true, tag);

            if (connection == null) return 0;

            ret = getContentLength(connection, tag);
        } catch (Exception e) {
            return 0;
        }

        return ret;
    }


    /**
     * Recolours two kinds of pixels: those whose RGB equals from, with alpha ignored, and fully
     * transparent ones. Both become alpha | to's RGB, so alpha must already sit in the top byte,
     * e.g. 0xFF000000. w and h only gate the call; the whole array is scanned.
     */
    public static final boolean recolorPixels(int[] pix, int w, int h, Color from, Color to, int alpha) {
        boolean ret = false;

        try {
            if (pix != null && w > 0 && h > 0) {
                int cfrom = from.getRGB() & 0x00FFFFFF;
                int cto = to.getRGB() & 0x00FFFFFF;

                for (int i = 0; i < pix.length; i++) {
                    if ((pix[i] & 0x00FFFFFF) == cfrom) {
                        pix[i] = alpha | cto;
                        ret = true;
                    } else if ((pix[i] & 0xFF000000) == 0) {
                        // Transparent pixel
                        pix[i] = alpha | cto;
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    public static final int getContentLength(URLConnection c, String tag) throws Exception {
        return NetUtil.getContentLength(c, true, tag);
    }


    public static final byte[] readConnection(URLConnection connection, CompletionListener monitor, int content_len, String tag1, String tag2, String tag3) throws Exception {
        return readConnection(connection, monitor, content_len, tag1, tag2, tag3, true);
    }


    /**
     * This method reads the specified URLConnection 'c'.
     * If tag2 is non-null, then the data is written to the file indicated by tag2.
     * If tag2 is null, then the data is returned as a byte array.
     * If content_len is negative, then the content-length field is read from the response header,
     * otherwise the specified content length is used.
     */
    public static final byte[] readConnection(URLConnection connection, CompletionListener monitor, int content_len1, String tag1, String tag2, String tag3, boolean trim_array) throws Exception {
        boolean warningIssued = false;
        byte[] ret = null;

        int readWarningTime = DocumentParameters.getInt(tag3, DocumentParameters.READ_WARNING_TIME);
        long readStart = System.currentTimeMillis();

        int total = 0;
        int read = 0;

        int content_len = content_len1;

        boolean process_completed = false;

        if (jiLogManager.isTraceNet()) {
            jiLogManager.logText(tag3, "Connection: Reading connection...");

            jiLogManager.logText(tag3, "Connection: Retrieving " + tag1 + "...");
        }

        if (content_len < 0) {
            content_len = getContentLength(connection, tag3);
        }

        if (jiLogManager.isTraceNet()) {
            jiLogManager.logText(tag3, "Connection: Retrieving " + content_len + " bytes...");
        }

        byte[] data = null;
        int wait = 0;
        FileHandle outFile = null;

        try {
            int MINREAD = 2048;
            final int MAXREAD = MINREAD * 50;
            int BLOCK_SIZE = MINREAD;
            int fastTransferCount = 0;

            int t1 = DocumentParameters.getInt(tag3, DocumentParameters.READ_WARNING_TIME);
            if (tag2 != null) outFile = new FileHandle(tag2, true, false, 0, false, false, tag3);

            // When set, each read is followed by a sleep of this many milliseconds.
            int simulatedDelay = DocumentParameters.getInt(tag3, DocumentParameters.SIMULATED_DELAY);

            if (simulatedDelay > 0) {
                jiLogManager.logText(tag3, "> readFromConnection(): Applying simulated delay to resource file of " + simulatedDelay + " milliseconds");
            }

            while (!process_completed) {
                process_completed = true;

                // When collecting into an array with trim_array set, one buffer of the full
                // content_len is allocated and filled in place. Otherwise a block-sized scratch
                // buffer is used, and in file mode each chunk is written out as it arrives.
                if (outFile == null && trim_array) {
                    data = new byte[content_len];
                } else {
                    data = new byte[BLOCK_SIZE];
                }

                if (data != null) {
                    if (jiLogManager.isTraceNet()) {
                        jiLogManager.logText(tag3, "Retrieving...");
                    }

                    InputStream istr = connection.getInputStream();

                    read = 0;
                    total = 0;

                    if (istr != null) {
                        long t = System.currentTimeMillis();

                        // l is the number of bytes this pass aims for: the buffer size when
                        // filling an array, or content_len when streaming to a file.
                        int l = (outFile == null) ? data.length : content_len;

                        int limit = l / 100;
                        int count = limit;

                        while (total < l && read >= 0) {
                            if (outFile == null) {
                                // Clamps each read to the space left in the buffer, so istr.read
                                // never writes past data.length. For example, with 10000 bytes and
                                // 9000 read, at most 1000 more are requested.
                                BLOCK_SIZE = Math.min(BLOCK_SIZE, data.length - total);

                                read = istr.read(data, total, BLOCK_SIZE);
                            } else {
                                // In file mode the buffer is reused from offset 0 for every chunk,
                                // so only the latest chunk is ever held in memory.
                                read = istr.read(data, 0, BLOCK_SIZE);
                            }

                            // Simulate delay
                            if (simulatedDelay > 0) {
                                jiLogManager.logText(tag3, "> readFromConnection(): Simulated delay " + simulatedDelay + " milliseconds");

                                if (jiLogManager.monitorWaitLoops) {
                                    jiLogManager.logText(tag3, "RFC Sleep2...");
                                }

                                StringUtil.sleepWithLog(simulatedDelay, 59, tag3);

                                if (jiLogManager.monitorWaitLoops) {
                                    jiLogManager.logText(tag3, "RFC Sleep2a...");
                                }
                            }


                            if (read > 0) {
                                if (outFile != null) {
                                    outFile.write(data, 0, read);
                                }

                                total += read;

                                count -= read;
                            }

                            // Simulate SLOW inputStream
                            if (DocumentParameters.getBoolean(tag3, DocumentParameters.SIMULATE_SLOW_READ)) {
                                StringUtil.sleepWithLog(100, 35, tag3);
                            }

                            // If necessary issue a timeout warning
                            if (System.currentTimeMillis() - t < 400 && read >= BLOCK_SIZE) {
                                fastTransferCount++;
                            } else {
                                fastTransferCount = 0;

                                if (System.currentTimeMillis() - readStart > t1) {
                                    // Fire timeout warning (only once)
                                    if (!warningIssued && content_len > MINREAD) {
                                        try {
                                            if (monitor != null) monitor.onCompletion(new Event2(monitor, 9, ""));

                                            warningIssued = true;
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                            // After more than 3 fast blocks in a row the block doubles, up to
                            // MAXREAD (2048 * 50 = 102400). Any slower block halves it, down to
                            // MINREAD. For example 2048 becomes 4096, then 8192, and so on. Only
                            // file mode reallocates the buffer to match.
                            if (fastTransferCount > 3) {
                                BLOCK_SIZE = Math.min(MAXREAD, BLOCK_SIZE * 2);

                                if (outFile != null) {
                                    if (data.length != BLOCK_SIZE) {
                                        data = new byte[BLOCK_SIZE];
                                    }
                                }
                            } else {
                                BLOCK_SIZE = Math.max(BLOCK_SIZE / 2, MINREAD);

                                if (outFile != null) {
                                    if (data.length != BLOCK_SIZE) {
                                        data = new byte[BLOCK_SIZE];
                                    }
                                }
                            }

                            try {
                                // Progress goes out as events 4 and 14 about every 1% of l. For
                                // example, with l = 10000 the limit is 100, and at total = 5000
                                // both events carry "50".
                                if (content_len > MINREAD) {
                                    if (count <= 0) {
                                        count = limit;

                                        if (monitor != null) {
                                            monitor.onCompletion(new Event2(monitor, 4, "" + ((((total) * 100) / l))));
                                            monitor.onCompletion(new Event2(monitor, 14, "" + ((((total) * 100) / l))));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // This applies only when the caller passed a negative length, so the
                        // header length was used. If the stream still reports available bytes,
                        // they are drained and another pass is requested.
                        if (content_len1 < 0) {
                            int l1 = istr.available();

                            if (l1 > 0 && l1 != content_len) {
                                process_completed = false;

                                while (l1 > 0) {
                                    if (!warningIssued && System.currentTimeMillis() - readStart > readWarningTime) {
                                        if (content_len > MINREAD) {
                                            try {
                                                if (monitor != null) {
                                                    monitor.onCompletion(new Event2(monitor, 9, ""));
                                                }
                                                warningIssued = true;
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    l1 = istr.available();

                                    byte[] b = new byte[l1];
                                    read = istr.read(b, 0, b.length);

                                    if (read > 0) {
                                        if (outFile != null) {
                                            outFile.write(b, 0, read);
                                        }

                                        total += read;
                                    }

                                    // Simulate delay
                                    if (simulatedDelay > 0) {
                                        jiLogManager.logText(tag3, "> readFromConnection(): Simulated delay " + simulatedDelay + " milliseconds");

                                        if (jiLogManager.monitorWaitLoops) {
                                            jiLogManager.logText(tag3, "RFC Sleep2...");
                                        }

                                        StringUtil.sleepWithLog(simulatedDelay, 59, tag3);

                                        if (jiLogManager.monitorWaitLoops) {
                                            jiLogManager.logText(tag3, "RFC Sleep2a...");
                                        }
                                    }
                                }

                                content_len = total;
                            }
                        } else {
                            // From here content_len means bytes actually read, which drives the
                            // trimming below.
                            content_len = total;
                        }

                        istr.close();
                    }
                }
            }
        } catch (Exception e1) {
            // Read failures are logged and not rethrown. The caller gets whatever was buffered,
            // and the cleanup in finally still runs.
            jiLogManager.handleException(tag3, e1);
            if (jiLogManager.isTraceNet())
                jiLogManager.logText(tag3, "Exception reading ..." + e1.getMessage());
        } finally {
            try {
                if (outFile != null) outFile.close();
            } catch (Exception e) {
            }

            try {
                if (warningIssued && monitor != null) monitor.onCompletion(new Event2(monitor, 10, null));
            } catch (Exception e) {
            }
        }

        if (jiLogManager.isTraceNet())
            jiLogManager.logText(tag3, "Connection: Retrieved " + content_len + " of " + data.length + " bytes");

        try {
            // The array is copied to its exact size only when returning data in memory with
            // trim_array set. Otherwise the whole buffer is returned, and in file mode that is
            // just the scratch buffer.
            if (content_len < data.length) {
                if (tag2 == null && trim_array) {
                    ret = new byte[content_len];
                    System.arraycopy(data, 0, ret, 0, content_len);
                } else {
                    ret = data;
                }
            } else {
                ret = data;
            }
        } catch (Exception e) {
        }


        return ret;
    }

    /**
     * This method reads from the specified stream. If convert_to_array is false and tag3 is
     * non-null, the data is written to the file indicated by tag3 and null is returned;
     * otherwise the data is collected and returned as a byte array when convert_to_array is set.
     */
    public static final byte[] readStream(InputStream istream, CompletionListener monitor, String tag, String tag3, boolean convert_to_array, int estimated_bufsize) throws Exception {
        if (istream == null) return null;

        boolean warningIssued = false;

        int readWarningTime = DocumentParameters.getInt(tag, DocumentParameters.READ_WARNING_TIME);
        long readStart = System.currentTimeMillis();

        // This is only the starting capacity of the in-memory buffer: available() bytes, but at
        // least 2048.
        int writeBufSize = Math.max(istream.available(), 2048);

        if (!convert_to_array) {
            if (tag3 != null) {
                writeBufSize = Math.min(writeBufSize, 2048);
            }
        }

        FileHandle fs = null;
        OutputStream os = null;

        byte[] background = new byte[2048];

        try {
            if (istream != null) {
                if (tag3 != null && !convert_to_array) {
                    fs = new FileHandle(tag3, true, false, 0, false, true, tag);
                    os = new DelegatingOutputStream(fs);
                } else {
                    os = new ByteArrayOutputStream(writeBufSize);
                }

                int r = 0;
                int toPos = 0;
                int c2 = 0;

                while ((r = istream.read(background)) != -1) {
                    c2 += r;

                    // Clamped to at least 1 so the progress division below can never divide by
                    // zero.
                    if (estimated_bufsize < 1) estimated_bufsize = 1;

                    if (!warningIssued && System.currentTimeMillis() - readStart > readWarningTime) {
                        // This is an potentially long transfer.  Lets warn the user.
                        try {
                            if (monitor != null) monitor.onCompletion(new Event2(monitor, 9, ""));
                            warningIssued = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (r > 0) {
                        os.write(background, 0, r);

                        try {
                            // Progress is a percentage of the estimated size and is only sent when
                            // it rises. It is capped below 100 here. For example, an estimate of
                            // 10000 with 4096 bytes read sends "40".
                            int prog = (int)(100 * c2 / estimated_bufsize);

                            if (prog > toPos) {
                                if (prog < 100) {
                                    toPos = prog;

                                    if (monitor != null) monitor.onCompletion(new Event2(monitor, 4, "" + toPos));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } finally {
            // Close the file (if being written)
            try {
                if (fs != null) {
                    fs.close();
                    fs = null;
                }
            } catch (Exception e) {
            }

            try {
                // An empty progress event is always sent on exit, whether the read succeeded or
                // failed.
                if (monitor != null) monitor.onCompletion(new Event2(monitor, 4, ""));
            } catch (Exception e) {
            }

            try {
                if (warningIssued && monitor != null) monitor.onCompletion(new Event2(monitor, 10, null));
            } catch (Exception e) {
            }
        }

        byte[] ret = null;

        // The result is null when writing to a file, and also when convert_to_array is false. If
        // tag3 is set but convert_to_array is true, the data goes to memory, not to the file.
        if (convert_to_array && os instanceof ByteArrayOutputStream) {
            ret = ((ByteArrayOutputStream) os).toByteArray();
        }

        return ret;
    }


    public static final java.lang.String getMagic() {
        return "" + (char)0x56 + (char)0x21 + (char)0x52 + (char)0x46;
    }


    public static final String buildFileName(String name, String type) {
        String fileName = FilePath.getPath(name, type);
        String raw = FilePath.getName(name, type);

        raw = replace(raw, ".", "");

        String ext = MimeTypes.getExtension(name);

        // Truncate the file name where the platform limits name length
        if (PlatformInfo.hasShortFileNames()) {
            // The name is rebuilt only on short-file-name platforms with a base longer than 32
            // characters. It becomes the getPath part, plus the first 32 characters without dots,
            // plus "." and the extension; a doubled ".." collapses to one. In every other case the
            // name is returned unchanged.
            if (raw.length() > 32) {
                String root = raw.substring(0, 32);

                name = fileName + replace(root + "." + ext, "..", ".");
            }
        }

        return name;
    }


    public final static int toArgb(Color col) {
        // Always opaque: col's alpha is ignored. For example, RGB 0x12, 0x34, 0x56 gives
        // 0xFF123456.
        int col2 = 0xFF000000 + (col.getRed() << 16) + (col.getGreen() << 8) + col.getBlue();

        return col2;
    }


    public final static String formatLong(long len) {
        double rem = 0;

        // For example, 1500 gives "1500 milliseconds (1.5 seconds)".
        rem = ((double)len / 1000);

        return len + " milliseconds (" + rem + " seconds)";
    }

}
