/*
 * Converts bytes to and from quoted-printable by wrapping an OutputStream in an EncodingStream
 * whose Coder does the work. QpEncoder escapes bytes and inserts soft line breaks. QpDecoder holds
 * spaces and '=' sequences in a look-behind buffer until it can decide what to write, and
 * HeaderQpDecoder first turns '_' into a space. The static factories choose the coder through the
 * headerMode and encode flags, while encode, encodeHeader and decode run a whole string through a
 * ByteArrayOutputStream as UTF-8. Each coder keeps per-stream state (column, last byte, buffer
 * indices), so one EncodingStream should be fed one stream, in order.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Implements encoding / decoding for quoted printable 7-bit text, and utilities
 * for decoding MIME-style encoded headers.
 * </p>
 */
public class QuotedPrintable {
	
	/**
	 * Write surface shared by the encoder and the decoders; EncodingStream forwards its writes
	 * here whenever the inherited flag is clear.
	 */
	private interface Coder {
		public void write(byte[] buf, int off, int len) throws IOException;
		public void write(int i) throws IOException;
	}
	
	
	/**
	 * headerMode is false and encode is true, which makes the constructor pick HeaderQpDecoder:
	 * Q-style decoding where '_' becomes a space.
	 */
	public static EncodingStream newDecoder(OutputStream out, String enc) {
		return new EncodingStream(out, enc, false, -1, true /* Q decoding */);
	}
	
	
	/**
	 * The lenient argument reaches QpDecoder as its strict flag and from there the charset mapper;
	 * it does not set this stream's lenient field.
	 */
	public static EncodingStream newHeaderDecoder(OutputStream out, boolean lenient, String enc) {
		return new EncodingStream(out, enc, false, -1, false /* plain decoding */, lenient);
	}
	
	
	/**
	 * Plain quoted-printable decoding through QpDecoder, with escapes mapped through the given
	 * charset.
	 */
	public static EncodingStream newDecoderWithCharset(OutputStream out, String enc) {
		return newStream(out, enc, false, -1);
	}
	
	
	/**
	 * headerMode=true is the only combination that builds QpEncoder; a lineLength of -1 turns soft
	 * line breaks off.
	 */
	public static EncodingStream newEncoder(OutputStream out, int lineLength) {
		return newStream(out, null, true, lineLength);
	}


	private static EncodingStream newStream(OutputStream out, String enc,
			boolean encode, int lineLength) {

		return new EncodingStream(out, enc, encode, lineLength, false);
	}


	/**
	 * Sends writes straight to the wrapped stream when the inherited flag is set, otherwise
	 * through the Coder chosen at construction.
	 */
	public static class EncodingStream extends PropagatingOutputStream {
	
		private boolean headerMode;
		private Coder coder;
		// If lenient is set, CR and LF are escaped instead of being written as a line break
		private boolean lenient = false;
		
		
		EncodingStream(OutputStream out, String enc, boolean headerMode, 
												int lineLength, boolean encode) {
			
			this(out, enc, headerMode, lineLength, encode, false);
		}

		EncodingStream(OutputStream out, String enc, boolean headerMode, 
						int lineLength, boolean encode, boolean lenient) {

			super(out);
			this.headerMode = headerMode;
			
			if(this.headerMode) {
				if(encode) {
					// Q encoding encoder not written
					throw new IllegalArgumentException("Q encoding encoder not yet supported");
				}
				// Here headerMode true means encoding, not header handling.
				this.coder = new QpEncoder(out, lineLength);
			}

			else {
				if(encode) {
					// With headerMode false, encode=true selects the underscore-translating
					// decoder, not an encoder.
					this.coder = new HeaderQpDecoder(out, enc);
				}
				else  {
					this.coder = new QpDecoder(out, lenient, enc);
				}
			}
			
			// Clearing the inherited flag makes both write methods route bytes through the coder
			// instead of passing them through unchanged.
			super.flag = false;
		}

		/**
		 * Read by QpEncoder: when true, CR and LF are emitted as =0D and =0A instead of being
		 * dropped or turned into CRLF; the decoders never read it.
		 */
		public void setLenient(boolean lenient) {
			this.lenient = lenient;
		}
		
		
		public void write(byte[] buf, int off, int len) throws IOException {
			if(super.flag) {
				out.write(buf, off, len);
			}
			else {
				if(this.headerMode) {
					coder.write(buf, off, len);
				}
				else {
					coder.write(buf, off, len);
				}
			}
		}


