/*
 * Compares a module's version numbers against what ResourceLoader2 accepts and turns a mismatch or
 * failure into a message. Subclasses supply the identifiers, version parts and logging flag, while
 * the final checkVersion drives the check. The comparison is skipped when the config flag for this
 * module is off or ResourceLoader2 reports that no check is needed.
 */
package version.res;

import app.document.DocumentParameters;
import app.util.ConfigStore;
import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

public abstract class ModuleVersionChecker
{

  public abstract String getGroupName();

  public abstract String getArtifactName();

  public abstract String getModuleName();

  public abstract int getMajorVersion();

  public abstract int getMinorVersion();

  public abstract int getPatchVersion();

  public abstract boolean isLoggingEnabled();

  protected String moduleId;

  public ModuleVersionChecker(String moduleId)
  { this.moduleId = moduleId;
  }

  public final String checkVersion(Object context, boolean local, boolean noInt, boolean fromScratch)
  { String retval = null;

    String moduleName = getModuleName();
    boolean log = isLoggingEnabled();

    // Read before the try so both catch blocks can still put the local version into their
    // messages.
    String localVersion = ResourceLoader2.getLocalVersion(moduleId, moduleName, log, local);

    try
    { boolean checkGroupArtifact = ConfigStore.getBoolean(DocumentParameters.moduleVersionCheck, moduleId);
      if (!checkGroupArtifact || !ResourceLoader2.isVersionCheckNeeded(getGroupName(), getArtifactName(), local, moduleId))
      { if (log)
          jiLogManager.logText(moduleId, moduleName + ": Module Version Number Not checked");
      }
      else
      {
        int major = getMajorVersion();
        int minor = getMinorVersion();
        int patch = getPatchVersion();
        // For example, major 4, minor 0 and patch 60 give "4.0.60"; the leading empty string
        // forces string concatenation rather than int addition.
        String version = "" + major + "." + minor + "." + patch;

        if (log)
          jiLogManager.logText(moduleId, moduleName + ": Module Version " + version);

        if (!ResourceLoader2.isVersionMatching(moduleName, fromScratch, major, minor, patch, moduleId))
        { String mess = Messages.getMessage(1291, moduleId);
          // <VERSIONSERVER> takes the version built from the getters, and <VERSIONLOCAL> takes the
          // value read at the start.
          mess = GeneralUtil.replace(mess, "<VERSIONSERVER>", version);
          mess = GeneralUtil.replace(mess, "<VERSIONLOCAL>", localVersion);
          retval = moduleName + ": " + mess;

          if (log)
            jiLogManager.logText(moduleId, moduleName + ": Version " + version + " of the module has been found on the server. Should be using version " + localVersion);
        }
      }
    }

    catch (UnsatisfiedLinkError ule)
    { jiLogManager.handleException(moduleId, ule);
      // An UnsatisfiedLinkError is reported as an old module version, using message 1292 with only
      // the local version filled in.
      String mess = Messages.getMessage(1292, moduleId);
      mess = GeneralUtil.replace(mess, "<VERSIONLOCAL>", localVersion);
      retval = moduleName + ": " + mess;

      if (log)
        jiLogManager.logText(moduleId, moduleName + ": An old version of the module has been found on the server. Should be using version " + localVersion);

    }
    catch (Throwable t)
    { jiLogManager.handleException(moduleId, t);
      retval = moduleName + ": Problem occurred checking version: ";
      // Uses the class name when the exception has no message, so the text never ends right after
      // the colon.
      if (t.getMessage() != null)
        retval += t.getMessage();
      else
        retval += t.getClass().getName();
      if (log)
        jiLogManager.logText(moduleId, retval);
    }
    // Null means no mismatch or error was found, which includes a skipped check.
    return retval;
  }
}
