/*
 * Maps a numeric code page to a charset name the running JVM can decode with, and holds fixed byte
 * markers and type tags for property streams. charsetForCodePage picks a list of candidate names
 * for the code page and hands it to findSupportedCharset, which tests each name by decoding a
 * one-byte sample and falls back to ISO-8859-1. No state changes after class load.
 */
package lorvarix.compound;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Utilities for property streams.
 *
 * This class handles:
 * - Fixed byte marker definitions
 * - Codepage selection and charset name resolution
 * - Charset fallback handling
 */
public class PropertySetUtil {

    public static String versionStreamName = "__properties_version1.0";
    public static final byte[] summaryMarkerBytes = new byte[]{
            64, 0, 57, 0, 6, 0, 0, 0
    };
    public static final byte[] docSummaryMarkerBytes = new byte[]{
            3, 0, -61, 102, 6, 0, 0, 0
    };


    public static final byte[] docSummaryNameBytes = new byte[]{
            3, 0, -34, 63, 6, 0, 0, 0
    };

    public static final byte[] vtI2Bytes = new byte[]{2, 0};
    public static final byte[] vtI4Bytes = new byte[]{3, 0};
    public static final byte[] vtI8Bytes = new byte[]{20, 0};
    public static final byte[] vtR8Bytes = new byte[]{5, 0};
    public static final byte[] vtBoolBytes = new byte[]{11, 0};
    public static final byte[] vtLpwstrBytes = new byte[]{31, 0};
    public static final byte[] vtLpwstrVectorBytes = new byte[]{31, 16};

    private static final String[] codePageCandidates = new String[]{
    };

    private static final String[] spareCandidatesFirst = new String[]{
    };

    private static final String[] spareCandidatesSecond = new String[]{
    };

    private static final String[] spareCandidatesThird = new String[]{
    };

    private static final String[] fallbackCharsetNames = new String[]{
            "ISO-8859-1"
    };

    /**
     * A single byte used only as sample input when testing whether a charset name is accepted; the
     * decoded text is never kept.
     */
    private static final byte[] probeBytes = new byte[]{118};

    /**
     * Never returns null, because findSupportedCharset always falls back to ISO-8859-1; code pages
     * 874, 932, 936, 949, 950 and 1251 to 1258 all pass the same codePageCandidates list.
     */
    public static String charsetForCodePage(int codePage) {
        String result = null;
        Object arg = null;

        switch (codePage) {
            case 874: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 932: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 936: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 949: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 950: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1251: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1252: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1253: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1254: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1255: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1256: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1257: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            case 1258: {
                result = findSupportedCharset(codePageCandidates);
            } break;
            // Any other code page gets one generated candidate: 1250 becomes "windows-1250", which
            // is returned if the JVM supports it and otherwise replaced by ISO-8859-1.
            default: {
                result = findSupportedCharset(windowsCodePageNames(codePage));
            } break;
        }

        return result;
    }

    // Returns the last candidate this JVM can decode with, else ISO-8859-1
    private static String findSupportedCharset(String[] candidates) {
        String result = null;
        Object arg = null;

        // The loop does not stop at the first accepted name, so a later supported candidate
        // replaces an earlier one.
        for (int i = 0; i < candidates.length; i++) {
            try {
                // The String constructor throws UnsupportedEncodingException for a charset name it
                // does not know; the catch swallows it so the remaining candidates are still
                // tried.
                new String(probeBytes, candidates[i]);
                result = candidates[i];
            } catch (UnsupportedEncodingException failure) {
            }
        }

        // Reached with an empty candidate array, as codePageCandidates is, or when no name was
        // accepted.
        if (result == null) {
            result = "ISO-8859-1";
        }

        return result;
    }

    private static String[] windowsCodePageNames(int codePage) {
        ArrayList items = new ArrayList();

        items.add("windows-" + codePage);

        // The typed String[0] makes toArray return a String[], so the cast from the raw list
        // succeeds.
        return (String[]) items.toArray(new String[0]);
    }
}
