package app.image;

import java.awt.GraphicsEnvironment;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Creates the Java 2 printer job of a print task.
 */
public class PrintFactory {

	/**
	 * A printer job named after the title, on the default printer or else the first one found.
	 * The page choice (all pages, or the page mode) is the task's; it does not change the job.
	 *
	 * @return the job, or null when there is no printer (or no display for the dialogs).
	 */
	public static PrinterJob createPrinter(boolean allPages, int pageMode, String title) {
		if (GraphicsEnvironment.isHeadless()) return null;
		PrintService[] services = PrinterJob.lookupPrintServices();
		if (services == null || services.length == 0) return null;
		PrinterJob job = PrinterJob.getPrinterJob();
		if (job.getPrintService() == null) {
			try {
				job.setPrintService(services[0]);
			} catch (Exception e) {
				return null;
			}
		}
		if (title != null) job.setJobName(title);
		return job;
	}
}
