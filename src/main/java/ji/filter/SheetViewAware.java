package ji.filter;

/**
 * A spreadsheet filter that can show one sheet per page.
 */
public interface SheetViewAware
{
  public boolean isSheetViewActive();
}
