/*
 * An HTMLEditorKit that builds documents and views for paged layout in a PageableEditorPane;
 * installing it on any other pane throws. setPageFormat stores the format, and reset derives a
 * print format divided by baseScale plus the page margins, then asks the root view to lay out
 * again. PageableViewFactory exposes that format and zoom times baseScale through
 * PageFormatProvider. When the pageable flag read from the base URL is off, the factory maps HTML
 * tags to paging views and records the BODY view, whose page count getPageCount reports. When the
 * flag is on, the standard HTMLFactory views are used.
 */
package lorvarix.filter.email.pageable;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.Reader;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import app.document.DocumentParameters;

public class PageableHTMLEditorKit extends HTMLEditorKit
{
	private PageFormat pageFormat;

	private PageFormat printPageFormat;

	/**
	 * Set by the factory when the BODY view is created; getPageCount and reset use it.
	 */
	private View rootView;

	private ScaledPageView htmlView;

	/**
	 * An inner instance, so it reads this kit's zoom, baseScale, printPageFormat and baseUrl.
	 */
	private ViewFactory viewFactory = new PageableViewFactory();

	// Page margins in points:
	private double topMargin, bottomMargin;

	/**
	 * Set by reset. For example, a width of 612, an imageable x of 72 and an imageable width of
	 * 468 give a right margin of 72.
	 */
	private double leftMargin, rightMargin;

	private PageableEditorPane editorPane;

	protected Element characterRun;

	protected Element bodyElement;

	protected float baseScale = 1.0f;

	protected float zoom = 1.0f;

	private String baseUrl;
	
	private boolean loaded = false;
	
	/**
	 * Read from the base URL. When true, isComplete is true and the factory gives standard views.
	 */
	private boolean pageable = false;
	
	public PageableHTMLEditorKit(final String baseUrl)
	{
		this.baseUrl = baseUrl;
		
		this.pageable = DocumentParameters.isFlagSet(baseUrl, DocumentParameters.PAGEABLE_FLAG);
	}

	/* (non-Javadoc)
	 * @see javax.swing.text.html.HTMLEditorKit#read(java.io.Reader, javax.swing.text.Document, int)
	 */
	public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException 
	{
		// loaded is set only when super.read returns normally.
		super.read(in, doc, pos);
		this.loaded = true;
	}

	public Object clone()
	{
		// The element references are cleared on the clone; its other fields are still copied from
		// this kit.
		PageableHTMLEditorKit kit = (PageableHTMLEditorKit) super.clone();
		kit.bodyElement = null;
		kit.characterRun = null;

		return kit;
	}

	public void install(JEditorPane newEditorPane)
	{
		if (newEditorPane instanceof PageableEditorPane)
		{
			editorPane = (PageableEditorPane) newEditorPane;
			super.install(newEditorPane);
		}
		else
		{
			throw new RuntimeException("PageableHTMLEditorKit must be used with a PageableHTMLEditorPane");
		}
	}

	/**
	 * Drops the references to the pane, the elements and the views; after this, getViewFactory
	 * returns null.
	 */
	public void deinstall(JEditorPane newEditorPane)
	{
		super.deinstall(newEditorPane);

		characterRun = null;
		bodyElement = null;

		editorPane = null;
		viewFactory = null;
		rootView = null;
		htmlView = null;
	}
	
	public Element getCharacterAttributeRun()
	{
		return characterRun;
	}

	/**
	 * Returns 1 until a PageLayoutView exists, for example before layout or when the pageable flag
	 * is on.
	 */
	public int getPageCount()
	{
		if (rootView != null && rootView instanceof PageLayoutView)
		{
			return ((PageLayoutView) rootView).getPageCount();
		}

		return 1;
	}

	/**
	 * Only stores the value, which getScale reads; it starts no new layout.
	 */
	public void setZoom(float _zoom)
	{
		if(zoom != _zoom)
		{
			zoom = _zoom;
		}
	}
	
	/**
	 * reset clones the format, so it must not be null.
	 */
	public void setPageFormat(PageFormat pageFormat)
	{
		this.pageFormat = pageFormat;
		reset();
	}

	/**
	 * The same format is returned for every page index.
	 */
	public PageFormat getPageFormat(int pageIndex)
	{
		return pageFormat;
	}

	public ViewFactory getViewFactory()
	{
		return viewFactory;
	}

	/**
	 * @see javax.swing.text.html.HTMLEditorKit#createDefaultDocument()
	 */
	public Document createDefaultDocument()
	{
		PageableStyleSheet styles = new PageableStyleSheet();
		PageableHTMLDocument doc = new PageableHTMLDocument(styles, baseUrl);
		doc.setParser(getParser());
		// A negative priority makes HTMLDocument load synchronously; the token threshold sets how
		// many parsed tokens are buffered before each insert.
		doc.setAsynchronousLoadPriority(-1);
		doc.setTokenThreshold(100);
		return doc;
	}

