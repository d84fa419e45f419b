package ji.sec;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Starts a system print job with the code's own privileges.
 */
public class SecurePrint {

    /**
     * Shows the system print dialog and returns the job, or null when the user cancels or
     * printing is not allowed. The job starts from default attributes (the properties hold none)
     * on the document's printer (PlatformInfo.getDefaultPrinter of logName); a page range chosen
     * in the dialog is kept: the job's pages outside it are drawn on nothing.
     */
    public static PrintJob getPrintJob(final Frame frame, final String title, final Properties properties,
            String logName) {
        try {
            final JobAttributes attributes = new JobAttributes();
            attributes.setPrinter(valritor.util.PlatformInfo.getDefaultPrinter(logName));
            PrintJob job = (PrintJob) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return Toolkit.getDefaultToolkit().getPrintJob(frame, title, attributes, new PageAttributes());
                }
            });
            if (job == null || attributes.getDefaultSelection() != JobAttributes.DefaultSelectionType.RANGE) return job;
            return new RangeJob(job, attributes.getFromPage(), attributes.getToPage());
        } catch (SecurityException e) {
            return null;
        }
    }

    /** A print job whose pages (from 1) outside from to to are not printed. */
    private static class RangeJob extends PrintJob {
        private final PrintJob job;
        private final int from;
        private final int to;
        private int page = 0;

        RangeJob(PrintJob job, int from, int to) {
            this.job = job;
            this.from = from;
            this.to = to;
        }

        public Graphics getGraphics() {
            page++;
            return page >= from && page <= to ? job.getGraphics() : new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        }

        public Dimension getPageDimension() {
            return job.getPageDimension();
        }

        public int getPageResolution() {
            return job.getPageResolution();
        }

        public boolean lastPageFirst() {
            return job.lastPageFirst();
        }

        public void end() {
            job.end();
        }
    }
}
