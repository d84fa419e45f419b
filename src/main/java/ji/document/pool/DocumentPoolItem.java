package ji.document.pool;

import java.applet.Applet;

import app.applet.jiApplet;
import app.document.DocumentViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.DocumentStore;
import ji.logging.jiLogger;
import ji.pool.PoolFilter;
import ji.pool.PooledItem;

/**
 * A request for a pooled document: the settings a viewer is built with. It accepts the pooled
 * documents built with the same resources and modes, and overlaps the requests for them.
 */
public class DocumentPoolItem implements PoolFilter
{
	Applet parent;
	jiApplet owner;
	DocumentStore store;
	final String docName;
	CacheDirectory cache;
	final String logName;
	DocumentViewer parentViewer;
	final boolean allowAnnotations;
	jiLogger logger;
	final boolean errorHandling;

	/**
	 * @param parent the applet the viewer shows in
	 * @param owner the applet that drives the viewer
	 * @param store the licence and resource store
	 * @param docName the resource path of the viewer
	 * @param cache the cache the viewer spools through
	 * @param logName the log name of the requesting applet
	 * @param parentViewer the viewer that opens this one as a sub-window, or null
	 * @param allowAnnotations whether the viewer allows annotations
	 * @param logger where the pool reports on the request
	 * @param errorHandling the viewer's error handling mode
	 */
	public DocumentPoolItem(Applet parent, jiApplet owner, DocumentStore store, String docName, CacheDirectory cache,
			String logName, DocumentViewer parentViewer, boolean allowAnnotations, jiLogger logger, boolean errorHandling)
	{
		this.parent=parent;
		this.owner=owner;
		this.store=store;
		this.docName=docName;
		this.cache=cache;
		this.logName=logName;
		this.parentViewer=parentViewer;
		this.allowAnnotations=allowAnnotations;
		this.logger=logger;
		this.errorHandling=errorHandling;
	}

	/**
	 * The settings a pooled document must have been built with to serve this request: also the
	 * requesting viewer's log name, under which the pooled one reads its options, and its cache.
	 */
	String getKey()
	{
		return docName+"|"+allowAnnotations+"|"+errorHandling+"|"+logName+"|"+(cache!=null ? cache.getRootPath() : null);
	}

	public boolean accepts(PooledItem item)
	{
		return item instanceof DocumentPoolFactory.PooledDocument
			&& getKey().equals(((DocumentPoolFactory.PooledDocument)item).getKey());
	}

	public boolean overlaps(PoolFilter filter)
	{
		return filter instanceof DocumentPoolItem && getKey().equals(((DocumentPoolItem)filter).getKey());
	}

	void log(String message)
	{
		if (logger!=null)
			logger.log(message);
	}

	/**
	 * Drops the references the request holds.
	 */
	public void dispose()
	{
		parent=null;
		owner=null;
		store=null;
		cache=null;
		parentViewer=null;
		logger=null;
	}
}
