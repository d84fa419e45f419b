/*
 * Escapes names for backslash-separated paths: each "%" and each backslash becomes "%" plus its
 * character code as four lowercase hex digits, so "a%b" becomes "a%0025b".
 */
package com.renririx.structuredstorage.common;

import com.renririx.util.StringUtils;

/**
 * Class for escaping the name of Storages and Streams
 *
 */

final public class NameEscaper {

	public static String escape(String value)
    {
        String tempValue = value;
       
        // Percent is replaced first; otherwise the "%" added for backslashes would be escaped
        // again.
        tempValue = StringUtils.replace(value,
                    "%", (new
                    StringBuffer("%")).append(String.format("%04x", Integer.valueOf("%".charAt(0)))).toString());
               
        return StringUtils.replace(tempValue,
                    "\\", (new
                    StringBuffer("%")).append(String.format("%04x", Integer.valueOf("\\".charAt(0)))).toString());

    }

}
