package lorvarix.filter.email.pageable;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Class representing a page in paginated text document
 *
 */
public class PageBlockView extends PageView {
  /**
   * Constructor takes element whose children define
   * the lines, paragraphs, runs, images etc. on the page
   *
   * @param e the <code>Element</code> to use as this
   *          page's child
   */
  public PageBlockView(Element e) {
    super(e);
  }
    
  /**
   * Returns the attribute set for this Page.
   *
   * @return the attribute set
   */
  @Override
  public AttributeSet getAttributes() {
    return super.getAttributes();
  }
    
  /**
   * Lays out the children along the major axis; forwards to the superclass.
   */
  @Override
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets,
                                 int[] spans) {
    // Every override in this class only calls PageView's method, so a page built as PageBlockView
    // lays out, sizes and replaces children exactly like PageView. These are the places to change
    // behaviour for such pages only.
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);
  }
    
  /**
   * Called when a layout adjustment is needed.  The View
   * is invalidated along the axis given.
   *
   * @param axis the axis on which the layout change needs
   *   to be done; this is either View.X_AXIS or View.Y_AXIS
   */
  @Override
  public void layoutChanged(int axis) {
    super.layoutChanged(axis);
  }
    
  /**
   * Calculates the size requirements for this box along
   * the given axis.  This is implemented to call the
   * superclass.
   *
   * @param axis the axis that is being queried; this is
   *  one of the SwingConstants.HORIZONTAL or
   *  SwingConstants.VERTICAL
   * @param r  the SizeRequirements object; if null, one
   *  will be created
   */
  @Override
  protected SizeRequirements calculateMajorAxisRequirements(int axis,
                                                            SizeRequirements r) {
    // The argument r may be null; the superclass then creates the requirements object.
    return super.calculateMajorAxisRequirements(axis, r);
  }
    
  /**
   * Replaces the child views at the given position with the views specified.
   *
   * @param index the starting index into the child views to insert
   *   the new views; this should be a value >= 0 and <= getViewCount
   * @param length the number of existing child views to remove; this
   *   should be a value >= 0 and <= (getViewCount() - offset)
   * @param elems the child views to insert
   */
  @Override
  public void replace(int index, int length, View[] elems) {
    super.replace(index, length, elems);
  }
    
  /**
   * This is called after layout to inform the child views
   * of their size.
   */
  @Override
  protected void applyChildSizes(){
    super.applyChildSizes();
  }

}
