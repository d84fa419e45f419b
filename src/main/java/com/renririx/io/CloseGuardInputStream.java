/*
 * Wraps a stream so that close() reaches the wrapped stream only when the constructor flag is
 * true; otherwise closing does nothing and the caller keeps ownership.
 */
package com.renririx.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CloseGuardInputStream extends FilterInputStream {
	
	private boolean closeUnderlying;
	
	public CloseGuardInputStream(InputStream in, boolean cu) {
		super(in);
		closeUnderlying = cu;
	}
	
	public void close() throws IOException {
		if(closeUnderlying) {
			super.close();
		}
	}
}
