/*
 * Renders one page of a document view for a java.awt.print job, with one instance per entry of a
 * Book. On each print call it picks either the print-zone panel or the overlay panel and moves the
 * graphics origin to the imageable area. It then either re-renders the page through that panel or,
 * on a repeat call for the same index with the global flag set, redraws only the clip from the
 * panel's buffer. An abort, a missing panel or any failure ends the job by returning NO_SUCH_PAGE.
 */
package app.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import app.document.DocumentView;
import app.util.GeneralUtil;
import app.util.PlatformInfo;

/**
 * printable page of a document
 */

public class PagePrinter implements Printable {

    /**
     * lastPage holds the index that was last re-rendered, so a second call for the same index
     * reuses the panel's buffer. It starts at -1, so the first call always re-renders.
     */
    int pageCount = 0, lastPage = -1,rendered=0,lastMode=0,flags=0,pageNumber=0,index=0;
    PrinterJob printJob = null;
    Dimension pageSize = null;
    PageFormat format = null;
    DocumentView document = null;
    double specVersion = 1.2;
    boolean sizeFirst=false,fit=false,gray=false,useAlt=false;
    String jobName=null;

    public PagePrinter(DocumentView document, PrinterJob printJob, boolean sizeFirst,int pageCount, Dimension pageSize,
                       PageFormat format, int pageNumber, boolean fit,boolean gray,boolean useAlt, String jobName) {

    	this.jobName=jobName;
        this.document = document;
        this.printJob = printJob;
        this.sizeFirst=sizeFirst;
        this.pageCount = pageCount;
        this.pageSize = pageSize;
        this.format = format;
        this.pageNumber = pageNumber;
        this.fit = fit;
        this.gray=gray;
        this.useAlt=useAlt;
        // Read once per instance. A value below 1.3 switches the panel off with setOn(false)
        // before drawing.
        this.specVersion=GeneralUtil.parseDoubleOr(System.getProperty("java.specification.version"),1.2);
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
    	
    	int flags=0;
        try {
            if (document.aborted) {
                printJob.cancel();
                return Printable.NO_SUCH_PAGE;
            }

            // pageIndex counts from zero, so a pageCount of 3 accepts indexes 0 to 2 and refuses
            // 3.
            if (pageIndex <= pageCount - 1) {

                ImagePanel target;
                if(useAlt)
                	target=document.overlay3;
                else 
                	target=document.printZone;

                
                if (target!=null) {
                	
                	// An outdated panel is printed only if the document grants access. Otherwise
                	// the whole job is cancelled, and any error from cancel is ignored.
                	if(target.isOutdated()) {
                		
                		if(!document.hasAccess()) {
                      
                		   try{
		                	  this.printJob.cancel();
                		   } catch(Exception e) {
		                	}
		                    return Printable.NO_SUCH_PAGE;
                		}
                	}
                }
                
                if (target == null) return Printable.NO_SUCH_PAGE;

                if(specVersion<1.3) {
                    target.setOn(false);
                }

                // some platforms print without translating to the imageable area
                boolean doTranslate = true;

                if (PlatformInfo.isMacOs(jobName) && PlatformInfo.isPrintSupportedCached() && !PlatformInfo.isJava14OrLater(jobName))
                    doTranslate = false;

                if (doTranslate) g.translate((int) pf.getImageableX(), (int) pf.getImageableY());

                // The size comes from the PageFormat the job supplies, not from the constructor
                // argument. The casts drop fractions, so 451.3 points becomes 451.
                pageSize = new Dimension(((int) pf.getImageableWidth()), (int) pf.getImageableHeight());
                g.setColor(Color.black);

                // Orientation is read from the format given at construction, not from pf.
                int rotation = 90;
                if (format.getOrientation() == PageFormat.PORTRAIT) rotation = 0;

                if ((pageIndex == lastPage) && (GeneralUtil.isTrueFlag())) {
                    Rectangle clip = g.getClipBounds();
                    // A clip that starts within 50 pixels of the top clears the buffer before the
                    // panel draws from it.
                    if (clip.y < 50) target.clearBuffer();
                    target.printImage(g, clip, pageSize);
                } else {

                    //re-render
                    rendered = 0;
                    // Recording the index makes the next call for this page take the buffered
                    // branch.
                    lastPage = pageIndex;

                    if (!fit || useAlt) {
		                target.handleClick(pageNumber, 2);
                    }

                    Dimension sz = target.getImageSize2();

                    if (!fit || useAlt) {
                        target.setBounds(0, 0, sz.width, sz.height);
                    }
                    GeneralUtil.printPageCount++;

                    target.setSource(GeneralUtil.isTrueFlag(), pageSize);

                    ImagePanel.setGlobalFlag(true);
                    target.clearBuffer();

                    //print to output graphics context
                    target.printPageTo(null, null, g, 72, pageSize, true, sizeFirst, rotation, null, gray);

                    // Reports progress with a one-based page number, so index 0 of 4 gives
                    // "printpage: page 1 of 4".
                    document.getDocumentValue(3, "printpage: page " + (pageIndex + 1) + " of " + pageCount, false);
                }

                try {
                    g.dispose();
                } catch (Exception e) {
                }

            } else return Printable.NO_SUCH_PAGE;

        } catch (Exception e1) {
            // Any failure is printed and reported as no such page, which ends the job after the
            // pages already printed.
            e1.printStackTrace();
            return Printable.NO_SUCH_PAGE;
        }

        // Reached only after a successful render, so only a rendered page counts as printed.
        return Printable.PAGE_EXISTS;
    }
}
