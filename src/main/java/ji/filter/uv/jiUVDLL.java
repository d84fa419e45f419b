/*
 * Declares native viewer-version and file-identification methods whose bodies come from a native
 * library at run time. Both LibraryLifecycle checks report success without doing anything.
 */
package ji.filter.uv;

import ji.ext.LibraryLifecycle;

public class jiUVDLL implements LibraryLifecycle {
	protected native int ViewerVersion(boolean normal, int buildHandle);
	protected native int ViewerVersionEx(boolean normal, boolean debug, int buildHandle);
	protected native boolean _initFileIDLib();
	protected native void _deInitFileIDLib();
	protected native int libraryVersionViewingTechnology(int j);
	protected native long _getFileID(String str, boolean z);
	protected native int libraryVersionFileId(int j);

	/**
	 * Returns true whatever the arguments.
	 */
	public boolean isLibraryOK(Object[] objArr, String str) throws Exception {
		return true;
	}

	public boolean releaseResources(String str) throws Exception {
		return true;
	}
}
