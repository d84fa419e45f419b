package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Class for URL encoding strings in a given charset. This can either 
 * encode pure strings, or keep reserved characters and existing 
 * escapes (%xx) as they are.
 */
public class UrlEncoder {

    /** List of the reserved characters ":/?&+=" */
    static int[] reservedChars = {':', '/', '?', '&', '+', '='};

    /** Characters that are never escaped: letters, digits, space and "-_.*". */
    static int[] safeChars;
    
    static String lastValue = null;

    static {
        // 26 lower-case + 26 upper-case + 10 digits + space and "-_.*" (5) = 67 slots.
        safeChars = new int[67];

        int index = 0;
        for (int i=97; i <= 122; i++)
            safeChars[index++] = i;
        for (int i=65; i <= 90; i++)
            safeChars[index++] = i;
        for (int i=48; i <= 57; i++)
            safeChars[index++] = i;

        safeChars[index++] = 0x20;
        safeChars[index++] = '-';
        safeChars[index++] = '_';
        safeChars[index++] = '.';
        // Index 66 is the last slot, so there is no increment.
        safeChars[index]   = '*';
    }

    /** List of the hex characters "0123456789abcdefABCDEF". */
    static int[] hexDigits = new int[22];

    static {
        // 10 digits + 6 lower-case + 6 upper-case = 22 entries.
        int index = 0;
        for (int i=48; i <= 57; i++)
            hexDigits[index++] = i;
        for (int i=97; i <= 102; i++)
            hexDigits[index++] = i;
        for (int i=65; i <= 70; i++)
            hexDigits[index++] = i;
    }

    /**
     * URL encodes a string, writing spaces as "+". All characters other 
     * than letters, digits and "-_.*" are escaped.
     * @param text The string to be encoded.
     * @param charset The encoding to be used (eg. "UTF-8").
     * @return The URL encoded string.
     */
    public static String encode( String text, String charset ) throws Exception {
        return encode( text, charset, false );
    }

    /**
     * URL encodes a string, writing spaces as "+". All characters other 
     * than letters, digits and "-_.*" are escaped.
     * @param text The string to be encoded.
     * @param charset The encoding to be used (eg. "UTF-8").
     * @param android Ignored.
     * @return The URL encoded string.
     */
    public static String encode( String text, String charset, boolean android ) throws Exception {
        // Always encodes fully: reserved characters and existing escapes are escaped again.
        return encodeString( text, charset, false, true );
    }

    /**
     * URL encodes a string. Letters, digits and "-_.*" are kept; every other 
     * character is written in the charset and each of its bytes is appended 
     * as an upper-case escape "%XX".
     * @param text The string to be encoded.
     * @param charset The encoding to be used (eg. "UTF-8").
     * @param checkEscaped Whether reserved characters and existing escapes (%xx) are kept.
     * @param treatSpaceAsPlus Specifies space characters to be encoded ('+' = true, "%20" = false).
     * @return The URL encoded string, or the text itself if nothing was changed.
     */
    public static String encodeString( String text, String charset,
            boolean checkEscaped, boolean treatSpaceAsPlus )  throws Exception {

        boolean flag = false;
        boolean safeAppended = false;
        boolean safe = false;
        int bufferSize = 10;

        // Initialize the StringBuffer the same size as the char array.
        StringBuffer buff = new StringBuffer( text.length() );

        ByteArrayOutputStream byteWriter = new ByteArrayOutputStream(bufferSize);
        // An unknown charset throws here, before any character is processed.
        OutputStreamWriter writer = new OutputStreamWriter(byteWriter, charset);

        char unicode;
        for (int index=0; index < text.length(); index++) {

            char keepMe = text.charAt(index);
            safe = false;
            for (int i=0; i < safeChars.length; i++) {
                if (safeChars[i] == keepMe) {
                    safe = true;
                    break;
                }
            }

            if (checkEscaped && !safe) {

                // Scan ahead in the case that the character is escaped (%xx).
                if (keepMe == '%' && text.length() > index+2) {
                    boolean flagIt = false;

                    char c = text.charAt(index+1);
                    for (int i=0; i < hexDigits.length; i++) {
                        if (hexDigits[i] == c) {
                            flagIt = true;
                        }
                    }

                    if (flagIt) {
                        c = text.charAt(index+2);
                        for (int i=0; i < hexDigits.length; i++) {
                            if (hexDigits[i] == c) {
                                safe = true;
                                break;
                            }
                        }
                    }
                }

                // Reserved characters are kept as they are.
                for (int i=0; i < reservedChars.length; i++) {
                    if (reservedChars[i] == keepMe) {
                        safe = true;
                        break;
                    }
                }
            }

            if (safe) {

                // Space is in safeChars, so it always reaches this branch.
                if (' ' == keepMe) {
                    if (treatSpaceAsPlus) {
                        keepMe = '+';	// Space character is treated as plus (+)
                    } else {
                        buff.append("%2");
                        keepMe = '0';	// "%20" hex bytes for a space character
                    }
                    flag = true;		// We replaced text with an encoding
                }

                buff.append(keepMe);
                safeAppended = true;

            } else {

                try {

                    // Start a fresh writer once safe characters were appended.
                    if (safeAppended) {
                        writer = new OutputStreamWriter(byteWriter, charset);
                        safeAppended = false;
                    }

                    writer.write(keepMe);	// Encode the char with the charset

                    // A high surrogate is written together with the low surrogate that follows it.
                    if (keepMe < 0xD800 || keepMe > 0xDBFF || index + 1 >= text.length()) {
                        writer.flush();
                    } else {
                        // The low surrogate is consumed together with the high one, so index skips
                        // it. For example, U+1F600 in UTF-8 becomes "%F0%9F%98%80".
                        unicode = text.charAt(index + 1);

                        if (unicode < 0xDC00 || unicode > 0xDFFF) {
                            writer.flush();
                        } else {
                            writer.write(unicode);
                            writer.flush();
                            index ++;
                        }
                    }

                } catch (java.io.IOException e) {
                    // A character the writer cannot encode is dropped from the output.
                    byteWriter.reset();
                    continue;
                }

                byte[] bytes = byteWriter.toByteArray();
                for (int i=0; i < bytes.length; i++) {
                    buff.append('%');

                    // Bytes are signed. Masking after the shift removes sign extension: 0xC3 is
                    // -61, and (-61 >> 4) & 0xF is 0xC.
                    int appCode = bytes[i];

                    // High nibble first.
                    keepMe = Character.forDigit((appCode >> 4) & 0xF, 16);

                    if (Character.isLetter(keepMe)) {	// Encode as Upper-case.
                        // forDigit returns 'a' to 'f'; subtracting 32 gives 'A' to 'F'.
                        keepMe -= (0X61 - 0X41);
                    }
                    buff.append(keepMe);

                    // Then the low nibble.
                    keepMe = Character.forDigit(bytes[i] & 0xF, 16);

                    if (Character.isLetter(keepMe)) {	// Encode as Upper-case.
                        keepMe -= (0X61 - 0X41);
                    }
                    buff.append(keepMe);
                }

                // Cleared so the next character's bytes start empty.
                byteWriter.reset();
                flag = true;
            }
        }

        // Unchanged text is returned as it is.
        return ( flag ? buff.toString() : text );
    }
}
