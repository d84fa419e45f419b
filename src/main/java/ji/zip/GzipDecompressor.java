/*
 * Inflates a gzip file into a newly created cache path and returns that new path. The input
 * FileHandle is wrapped in a SourceInputStream and a GZIPInputStream, and its content is copied
 * 102400 bytes at a time into an output FileHandle. On failure the partial output is closed and
 * deleted, and an IOException carrying the original message is thrown. In every case the finally
 * block closes the streams and handles, notifies the single listener and the listener list, and
 * restores the global trace-blocking flag.
 */
package ji.zip;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import app.awt.ObjectList;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.fileio.SourceInputStream;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * Decompresses a gzip file into the cache.
 */
public class GzipDecompressor {

    /**
     * The temporary flag and cacheDirectoryPath go to both handles, while verify goes only to the
     * output handle. The new path is returned only on success, and any failure ends in an
     * IOException.
     */
    public static final String decompressGzip(
                                        String zipFilename, 
                                        boolean temporary, 
                                        Object owner, 
                                        String cacheDirectoryPath, 
                                        CompletionListener listener, 
                                        ObjectList listeners, 
                                        boolean reportErrors,
                                        boolean verify) throws IOException{

        boolean traceWasBlocked = false;
        String extractedPath = null;
        FileHandle fin = null;
        FileHandle fout = null;
        SourceInputStream fis = null;
        GZIPInputStream gzis = null;
        boolean success = false;
        String exceptionText = null;

        try{

            // The previous value is saved so that finally restores the caller's setting rather
            // than forcing it off, which keeps nested calls from undoing each other's block.
            traceWasBlocked = jiLogManager.blockTrace;
            jiLogManager.blockTrace = true;

            byte[] data = null;

            fin = new FileHandle(zipFilename, false, false, 0, temporary, false, cacheDirectoryPath);
            int fileSizeBytes = (int)fin.length();
            fis = new SourceInputStream(fin);

            // Fabricate a unique name for each extracted file for storage in the cache
            extractedPath = CacheDirectory.getInstance(cacheDirectoryPath).createPath(CacheDirectory.getPrefix(), temporary);

            fout = new FileHandle(extractedPath, true, false, 0, temporary, true, cacheDirectoryPath, verify, temporary, false);

            gzis = new GZIPInputStream(fis);

            // Copy bytes for file in gzip
            int copyBufferSize = 102400;
            if(copyBufferSize <= 0){
                copyBufferSize = fileSizeBytes;
            }
            byte[] buf = new byte[copyBufferSize];
            // The loop ends at end of stream, when read returns -1. With a non-empty buffer, read
            // otherwise returns at least one byte.
            int r = gzis.read(buf);

            int z = r; // reading loop
            while(r > 0){
                fout.write(buf, 0, r);
                r = gzis.read(buf);
                z += r;
            }

            // The stream is closed and nulled here so the finally block does not close it a second
            // time.
            gzis.close();
            gzis = null;
            buf = null;

            success = true;

        }catch(Exception ex){

            // reportErrors only controls logging, and the failure is still raised as an
            // IOException after cleanup.
            if(reportErrors){
                jiLogManager.handleException(cacheDirectoryPath, ex);
            }

            exceptionText = ex.getMessage();

            // Remove the partial output
            try{
                // The output is closed before the delete below so the file is no longer held open.
                // Nulling it stops the finally block from closing it again.
                if(fout != null){
                    fout.close();
                }
                fout = null;
            }catch(Exception ex0){
                ;
            }
            try{
                if(extractedPath != null){
                    FileHandle.delete(extractedPath, cacheDirectoryPath);
                }
            }catch(Exception ex0){
                ;
            }

            // on error fall back to original path
            extractedPath = zipFilename;

        }finally{

            // Each close has its own try, so one failing close cannot skip the rest. The gzip
            // stream wraps fis, so it is closed first.
            try{
                if(gzis != null){
                    gzis.close();
                    gzis = null;
                }
            }catch(Exception exp){}
            try{
                if(fout != null){
                    fout.close();
                }
                fout = null;
            }catch(Exception exp){}
            try{
                if(fis != null){
                    fis.close();
                    fis.releaseSource();
                    fis = null;
                }
            }catch(Exception exp){}

            try{
                if(fin != null){
                    fin.close();
                    fin = null;
                }
            }catch(Exception exp){}

            // Both notifications run on success and on failure with the same event built from
            // owner, 4 and "0". They run before the trace flag is restored, so any tracing they do
            // is still blocked.
            if(listener != null){
                listener.onCompletion(
                                            new Event2(
                                                        owner, 
                                                        4, 
                                                        "0"
                                                        )
                                            );
            }

            if(listeners != null){
                notifyListeners(new Event2(owner, 4, "0"), listeners);
            }

            jiLogManager.blockTrace = traceWasBlocked;
        }

        if(!success){
            String errorMessage = "Unable to decompress gzip data";
            // For example, a message "bad header" gives "Unable to decompress gzip data: bad
            // header". A null or empty message leaves only the base text.
            if(exceptionText != null && exceptionText.length() > 0){
                errorMessage += (": " + exceptionText);
            }
            throw new IOException(errorMessage);
        }

        return extractedPath;
    }

    /**
     * The list size is read once and each non-null entry is called in index order after a cast to
     * CompletionListener. Any exception, whether from the cast or from a listener, is printed and
     * stops the remaining entries from being notified.
     */
    private static final void notifyListeners(Event2 event, ObjectList listeners){
        try{
            if(listeners == null){
                return;
            }
            ObjectList ll = listeners;
            int count = ll.size();
            for(int i = 0; i < count; i++){
                if(ll.get(i) != null){
                    CompletionListener l = (CompletionListener) ll.get(i);
                    l.onCompletion(event);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
