/*
 * Drives a print operation in three steps that must come in order. configure creates the
 * PrinterJob and a PageFormat with equal margins on all sides. confirmPrint gives the job a Book
 * of PagePrinter pages, shows the page and print dialogs, and fixes pageSize. run loads the
 * document into the print panel, rebuilds the Book and sends it to the job. Pages are chosen by a
 * selection array, by all pages, or as a single entry, and with an alternate session a labelled
 * overlay page can precede each one.
 */
package app.image;

import java.awt.Dimension;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import app.document.DocumentParameters;
import app.document.DocumentState;
import app.document.DocumentView;
import app.document.DocumentViewer;
import app.graphic.MessageDialogs;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.awt.ObjectList;
import ji.fileio.FileHandle;
import ji.filter.DocumentSource;
import ji.v1event.CompletionListener;
import version.res.Messages;

import valritor.logging.jiLogManager;

/**
 * runnable task for printing operation
 */

public class PrintTask implements Runnable {
    protected DocumentView document = null;
    /**
     * allPages, pageMode and pageSelection pick which pages go into the Book. pageMode above zero
     * takes precedence, then allPages, otherwise a single entry is used.
     */
    boolean allPages = false, started = false;
    Dimension pageSize = null;
    PrinterJob printJob = null;
    protected PageFormat pageFormat = null;
    protected ImagePanel printer = null;
    ImagePanel session = null, altSession = null;
    DocumentState state = null;
    /**
     * headerPending limits the fallback to the first label to one attempt per Book. It is reset in
     * configure and at the start of printing in run.
     */
    boolean cancelled = false, headerPending = false;
    boolean[] pageSelection = null;
    int pageMode = 0;

    boolean showDialog = false, succeeded = true;
    protected String jobName = null;
    boolean fitToPage = false;
    FileHandle stream = null;
    String text = null, label = null, message = null;
    DocumentSource filter = null;
    ObjectList canvas = null;
    PageImage owner = null;
    Object[] pageLabels = null;
    
    /**
     * If createPrinter returns null, only jobName is stored and the other fields stay null.
     * confirmPrint then reports that there is no printer, and run does nothing. onInit is called
     * in either case.
     */
    public void configure(ImagePanel printer, ImagePanel altSession, Object[] labels, 
    		ImagePanel session1, DocumentState state, DocumentView doc, boolean allpages, boolean oneUp,
            int pages2, boolean[] pagesel, boolean showdialog, boolean fitto, DocumentViewer mainpanel,
            CompletionListener listener, String storeid, boolean data, String titleText) {

        this.jobName = storeid;

        // The default session and state are created before the printer check, but they are kept
        // only when a job exists.
        if (session1 == null)
            session1 = new ImagePanel(mainpanel, listener, storeid, true, false, false);

        if (state == null)
            state = new DocumentState(mainpanel, listener, storeid);

        //create printer
        printJob = PrintFactory.createPrinter(allpages, pages2, titleText);

        if (printJob != null) {

            this.printer = printer;
            this.altSession = altSession;

            this.session = session1;
            this.document = doc;

            this.allPages = allpages;
            this.state = state;
            this.pageMode = pages2;
            this.pageSelection = pagesel;
            this.showDialog = showdialog;

            this.fitToPage = fitto;

            this.pageLabels = labels;

            pageFormat = new PageFormat();
            pageFormat = printJob.defaultPage(pageFormat);

            Paper paper = pageFormat.getPaper();

            // Paper measures in units of 1/72 inch, so a configured margin of 0.5 becomes 36
            // units.
            double marginLeft = 72.0 * DocumentParameters.getMarginValue(storeid, DocumentParameters.MARGIN_INDEX);

            // The same margin is taken from every side, so a 612-unit-wide paper with a 36-unit
            // margin leaves an imageable width of 540.
            paper.setImageableArea(marginLeft, marginLeft,
                    pageFormat.getPaper().getWidth() - marginLeft * 2,
                    pageFormat.getPaper().getHeight() - marginLeft * 2);

            pageFormat.setPaper(paper);

            // validatePage lets the printer shrink the imageable area to what it can print. It is
            // applied here only when the margin is zero.
            if (marginLeft == 0)
                pageFormat = printJob.validatePage(pageFormat);

            headerPending = false;
        }

        onInit();
    }

    protected void onInit() {
    }

