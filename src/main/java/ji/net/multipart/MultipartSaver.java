/*
 * Receives a multipart response body, parses it into a part tree through MultipartParser2, and on
 * finish saves each leaf part to a file the user names. readStream must run before finish, because
 * finish reads the root part's leaves. isMultipart reports whether that tree holds any data, and
 * close disposes of the tree before the base class closes.
 */
package ji.net.multipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import app.document.DocumentViewer;
import app.graphic.MessageDialogs;
import app.graphic.Overlay;
import app.http.HttpMessage;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import app.net.FeedbackProcessor;
import app.net.ServerContext;
import version.res.Messages;
import app.util.GeneralUtil;
import ji.v1event.CompletionListener;
import valritor.logging.jiLogManager;

/**
 * Parses a multipart stream and saves its leaf parts to files.
 **/
public class MultipartSaver extends FeedbackProcessor {

    private long length;
    private boolean saved;
    protected MultipartParser2 handler;
    protected CompletionListener listener;
    private HttpMessage httpHeaders;


    public MultipartSaver(ServerContext context,
                          HttpMessage headers,
                          BufferFactory factory,
                          CompletionListener listener,
                          String logSource) {

        // headers must not be null: its content type feeds the base class, and the same object is
        // later handed to the parser.
        super(context, headers.getContentType(), logSource);
        httpHeaders = headers;
        length = 0L;
        saved = false;
        this.listener = listener;
        // The parser shares the base class's logger and is given factory to create its buffers.
        handler = new MultipartParser2(factory, super.logger, logSource);
    }


    public Part getPart() {
        return handler.getRootPart();
    }


    @Override
    public void readStream(InputStream to) throws Exception{
        handler.parse(httpHeaders, to, true);
    }


    @Override
    public boolean isMultipart() {
        // When there is no parsed root, the stream does not count as multipart; otherwise the
        // answer is whether any part of the tree carries data, as hasData decides.
        Part child = getPart();
        if (child == null) return false;
        return child.hasData();
    }


    // saves each leaf part, asking for another file name while writing fails
    @Override
    public void finish() throws Exception {

        DocumentViewer view = GeneralUtil.findParentObject (logSource);
        Overlay overlay = new Overlay(logSource);

        // getPart is used without a null check, so parsing must have produced a root; getLeafParts
        // returns null when no leaf has data, and then nothing is saved.
        Part[] parts = getPart().getLeafParts();

        if (parts != null) {
            String fileName = null, previous = null;
            File file = null;
            for (int p=0;p<parts.length;p++) {

                fileName =
                        overlay.nextName (
                                4,
                                previous,
                                parts[p].getFileName (),
                                null,
                                view,logSource);

                if (! overlay.isCancelled() && fileName != null) {
                    file = new File(fileName);

                    // A failed write asks for another name for the same part; cancelling or
                    // getting no name skips that part and moves on to the next.
                    while (! writeFile(file,parts[p], view, logSource)) {

                        fileName =
                                overlay.nextName (
                                        4,
                                        previous,
                                        parts[p].getFileName (),
                                        null,
                                        view,logSource);

                        if (overlay.isCancelled() || fileName == null) break;
                        file = new File (fileName);
                    }
                }
            }
        }
    }

    private boolean writeFile(File file, Part part, DocumentViewer view, String logSource) throws Exception {
        boolean writtenOK = false;
        FileHandle delegate = null;
        OutputStream out = null;
        try {
            delegate = new FileHandle(file.getAbsolutePath (), true, true,
                    256,true,  logSource, false);

            out = new DelegatingOutputStream(delegate);
            // writeTo writes the part's own header lines and a blank line before its body, so the
            // saved file contains those as well as the data.
            part.writeTo(out, logSource);
            out.flush();
            out.close();
            out = null;
            writtenOK = true;
        }
        catch (FileNotFoundException e) {
            // Only FileNotFoundException is handled here: it is logged, reported in a dialog, and
            // yields false so finish prompts again; any other exception propagates after the
            // finally block.
            jiLogManager.handleException(logSource, e);
            String msg =
                Messages.getMessage(1509, logSource, new String[] {file.getAbsolutePath ()}) + "\n" +
                Messages.getMessage (1510, logSource);
            MessageDialogs.showMessage(
                    Messages.getMessage (1057, logSource),
                    msg, view, null, view, logSource, false);
        }
        finally {
            try {
                // out is still set only when writing failed before the stream was closed; the
                // delegate is closed in every case.
                if (out != null) {
                    out.flush();
                    out.close();
                }
                delegate.close();
            }
            catch (Exception e) {
                jiLogManager.handleException(super.logSource, e);
            }
        }
        return writtenOK;
    }


    /**
     * Disposes of the parsed parts.
     */
    @Override
    public void close() {
        Part root = getPart();
        if (root != null) {
            // Releases the body buffers held by the tree before the base class closes.
            root.dispose();
        }
        super.close();
    }

}
