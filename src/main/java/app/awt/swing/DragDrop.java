package app.awt.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import app.document.DocumentViewer;
import valritor.logging.jiLogManager;

/**
 * Lets files be dropped on the viewer: the first file dropped is opened at its first page.
 */
public class DragDrop extends DropTargetAdapter {

	private final DocumentViewer viewer;
	private final String context;

	private DragDrop(DocumentViewer viewer, String context) {
		this.viewer = viewer;
		this.context = context;
	}

	/**
	 * Makes the viewer a drop target for files; true when it is one.
	 */
	public static boolean install(DocumentViewer viewer, String context) {
		new DropTarget(viewer, DnDConstants.ACTION_COPY, new DragDrop(viewer, context), true);
		return true;
	}

	public void drop(DropTargetDropEvent event) {
		try {
			if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				event.rejectDrop();
				return;
			}
			event.acceptDrop(DnDConstants.ACTION_COPY);
			List files = (List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			if (files.isEmpty()) {
				event.dropComplete(false);
				return;
			}
			String path = ((File) files.get(0)).getAbsolutePath();
			jiLogManager.logText(context, "Dropped file: " + path);
			viewer.openFileAt(path, 1);
			event.dropComplete(true);
		}
		catch (Exception e) {
			jiLogManager.handleException(context, e);
			event.dropComplete(false);
		}
	}
}
