package ji.filter;

/**
 * A filter with a label for the document type it reads.
 */
public interface Describable
{
  public String getLabel();
}
