package ji.filter;

/**
 * A filter that lays its document out at a chosen scale or to fit the page.
 */
public interface LayoutFilter
{
  public int getScale();

  public void setScale(int scale);

  public boolean isFitToPage();

  public void setFitToPage(boolean fitToPage);
}
