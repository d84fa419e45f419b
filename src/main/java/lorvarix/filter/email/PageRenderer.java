/*
 * Renders a message part and reports page start and end offsets and completion.
 */
package lorvarix.filter.email;

public interface PageRenderer
{
  public String renderPart(MessageSource messageSource,boolean b_generateImage) throws Exception;
  
  public void reset();
  
  public int getPageStart(int page);
  
  public int getPageEnd(int page);

public boolean isComplete();
  
}
