package ji.filter;

/**
 * A filter that renders at a resolution the user can choose.
 */
public interface ResolutionProvider
{
  public int getResolution();

  public void setResolution(int dpi);
}
