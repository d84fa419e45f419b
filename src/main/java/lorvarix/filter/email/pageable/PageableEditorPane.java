/*
 * A Swing editor pane that lays HTML out as a column of fixed-height pages, shows it on screen and
 * prints it one page at a time. The constructor rounds the paper outward and gives the page format
 * to the PageableHTMLEditorKit. That kit is created for null or HTML content types and reports the
 * page count. On screen, paint fills the page width, draws the content, then outlines each page's
 * imageable area. print shifts the drawing up by whole page heights and clips it to one page.
 * readPageText maps characters to boxes using the same page bands.
 */
package lorvarix.filter.email.pageable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import app.image.PageImage;

public class PageableEditorPane extends JEditorPane implements Pageable, Printable
{
	protected PageFormat pageFormat;

	protected PageFormat printPageFormat;

	protected RenderingHints renderingHints;

	protected float baseScale = 1.0f;

	protected float zoomScale = 1.0f;

	/**
	 * True only while print runs; paint reads it through isPrinting to skip the page outlines.
	 */
	private boolean printing = false;
	
	private String baseUrl;

	/**
	 * getInsets returns this same object, so the editor adds no inset of its own, and changing
	 * this object changes the pane's insets.
	 */
	final Insets pageInsets = new Insets(0, 0, 0, 0);

	public PageableEditorPane()
	{
		// Starts from the default page of the platform's printer job.
		this(PrinterJob.getPrinterJob().defaultPage());
	}

	/**
	 * Rounds the paper size and the imageable origin and size up to whole points, for example an
	 * imageable width of 467.5 becomes 468. PageFormat.getPaper returns a copy, so the changed
	 * paper only takes effect through the setPaper call at the end.
	 */
	public static void roundPaperSize(PageFormat pageFormat)
	{
		Paper p = pageFormat.getPaper();
	
		//
		// Get the existing co-ordinates
		//
		double imageableX = p.getImageableX();
		double imageableY = p.getImageableY();
		double imageableW = p.getImageableWidth();
		double imageableH = p.getImageableHeight();
		double paperW = p.getWidth();
		double paperH = p.getHeight();
	
		//
		// Round outwards
		//
		double px = Math.ceil(imageableX);
		double py = Math.ceil(imageableY);
		double pw = Math.ceil(imageableW);
		double ph = Math.ceil(imageableH);
		double pp = Math.ceil(paperW);
		double pt = Math.ceil(paperH);
		
		// round paper:
		p.setSize(pp,pt);

		// Set the imageable area
		p.setImageableArea(px,py,pw,ph);
		
		// Set the paper
		pageFormat.setPaper(p);
	}
	