    /**
     * intialise book and show dialog
     */
    public boolean confirmPrint() {

        // configure found no printer, so there is no job: the user is told there is no printer
        // (message 383) and nothing prints.
        if (printJob == null) {
            try {
                MessageDialogs.showMessageAt(Messages.getMessage(371, jobName), Messages.getMessage(383, jobName), null, 1, null, null, jobName);
            } catch (Exception e) {
                jiLogManager.handleException(jobName, e);
            }
            return false;
        }

        //set page indices for subsetting
        if (pageMode > 0) {

            Book newBook = new Book();
            PageFormat f = pageFormat;

            // pageSelection is indexed from zero and needs at least document.getPageCount()
            // entries, while PagePrinter takes page numbers from one. pageSize is still null on
            // the first call, because it is only set at the end of this method.
            for (int i = 0; i < document.getPageCount(); i++) {
                if (pageSelection[i])
                    newBook.append(new PagePrinter(document, printJob, false, document.getPageCount(), pageSize, pageFormat, i + 1, showDialog, fitToPage, false, jobName), f);
            }

            printJob.setPageable(newBook);

        } else if (allPages) {
            Book newBook = new Book();
            PageFormat f = pageFormat;

            for (int i = 0; i < document.getPageCount(); i++) {
                newBook.append(new PagePrinter(document, printJob, false, document.getPageCount(), pageSize, pageFormat, i + 1, showDialog, fitToPage, false, jobName), f);
            }

            printJob.setPageable(newBook);

        } else {

            // With a pageCount of 1, this PagePrinter accepts only book index 0.
            int end = 1;

            Book newBook = new Book();
            PageFormat f = pageFormat;

            newBook.append(new PagePrinter(document, printJob, false, end, pageSize, pageFormat, document.getPageCount(), showDialog, fitToPage, false, jobName), f);

            printJob.setPageable(newBook);
        }

        boolean resp = true;

        if (ConfigStore.getBoolean(DocumentParameters.PAGE_DIALOG, jobName)) {
            PageFormat f = printJob.pageDialog(pageFormat);
            // pageDialog returns the same object when the user cancels, so resp becomes false on
            // cancel and true when a modified copy comes back.
            resp = f != pageFormat;
            pageFormat = f;
        }

        // The print dialog is shown only if the document's settings allow it. Otherwise the
        // earlier answer stands.
        if (resp && document.getPrintSettings().isPrintable())
            resp = printJob.printDialog();


        if (resp) {
            pageFormat = printJob.validatePage(pageFormat);

            pageSize = new Dimension((int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());

            return true;

        } else
            return false;
    }

    /**
     * print process
     */
    public void run() {

        if (printJob != null) {

            try {

                if(jiLogManager.isTrace(11)) {
                    jiLogManager.logText(jobName, "Print started Java 1.2+ Non PA");
                }

                if (document != null)
                    document.getDocumentValue(57, "printstarted", false);
                else {
                    if(jiLogManager.isTrace(11) || jiLogManager.isTrace(31))
                        jiLogManager.logText(jobName, "Can't fire PRINT_START event");
                }

                if (showDialog)
                    printer.sendStateEvent(true, Messages.getMessage(376, jobName) + "...");

                

                cancelled = false;
                // Printing uses a copy of the session's image model, which is passed to the
                // beforePrint hook before it is loaded into the panel.
                PageImage image = session.getImageModel().copy(true);
                beforePrint(image);

                try {

                    headerPending = false;
                    printer.resetForNewDocument();

                    // Both layouts stay marked dirty for the length of the print and are cleared
                    // again in the finally block.
                    session.setLayoutDirty(true);
                    state.setLayoutDirty(true);

                    //set up the print panel from the session
                    if (!showDialog) {

                        // The print panel is filled from the session only when no dialog mode is
                        // set. In dialog mode the panel is used as it stands.
                        printer.setPrintMode(session.getPrintMode());
                        printer.setPages(session.getPages());

                        printer.loadDocument(document.reader, image.sourceId, image.sourceId,
                                image.cacheId, document.arguments, document.arguments, false, document.filter, image, document.documentProperties, document.linkResolver, null, document.source, document.isDarkMode(), false);

                        boolean resized = printer.getDocument().layoutIfResized();

                        // Tiles are copied from the session only when the layout changed size or
                        // fit-to-page is requested.
                        if (resized || fitToPage)
                            printer.setTiles(session.getTiles());
                        
                        //check whether any page of the session is loaded
                        boolean anyPageLoaded = false;
                        // Loaded pages are checked only at client level 1. Any failure leaves anyPageLoaded
                        // false, so every page is kept.
                        try {
                            if (GeneralUtil.getClientLevel() == 1) {
                                boolean loadedp[] = session.getLoadedPages();
                                anyPageLoaded = false;
                                for (int p = 0; p < loadedp.length; p++) {
                                    if (loadedp[p]) anyPageLoaded = true;
                                }
                            }
                        } catch (Exception e) {
                        }

                        
                        //exclude any unloaded pages
                        if (anyPageLoaded) printer.setPageSelection(session.getLoadedPages());
                    }

                    //attach annotations from the session
                    if (Environment.isPrintEnabled(jobName))
                        printer.attachAnnotations(session.getAnnotationList(), session.getUserData(), false);

                    //create a printable book for pages

                    Book newBook = new Book();
                    PageFormat f = pageFormat;

                    // Rebuilds the Book as confirmPrint does, but with the final pageSize. With an
                    // alternate session, a labelled overlay page may be appended before each page.
                    if (pageMode > 0) {

                        int end = document.getPageCount();

                        for (int i = 0; i < end; i++) {
                            if (pageSelection[i]) {

                                if (altSession != null)
                                    appendNamedPage(newBook, f, i + 1, document.getPageCount(), document.getPageUrlText(i));

                                newBook.append(new PagePrinter(document, printJob, false, document.getPageCount(), pageSize, pageFormat, i + 1, showDialog, fitToPage, false, jobName), f);
                            }
                        }
                    } else if (allPages) {

                        int end = document.getPageCount();

                        for (int i = 0; i < end; i++) {

                            if (altSession != null)
                                appendNamedPage(newBook, f, i + 1, document.getPageCount(), document.getPageUrlText(i));

                            newBook.append(new PagePrinter(document, printJob, false, document.getPageCount(), pageSize, pageFormat, i + 1, showDialog, fitToPage, false, jobName), f);
                        }
                    } else {

                        // index doubles as the PagePrinter's page count. If a labelled page takes
                        // book index 0, index becomes 2, so the document page at book index 1 is
                        // still accepted.
                        int index = 1;

                        // Here index and zoom are both the page count, so appendNamedPage cannot
                        // use its first-label fallback.
                        if (altSession != null)
                        	if (appendNamedPage(newBook, f, document.getPageCount(), document.getPageCount(), document.getPageUrlText(index - 1)))
                            	index++;

                        newBook.append(new PagePrinter(document, printJob, false, index, pageSize, pageFormat, document.getPageCount(), showDialog, fitToPage, false, jobName), f);
                    }

                    //send the book to the printer job
                    printBook(newBook);

                    document.postInt(0);

                } catch (Exception e) {
                    // A failure marks the run as unsuccessful and shows it to the user. The tool
                    // reset and status clearing below still run.
                    succeeded = false;
                    MessageDialogs.showExceptionAt(e, "Print Problem", document, 5, null, jobName);
                }
          
                try {

                    // Tool 7 is selected on the session and the state only when neither this task
                    // nor the document was cancelled.
                    if (!cancelled && !document.cancelledFlag) {
                        if (session != null)
                            session.selectTool(7);
                        if (state != null)
                            state.selectTool(7);
                    }
                } catch (Exception e) {
                }

                document.setStatusMessage("");

            } finally {

                //release the print job
                try {
                    if (printJob != null)
                        printJob = null;
                } catch (Exception e) {
                }

                //dispose print panel
                try {
                    if (printer != null) {
                        printer.resetView2();

                        // The panel is fully reset, reloaded and disposed only when run loaded it
                        // above. In dialog mode only the state event is cleared.
                        if (!showDialog) {

                            printer.reset();
                            printer.clearErrors();
                            printer.reload();
                            printer.dispose();

                        } else
                            printer.sendStateEvent(false, "");

                        printer = null;
                    }
                } catch (Exception e) {
                }

                //reset print flags, data
                try {
                    if (session != null)
                        session.setLayoutDirty(false);

                    if (state != null)
                        state.setLayoutDirty(false);

                } catch (Exception e1) {
                }

                int pageCount = 1;
                try {
                    if (printer != null)
                        pageCount = printer.currentPage();
                } catch (Exception e1) {
                }

                //notify application of print finish
                document.onPrintFinished(pageCount, succeeded && !cancelled);

                // Dropping these references lets the document and the alternate session be
                // collected after the task ends.
                document = null;
                altSession = null;
                pageLabels = null;
                cancelled = false;
            }
        }
    }


    /**
     * may be overridden
     */
    protected void beforePrint(PageImage image) {
    }

    /**
     * override this method to change print procedure
     */
    protected void printBook(Book newBook) throws PrinterException {
        printJob.setPageable(newBook);
        // PrinterJob.print returns once the job has finished calling the Book's Printables.
        printJob.print();
    }
    	
    /**
     * adds a page for the alternate session with a label
     */
    private final boolean appendNamedPage(Book newBook, PageFormat f, int index, int zoom, String label) {
        boolean set = false;

        try {
            boolean suitable = false;
            int dest = index;

            if (altSession != null) {

                // show this page/label if it's numbered
                if ((index < pageLabels.length) && (pageLabels[index] != null) && (!pageLabels[index].toString().endsWith("-")))
                    suitable = true;

                // otherwise fall back to the first label, once
                if ((suitable == false) && (!headerPending)) {
                    // The first unsuitable page of a Book uses up the fallback even if label 0
                    // turns out to be unusable.
                    headerPending = true;

                    // Example: index 3, zoom 10 and a first label without a trailing "-" make dest
                    // 0, so the overlay page takes page number 0.
                    if ((index > 0) && (pageLabels != null) && (index < zoom) && (pageLabels[0] != null) && (!pageLabels[0].toString().endsWith("-"))) {
                        suitable = true;
                        dest = 0;
                    }
                }


                // suppress cases without a suitable label
                if ((dest < pageLabels.length) && (suitable)) {
                    altSession.setLabel2(label);

                    // inject a correct page number into altSession
                    altSession.getImageModel().pageNumber = index + 1;

                    // useAlt is true, so this PagePrinter draws from the document's overlay panel.
                    newBook.append(new PagePrinter(document, printJob, false, document.getPageCount(), pageSize, pageFormat, dest, showDialog, fitToPage, true, jobName), f);

                    set = true;
                }
            }

        } catch (Exception e) {
            // Any failure adds no page, and the method returns false.
            e.printStackTrace();
        }

        return set;
    }
}
