/*
 * Adapts the FileOperations file callbacks to static calls, passing arguments through unchanged.
 * Annotation checks go to PageAnnotations, file checks and moves, renames, deletes and copies go
 * to FileHandle, and showView opens a message dialog. The document name given at construction is
 * the only state, and every dialog string uses it.
 */
package app.document;

import java.io.IOException;

import app.annotate.PageAnnotations;
import app.graphic.MessageDialogs;
import ji.fileio.FileHandle;
import ji.fileio.FileOperations;
import version.res.Messages;

public class DocumentFileHandler implements FileOperations.FileCallbacks {
	private String documentName;

	public DocumentFileHandler(String i_documentName)
	{
		documentName = i_documentName;
	}

	public boolean canAnnotate(String i_filename) {
		return PageAnnotations.isAnnotatable(i_filename);
	}

	/**
	 * Both the dialog title and its body come from Messages, with the body keyed by the view name,
	 * and each is formatted with the stored document name.
	 */
	public void showView(String i_viewName) {
		MessageDialogs.showMessageSimple(Messages.getString("ViewONE",documentName),
				Messages.getString(i_viewName,documentName),null,documentName);
	}

	public boolean isSameContent(String i_filename, String i_contents) {
		return FileHandle.exists(i_filename,i_contents);
	}

	public boolean moveFile(String i_from, String i_to) throws IOException {
		return FileHandle.move(i_from, i_to);
	}

	public boolean renameFile(String i_from, String i_to) throws IOException {
		return FileHandle.rename(i_from, i_to);
	}

	public boolean deleteFile(String i_file, String i_conversion)
			throws IOException {
		return FileHandle.delete(i_file, i_conversion);
	}

	public boolean copyFile(String i_from, String i_to, boolean i_force) throws IOException {
		return FileHandle.copy(i_from, i_to,i_force);
	}
}
