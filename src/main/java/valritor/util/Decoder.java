package valritor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry point for encoded (.v1) resources. It decodes nothing: decode refuses every resource, so
 * callers take the fallback they have for a resource that cannot be read.
 */
public abstract class Decoder{

	/**
	 * Refuses the data: always throws DecoderException naming the resource.
	 */
	public static final byte[] decode(byte[] data, String name, AnnotationManager status, String logName) throws DecoderException{
		throw new DecoderException("Resource not decoded: " + name);
	}

	/**
	 * Copies a stream to another in chunks. The log name is the caller's; nothing is logged.
	 */
	public static class StreamCopier{

		private InputStream in;

		public StreamCopier(InputStream in, String logName){
			this.in = in;
		}

		/**
		 * Copies everything left in the input to out, reading at most chunkSize bytes at a time.
		 * Neither stream is closed.
		 */
		public void copyTo(OutputStream out, int chunkSize) throws IOException{
			byte[] buf = new byte[chunkSize > 0 ? chunkSize : 8192];
			int n;
			while((n = in.read(buf)) >= 0){
				out.write(buf, 0, n);
			}
			out.flush();
		}
	}
}
