package ji.document.pool;

import java.awt.Image;
import java.awt.image.BufferedImage;

import app.awt.ComponentUtils;
import app.document.DocumentViewer;
import ji.document.pool.cache.DocumentPool;
import ji.fileio.CacheDirectory;
import ji.pool.DefaultPoolConfig;
import ji.pool.ItemFactory;
import ji.pool.ObjectPool;
import ji.pool.PoolConfig;
import ji.pool.PoolFilter;
import ji.pool.PooledItem;
import ji.pool.PooledItemBase;
import valritor.logging.jiLogManager;

/**
 * Makes the documents of a document pool. A pooled document builds its viewer when it is first
 * handed out, from the request (DocumentPoolItem) it is handed out for, and builds it again when a
 * later request needs other settings.
 */
public class DocumentPoolFactory implements ItemFactory
{
	private static GlobalDocumentPool globalPool=null;

	private final String name;
	private int count=0;

	public DocumentPoolFactory(String name)
	{
		this.name=name;
	}

	public synchronized PooledItem createItem() throws Exception
	{
		return new PooledDocument(name+"-"+(++count));
	}

	/**
	 * A new document can always be made, so a request never waits on a document in use.
	 */
	public boolean isExhausted()
	{
		return false;
	}

	public static synchronized boolean isGlobalPoolCreated()
	{
		return globalPool!=null;
	}

	/**
	 * The pool shared by the documents of this virtual machine, made on first use: idle documents
	 * are kept two minutes.
	 */
	public static synchronized GlobalDocumentPool getGlobalPool()
	{
		if (globalPool==null)
			globalPool=new GlobalDocumentPool("global-documentpool", new DefaultPoolConfig(120000l, 0l, new DocumentPoolFactory("documentpool")));
		return globalPool;
	}

	/**
	 * An object pool of pooled documents.
	 */
	public static class GlobalDocumentPool extends ObjectPool implements DocumentPool
	{
		public GlobalDocumentPool(String name, PoolConfig config)
		{
			super(name, config);
		}

		/**
		 * Hands out a document for the request: one built with its settings when one is free,
		 * else a free or new one, rebuilt for it.
		 */
		public PooledDocument acquire(DocumentPoolItem request)
		{
			PooledDocument document=(PooledDocument)acquire((PoolFilter)request);
			if (document!=null)
				document.inUse=true;
			return document;
		}

		/**
		 * Takes a document back; null is ignored.
		 */
		public void release(PooledDocument document)
		{
			if (document!=null)
			{
				document.inUse=false;
				super.release(document);
			}
		}

		/**
		 * Releases the documents nobody holds, so their viewers are built again on next use.
		 */
		public void flush()
		{
			reserveFor(new PoolFilter() {
				public boolean accepts(PooledItem item)
				{ return item instanceof PooledDocument && !((PooledDocument)item).inUse; }

				public boolean overlaps(PoolFilter filter)
				{ return false; }
			});
		}
	}

	/**
	 * One document of the pool.
	 */
	public static class PooledDocument extends PooledItemBase
	{
		private final String name;
		private DocumentViewer document=null;
		/** settings the viewer was built with (DocumentPoolItem.getKey), null before it is built */
		private String key=null;
		private CacheDirectory ioSource=null;
		volatile boolean inUse=false;

		PooledDocument(String name)
		{
			this.name=name;
		}

		public String getName()
		{
			return name;
		}

		String getKey()
		{
			return key;
		}

		/**
		 * The viewer is built on demand, for the request the document is handed out for.
		 */
		public void open() throws Exception
		{
			if (jiLogManager.isTrace(11))
				jiLogManager.logText(name, "pooled document ready");
		}

		/**
		 * The viewer for the request the document was handed out for; built when it has none yet or
		 * one built with other settings.
		 */
		public synchronized DocumentViewer getDocument()
		{
			PoolFilter filter=getFilter();
			if (filter instanceof DocumentPoolItem)
			{
				DocumentPoolItem request=(DocumentPoolItem)filter;
				if (document==null || !request.getKey().equals(key))
				{
					reset();
					request.log("Building pooled document "+name+" for "+request.getKey());
					document=new DocumentViewer(request.allowAnnotations, request.parent, request.owner, request.store, request.docName,
							request.parentViewer, request.cache!=null?request.cache.getRootPath():null, request.logName, false, request.errorHandling);
					key=request.getKey();
					ioSource=request.cache;
				}
			}
			return document;
		}

		/**
		 * Makes the viewer ready to load another file: the file it holds is closed.
		 */
		public void refresh()
		{
			getDocument().discardDocument();
		}

		/**
		 * Loads the file into the viewer, at its first page; the viewer's context is then the path.
		 */
		public void loadFile(String path)
		{
			getDocument().openFileAt(path, 1);
		}

		/**
		 * The page the viewer shows, rendered, or null when it shows none.
		 */
		public BufferedImage getBufferedImage() throws Exception
		{
			Image image=getDocument().document.getImage();
			return image!=null ? ComponentUtils.toBufferedImage2(image) : null;
		}

		/**
		 * The cache the viewer spools through; the viewer is built for the request first.
		 */
		public CacheDirectory getIoSource()
		{
			getDocument();
			return ioSource;
		}

		/**
		 * A document handed back holds no job of its user.
		 */
		public boolean isBusy()
		{
			return false;
		}

		/**
		 * Stops and drops the viewer.
		 */
		public synchronized void reset()
		{
			if (document!=null)
			{
				try
				{
					document.stop(true);
				}
				catch (Exception e)
				{
					jiLogManager.handleException(name, e);
				}
			}
			document=null;
			key=null;
			ioSource=null;
		}

		public String getDescription()
		{
			return name+(key!=null?" ("+key+")":"");
		}

		@Override
		public String toString()
		{
			return getDescription();
		}
	}
}
