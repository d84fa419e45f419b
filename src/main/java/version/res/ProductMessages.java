/*
 * Looks up product-name messages through Messages.getProductMessage, passing a fixed product label
 * and the caller's module id.
 */
package version.res;

import app.util.Environment;

public class ProductMessages
{
  public static final String messageFor(String moduleId)
  {
    // Environment.isProfessional decides, for each module id, whether the Pro label or the
    // standard label is used.
    if (Environment.isProfessional(moduleId))
      return viewOneProMessage(moduleId);
    else
      return viewOneMessage(moduleId);
  }

  public static final String viewOneMessage(String moduleId)
  {
    return Messages.getProductMessage("ViewONE", moduleId);
  }

  public static final String viewOneProMessage(String moduleId)
  {
    return Messages.getProductMessage("ViewONE Pro", moduleId);
  }

  public static final String vendorMessage(String moduleId)
  {
    return Messages.getProductMessage("Examplesoft", moduleId);
  }
}
