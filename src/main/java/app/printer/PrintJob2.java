/*
 * Runs PDF print jobs in the background for a servlet. submit builds a job, files it in the shared
 * jobs map under a random id and appends it to a queue. A single starter thread, started when the
 * class loads, takes jobs off the queue and runs each one on its own thread while fewer than five
 * are active. Each job drives a splitter to render the document into an id-named PDF file and
 * records its progress in status, which getStatus reads by id. The returned JobHandle, once stored
 * in an HTTP session, deletes the file and the job entry when it is unbound.
 */
package app.printer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import ji.streamer.cache.SplitterSession;
import ji.streamer.servlet.StreamerServlet;
import ji.streamer.servlet.DocumentViewer;
import ji.streamer.splitter.ConfigurableSplitter;
import ji.streamer.splitter.DocumentSplitter;
import app.util.GeneralUtil;

public class PrintJob2 implements Runnable {

	/**
	 * A session attribute that ties a job id to its servlet; the servlet container calls
	 * valueUnbound when the attribute is removed or replaced, or when the session ends.
	 */
	public static class JobHandle implements HttpSessionBindingListener {

		public static final Random random = new Random();
		private final long id = Math.abs(random.nextLong());
		private final PrintServlet servlet;

		public JobHandle(PrintServlet servlet) {
			this.servlet = servlet;
		}
		public void valueBound(HttpSessionBindingEvent e) {
		}
		public void valueUnbound(HttpSessionBindingEvent e) {
			// cleanup the file
			PrintJob2.getOutputFile(id, servlet).delete();
			jobs.remove(new Long(id));
			// The session's viewers keep the documents they loaded; an ended session lets them go.
			servlet.sessionCache.removeSession(e.getSession().getId());
		}
		public long getId() {
			return id;
		}
	}

	private final DocumentViewer request;
	private final String documentId;
	private final PrintServlet servlet;
	private final ji.streamer.servlet.ViewerContext servletFile;
	private final JobHandle handle;

	public PrintJob2(String documentId, DocumentViewer request, ji.streamer.servlet.ViewerContext aFile, PrintServlet servlet,
			JobHandle handle) {
		this.documentId = documentId;
		this.request = request;
		this.servletFile = aFile;
		this.servlet = servlet;
		this.handle = handle;
	}

	public void run() {
		// Status steps: 0 queued, 1 running, 2 splitter configured, 3 PDF written, -2 any
		// exception. The field is volatile so that request threads polling getStatus see each
		// step.
		status = 1;
		try {
			SplitterSession splitterSession = request.getSplitterSession();
			if (splitterSession == null)
				splitterSession = ((StreamerServlet) servlet).sessionCache.getSession(request.getSessionKey()); 

			DocumentSplitter origSplitter = new DocumentSplitter(
					documentId, splitterSession, false, servletFile,
					request.getViewOptions(), servletFile.getSplitterConfig()
			);

			ConfigurableSplitter splitter = null;
			try {
				splitter = (ConfigurableSplitter) servlet.acquireSplitter(origSplitter);
	
				splitter.setViewer(request, servletFile.getViewerWidth(), servletFile.getViewerHeight());
				
				status = 2;
	
		        if (servletFile.hasBaseUrl()) {
		        	splitter.setBaseUrl(servletFile.getServerInfo().getBaseUrl().toExternalForm(),
		        			servletFile.getResourcePath(), servletFile.isAbsoluteUrls());
		        } else {        	
		        	splitter.setBaseUrl(null, null, false);
		        }
		
		        // A page size of -1 turns fixed page size off; any other value is passed on as the
		        // size.
		        if (servletFile.getPageSize() == -1) {
		        	splitter.setPageSize(false, 0);
		        } else {
			        splitter.setPageSize(true, servletFile.getPageSize());
		        }
		        
		        splitter.setOutputMode(servletFile.getOutputMode());
		        
				if (GeneralUtil.isCgFlag()) {
					splitter.applyCgFlag();
				}
				
				File outFile = getOutputFile(handle.id, servlet);
				
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
				try {
					PrintServlet.renderDocument(splitter,
							out,
							servletFile.getPrintOptions());
				} finally {
					out.close();
				}
				
				status = 3;
			} finally {
				// This runs on success and on failure alike, so the acquired splitter goes back to
				// the servlet.
				servlet.releaseSplitter(splitter);
			}
		} catch (Exception ex) {
			// failed
			status = -2;
		}
		// Frees an active slot and wakes the starter thread, so a queued job can start without
		// waiting for the ten-second timeout; this runs after both success and failure.
		synchronized (queue) {
			activeCount--;
			queue.notifyAll();
		}
	}

	private volatile int status = 0;
	
	public static final Map jobs = Collections.synchronizedMap(new HashMap());
	public static final LinkedList queue = new LinkedList();
	public static volatile int activeCount = 0;
	public static volatile int threadCounter = 1;

	private static final Thread starterThread = new Thread("jiPrintingThread-Starter") {
		public void run() {
			while (true) {
			    boolean started = false;
				synchronized (queue) {
					PrintJob2 thread = null;
					try {
						thread = (PrintJob2)queue.removeFirst();
						// While five jobs are active, the job at the head waits and is put back at
						// the front, so queue order holds. On an empty queue removeFirst throws,
						// the catch swallows it, and the thread falls through to wait.
						if (thread != null && activeCount < 5) {
							Thread t = new Thread(thread);
							t.setName("jiPrintingThread-" + threadCounter++);
							t.start();
							activeCount++;
							started = true;
                    	} else {
                    		queue.addFirst(thread);
                    	}
					} catch (Exception e) {
					}
					if (! started) {
						try {
							// Waits until submit or a finishing job calls notifyAll, or until ten
							// seconds pass, then checks the queue again.
							queue.wait(10 * 1000);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}
	};
	
	static {
		starterThread.start();
	}
	
	public static JobHandle submit(String documentId, DocumentViewer request, ji.streamer.servlet.ViewerContext aFile,
			PrintServlet servlet) {
		JobHandle h = new JobHandle(servlet);
		PrintJob2 printJob = new PrintJob2(documentId, request, aFile, servlet, h);
		jobs.put(new Long(h.getId()), printJob);
        synchronized (queue) {
            queue.addLast(printJob);
            queue.notifyAll();
        }
		return h;
	}

	public static int getStatus(long id) {
		PrintJob2 j = (PrintJob2) jobs.get(new Long(id));
		if (j == null)
			return -1;
		return j.status;
	}

    public static File getOutputFile(long id, PrintServlet servlet) {
        File outFile = new File(servlet.getOutputDirectory(), Long.toString(id) + ".pdf");
        System.out.println(outFile.getAbsolutePath());
		return outFile;
	}

}
