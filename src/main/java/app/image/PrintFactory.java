package app.image;

import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Creates the Java 2 printer job of a print task.
 */
public class PrintFactory {

	/**
	 * A printer job named after the title, on the default printer or else the first one found.
	 * The page choice (all pages, or the page mode) is the task's; it does not change the job.
	 * Without a printer (a server printing to PDF) the job still gives the page format; its print
	 * dialog then finds no printer.
	 *
	 * @return the job, or null when the platform gives none.
	 */
	public static PrinterJob createPrinter(boolean allPages, int pageMode, String title) {
		PrinterJob job;
		try {
			job = PrinterJob.getPrinterJob();
		} catch (Exception e) {
			return null;
		}
		PrintService[] services = PrinterJob.lookupPrintServices();
		if (job.getPrintService() == null && services != null && services.length > 0) {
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
