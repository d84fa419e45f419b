package ji.v1event;

import java.util.EventObject;

/**
 * Page count news from a loader or decoder: type 10 while counting, 11 when the count is final,
 * 12 when a page is ready. Page is -1 when the event concerns no single page.
 */
public class DataEvent extends EventObject {
	private int type = 0;
	private int pageCount = 0;
	private int page = -1;

	public DataEvent (Object source, int type, int pageCount, int page) {
		super (source);
		this.type = type;
		this.pageCount = pageCount;
		this.page = page;
	}
}
