package app.annotate;

import java.util.Hashtable;

import valritor.logging.jiLogManager;

/**
 * The files annotations were saved to in this session, with the document each belongs to.
 */
public class PageAnnotations {

	private static final Hashtable entries = new Hashtable();

	private PageAnnotations() {
	}

	/**
	 * Records that the annotations of the host's document were saved to filePath, and logs it
	 * under the document name.
	 */
	public static void recordEntry(String documentName, AnnotationHost host, String filePath) {
		String documentId = host != null ? host.getDocumentId() : null;
		entries.put(filePath, documentId != null ? documentId : "");
		jiLogManager.logAnnotText(documentName, "Annotations saved to " + filePath + (documentId != null ? " for " + documentId : ""));
	}

	/**
	 * True when annotations were saved to the file in this session.
	 */
	public static boolean isAnnotatable(String fileName) {
		return fileName != null && entries.containsKey(fileName);
	}
}
