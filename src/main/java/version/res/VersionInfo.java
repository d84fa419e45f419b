package version.res;

public class VersionInfo
{

  /**
   * The version from the compiled-in parts of jiv2, as "major.minor.build", for example "4.0.60".
   * With withBuild, the build suffix (Messages.getBuildSuffix) follows after a space. logName only
   * names the caller.
   */
  public static String getVersion(String logName, boolean withBuild)
  {
    String version = jiv2.v1 + "." + jiv2.v2 + "." + jiv2.v3;
    if (withBuild)
      version = version + " " + Messages.getBuildSuffix(logName);
    return version;
  }

}
