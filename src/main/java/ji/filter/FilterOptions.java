package ji.filter;

/**
 * The per-session switches of a filter: enabled flag, resolution and licence.
 */
public interface FilterOptions
{
  public boolean getEnabledFlag();

  public void setEnabledFlag(boolean enabled);

  public int getDefaultDpi();

  public void setDpi(int dpi);

  public boolean isLicensed();
}
