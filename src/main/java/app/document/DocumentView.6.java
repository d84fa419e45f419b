package app.document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.URL;
import java.util.EventObject;
import java.util.Properties;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.conversation.control.UserInputRequiredException;
import ji.filter.DocumentSource;
import app.filter.office.OfficeFilter;
import app.graphic.MessageDialogs;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.net.Connection2;
import app.net.jiServerException;
import version.res.Messages;
import version.res.ProductMessages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.FilePath;
import app.util.GeneralUtil;
import app.util.HttpAnnotationPost;
import app.util.MimeTypes;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.AppEventSink;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.Event2;
import ji.v1event.MouseActionListener;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

//----------------------------------------------------------------------------
 /**
  * Document display component. Saves documents locally or to a server and
  * forwards listener registrations to the image view.
  */
//----------------------------------------------------------------------------
public class DocumentView extends BasePanel implements CompletionListener,
    ActionHandlerListener, StateListener, ClipListener, ActionListener, DispatchListener, NavigationListener {

  public Flags flags = new Flags();

  private ObjectList canvas;

  public Object source = null;

  private ImageViewer renderer = null;

  private DocumentState overlay = null;

  public boolean aborted = false;

  public FileHandle reader = null;

  public FileHandle writer = null;

  public DocumentSource filter = null;

  public DocumentSource secondaryFilter = null;

  public Connection2 linkResolver = null;

  private ObjectList toolbar2;

  private ObjectList errorPane;

  private ObjectList scrollPane;

  public boolean ready = false;

  private boolean ready2 = true;

  private boolean modified = false;

  private CacheDirectory buffer = null;

  private boolean cancelled = false;

  private boolean cancelled2 = false;

  private boolean animating = false;

  private LoggingThread backgroundTask = null;

  private boolean dirtyFlag = false;

  private DocumentViewer settings = null;

  private Object lastResult = null;

  private Object[] customArray = null;

  private String pendingName = null;

  private boolean active = false;

  private String annotationName = null;

  public String documentName = null;

  private int defaultSpacing = 30;

  private int currentPageIndex2 = 0;

  private String currentPath = null;

  private int currentPage2 = -1;

  private boolean autoFit = false;

  private ObjectList annotationPane = null;

  private boolean busy = false;

  String lastPath = null;

  Object[] lastItems = null;

  private interface Task extends Runnable {
    public void start2();

    public void finish();
  }

  private class NamedTask extends LoggingThread {
    String name = null;

    public NamedTask(String taskName, Runnable taskObject) {
      super(taskName, taskObject);
      name = taskName;
    }

    public boolean isReady() {
      if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name)))
        return true;
      return false;
    }
  }

  private class Flags {
    public boolean flagOne = false;

    public boolean done = false;
  }

  class RenderLoop implements Runnable {
    /**
     * When set, the lock value means a layout pass is in progress; isRunning() reports it.
     */
    private SyncBoolean lock = new SyncBoolean(true, false);

    public void run() {
      boolean skip = false;
      try {
        // The test and the set happen under one monitor, so only one run() owns the pass at a
        // time. A caller that finds the lock already set returns with skip true, which stops the
        // finally below from clearing a lock that another run still holds.
        synchronized (lock) {
          if (lock.getValue()) {
            skip = true;
            return;
          }
          lock.setValue(true);
        }
        try {
          // The loop keeps laying out on resize while busyLock2 holds, cancelled3 is unset and
          // isBusy3() is true.
          beginLayoutPass();
          while (busyLock2.getValue() && !cancelled3 && isBusy3()) {
            StringUtil.sleepWithLog(35, 130, documentName);
            layoutIfResized();
          }
        } catch (Exception ex) {
          return;
        } finally {
          // Runs after beginLayoutPass on every exit from the try, including the early return on
          // an exception, so the begin and end calls stay paired.
          endLayoutPass();
        }
      } finally {
        if (!skip) {
          lock.setValue(false);
        }
      }
    }

    public boolean isRunning() {
      return lock.getValue();
    }
  }

  class RefreshTask implements Runnable {
    boolean pending = false;

    /**
     * Only sets the flag; a run() already looping picks it up on its next pass.
     */
    public void requestRedraw() {
      pending = true;
    }

    public void run() {
      try {
        // pending is cleared before each pass, so a requestRedraw() that arrives during
        // refreshLayoutAuto or generate causes one more pass. Requests that arrive together are
        // merged into that single extra pass.
        pending = true;
        while (pending) {
          if (stopRequested)
            return;
          pending = false;
          refreshLayoutAuto();
          setGenerateEnabled(true);
          generate();
        }
      } catch (Exception ex) {
        jiLogManager.handleException(documentName, ex);
      } finally {
        // Clearing refresher on every exit, including stopRequested and exceptions, lets a new
        // RefreshTask be started later.
        refresher = null;
      }
    }
  }

    /**
     * Returns the per-page "saved" flags, or null when animating, when getLocation2() yields no
     * source, or when rendering produced nothing. flag1 sends the result to the server instead of
     * disc. flag5 writes one file per selected page and skips the copy and upload steps. When
     * count > 0, pages must be non-null because it is scanned to count selections.
     */
    public final boolean[] saveDocument(String name, String format, int count, boolean[] pages,
            DocumentViewer proxy, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
            boolean flag5, boolean flag6, boolean flag7, Properties props, Rectangle bounds)
            throws Exception {
        boolean[] copy = null;
        int idx = -1;
        Object obj2 = null;

        // The cache-miss message is informational only; saving continues after it is shown.
        if (!GeneralUtil.isCacheHit(documentName)) {
            String text = getMessage(276);
            if (DocumentViewer.annotationsAllowed)
                MessageDialogs.showMessage(text, getMessage(277),
                        settings, null, this,
                        documentName, false);
            else
                MessageDialogs.showMessageSimple(text, getMessage(277), this,
                        documentName);
        }
        if (animating)
            return null;

        checkSource();
        ensureStore(proxy);

        boolean cancel = false;
        String modifier = null;
        if (!flag1) {
            if ("tiff".equals(format))
                modifier = "tif";
            else
                modifier = MimeTypes.getExtension(name);
        }

        String tempFileCopy;
        if (modifier != null)
            tempFileCopy = PrintDelegate.tempFileFor(modifier);
        else
            tempFileCopy = PrintDelegate.endNoteAnnotationPages();
        FileHandle objWriter1 = null;
        StringBuffer message1, message2 = null;
        String src = getLocation2();
        if (src != null) {
            try {
                message1 = new StringBuffer();
                message1.append(getMessage(269) + " " + getMessage(270));
                message2 = new StringBuffer();
                message2.append(getMessage(266));
                int readBytes = 0;
                postInt(readBytes);
                postText(message1 + "...");
                boolean query = true;
                int calcSize = 0;
                boolean saveDocFlag = false;
                if (count > 0) {
                    saveDocFlag = true;
                    for (int t2 = 0; t2 < pages.length; t2++)
                        if (pages[t2])
                            calcSize++;
                }
                boolean useSelectedPages = false;
                boolean cloneFlag = false;
                if (isLoaded() && !isLoaded3()) {
                    // find the single selected page
                    if (flag4 && calcSize == 1) {
                        // idx is 1-based and is only set when flag4 is on and exactly one page is
                        // selected. For pages {false, true, false} it becomes 2, and the server
                        // upload later appends "?page=2", or "&page=2" when the path already has a
                        // query.
                        for (int i = 0; i < pages.length; i++) {
                            if (pages[i]) {
                                idx = i + 1;
                            }
                        }
                    }
                    cloneFlag = true;
                } else {
                    if (getZoom() > 1
                            || GeneralUtil.initColorNames()) {
                        if (renderer.supportsPageSelection()) {
                            cloneFlag = saveDocFlag
                                    || requiresRendering(getAnnotations(),
                                            !flag1, null);
                            if (!cloneFlag)
                                cloneFlag = !isSelectionMode()
                                        && "tiff".equals(format);
                        }
                    } else {
                        cloneFlag = requiresRendering(getAnnotations(), !flag1, null);
                    }
                }

                if (flag7)
                    cloneFlag = true;
                if (GeneralUtil.isTiffType(modifier)
                        || "tiff".equals(format)) {
                    if (!isSelectionMode())
                        cloneFlag = true;
                }
                if (!GeneralUtil.isEmpty(modifier)
                        && ConfigStore.getBoolean(
                                DocumentFlags.renderTypedSaves, documentName)) {
                    cloneFlag = true;
                }
                if (flag5)
                    cloneFlag = true;

                if (flag3 || bounds != null
                        || proxy.isSet(DocumentFlags.forceRender))
                    cloneFlag = true;

                // cloneFlag chooses between rendering the pages through the renderer and copying
                // the source bytes as they are. Any one of the checks above can force rendering,
                // and none of them clears it again.
                if (cloneFlag) {
                    query = false;
                    boolean[] copyFlag = null;
                    if (count > 0 && pages != null) {
                        copyFlag = new boolean[pages.length];
                        for (int t2 = 0; t2 < pages.length; t2++)
                            copyFlag[t2] = pages[t2];
                    }
                    Dimension dim = overlay.getDocumentSize();
                    // Reaching this block sets query to false, so the byte-copy branch below is
                    // skipped unless the user agrees to it after an empty render.
                    if (flag5 && (overlay != null)) {
                        // One output file per selected page
                        query = false;
                        int tempCount = 1;
                        String path2;
                        // objPages2 is sized by getZoom(), not by pages.length.
                        boolean[] objPages2 = new boolean[getZoom()];
                        String ext = "tif";
                        path2 = FilePath.stripExtension(name, false);
                        tempFileCopy.lastIndexOf(".");

                        // Exactly one entry of objPages2 is true during each render call. It is
                        // set here and cleared at the end of the pass, so each output file holds
                        // one page. Entries past pages.length count as unselected, and a null
                        // pages array selects every page.
                        for (int i2 = 0; i2 < objPages2.length; i2++) {

                            String fullName = null;
                            // Only selected pages advance tempCount, so the files are numbered 1,
                            // 2, 3 in selection order with no gaps. For a stripped path p they are
                            // named p_1.tif, p_2.tif and so on. When count is 1 the single page is
                            // written to name itself.
                            if (count != 1) {
                                fullName = path2 + "_"
                                        + tempCount + "." + ext;
                                tempCount++;
                            } else {
                                fullName = name;
                            }

                            if (pages != null) {
                                if (i2 < pages.length)
                                    objPages2[i2] = pages[i2];
                                else
                                    objPages2[i2] = false;

                            } else {
                                objPages2[i2] = true;
                            }
                            if (objPages2[i2]) {
                                // Any existing file is deleted before a new handle is created on
                                // the same name.
                                FileHandle.delete(fullName, documentName);
                                objWriter1 = new FileHandle(
                                        fullName, true, false, 0,
                                        documentName);
                                copy = renderer.renderPagesSized(objPages2, objWriter1,
                                        getSource(), flag1,
                                        flag2, flag5, dim.width,
                                        dim.height, flag6, props);
                                objWriter1.close();
                                objWriter1 = null;
                            }
                            objPages2[i2] = false;
                        }
                    } else {
                        objWriter1 = new FileHandle(tempFileCopy, true,
                                false, 0, documentName);
                        copy = renderer.renderPages(copyFlag, objWriter1,
                                getSource(), flag1, flag2, flag5, bounds,
                                false, flag6, props);
                    }
                    // An empty result asks the user whether to fall back to a plain copy; with
                    // flag4 the fallback is refused without asking. A null result marks the save
                    // as cancelled, and the finally then deletes the temp file and skips the copy
                    // or upload.
                    if ((!flag5) && (copy != null)) {
                        if (copy.length > 0) {
                            postText(getMessage(272) + ".");
                        } else {
                            String msg2;
                            if (!flag4) {
                                msg2 = getMessage(989) + "\n"
                                        + getMessage(998)
                                        + "\n"
                                        + getMessage(275)
                                        + "\n "
                                        + "\n";
                                query = MessageDialogs.askYesNoSimple(
                                        ProductMessages.messageFor(
                                                documentName),
                                        msg2,
                                        settings, this, documentName);
                            } else {
                                query = false;
                            }
                        }
                    } else if (!flag5) {
                        query = false;
                        cancel = true;
                    }
                }
                if ((query) && (!flag5)) {

                    // For linked documents src is replaced by the fetched copy of the target.
                    // getLinkUrl may return a URL or a String; any other type leaves url null.
                    if (isLoaded3()) {
                        URL url = null;
                        Object ref = proxy.getLinkUrl();
                        if (ref instanceof URL)
                            url = (URL) ref;
                        else if (ref instanceof String)
                            url = new URL((String) ref);

                        URL url2 = resolveUrl(url, documentName, false);
                        // Fetch the linked document
                        src = linkResolver.fetchDocument(0,
                                url2, true,
                                true, getTitle5(),
                                buildErrorText(true),
                                buildStatusText(true), true,
                                proxy, this, proxy);
                    }
                    if (isBusy2()
                            && (filter instanceof OfficeFilter)
                            && ConfigStore.getBoolean(
                                    DocumentFlags.officePdfSave, documentName)) {
                        OfficeFilter filter = (OfficeFilter) this.filter;

                        objWriter1 = new FileHandle(tempFileCopy, true,
                                false, 0, false, documentName);
                        // Polls every 200 ms until the Office filter is ready, with no upper bound
                        // on the wait. The filter then writes the PDF to the temp file itself.
                        while (!filter.isReady()) {
                            StringUtil.sleepWithLog(200, 9999, documentName);
                        }

                        filter.saveAs(tempFileCopy, -1, "pdf", false);

                    } else {
                        FileHandle objReader = new FileHandle(src, false, false,
                                0, documentName);
                        try {
                            long lngFileSize = objReader.length();
                            if (objReader.hasAlternateSize())
                                lngFileSize = objReader.alternateSize();
                            int intBuffSize = (int) Math
                                    .max(2 * 1024, lngFileSize / 25);
                            long readBytes2 = 0;
                            int percentage = 0;
                            long writeTime2 = 0;
                            int buffSize = 10 * 1024;
                            // The result is always 10 * 1024: the inner min is at most 2 * 1024,
                            // so the outer max picks 10 * 1024 whatever the file size. With a 1 MB
                            // file, intBuffSize is 41943, min gives 2048 and max gives 10240.
                            buffSize = Math.max(Math.min(intBuffSize,
                                    2 * 1024), 10 * 1024);

                            // The byte copy uses a fresh temp name, and this is the one the
                            // finally block deletes.
                            tempFileCopy = PrintDelegate
                                    .endNoteAnnotationPages();
                            objWriter1 = new FileHandle(tempFileCopy, true,
                                    false, 0, false,
                                    documentName);
                            byte[] buff = new byte[buffSize];
                            String totalSize = GeneralUtil.formatSize(
                                    lngFileSize, documentName);

                            readBytes2 = 0;
                            postText(message1 + "...");
                            long startTime = System.currentTimeMillis();
                            // The first chunk is read before the loop; a read returning 0 or less
                            // ends the copy. The read and write times are measured but play no
                            // part in the copy.
                            int bytesRead = objReader.read(buff, 0,
                                    buffSize);
                            long readTime2 = System.currentTimeMillis()
                                    - startTime;
                            readBytes2 += bytesRead;
                            // Loop through the file and copy it in buffer size chunks
                            while (bytesRead > 0) {
                                if (cancel)
                                    break;
                                // Progress is computed from bytes read so far against the size
                                // reported by the reader, so values run from 0 up to about 100.
                                percentage = (int) (100 * readBytes2 / lngFileSize);
                                postInt(percentage);
                                postText(message1
                                        + " "
                                        + GeneralUtil.formatSize(
                                                readBytes2,
                                                documentName)
                                        + " "
                                        + message2
                                        + " "
                                        + totalSize
                                        + "...");

                                objWriter1.write(buff, 0, bytesRead);
                                startTime = System
                                        .currentTimeMillis();
                                bytesRead = objReader.read(
                                        buff, 0,
                                        buffSize);
                                writeTime2 = System
                                        .currentTimeMillis()
                                        - startTime;
                                readBytes2 += bytesRead;
                            }
                            if (!cancel)
                                postText(getMessage(272) + ".");
                            Object sourceObject = getSource();
                            if ((renderer != null) && (sourceObject != null))
                                renderer.setSourceInfo(sourceObject.toString(),
                                        getPageCount());
                            GeneralUtil.saveCount++;
                            if (useSelectedPages) {
                                copy = pages;
                            } else {
                                // A plain copy reports every page as saved, with the array sized
                                // by getZoom().
                                copy = new boolean[getZoom()];
                                for (int i = 0; i < copy.length; i++)
                                    copy[i] = true;
                            }
                        } finally {
                            try {
                                objReader.close();
                                objReader = null;
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
                postInt(0);
            } catch (UserInputRequiredException ex) {
                if (jiLogManager.isTrace(3))
                    jiLogManager.logText(documentName, ex.getMessage());
                throw ex;
            } catch (Exception ex) {
                jiLogManager.handleException(documentName, ex);
                getDocumentValue(31, "SaveDocument Failed(1)", false);
                MessageDialogs.showException(ex, "SaveDocument",
                        this, 5, this,
                        documentName);
                throw ex;
            } finally {
                try {
                    // The writer is closed before the copy or upload so that the temp file is
                    // complete on disk.
                    if (objWriter1 != null) {
                        objWriter1.close();
                        objWriter1 = null;
                    }

                    if (cancel) {
                        if (jiLogManager.isTrace(24))
                            jiLogManager.logText(documentName, "Save cancelled");
                        FileHandle.delete(tempFileCopy, documentName);
                    } else {
                        if (!flag5) {
                            String path = name;

                            if (flag1) {
                                if (jiLogManager.isTrace(24))
                                    jiLogManager.logText(documentName, "Saving document to server");
                                Environment.showStatus(getMessage(1100) + "...");
                                if (idx != -1) {
                                    if (path.indexOf("?") == -1)
                                        path += "?page=" + idx;
                                    else
                                        path += "&page=" + idx;
                                }
                                // proxy.getUploadMode() picks how the file is posted; see
                                // uploadToServer. A failed upload throws, and the catch below
                                // records "SaveDocument Failed(2)" before rethrowing.
                                if (!uploadToServer(
                                        path,
                                        proxy.getUploadMode(),
                                        this, tempFileCopy)) {
                                    postText(getMessage(1101));
                                    throw new jiServerException(getMessage(1101));
                                }

                            } else {
                                if (jiLogManager.isTrace(24))
                                    jiLogManager.logText(documentName, "Saving document to disc");
                                // A configured save extension replaces the extension of the target
                                // path.
                                String val = proxy.getValue(DocumentFlags.saveExtension);
                                if (val != null)
                                    path = FilePath.stripExtension(path, false)
                                            + "."
                                            + val;
                                // The renderer may still hold the target file open. It is released
                                // before the delete and copy and reopened afterwards.
                                boolean saved = false;
                                try {
                                    saved = renderer.isUsingFile(path);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (saved)
                                    renderer.releaseFile();
                                try {
                                    FileHandle.delete(path, documentName);
                                } catch (Exception ex) {
                                }
                                FileHandle.copy(tempFileCopy, path,
                                        documentName, true);
                                renderer.reopenFile();
                            }
                        }

                        // A null result is recorded as a failure even when no exception was
                        // thrown.
                        if (copy == null)
                            getDocumentValue(31, "SaveDocument Failed(2)", false);
                        else
                            getDocumentValue(42, "SaveDocument Complete", false);
                    }
                } catch (Exception ex) {
                    getDocumentValue(31, "SaveDocument Failed(2)", false);
                    throw ex;
                } finally {

                    // delete the temporary file
                    try {
                        // The temp file is removed and the renderer reopened whether the save
                        // succeeded or failed. Errors in these steps are ignored so they cannot
                        // hide an earlier exception.
                        FileHandle.delete(tempFileCopy, documentName);
                    } catch (Exception ex) {
                    }

                    try {
                        renderer.reopenFile();
                    } catch (Exception ex) {
                    }

                }
                // finishSave runs on every outcome once a source location was found, including
                // rethrown exceptions.
                finishSave();
            }
        }
        return copy;
    }

  @Override
  public final void setBackground(Color disabled) {
    // Errors while applying the background are ignored, so the call never throws.
    try {
      super.setBackground(disabled);
      Environment.applyBackground(this, disabled);
      repaint();
    } catch (Exception ex) {
    }
  }

    /**
     * trace selects the transfer: 0 posts the file with a single postFile call, 2 streams it to a
     * servlet, and any other value sends it as a form POST. Failing to open the file, to resolve
     * the URL or to connect returns false and is logged rather than thrown.
     */
    private boolean uploadToServer(String pathSpec, int trace, CompletionListener evtSink,
            String filename) throws Exception {
        FileHandle file = null;
        HttpAnnotationPost connection = null;
        boolean success = true;
        Object callBack = null;
        int pos = 0;

        int contentSize = 0;
        try {
            try {
                file = new FileHandle(filename, false, false, 0, documentName);
                    long temp = file.length();
                    contentSize = (int) temp;
            } catch (Exception ex) {
                jiLogManager.handleException(documentName, ex);
                jiLogManager.logText(documentName, "Failed to open " + filename
                        + " for reading");
                return false;
            }

            // Validate the target URL
            Object obj = GeneralUtil
                    .copyFile(Environment.getBaseUrl(documentName),
                            pathSpec, documentName);
            URL serverURL = null;
            if (obj instanceof URL)
                serverURL = (URL) obj;

            if (serverURL == null) {
                jiLogManager.logText(documentName, "Failed to validate URL: " + pathSpec);
                return false;
            }

            if (trace == 0) {

                return HttpAnnotationPost.postFile(serverURL.toString(), filename, documentName, evtSink,
                        settings, settings);

            } else {
                boolean isServlet = trace == 2;
                try {
                    connection = new HttpAnnotationPost(serverURL, documentName, isServlet, contentSize, settings, false);
                } catch (Exception ex) {
                    jiLogManager.handleException(documentName, ex);
                    jiLogManager.logText(documentName, "Failed to make connection to " + serverURL);
                    return false;
                }
                if (jiLogManager.isTrace(11) || jiLogManager.isTrace(24)) {
                    if (isServlet)
                        jiLogManager.logText(documentName, "Sending image data to servlet " + serverURL);

                    else
                        jiLogManager.logText(documentName, "Sending image using POST " + serverURL);
                }

                if (jiLogManager.isTrace(11) || jiLogManager.isTrace(24)) {
                    jiLogManager.logText(documentName, "Sending total of " + contentSize + " bytes...");
                }

                // Send the data to the server
                try {
                    if (isServlet)
                        connection.send(
                                evtSink, file);
                    else
                        connection.sendForm(
                                evtSink, file, false);
                } catch (Exception ex) {
                    jiLogManager.handleException(documentName, ex);
                    jiLogManager.logText(documentName, "Send failed: " + ex.getMessage());
                    // After a failed send the listener is told, success becomes false and the
                    // reply is still read.
                    if (evtSink != null)
                        evtSink.eventOccurred(
                                new Event2(this, 1,
                                        Messages.getText(1257, documentName)
                                        + "."));
                    success = false;
                }

                if (jiLogManager.isTrace(11) || jiLogManager.isTrace(24)) {
                    jiLogManager.logText(documentName, "Waiting for reply...");
                }

                String strReply = null;

                // Get the reply from the server
                strReply = connection.readReply();

                // Check reply for success
                String errorText = HttpAnnotationPost.extractError(strReply, documentName, jiLogManager
                        .isTrace(11));
                boolean error = ((!errorText.equals("")) & ((errorText == null) || !HttpAnnotationPost.isOkReply(errorText))) ? true
                        : false;

                if (!error) {
                    // An IOException while reading the body is rethrown with header field 0 of the
                    // connection when there is one.
                    try {
                        strReply = connection.readBody(1024);
                    } catch (IOException ex) {
                        jiLogManager.handleException(documentName, ex);
                        String objHeader = connection.getConnection()
                                .getHeaderField(0);
                        if (objHeader != null)
                            throw new IOException("Error saving annotations, server returned: "
                                    + objHeader);
                        throw new IOException("Error saving annotations");
                    }
                    if (strReply != null) {
                        // An HTML page as reply counts as success
                        if (strReply.toLowerCase().indexOf("doctype html") >= 0)
                            strReply = "<ok>";
                        errorText = HttpAnnotationPost.extractError(strReply, documentName, jiLogManager
                                .isTrace(11));
                        error = ( ((!(errorText.equals("")))) && ((!((errorText == null) || HttpAnnotationPost.isOkReply(errorText)))) ) ? true : false;
                    }
                }

                if (error) {
                    success = false;
                    String msg1 = "";
                    jiLogManager.logText(documentName, "Annotation Save: Server response: " +
                            errorText);
                    msg1 += getMessage(1197);
                    jiLogManager.logText(documentName, msg1);
                    if (GeneralUtil.isEmpty(strReply))
                        jiLogManager.logText(documentName, "Reply received: <EMPTY>");
                    else
                        jiLogManager.logText(documentName, "Reply received (" + strReply.length() +
                                " bytes): " + strReply);
                    return success;
                }
                else {
                    if (jiLogManager.isTrace(11) && isServlet) {
                        if (GeneralUtil.isEmpty(strReply))
                            jiLogManager.logText(documentName, "Reply received: <EMPTY>");
                        else
                            jiLogManager.logText(documentName, "Reply received (" + strReply
                                    .length() +
                                    " bytes): " + strReply);
                    }
                }
                return success;
            }
        }
        finally {
            // Ensure the file is closed
            try {
                // The file and the connection are closed in separate try blocks, so a failure
                // closing one still lets the other be closed.
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception ex) {
                    }
                    file = null;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Close the connection
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } // finally
    }

  @Override
  public final Color getBackground() {
    return super.getBackground();
  }

  // ***** Event interface method *********************************************

  public final boolean handleEvent(EventObject eventObject) {
    // Returns false when there is no renderer to take the event.
    if (renderer != null)
      return renderer.handleEvent(eventObject);
    return false;
  }

  // ***** Event listener support *********************************************

  public final void removeEventHandler(CompletionListener listener) {
    // Removing before any add, or removing a listener that was never added, does nothing.
    if (canvas != null) {
      if (canvas.contains(listener))
        canvas.remove(listener);
    }
  }

  @Override
  public void setMouseListening(boolean enabled) {
    if (renderer != null) {
      renderer.setListening(enabled);
    }
  }

  public void addHandler(MouseActionListener userListener) {
    if (renderer != null)
      renderer.addMouseActionListener(userListener);
  }

  public void removeHandler(MouseActionListener userListener) {
    if (renderer != null)
      renderer.removeMouseActionListener(userListener);
  }

    @Override
    public void addMouseListener(MouseListener listener) {
        // The listener is passed to both the renderer and the overlay, so it receives events from
        // each. When neither exists yet it is not stored anywhere, and registering early has no
        // effect.
        if (renderer != null)
            renderer.addMouseListener(listener);
        if (overlay != null)
            overlay.addMouseListener(listener);
    }

  @Override
  public void removeMouseListener(MouseListener listener) {
    if (renderer != null)
      renderer.removeMouseListener(listener);
    if (overlay != null)
      overlay.removeMouseListener(listener);
  }

  @Override
  public void addMouseMotionListener(MouseMotionListener listener) {
    if (renderer != null)
      renderer.addMouseMotionListener(listener);
    if (overlay != null)
      overlay.addMouseMotionListener(listener);
  }

  @Override
  public void removeMouseMotionListener(MouseMotionListener listener) {
    if (renderer != null)
      renderer.removeMouseMotionListener(listener);
    if (overlay != null)
      overlay.removeMouseMotionListener(listener);
  }

  public boolean containsObject(Object thisObject) {
    if (overlay != null)
      return overlay.includes(thisObject);
    return false;
  }

  /**
   * The list is created on first use. A listener that is already registered is not added again, so
   * it is called only once.
   */
  public final void addEventHandler(CompletionListener listener) {
    if (canvas == null)
      canvas = new ObjectList("jiDocHandler1", 2);
    if (!canvas.contains(listener))
      canvas.add(listener);
  }

  public final void removeClipListener(ClipListener selectionListener) {
    if (errorPane != null) {
      if (errorPane.contains(selectionListener))
        errorPane.remove(selectionListener);
    }
  }

  public final void addClipListener(ClipListener selectionListener) {
    if (errorPane == null)
      errorPane = new ObjectList("jiDocHandler2c", 2);
    if (!errorPane.contains(selectionListener))
      errorPane.add(selectionListener);
  }

  public final void removeMonitorListener(StateListener statusListener) {
    if (scrollPane != null) {
      if (scrollPane.contains(statusListener))
        scrollPane.remove(statusListener);
    }
  }

  public final void removeTaskListener(AppEventSink taskListener) {
    // Task listeners are kept only by the renderer. Without one, adding or removing does nothing.
    if (renderer != null)
      renderer.removeTaskListener(taskListener);
  }

  public final void addTaskListener(AppEventSink taskListener) {
    if (renderer != null)
      renderer.addTaskListener(taskListener);
  }

  public final void addMonitorListener(StateListener statusListener) {
    if (scrollPane == null)
      scrollPane = new ObjectList("jiDocHandler2", 2);
    if (!scrollPane.contains(statusListener))
      scrollPane.add(statusListener);
  }

  public final void removeSelectionListener(ActionHandlerListener actionListener) {
    if (toolbar2 != null) {
      if (toolbar2.contains(actionListener))
        toolbar2.remove(actionListener);
    }
  }

  public final void addSelectionListener(ActionHandlerListener actionListener) {
    if (toolbar2 == null)
      toolbar2 = new ObjectList("jiDocHandler3", 2);
    if (!toolbar2.contains(actionListener))
      toolbar2.add(actionListener);
  }


}
