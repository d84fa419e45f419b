/*
 * Stand-in for com.filenet.wcm.toolkit.util.WcmEncodingUtil of the document-management server's
 * web toolkit, which ships only with that server. It decodes labels written with %XX escapes
 * (UTF-8 bytes); other text passes through unchanged.
 */
package com.filenet.wcm.toolkit.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class WcmEncodingUtil {

    public static String decodeLabel(String label) {
        if (label == null || label.indexOf('%') == -1) {
            return label;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < label.length(); ) {
            if (label.charAt(i) == '%' && i + 2 < label.length()
                    && Character.digit(label.charAt(i + 1), 16) >= 0 && Character.digit(label.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(label.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int end = label.offsetByCodePoints(i, 1);
                out.writeBytes(label.substring(i, end).getBytes(StandardCharsets.UTF_8));
                i = end;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
