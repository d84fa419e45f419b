/*
 * Splits the bytes written into it into UTF-8 text lines and hands each line to a
 * ProgressListener. Bytes after the last newline are kept in pending and joined to the front of
 * the next write, so a line or multibyte character cut between writes is decoded whole. close
 * flushes the last unfinished line and then calls onDone. Nothing is stored, so the read-back
 * methods return null, zero or nothing.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LineSplitter
extends AbstractBuffer
{
   private ProgressListener lines;
   private String partial;
   private byte[] pending;
   
   public LineSplitter(ProgressListener lines)
   {
      this.lines = lines;
   }
   
   @Override
   public void write(byte[] buffer, int off, int len)
   throws IOException
   {
      // Bytes left over from the previous write start the current line.
      if(pending != null)
      {
         // The carried-over bytes go first, so a line split across writes is rebuilt in order.
         byte[] joined = new byte[pending.length + len];
         System.arraycopy(pending, 0, joined, 0, pending.length);
         System.arraycopy(buffer, off, joined, pending.length, len);
         buffer = joined;
         off = 0;
         len = joined.length;
         pending = null;
      }
      
      int start = off, end = off + len;
      StringBuffer buf = new StringBuffer();
      String line;
      
      // The text of the previous leftover is now part of the bytes above.
      if(partial != null)
      {
         partial = null;
      }
     
      // j counts the bytes of the current line since start; for "ab\r\ncd" the newline at index 3
      // finds j=3, drops the preceding CR to give j=2 and emits "ab".
      for (int i=0, j=0;(i+off)<end;)
      {
         if (buffer[i+off] == '\n')
         {
            if (((i+off) - 1) >= off && buffer[i+off-1] == '\r') j--;
            if (j > 0) buf.append(new String(buffer, start, j, "UTF-8"));
            start = i + off + 1;
            line = buf.toString();
            // Only lines of two or more characters reach the listener; empty and one-character
            // lines are dropped.
            if (buf.length() > 1) lines.onMessage(line);
            buf = new StringBuffer();
            j = 0;
         }
         else j++;

         i++;
      }
      
      if(start < end)
      {
         // A lone trailing CR or LF byte is not carried forward.
         if(end - start != 1 || buffer[start] != '\n' && buffer[start] != '\r')
         {
            pending = new byte[end - start];
            System.arraycopy(buffer, start, pending, 0, end - start);
            buf.append(new String(buffer, start, end - start, "UTF-8"));
         }
         
         partial = buf.toString();
      }
   }
   
   public void close()
   {
      if(partial != null)
      {
         lines.onMessage(partial);
         partial = null;
      }
      pending = null;
      
      lines.onDone();
   }
   
   public byte[] getBytes()
   throws IOException { return null; }
   
   public void writeTo(OutputStream o)
   throws IOException {}
   
   public InputStream getInputStream()
   throws IOException { return null; }
   
   public long length()
   throws IOException { return 0; }
   
   public void release()
   throws IOException {}
}