		public void write(byte[] buf) throws IOException {
			write(buf, 0, buf.length);
		}
		
		
		public void write(int i) throws IOException {
			if(super.flag) {
				super.write(i);
			}
			else {
				if(this.headerMode) {
					coder.write(i);
				}
				else {
					coder.write(i);
				}
			}
		}

		
		private class HeaderQpDecoder extends QpDecoder {

			HeaderQpDecoder(OutputStream out, String charset) {
				super(out, false, charset);
			}

			public void write(int i) throws IOException {
				if(i == '_') {
					i = ' ';
				}
				super.write(i);
			}

			/**
			 * Rewrites the caller's array in place, so the '_' bytes in buf stay spaces after the
			 * call.
			 */
			public void write(byte[] buf, int off, int len) throws IOException {
				for(int i=off;i<off+len;i++) {
					if(buf[i] == '_') {
						buf[i] = ' ';
					}
				}
				super.write(buf, off, len);
			}
		}

		
		private class QpEncoder implements Coder {
			
			public final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
												'A', 'B', 'C', 'D', 'E', 'F' };
			
			private int lineLength = 76;
			/**
			 * Bytes written on the current output line; writeCrlf sets it back to 0.
			 */
			private int column = 0;
			/**
			 * Lets an LF detect a tab or space just before it.
			 */
			private int lastByte;
			private OutputStream out;
			
			QpEncoder(OutputStream out, int lineLength) {
				this.out = out;
				this.lineLength = lineLength;
			}
			
			public void write(int i) throws IOException {
				encodeInt(i);
			}
			
			public void encodeInt(int c) throws IOException {
				
				byte b = toByte(c);
				
				// printable ASCII except '=', plus HT and SP
				if((b >= 33 && b <= 60) ||
					(b >= 62 && b <= 126) ||
					b == 9 || b == 32 ) {
					
					// Keeps one column free for the '=' of a soft break: with lineLength 76, a
					// literal byte arriving at column 75 first gets '=' CRLF, so no line passes
					// 76.
					if (lineLength != -1 && column >= lineLength-1) {
						writeSoftBreak();
					}
					writeByte(b);
				}
				else if(!lenient && b == 13) {
					// CR is dropped, LF writes the line break
				}
				else if(!lenient && b == 10) {
					// A tab or space right before a line break is followed by a soft break, so a
					// decoder that strips trailing whitespace still keeps it.
					if(lastByte == 9 || lastByte == 32) {
						writeSoftBreak();
					}
					writeCrlf();
				}
				else {
					// Reached by '=', control bytes, bytes from 0x80 up (negative after toByte)
					// and, when lenient, CR and LF. An escape needs three columns plus the
					// soft-break '=': with 76, one starting at column 73 would overrun, so it
					// moves to a new line.
					if (lineLength != -1 && column >= lineLength-3) {
						writeSoftBreak();
					}
					writeBytes(encodeByte(b));
				}
			}
			
			public void write(byte[] buf, int off, int len) throws IOException {
				
				for (int i=off,max = off+len;i<max;i++) {
					encodeInt(toUnsigned(buf[i]));
				}
			}
			
			/**
			* Returns the '=XX' escape for a byte.
			*/
			public byte[] encodeByte(byte c) {

				// Example: byte -23 becomes 233 (0xE9), giving '=', 'E', '9'.
				int i = toUnsigned(c);

				byte b[] = new byte[3];
				b[0] = '=';
				b[1] = (byte)HEX_DIGITS[(i & 0xF0) >> 4];
				b[2] = (byte)HEX_DIGITS[i & 0xF];

				return b;
			}
			
			private void writeByte(byte b) throws IOException {
				out.write(toUnsigned(b));
				this.lastByte = b;
				this.column++;
			}

			private void writeBytes(byte[] bytes) throws IOException {
				for(int i=0;i<bytes.length;i++) {
					out.write(toUnsigned(bytes[i]));
				}
				// After an escape lastByte is a hex digit, so a following LF adds no soft break.
				this.lastByte = bytes[bytes.length-1];
				this.column += bytes.length;
			}
			
			private void writeSoftBreak() throws IOException {
				out.write('=');
				writeCrlf();
			}
			
