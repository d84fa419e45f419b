package version.res;

/**
 * The resource a restricted copy runs with. GeneralUtil.isRestricted treats an available resource
 * as restricted, as it treats a brand image that failed to load. This build ships no licence and
 * no brand resources, so the restricted copy's resource is always the one in force: isAvailable
 * keeps the restriction, and no start, setting or date changes that.
 */
public final class ResourceInfo
{

  public static boolean isAvailable()
  {
    return true;
  }

  /**
   * The file tag of the restricted copy, the same one trial mode gives in
   * GeneralUtil.getFileTagFor.
   */
  public static String getResourceName()
  {
    return "trial.v1";
  }

}
