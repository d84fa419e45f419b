package ji.fileio;

import license.info.ModuleInfo;

/**
 * Tells what the licence says of a module.
 */
public interface ConfigService
{
    /**
     * @return the module's licence data, or null when the licence names no such module.
     */
    ModuleInfo getInfo(String moduleName);
}