			private void writeCrlf() throws IOException {
				out.write(13);
				out.write(10);
				this.column = 0;
				this.lastByte = 10;
			}

			public byte toByte(int i) {
				return (byte)i;
			}

			public int toUnsigned(byte b) {
				if(b < 0) return b+256;
				return b;
			}
			
		}
		
		
		/**
		 * Simple Quoted-Printable decoder. This decoder processes quoted-printable-encoded
		 * input on a byte-by-byte basis. A look-behind buffer is maintained to keep state.
		 */
		private class QpDecoder implements Coder {
			
			/**
			 * Look-behind capacity; when it is full, write calls compactBuffer before storing the
			 * next byte.
			 */
			private final int BUFFER_SIZE = 999;
			private byte[] buffer;
			private int bufferIndex;
			private byte[] lookahead;
			private OutputStream out;
			/**
			 * Positions in buffer of the pending '=', LF and CR, or -1 when absent; reset sets all
			 * three back to -1 and empties the buffer.
			 */
			private int eqIndex;
			private int lfIndex;
			private int ctIndex;
			QuotedPrintableDecoder charsetMapper;
			private boolean strict;

			
			QpDecoder(OutputStream out, boolean strict, String enc) {
				this.out = out;
				this.bufferIndex = 0;
				this.buffer = new byte[BUFFER_SIZE];
				this.lookahead = new byte[4];
				reset();
				this.strict = strict;
				charsetMapper = new QuotedPrintableDecoder(this.strict);
				charsetMapper.setCharset(enc);
			}
			
			public void write(byte[] buf, int off, int len) throws IOException {
				for(int i=off;i<off+len;i++) {
					write(buf[i]);
				}
			}
			
			public void write(int b) throws IOException {
				write((byte)b);
			}
			
			private void write(byte b) throws IOException {

				if(this.bufferIndex == buffer.length) {
					compactBuffer();
				}

				switch(b) {
					case '=': 
						this.eqIndex = this.bufferIndex;
						this.buffer[this.bufferIndex++] = b;
					break;
					case 10:
						// With no pending '=', a bare line break is written and reset discards any
						// buffered spaces, so whitespace at the end of a line is dropped.
						if(this.eqIndex == -1) {
							writeRaw(b);
							reset();
							return;
						}
						
						this.lfIndex = this.bufferIndex;
						this.buffer[this.bufferIndex++] = b;
						// For '=' CR LF the CR sits at eqIndex+1, so handleLineEnd treats the
						// sequence as a soft break and removes it.
						handleLineEnd();
					break;
					case 13: 
						if(this.eqIndex == -1) {
							writeRaw(b);
							reset();
							return;
						}
						
						this.ctIndex = this.bufferIndex;
						// A CR after '=' waits in the buffer until LF or another byte settles what
						// it is.
						this.buffer[this.bufferIndex++] = b;
					break;
					case 32: 
						// Spaces are held until a later byte shows they are not trailing.
						this.buffer[this.bufferIndex++] = b;
					break;					
					default:

						// Control bytes other than tab are dropped; tab and bytes from 0x80 up
						// are kept.
						if(b >= 0 && b < 32 && b != 9) {
							return;
						}
						else if(this.eqIndex == -1) {
							// A visible byte proves the buffered spaces were not trailing, so they
							// are written first.
							flushBuffer();
							writeRaw(b);
							return;
						}
						// inside an '=' sequence
						if(this.eqIndex != -1) {
							
							// a CR or LF was buffered after '=', so flush the buffer
							if (this.ctIndex != -1 || this.lfIndex != -1) {
								// '=' followed by a line break and then another byte was not a
								// soft break, so the buffered bytes are written literally.
								flushBuffer();
							}
							// add byte to buffer
							buffer[bufferIndex++] = b;

							// handle escaped non-ascii (e.g. most western languages)
							if(this.eqIndex == bufferIndex-3) {
								// Example: '=', 'C', '3' leaves eqIndex at bufferIndex-3, so the
								// two characters after '=' are decoded.
								decodeEscape();
							}
							return;
						}

						// buffer full
						else if(this.bufferIndex == BUFFER_SIZE) {
							reset();
							return;
						}
						throw new IllegalStateException("Decoding Error: bufferIndex=" + this.bufferIndex  + "; ctIndex=" + this.lfIndex  + "; lfIndex=" + this.ctIndex + "; byte=" + b);
				}
			}
			
