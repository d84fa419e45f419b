/*
 * Copies all bytes from one stream to another in 256-byte chunks until read returns -1, leaving
 * both streams open; null streams get an IOException.
 */
package com.renririx.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {
		
	public static void copy(InputStream in, OutputStream out) throws IOException{		
		
		if (in == null) {
			throw new IOException(
					"StreamCopier.copy(InputStream,OutputStream) :InputStream is Null ");
		} else if (out == null) {						
			throw new IOException(
					"StreamCopier.copy(InputStream,OutputStream) :OutputStream is Null ");
		}else{	
			// Holds both monitors, input first, so other code synchronizing on these streams
			// cannot interleave with the copy.
			synchronized(in) {
				synchronized(out) {	
					byte[] data = new byte[256];
					int read;
					while((read=in.read(data)) != -1) {
						out.write(data, 0, read);
					}
				}
			}
		}
	}
}
