package lorvarix.filter.email.pageable;

import javax.swing.text.Element;

/**
 * A table row: its cells side by side, laid out by PageBoxView, which fits a page row to the
 * page's imageable width. The table gives the cells their widths.
 */
public class BaseRowView extends PageBoxView {

    public BaseRowView(Element element) {
        super(element, X_AXIS);
    }
}
