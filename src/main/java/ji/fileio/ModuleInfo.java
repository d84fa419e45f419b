/*
 * Exposes a module's type, name, path, key, title and flags, and returns a license.info.ModuleInfo
 * for a path.
 */
package ji.fileio;

public interface ModuleInfo
{
    String getType ();
    String getName ();
    String getPath ();
    String getKey ();
    String getTitle ();
    boolean isReadOnly ();

    boolean isHidden ();

    license.info.ModuleInfo getInfo (String path);

    String[] getNames ();
}
