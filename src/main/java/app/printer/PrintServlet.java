/*
 * Serves print requests as an HTTP servlet: a start request queues a PrintJob2 for the current
 * document, a status request reports that job's progress, and a download request streams the
 * finished PDF. The job handle and a per-id download permission are kept in the HTTP session, so
 * only the session that started a job may fetch its file. Progress is answered as a small XML
 * document whose inner element names the state, and renderDocument is what each background job
 * calls to write the PDF.
 */
package app.printer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import app.net.NetException;
import ji.server.util.ConfigException;
import ji.streamer.servlet.ViewerServlet;
import ji.streamer.servlet.DocumentViewer;
import ji.streamer.splitter.Splitter;

public class PrintServlet extends ViewerServlet {

	private static final long serialVersionUID = 1L;

	protected String getServerLicenseName() {
        return "HTMLViewer printing service";
    }

    protected void processRequest(HttpServletRequest aRequest,
    		HttpServletResponse aResponse, ji.streamer.servlet.ViewerContext aFile)
    	throws NetException, ServletException, ji.streamer.splitter.SplitterException, IOException {

    	// handle download request
        {
        	String printOp = aRequest.getParameter("print_op");
        	// Download requests are handled before the session-error check. The id parameter picks
        	// the output file and must have a matching print_allowed_ flag in this session;
        	// otherwise the reply is 403, as it is for a missing or non-numeric id.
        	if (printOp != null && printOp.length() != 0 && "download".equals(printOp)) {
        		try {
                	long handler = Long.parseLong(aRequest.getParameter("id"));
                	Object o = aRequest.getSession().getAttribute("print_allowed_" + handler);
                	if (Boolean.TRUE.equals(o)) {
                        File outFile = PrintJob2.getOutputFile(handler, this);
                		// download the file
                		BufferedInputStream in = new BufferedInputStream(new FileInputStream(outFile));
                		BufferedOutputStream out = new BufferedOutputStream(aResponse.getOutputStream());
                		try {
                			byte[] buf = new byte[0x32000];
                			// Copies until read returns -1; a zero-length read writes nothing and
                			// the loop keeps going.
                			while (true) {
                				int toRead = buf.length;
                				int read = in.read(buf, 0, toRead);
                				if (read == -1)
                					break;
                				if (read != 0)
                					out.write(buf, 0, read);
                			}
                		} finally {
                			in.close();
                			out.close();
						}
                		return;
                	}
                	aResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
        		} catch (Exception e) {
        			aResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
				}
        	}
        }

		// handle session errors
		if (handleSessionErrors(aRequest, aResponse, aFile, true))
			return;

        String printOp = aRequest.getParameter("print_op");
        
        // A missing or empty print_op counts as start; values other than start and status get no
        // reply body here.
        if (printOp == null || printOp.length() == 0 || printOp.equals("start")) {
            // start printing process
        	String documentId = aFile.getDocumentId();
        	
        	if (documentId != null) {
        		try {
        			DocumentViewer viewerSessionState = getDocumentViewer(aFile);
        			if (viewerSessionState == null) {
        				writeError("Failed to start printing", aResponse);
        				return;
        			}

        			PrintJob2.JobHandle jobHandle = PrintJob2.submit(documentId, viewerSessionState, aFile, this);
        			// Storing the handle under a fixed name replaces any earlier job's handle in
        			// this session, and that unbinding deletes the earlier job's PDF and its
        			// status entry.
        			aRequest.getSession().setAttribute("printingThreadId", jobHandle);
        			// Grants this session the right to download this id; the download branch
        			// checks this flag.
        			aRequest.getSession().setAttribute("print_allowed_" + jobHandle.getId(), Boolean.TRUE);
        			reportStatus(jobHandle, aResponse);
        		} catch (Exception ee) {
        			log("Error trying to print: ", ee);
        			writeError("Failed to start printing", aResponse);
        		}
        	} else {
        		writeError("Failed to start printing", aResponse);
        		log("Cannot find document id in the request:" + aRequest);
        	}
        } else if ("status".equals(printOp)) {
        	PrintJob2.JobHandle handle = (PrintJob2.JobHandle)aRequest.getSession().getAttribute("printingThreadId");
        	reportStatus(handle, aResponse);
        }
    }