			private void flushBuffer() throws IOException {
				for(int i=0;i<this.bufferIndex;i++) {
					writeRaw(buffer[i]);
				}	
				reset();
			}
			
			private void writeRaw(byte b) throws IOException {
				out.write(b);
			}
			
			private void handleLineEnd() throws IOException {
				if(this.eqIndex == -1) {
					return;
				}
				if(this.ctIndex == this.eqIndex+1 ||
					this.lfIndex == this.eqIndex+1) {
					
					if (this.eqIndex > 0) {
						// Bytes before the '=' are content; the '=' and its line break are
						// dropped.
						out.write(buffer, 0, this.eqIndex);
					}
					reset();
				}
			}
			
			private void decodeEscape() throws IOException {
				
				if(this.eqIndex == -1 || this.eqIndex > this.bufferIndex-3) {
					throw new IllegalStateException("Invalid decode state: " + this);
				}
				
				int i = 0;
				if(this.eqIndex != -1 && this.eqIndex < this.bufferIndex) {
					while(i < this.eqIndex) {
						out.write(buffer[i++]);
					}		
				}		
				
				// The two bytes after '=' go to the charset mapper; a null result writes nothing
				// for that escape.
				byte[] b = charsetMapper.decode(new byte[] 
						{this.buffer[this.eqIndex+1], 
						 this.buffer[this.eqIndex+2]});
				
				if(b != null) {
					out.write(b);
				}
				
				reset();
			}
			
			/**
			 * Runs when the buffer is full: scans the leading run of spaces, resets, and replays
			 * the bytes from the scan's stopping index through write, so the '=', CR and LF
			 * indices are rebuilt against the shorter content.
			 */
			private void compactBuffer() throws IOException {
				
				int i = 0;
				while(this.buffer[i++] == 32 && i < this.buffer.length);
				if(i >= this.buffer.length) {
					reset();
				}
				if(i < this.buffer.length) {
					byte[] b = new byte[this.buffer.length-i];
					System.arraycopy(this.buffer, i, b, 0, b.length);
					reset();
					for(i=0;i<b.length;i++) {
						write(b[i]);
					}
				}				
			}
			
			private void reset() {
				this.bufferIndex = 0;
				this.eqIndex = -1;
				this.lfIndex = -1;
				this.ctIndex = -1;
			}
			
			/**
			 * Debug dump of the indices and the whole buffer; decodeEscape puts it in its
			 * exception message.
			 */
			public String toString() {
				
				StringBuffer buf = new StringBuffer(getClass().getName());
				buf.append(": bufferIndex=").append(this.bufferIndex);
				buf.append("; nlIndex=").append(this.lfIndex);
				buf.append("; crIndex=").append(this.ctIndex);
				buf.append("; eqIndex=").append(this.eqIndex);
				buf.append("; buffer=");
				buf.append("[");
				for(int i=0;i<buffer.length;i++) {
					if(i==0) buf.append(buffer[i]);
					else buf.append(", ").append(buffer[i]);
				}
				
				buf.append("]");
				
				return buf.toString();
			}
		}
		
	}
	
	
	public static final String encode(String text) throws IOException {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A lineLength of -1 means no soft breaks; QpEncoder writes straight to out and holds
		// nothing back, so the bytes are complete without a flush.
		EncodingStream b64Out = QuotedPrintable.newEncoder(out, -1);
		b64Out.write(text.getBytes("utf-8"));
		
		byte[] bytes = out.toByteArray();
		return new String(bytes, "utf-8");
	}
	
	
	public static final String encodeHeader(String text) throws IOException {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EncodingStream qpOut = QuotedPrintable.newEncoder(out, -1);
		// Lenient mode escapes CR and LF, so the result stays on a single line.
		qpOut.setLenient(true);
		qpOut.write(text.getBytes("utf-8"));
		
		byte[] bytes = out.toByteArray();
		return new String(bytes, "utf-8");
	}
	
	
	public static final String decode(String text) throws IOException {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Spaces or an unfinished '=' escape still buffered when the input ends are not written,
		// because nothing drains the decoder's buffer afterward.
		EncodingStream b64Out = QuotedPrintable.newDecoderWithCharset(out, "utf-8");
		b64Out.write(text.getBytes("utf-8"));
		
		byte[] bytes = out.toByteArray();
		return new String(bytes, "utf-8");
	}
}
