package app.annotate;

import java.util.StringTokenizer;

import valritor.logging.jiLogManager;

/**
 * A class for loading and storing arrays of string-based key bindings. Binding
 * data arrives encoded in strings in the form: <pre><code><i>key</i>, <i>mapping</i>
 * [, CTRL][, SHIFT][, ALT]</code></pre> where <code><i>mapping</i></code> may be a
 * string or one or more numeric Unicode values, such as 0x0041. Likewise,
 * <code><i>key</i></code> may be a string or Unicode value. Furthermore,
 * optional modifiers may be added at the end of the string, separated by
 * commas. Following the creation of this class, binding data may be queried
 * at runtime.
 */
public class KeyBindings {
    /**
     * Each flag is a separate bit, so one int per binding can hold any mix of modifiers and each
     * is tested with a mask.
     */
    private static int ctrlFlag = 0x0001;
    private static int shiftFlag = 0x0002;
    private static int altFlag = 0x0004;
    private static String ctrlName = "CTRL";
    private static String shiftName = "SHIFT";
    private static String altName = "ALT";

    private int[] modifiers;
    private String[] mappedTexts;
    private String[] labels;
    private int count;

    public KeyBindings() {
        super();
    }

    /**
     * Only entries with at least three comma-separated tokens are read. Shorter entries keep a
     * null label, null text and no modifiers. A null array throws. A failing entry is logged and
     * the remaining entries still load.
     */
    public KeyBindings(String[] keyMappings, String document) {
        super();

        count = keyMappings.length;
        modifiers = new int[count];
        labels = new String[count];
        mappedTexts = new String[count];

        for(int i = 0; i < count; i++) {
            try {
                StringTokenizer tokenizer = new StringTokenizer(keyMappings[i],
                    ",");
                String token;
                String label;
                String mappedText;

                if(tokenizer.countTokens() > 2) {
                    // read label and map
                    label = tokenizer.nextToken().trim();
                    mappedText = tokenizer.nextToken().trim();

                    while(tokenizer.hasMoreTokens()) {
                        token = tokenizer.nextToken().trim();

                        // Modifier names match case-sensitively after trimming. Unknown tokens are
                        // ignored, and a repeated modifier is harmless because flags are OR'd.
                        if(token.equals(shiftName)) {
                            modifiers[i] |= shiftFlag;
                        }
                        else if(token.equals(ctrlName)) {
                            modifiers[i] |= ctrlFlag;
                        }
                        else if(token.equals(altName)) {
                            modifiers[i] |= altFlag;
                        }
                    }

                    // set label, permitting Unicode values
                    if(label.indexOf("0x") > -1) {
                        // Integer.decode reads the whole token, so "0x0041" gives "A". The char
                        // cast keeps only the low 16 bits.
                        labels[i] = new String(new char[] {
                            (char)(Integer.decode(label).intValue()) });
                    }
                    else {
                        labels[i] = label;
                    }

                    // the mapping may be one or more hexadecimal character
                    // values written one after another
                    if(mappedText.indexOf("0x") > -1) {
                        String value = new String(mappedText);
                        String chunk;

                        // Starts empty so decoded chars are appended to "" rather than to null.
                        mappedTexts[i] = "";

                        // check for multiple mappings
                        while(value.startsWith("0x")) {
                            // Commas split tokens, so several values must be written back to back:
                            // "0x00410x0042" yields "AB". A mapping that contains "0x" but does
                            // not start with it stays empty.
                            if(value.indexOf("0x", 2) > -1) {
                                chunk = value.substring(0, value.indexOf("0x", 2));
                                value = value.substring(value.indexOf("0x", 2));
                            }
                            else {
                                chunk = value;
                                value = "";
                            }

                            mappedTexts[i] += new String(new char[] {
                                        (char)(Integer.decode(chunk).intValue()) });
                        }
                    }
                    else {
                        mappedTexts[i] = mappedText;
                    }
                }
            }
            catch(Exception e) {
                jiLogManager.logText(document, "failed to load text annotation key mapping: " +
                    keyMappings[i]);
            }
        }
    }

    /**
     * Counts every entry, including those that failed to parse.
     */
    public int size() {
        return count;
    }

    public boolean isShift(int index) {
        if(index < 0 || index >= count) {
            return false;
        }
        else {
            return (modifiers[index] & KeyBindings.shiftFlag) > 0;
        }
    }

    public boolean isCtrl(int index) {
        if(index < 0 || index >= count) {
            return false;
        }
        else {
            return (modifiers[index] & KeyBindings.ctrlFlag) > 0;
        }
    }

    public boolean isAlt(int index) {
        if(index < 0 || index >= count) {
            return false;
        }
        else {
            return (modifiers[index] & KeyBindings.altFlag) > 0;
        }
    }

    public String getMappedText(int index) {
        if(index < 0 || index >= count) {
            return "";
        }
        else {
            // Indexes outside the range give "", but an in-range entry that was never parsed gives
            // null.
            return mappedTexts[index];
        }
    }

    public String getLabel(int index) {
        if(index < 0 || index >= count) {
            return "";
        }
        else {
            return labels[index];
        }
    }
}