    private void reportStatus(PrintJob2.JobHandle jobHandle, HttpServletResponse aResponse) throws IOException {
    	// A null handle means this session never started a job or its attribute was removed.
    	if (jobHandle == null) {
    		writeError("Printing failed.", aResponse);
    		return;
    	}
    	
    	long id = jobHandle.getId();
    	int status = PrintJob2.getStatus(id);
    	// Statuses 0 and 1 both read as waiting; -1 (unknown id) and -2 (job threw) fall to the
    	// default and read as failed.
    	switch (status) {
    		case 0:
    		case 1:
    			writeProgress("Waiting for other printing to complete.", aResponse);
				break;
    		case 2:
    			writeProgress("Printing...", aResponse);
    			break;
    		case 3:
    			writeComplete("Printing complete.", getDownloadUrl(id), aResponse);
				break;
    		default:
    			writeError("Printing failed.", aResponse);
				break;
    	}
	}

	private String getDownloadUrl(long id) {
		// A relative query string; written into the XML it becomes
		// ?op=print&amp;print_op=download&amp;id=42 for id 42.
		return "?op=print&print_op=download&id=" + id;
	}
    
    private void writeError(String message, HttpServletResponse aResponse) throws IOException {
    	writeStatus(message, true, null, aResponse);
    }

    private void writeComplete(String message, String url, HttpServletResponse aResponse) throws IOException {
    	writeStatus(message, true, url, aResponse);
    }

    private void writeProgress(String message, HttpServletResponse aResponse) throws IOException {
    	writeStatus(message, false, null, aResponse);
    }

    /**
     * The root holds one state element: complete when url is set, which wins even though
     * writeComplete passes isFailed true, then error when isFailed, else printing.
     */
    private void writeStatus(String message, boolean isFailed, String url, HttpServletResponse aResponse) throws IOException {
    	aResponse.addHeader("Cache-Control", "no-cache");
    	aResponse.setContentType("application/xml");
    	PrintWriter out = new PrintWriter(aResponse.getOutputStream(), true);
        out.println("<?xml version=\"1.0\" ?>");
        out.println("<printstatus>");
        if (url != null) {
        	out.println("<complete>");
        } else if (isFailed) {
        	out.println("<error>");
        } else {
        	out.println("<printing>");
        }
        // The & is replaced first so that the &amp; and &lt; it adds are not escaped again; "a<b"
        // becomes "a&lt;b".
        out.println(message
        		.replaceAll("&", "&amp;")
        		.replaceAll("<", "&lt;")
        		.replaceAll(">", "&gt;")
        	);
        if (url != null) {
        	out.println("</complete>");
        } else if (isFailed) {
        	out.println("</error>");
        } else {
        	out.println("</printing>");
        }
        if (url != null) {
        	out.println("<url>");
            out.println(url
            		.replaceAll("&", "&amp;")
            		.replaceAll("<", "&lt;")
            		.replaceAll(">", "&gt;")
            	);
            out.println("</url>");
        }
        out.println("</printstatus>");
        out.flush();
    }


    public static void renderDocument(
    		Splitter splitter,
    		OutputStream printerOut,
    		PrintSettings printOptions
       	) throws ji.streamer.splitter.SplitterException, IOException, ServletException {

        boolean printFullFile = printOptions.isPrintFullFile();
        // Printing the full file sends an empty page mask; otherwise the mask from the print
        // settings chooses the pages.
        boolean[] enabledPages = new boolean[0];
        if (!printFullFile)
        	enabledPages = printOptions.getEnabledPages();
        boolean splitAtPageBreak = printOptions.isSplitAtPageBreak();

        PdfBookPrinter aRenderer = new PdfBookPrinter(printerOut, printOptions);

        try {
            ((ji.toolkit.ToolkitDocument)splitter.getDocument(null, false))
            	.getPrintHandler().print(printFullFile, enabledPages, splitAtPageBreak, aRenderer);
        } catch (Exception ex) {
        	ex.printStackTrace();
			// Any failure while printing is logged to standard error and rethrown wrapped, which
			// makes the job in PrintJob2 record status -2.
			throw new ServletException(ex);
        }
        // A PDF that could not be made fails the print.
        if (aRenderer.getFailure() != null)
			throw new ServletException(aRenderer.getFailure());

        return;
    }
    
    public boolean initSubParameters(ServletConfig aServletConfig)
    	throws ConfigException, ServletException {

        boolean result = super.initSubParameters(aServletConfig);
        
        setMode(3);
        
        // Initialisation succeeds only if the parent succeeded and a server configuration is
        // present.
        return result && serverConfig != null;
    }

}
