/*
 * Holds a name and value, either given directly or parsed from one "name=value" string.
 */
package app.util;

public class NameValuePair {
    
    private String name = null;
    private String value = null;

    public NameValuePair(String pair) {
        if (pair == null) {
            this.name = null;
            this.value = null;
        } else {
            // Splits at the first '=': "a=b=c" gives name "a" and value "b=c"; both "a=" and "a"
            // give value "", and a null pair leaves both null, printing as "null=null".
            int pos = pair.indexOf("=");

            if (pos == -1) {
                this.name = pair;
                this.value = "";
            } else {
                this.name = pair.substring(0, pos);

                if (pos + 1 < pair.length()) {
                    this.value = pair.substring(pos + 1);
                } else {
                    this.value = "";
                }
            }
        }
    }
    
    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
    
    public String toString() {
        return this.name + "=" + this.value;
    }
    
    
}