	public PageableEditorPane(PageFormat pf)
	{
		setOpaque(false);

		// The format passed in is changed in place, before it is stored.
		roundPaperSize(pf);

		pageFormat = pf;

		if (pageFormat != null && getEditorKit() instanceof PageableHTMLEditorKit)
		{
			((PageableHTMLEditorKit) getEditorKit()).setPageFormat(pageFormat);
		}

		printPageFormat = (PageFormat) pf.clone();

		renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));

		// Passes the starting zoom to the kit as well as storing it here.
		setZoom(1.0f);
	}
	
	public Insets getInsets()
	{
		return pageInsets;
	}

	/**
	 * Installs the new kit on this pane through setEditorKit, which binds the kit to the pane and
	 * passes the page format. The kit's setPageFormat calls reset, which derives the print format
	 * and margins.
	 */
	protected EditorKit createDefaultEditorKit()
	{
		EditorKit ek = new PageableHTMLEditorKit(baseUrl);
		setEditorKit(ek);

		if (pageFormat != null)
		{
			((PageableHTMLEditorKit) getEditorKit()).setPageFormat(pageFormat);
		}

		return ek;
	}

	/**
	 * Every PageableHTMLEditorKit set on this pane receives the pane's page format. The null check
	 * covers calls made during construction, before pageFormat is assigned.
	 */
	public void setEditorKit(EditorKit editorKit)
	{
		super.setEditorKit(editorKit);

		if (pageFormat != null)
		{
			EditorKit ekit = getEditorKit();
			if (ekit instanceof PageableHTMLEditorKit)
			{
				((PageableHTMLEditorKit) ekit).setPageFormat(pageFormat);
			}
		}
	}

	/**
	 * The pane is not opaque, so this fill is what paints the page. It covers the full component
	 * height at the zoomed page width, for example 612 pt at zoom 1.5 gives 918 px.
	 */
	private void paintPageBackground(Graphics g)
	{
		int w = (int) (pageFormat.getWidth() * zoomScale);

		g.setColor(getBackground());
		g.fillRect(0, 0, w, getHeight());
	}

	/**
	 * Steps down one zoomed page height per pass until it passes the component height. For
	 * example, with a page of 792, zoom 1 and a height of 2000, the tops are 0, 792 and 1584,
	 * giving three imageable outlines and two gray divider lines. No line is drawn above the first
	 * page.
	 */
	private void paintPageBorders(Graphics g)
	{
		int h = (int) (pageFormat.getHeight() * zoomScale);
		int w = (int) (pageFormat.getWidth() * zoomScale);
		
		int ix = (int) (pageFormat.getImageableX() * zoomScale);
		int iy = (int) (pageFormat.getImageableY() * zoomScale);
		int iw = (int) (pageFormat.getImageableWidth() * zoomScale);
		int ih = (int) (pageFormat.getImageableHeight() * zoomScale);

		int pageTop = 0;

		while (pageTop < getHeight() + 1)
		{
			g.setColor(Color.lightGray);
			g.drawRect(ix, pageTop + iy,iw,ih);

			g.setColor(Color.gray);

			if (pageTop > 0)
			{
				g.drawLine(0, pageTop, w, pageTop);
			}

			pageTop += h;
		}
	}

	// Pageable interface methods:

	public Printable getPrintable(int pageIndex)
	{
		return this;
	}

	/**
	 * Null when some other kit is installed; otherwise the kit's single format.
	 */
	public PageFormat getPageFormat(int pageIndex)
	{
		if (getEditorKit() instanceof PageableHTMLEditorKit)
		{
			return ((PageableHTMLEditorKit) getEditorKit()).getPageFormat(pageIndex);
		}

		return null;
	}

	/**
	 * Falls back to 1 when another kit is installed.
	 */
	public int getNumberOfPages()
	{
		if (getEditorKit() instanceof PageableHTMLEditorKit)
		{
			return ((PageableHTMLEditorKit) getEditorKit()).getPageCount();
		}

		return 1;
	}
	
	/**
	 * Minimum and maximum sizes are pinned to the preferred size, so layouts can neither stretch
	 * nor shrink the pane.
	 */
	public Dimension getMinimumSize()
	{
		return this.getPreferredSize();
	}
	
	public Dimension getMaximumSize()
	{
		return this.getPreferredSize();
	}

	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}
	
	/**
	 * Uses the pane's own page format rather than the format argument. For pageIndex 2 and a
	 * height of 792, scrollY is 1584: the drawing is shifted up by that amount and clipped to the
	 * band from 1584 to 2376. The printing flag is cleared in finally, even when NO_SUCH_PAGE is
	 * returned.
	 */
	public int print(Graphics g, PageFormat format, int pageIndex)
	{
		try
		{
			printing = true;

			if (pageIndex >= getNumberOfPages())
			{
				return NO_SUCH_PAGE;
			}

			Graphics2D g2d = (Graphics2D) g;

			int scrollY = (pageIndex * (int) (pageFormat.getHeight()));
			int printableAreaY = (int) pageFormat.getImageableY();

			g2d.translate(0, -scrollY);
			g2d.setClip(0, scrollY, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());

			// Calls JEditorPane's paint directly, so this class's background fill and page
			// outlines are not drawn on the printed page.
			super.paint(g);

			// Undoes the translation; the clip set above stays on the graphics.
			g2d.translate(0, scrollY);
			return PAGE_EXISTS;
		}
		finally
		{
			printing = false;
		}
	}

	/**
	 * Gives the page record the text of the page as the pane lays it out, and the box of each of
	 * its characters in the page's pixels: the page (from 0) of a pageable pane is the band print
	 * shows, a page height below the one before; any other pane, or page -1, is one page. Scale
	 * is the pixels a pane unit, as the page is rendered.
	 */
	public static void readPageText(JEditorPane pane, int pageIndex, double scale, PageImage page) throws BadLocationException
	{
		double top = 0;
		// With no band, the page runs from the top to an unlimited bottom, so every character is
		// kept.
		double bottom = Double.MAX_VALUE;
		if (pane instanceof PageableEditorPane && pageIndex >= 0)
		{
			int height = (int) ((PageableEditorPane) pane).pageFormat.getHeight();
			top = pageIndex * height;
			bottom = top + height;
		}
		Document document = pane.getDocument();
		String all = document.getText(0, document.getLength());
		StringBuffer text = new StringBuffer();
		java.util.Vector boxes = new java.util.Vector();
		// Each character's position is fetched one step ahead, so each offset is looked up only
		// once.
		Rectangle2D next = pane.modelToView2D(0);
		for (int i = 0; i < all.length(); i++)
		{
			Rectangle2D at = next;
			next = pane.modelToView2D(i + 1);
			if (at == null || at.getY() < top || at.getY() >= bottom)
			{
				continue;
			}
			// A character ends where the next one on its line starts; the last of a line has no
			// width.
			double width = (next != null && next.getY() == at.getY() && next.getX() > at.getX()) ? next.getX() - at.getX() : 0;
			text.append(all.charAt(i));
			// Coordinates are measured from the band top and multiplied by scale, and sizes are
			// rounded up. For example, x 10.4 with width 6.3 at scale 2 gives x 20 and width 13.
			boxes.addElement(new Rectangle((int) (at.getX() * scale), (int) ((at.getY() - top) * scale),
					(int) Math.ceil(width * scale), (int) Math.ceil(at.getHeight() * scale)));
		}
		page.text = text.toString();
		page.textBoxes = (Rectangle[]) boxes.toArray(new Rectangle[boxes.size()]);
	}

	/**
	 * A null type or any type containing "html" gets a new kit on each call. Through
	 * createDefaultEditorKit, that kit is also installed on this pane.
	 */
	public EditorKit getEditorKitForContentType(String type)
	{
		if (type == null || type.indexOf("html") > -1)
		{
			return createDefaultEditorKit();
		}
		else
		{
			return super.getEditorKitForContentType(type);
		}
	}

	/**
	 * Order matters: background first, then content, then outlines drawn over the content.
	 */
	public void paint(Graphics g)
	{
		Graphics2D big = (Graphics2D) g;

		// setup basic things

		big.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		big.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		paintPageBackground(g);

		super.paint(g);

		if (isPrinting() == false)
		{
			paintPageBorders(g);
		}
	}

	private boolean isPrinting()
	{
		return printing;
	}

	/**
	 * The zoom scales this pane's page geometry. The kit multiplies it by its base scale in
	 * getScale.
	 */
	public void setZoom(float z)
	{
		zoomScale = z;

		if (getEditorKit() instanceof PageableHTMLEditorKit)
		{
			((PageableHTMLEditorKit) getEditorKit()).setZoom(z);
		}
	}
}
