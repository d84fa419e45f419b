/*
 * Hands out buffers that all append to one shared cache file, opened in the constructor. Each
 * buffer records the byte range it wrote, from the shared offset at its creation to where its own
 * writes ended, and reads that range back by seeking or through a RangeInputStream. Because the
 * start is captured when the buffer is created and every write advances the shared offset, a
 * buffer's writes must finish before the next buffer is created.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.fileio.RangeInputStream;
import ji.fileio.StreamUtils;

public class StoredContent
extends AbstractBufferFactory
{
   private CacheDirectory store;
   private FileHandle stream;
   private long offset;

   public StoredContent(String dir, ProgressListener listener)
   throws Exception
   {
      super(listener, dir);
      this.store = CacheDirectory.getInstance(dir);

      String file = store.getFileName("v1");

      stream = new FileHandle(file, true, false,
         64, true, dir);
      stream.setSync(true);
   }

   @Override
   public Buffer createBuffer(Part part)
   throws IOException
   {
      // The part is not used; the new buffer's start and end both begin at the current shared
      // offset.
      return new StreamContent(stream, offset, listener);
   }

   private class StreamContent
   extends AbstractBuffer
   {
      private FileHandle stream;
      private long start, end;
      private ProgressListener sink;

      StreamContent(FileHandle stream, long offset, ProgressListener sink)
      {
         this.stream = stream;
         this.start = offset;
         this.end = offset;
         this.sink = sink;
      }
   
      @Override
      public void write(byte[] b, int offset, int len)
      throws IOException
      {
         try
         {
            stream.write(b, offset, len);
            end += len;
            // end and the outer offset grow together, so the next buffer starts just after these
            // bytes; writing 10 bytes at offset 100 gives the range 100 to 110.
            StoredContent.this.offset += len;
         }
         catch(Exception e)
         {
            // Failures from the file handle are rethrown as IOException, keeping only the message.
            throw new IOException(e.getMessage());
         }
      }
      
      public void close() {}
   
      public byte[] getBytes()
      throws IOException
      {
         byte[] buffer = null;
         
         try
         {
            long len = end - start;
         
            // A range of Integer.MAX_VALUE bytes or more cannot fit in one array, so null is
            // returned.
            if(len < Integer.MAX_VALUE)
            {
               buffer = new byte[(int) len];
               // The handle is shared by every buffer, so its position must be reset to this
               // range's start before reading.
               stream.seek(start);
               stream.read(buffer);
            }
            
            return buffer;
         }
         catch(Exception e)
         {
            throw new IOException(e.getMessage());
         }
      }
      
      public void writeTo(OutputStream sink)
      throws IOException
      {
         StreamUtils.copy(new RangeInputStream(stream, start, end), sink, 2048);
      }
   
      public InputStream getInputStream()
      throws IOException
      {
         return openStream(false);
      }
      
      /**
       * The async flag is ignored; each call returns a fresh stream over the same range.
       */
      public InputStream openStream(boolean async)
      throws IOException
      {
         return new RangeInputStream(stream, start, end);
      }
   
      public long length()
      throws IOException
      {
         return end - start;
      }
   
      /**
       * Nothing is freed here; the bytes remain in the shared file.
       */
      public void release() throws IOException {}
   }
}