	public StyleSheet getStyleSheet()
	{
		// A new sheet is returned on each call, so rules added to it are not kept by the kit.
		return new PageableStyleSheet();
	}

	/**
	 * Divides every paper measure by baseScale, for example a width of 612 at baseScale 2 becomes
	 * 306. The bottom margin is the height minus the imageable bottom, for example 792 - (648 +
	 * 72) = 72.
	 */
	private void reset()
	{
		printPageFormat = (PageFormat) pageFormat.clone();
		Paper p = printPageFormat.getPaper();
		p.setSize(p.getWidth()*1.0/baseScale,p.getHeight()*1.0/baseScale);
		p.setImageableArea(p.getImageableX()*1.0/baseScale,p.getImageableY()*1.0/baseScale,p.getImageableWidth()*1.0/baseScale,p.getImageableHeight()*1.0/baseScale);
		printPageFormat.setPaper(p);
		topMargin = printPageFormat.getImageableY();
		bottomMargin = printPageFormat.getHeight() - (printPageFormat.getImageableHeight() + printPageFormat.getImageableY());
		leftMargin = printPageFormat.getImageableX();
		rightMargin = printPageFormat.getWidth() - (printPageFormat.getImageableWidth() + printPageFormat.getImageableX());

		if (rootView != null)
		{
			// Marks both axes as changed so the page layout is computed again with the new format.
			rootView.preferenceChanged(rootView, true, true);
		}
	}
	
	public boolean isComplete()
	{
		return pageable;
	}

	public class PageableViewFactory extends HTMLFactory implements PageFormatProvider
	{
		/**
		 * For example, a zoom of 1.5 with baseScale 1 gives 1.5.
		 */
		public float getScale()
		{
			return zoom * baseScale;
		}
		
		/**
		 * Null until setPageFormat has run reset.
		 */
		public PageFormat getPageFormat()
		{
			return printPageFormat;
		}
		
		/**
		 * Only when the pageable flag is off, it picks a view by the element's tag name. Tags it
		 * does not match fall through to the standard HTMLFactory view.
		 */
		public View create(Element elem) 
		{
			if (isComplete() == false)
			{
				Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
				if (o instanceof HTML.Tag)
				{
					HTML.Tag kind = (HTML.Tag) o;

					if (kind == HTML.Tag.IMPLIED)
					{
						// Implied paragraphs with CSS white-space "pre" keep the standard view;
						// all other implied paragraphs are paged.
						String ws = (String) elem.getAttributes().getAttribute(javax.swing.text.html.CSS.Attribute.WHITE_SPACE);
						if ((ws != null) && ws.equals("pre"))
						{
							return super.create(elem);
						}
						else
						{
							return new PagedParagraphView(elem);
						}
					}
					else if (kind == HTML.Tag.P || kind == HTML.Tag.H1 || kind == HTML.Tag.H2 || kind == HTML.Tag.H3 
							|| kind == HTML.Tag.H4 || kind == HTML.Tag.H5 || kind == HTML.Tag.H6 || kind == HTML.Tag.DT)
					{
						return new PagedParagraphView(elem);
					}
					else if (kind == HTML.Tag.IMG)
					{
						return new CustomImageView(elem, baseUrl);
					}
					else if (kind == HTML.Tag.HTML)
					{
						htmlView = new ScaledPageView(elem);

						return htmlView;
					}
					else if (kind == HTML.Tag.DIV)
					{
						return new PageBlockView(elem);
					}
					else if (kind == HTML.Tag.LI || kind == HTML.Tag.CENTER || kind == HTML.Tag.DL || kind == HTML.Tag.DD 
							|| kind == HTML.Tag.BLOCKQUOTE || kind == HTML.Tag.PRE)
					{
						return new PageView(elem);
					}
					else if (kind == HTML.Tag.BODY)
					{
						// Each new BODY view replaces the root that getPageCount and reset refer
						// to.
						rootView = new PageLayoutView(elem);
						return rootView;
					}
					else if (kind == HTML.Tag.TABLE)
					{
						return new PageBreakBoxView(elem);
					}
					else if (kind == HTML.Tag.MENU || kind == HTML.Tag.DIR || kind == HTML.Tag.UL)
					{
						return new ListItemView(elem);
					}
					else if (kind == HTML.Tag.OL)
					{
						return new ListItemView(elem);
					}
					else if (kind == HTML.Tag.CONTENT)
					{
						if (isComplete())
						{
							return super.create(elem);
						}
						else
						{
							return new WordBreakView(elem);
						}				
					}
					else if (kind == HTML.Tag.HEAD || kind == HTML.Tag.HR || kind == HTML.Tag.COMMENT || kind == HTML.Tag.BR)
					{
						return super.create(elem);
					}
					else if (kind.toString().equals("st1"))
					{
						return super.create(elem);
					}
				}
			}

			return super.create(elem);
		}
	}
}
