/*
 * Declares a boolean flag lookup with a default, and a test comparing two command strings.
 */
package app.graphic;

public interface SettingReader {

   public boolean readFlag( String key, boolean defValue );

   public boolean matches( String cmd1, String cmd2 );

}
