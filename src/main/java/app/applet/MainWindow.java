package app.applet;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import app.document.DocumentViewer;
import ji.fileio.AppletBounds;
import ji.v1base.JiFrame;

/**
 * A small and simple extension of the standard Frame class, extended to permit it to store a reference
 * to a documentviewer object.
 */
class MainWindow extends JiFrame
{
	/**
	 * heightOffset is subtracted from the window height before the bounds are saved.
	 */
	DocumentViewer document=null; int heightOffset=0; String settingsFile=null;
	
	/**
	 * Constructor to create a new Frame
  	 *
	 * @param title Application title for the Window
	 * @param document Reference to the associated document viewer
	 * @param settingsFile File in which the window bounds are saved
	 */
	public MainWindow(String title, DocumentViewer document, String settingsFile)
	{ 
		super(title);
		this.document=document; this.settingsFile=settingsFile;
		addWindowListener(new CloseHandler());
	}
	
	class CloseHandler extends WindowAdapter
	{
        @Override
        public void windowClosing(WindowEvent e)
        {
        	// The bounds are saved first, so they are stored even if the document shutdown below
        	// fails.
        	Rectangle newSize=getBounds();
        	newSize.height-=heightOffset;
			new AppletBounds(settingsFile).save(newSize);
        	// A refresh failure is ignored so that closing still proceeds.
        	try { document.refreshDocument(); } catch (Exception e1) { }
        	document.reloadAnnotations();
            document.stop(true);
            // Closing this window ends the whole JVM.
            System.exit(0);
        }
    }
}
