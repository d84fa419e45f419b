/*
 * Renders an image band by band, converts each band to 3-byte RGB, compresses it with
 * LzwCompressor into a temporary file, and appends that file to the output FileHandle. The output
 * starts with width and height. Each block then follows as its row count, compressed length and
 * data, and the same two numbers are added to blockSizes. How a band's pixels are obtained depends
 * on safeBitsPerPixel, on whether the source is a RenderProducer, and on the directRender option.
 * Progress goes to the CompletionListener before the first read and after each rise of about 10
 * percent.
 */
package ji.lzw;

import java.awt.Image;
import java.awt.image.ImageProducer;

import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.encode.EncodingInfo;
import app.image.BandRenderer;
import app.image.PageImage;
import ji.fileio.FileHandle;
import app.render.RenderProducer;
import app.util.GrabContext;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

public class LzwImageEncoder {
private int savedCount = 0;
private int savedOffset = 0;
private short[] hashPrefix = new short[5021];
private short[] hashSuffix = new short[5021];
private short[] hashSlot = new short[5021];
private int savedFlag = 0;


/**
 * Dimensions come from the RenderProducer when the image source is one; otherwise from
 * origPageImage, which must then be non-null.
 */
public final static void encodeImage(Image image, FileHandle file, DocumentViewer viewer, String logname, int maxRowsPerBlock, CompletionListener completionListener, String encoding, String progressEvent, ObjectList blockSizes, int safeBitsPerPixel, EncodingInfo ec, PageImage origPageImage) throws Exception {
    int height = 0;
    int width = 0;
    ImageProducer producer = image.getSource();
    if (producer instanceof RenderProducer) {
        RenderProducer bi = (RenderProducer)producer;
        width = bi.getWidth();
        height = bi.getHeight();
    } else {
        width = origPageImage.getWidth();
        height = origPageImage.getHeight();
    }
    // Width and height precede every block in the output.
    file.writeInt(width);
    file.writeInt(height);
    encodeImageBlocks(file, viewer, logname, image, blockSizes, width, height, maxRowsPerBlock, completionListener, encoding, progressEvent, safeBitsPerPixel, ec);
    }

private final static void encodeImageBlocks(FileHandle file, DocumentViewer viewer, String logname, Image objIm, ObjectList blockSizes, int imWidth, int imHeight, int maxRowsPerBlock, CompletionListener completionListener, String encoding, String progressEvent, int safeBitsPerPixel, EncodingInfo ec) throws Exception {
    try {
    // -1 asks for a single block covering the whole height, still subject to the size cap below.
    if (maxRowsPerBlock == -1)
        maxRowsPerBlock = imHeight;
    int rowsPerBlock = Math.min(maxRowsPerBlock, imHeight);
    int rowsLeft = imHeight;
    int starty = 0;
    int percentDone = 0;
    int donePercent = 10;
    int lastPercentDone = 0;
    String firstFileName = file.getPath();
    // For example, width 1000 gives 524288 / 4000 = 131 rows; width 100000 gives 1, which is
    // raised to 10 and then capped at imHeight.
    int bteSize = 524288;
    // limit a block to about bteSize bytes of 32-bit pixels, but at least 10 rows
    rowsPerBlock = Math.min(Math.max(Math.min(rowsPerBlock, bteSize / (4 * imWidth)), 10), imHeight);
    int p = 0;
    // Sized for the first block; later blocks are never taller, so this buffer, bpixels and pixels
    // are all reused.
    byte[] bytesToEncode = new byte[imWidth * rowsPerBlock * 3];
    int[] pixels = null;
    byte[] bpixels = null;
    ImageProducer producer = objIm.getSource();
    RenderProducer bi = null;
    ec.bitsPerPixel = safeBitsPerPixel;
    // Blocks are always encoded as 24-bit RGB, whatever the source depth.
    ec.encodedBitsPerPixel = 24;
    boolean firstLoop = true;
    int b = 0;
    try {
    while (rowsLeft > 0) {
    if (safeBitsPerPixel == 24) {
        if (producer instanceof RenderProducer) {
            int i = 0;
            long dt = System.currentTimeMillis();
            // On the first pass lastPercentDone is still 0, so a zero-progress event is sent
            // before any pixels are read.
            if (firstLoop == true)
            if (completionListener != null && progressEvent != null)
                reportProgress(viewer, completionListener, progressEvent, lastPercentDone);
            // beginRead runs once, and the finally block below pairs it with endRead.
            if (bi == null) {
                bi = (RenderProducer)producer;
                bi.beginRead();
                }
            if (bpixels == null)
                bpixels = new byte[imWidth * rowsPerBlock * 4];
            bi.readPixels(0, starty, imWidth, rowsPerBlock, bpixels);
            // four bytes per pixel, first one dropped
            for (i = 0, p = 0; p < bpixels.length; p += 4, i += 3) {
                bytesToEncode[i + 0] = bpixels[p + 1];
                bytesToEncode[i + 1] = bpixels[p + 2];
                bytesToEncode[i + 2] = bpixels[p + 3];
                }
        } else {
            if (pixels == null)
                pixels = new int[imWidth * rowsPerBlock];
            // Without directRender the image must finish loading before it is rendered.
            if (!viewer.isOptionSet(DocumentParameters.directRender))
                app.awt.ComponentUtils.waitForImage(viewer, objIm);
            BandRenderer br = new BandRenderer(logname, viewer, completionListener, producer, 0, starty, imWidth, rowsPerBlock, 0, pixels);
            br.run();
            br.dispose();
            br = null;
            // The top byte of each int pixel is dropped, and red, green and blue are stored in
            // that order.
            for (int i = 0; i < pixels.length; i++) {
                int cComps = pixels[i];
                int i_ = i * 3;
                bytesToEncode[i_ + 0] = (byte)((cComps >> 16) & 0xff);
                bytesToEncode[i_ + 1] = (byte)((cComps >> 8) & 0xff);
                bytesToEncode[i_ + 2] = (byte)(cComps & 0xff);
                }
            }
    } else if (safeBitsPerPixel == 8) {
        if (!viewer.isOptionSet(DocumentParameters.directRender))
            app.awt.ComponentUtils.waitForImage(viewer, objIm);
        // haveGrabbed stays true unless a 24-bit RenderProducer was read directly, in which case
        // BandRenderer is skipped.
        boolean haveGrabbed = true;
        if (producer instanceof RenderProducer)
            if (((RenderProducer)producer).getBitDepth() == 24) {
                haveGrabbed = false;
                int i = 0;
                long dt = System.currentTimeMillis();
                if (firstLoop == true)
                    if (completionListener != null && progressEvent != null)
                        reportProgress(viewer, completionListener, progressEvent, lastPercentDone);
                if (bi == null) {
                    bi = (RenderProducer)producer;
                    bi.beginRead();
                    }
                if (bpixels == null)
                    bpixels = new byte[imWidth * rowsPerBlock * 4];
                bi.readPixels(0, starty, imWidth, rowsPerBlock, bpixels);
                for (i = 0, p = 0; p < bpixels.length; p += 4, i += 3) {
                    bytesToEncode[i + 0] = bpixels[p + 1];
                    bytesToEncode[i + 1] = bpixels[p + 2];
                    bytesToEncode[i + 2] = bpixels[p + 3];
                    }
                }
        if (haveGrabbed) {
            if (!viewer.isOptionSet(DocumentParameters.directRender))
                app.awt.ComponentUtils.waitForImage(viewer, objIm);
            // This BandRenderer fills bytesToEncode directly; the colour model of the first block
            // is kept in ec.
            BandRenderer br = new BandRenderer(logname, completionListener, producer, 0, starty, imWidth, rowsPerBlock, 0, bytesToEncode, 3);
            br.run();
            if (ec.colorModel == null)
                ec.colorModel = br.getColorModel();
            br.dispose();
            br = null;
            }
    } else if (safeBitsPerPixel == 1 || safeBitsPerPixel == 2) {
        // Only a RenderProducer source with directRender set is read without grabbing; a depth
        // other than 24 is rendered into int pixels instead.
        boolean haveGrabbed = true;
        if (viewer.isOptionSet(DocumentParameters.directRender))
            if (producer instanceof RenderProducer) {
                haveGrabbed = false;
                if (((RenderProducer)producer).getBitDepth() == 24) {
                    int i = 0;
                    if (firstLoop == true)
                        if (completionListener != null && progressEvent != null)
                            reportProgress(viewer, completionListener, progressEvent, lastPercentDone);
                    if (bi == null) {
                        bi = (RenderProducer)producer;
                        bi.beginRead();
                        }
                    if (bpixels == null)
                        bpixels = new byte[imWidth * rowsPerBlock * 4];
                    bi.readPixels(0, starty, imWidth, rowsPerBlock, bpixels);
                    for (i = 0, p = 0; p < bpixels.length; p += 4, i += 3) {
                        bytesToEncode[i + 0] = bpixels[p + 1];
                        bytesToEncode[i + 1] = bpixels[p + 2];
                        bytesToEncode[i + 2] = bpixels[p + 3];
                        }
                    } else {
                        if (pixels == null)
                            pixels = new int[imWidth * rowsPerBlock];
                        BandRenderer br = new BandRenderer(logname, viewer, completionListener, producer, 0, starty, imWidth, rowsPerBlock, 0, pixels);
                        br.run();
                        br.dispose();
                        br = null;
                        for (int i = 0; i < pixels.length; i++) {
                            int cComps = pixels[i];
                            int i_ = i * 3;
                            bytesToEncode[i_ + 0] = (byte)((cComps >> 16) & 0xff);
                            bytesToEncode[i_ + 1] = (byte)((cComps >> 8) & 0xff);
                            bytesToEncode[i_ + 2] = (byte)(cComps & 0xff);
                            }
                        }
                }
        if (haveGrabbed) {
            if (pixels == null)
                pixels = new int[imWidth * rowsPerBlock];
            // The wait here happens whether or not directRender is set.
            app.awt.ComponentUtils.waitForImage(viewer, objIm);
            // beginGrab and endGrab bracket the grab of this band into pixels.
            GrabContext gc = BandRenderer.beginGrab(objIm, logname);
            BandRenderer.grabPixels(logname, objIm, gc, 0, starty, imWidth, rowsPerBlock, imWidth, pixels);
            BandRenderer.endGrab(objIm, gc);
            for (int i = 0; i < pixels.length; i++) {
                int cComps = pixels[i];
                int i_ = i * 3;
                bytesToEncode[i_ + 0] = (byte)((cComps >> 16) & 0xff);
                bytesToEncode[i_ + 1] = (byte)((cComps >> 8) & 0xff);
                bytesToEncode[i_ + 2] = (byte)(cComps & 0xff);
                }
            }
    } else {
        // Other depths render into 4-byte pixels, and the three bytes after the first of each are
        // kept.
        if (!viewer.isOptionSet(DocumentParameters.directRender))
            app.awt.ComponentUtils.waitForImage(viewer, objIm);
        if (bpixels == null)
            bpixels = new byte[imWidth * rowsPerBlock * 4];
        BandRenderer br = new BandRenderer(logname, completionListener, producer, 0, starty, imWidth, rowsPerBlock, 0, bpixels, 0);
        br.run();
        br.dispose();
        br = null;
        int i = 0;
        for (p = 0; p < bpixels.length; p += 4, i += 3) {
            bytesToEncode[i + 0] = bpixels[p + 1];
            bytesToEncode[i + 1] = bpixels[p + 2];
            bytesToEncode[i + 2] = bpixels[p + 3];
            }
        }
    firstLoop = false;
    // Each block is compressed into a temporary file named after the output path with "_1"
    // appended; writeFileBlock copies it and then deletes it, so the name can be reused for every
    // block.
    String outputFile = firstFileName + "_1";
    byte[] bytes = null;
    LzwCompressor lcomp = new LzwCompressor();
    boolean doFiles = true;
    if (doFiles) {
        if (ec.encodedBitsPerPixel == 8) {
            lcomp.encodeToImageStream(bytesToEncode, 0, imWidth, rowsPerBlock, new int[] {8}, imWidth, outputFile, viewer, logname);
        } else
            lcomp.encodeToImageStream(bytesToEncode, 0, imWidth, rowsPerBlock, new int[] {8, 8, 8}, imWidth * 3, outputFile, viewer, logname);
        writeFileBlock(outputFile, file, viewer, logname, rowsPerBlock, blockSizes);
    } else {
        if (ec.encodedBitsPerPixel == 8) {
            bytes = lcomp.encodeToBytes(bytesToEncode, 0, imWidth, rowsPerBlock, new int[] {8}, imWidth, viewer, logname);
        } else
            bytes = lcomp.encodeToBytes(bytesToEncode, 0, imWidth, rowsPerBlock, new int[] {8, 8, 8}, imWidth * 3, viewer, logname);
        writeByteBlock(bytes, file, viewer, logname, rowsPerBlock, blockSizes);
    }
    // The last block shrinks to the rows left; for example, 250 rows in blocks of 100 give 100,
    // 100 and then 50.
    rowsLeft -= rowsPerBlock;
    starty += rowsPerBlock;
    if (rowsLeft < rowsPerBlock)
        rowsPerBlock = rowsLeft;
    if (completionListener != null) {
        // For example, starty 300 of 1000 gives 30, which is reported only once it is at least 10
        // points above the last report.
        percentDone = 100 * starty / imHeight;
        if (percentDone >= lastPercentDone + donePercent) {
            lastPercentDone = percentDone;
            reportProgress(viewer, completionListener, encoding, lastPercentDone);
            }
        }
    b++;
    }
    } finally {
    // endRead balances beginRead even when a block fails.
    if (bi != null) {
        bi.endRead();
        bi = null;
        }
    }
    } catch (Exception e) {
        // The exception is printed and rethrown unchanged.
        e.printStackTrace();
        throw e;
    }
    }

/**
 * Wraps the percentage and text in an accepted Event2 and hands it to the listener; a null
 * listener sends nothing.
 */
private static void reportProgress(DocumentViewer viewer, CompletionListener completionListener, String encoding, int lastPercentDone) {
    if (completionListener != null) {
        Event2 ei = new Event2(viewer, 17, encoding);
        ei.setAccepted(true);
        ei.setProgress(lastPercentDone);
        ei.setText(encoding);
        completionListener.onCompletion(ei);
        }
    }

/**
 * Copies a compressed temporary file into the output after its row count and length, in chunks of
 * at most 10240 bytes, and deletes the file even if copying fails.
 */
private static void writeFileBlock(String firstFileName, FileHandle fh, DocumentViewer viewer, String logname, int rowsPerBlock, ObjectList blockSizes) throws Exception {
    FileHandle fin = new FileHandle(firstFileName, false, false, 0, false, false, logname);
    int len = (int)fin.length();
    int b = 0;
    int bteSize = 10240;
    bteSize = Math.min(bteSize, len);
    byte[] bytesToEncode = null;
    bytesToEncode = new byte[bteSize];
    fh.writeInt(rowsPerBlock);
    fh.writeInt((int)fin.length());
    try {
    for (int p = 0; (b = fin.read(bytesToEncode)) > 0; ) {
        fh.write(bytesToEncode, 0, b);
        }
    } finally {
    fin.close();
    FileHandle.delete(firstFileName, logname);
    }
    fin = null;
    // blockSizes receives the row count and then the length for each block, in the order written.
    blockSizes.add(new Integer(rowsPerBlock));
    blockSizes.add(new Integer(len));
    }

/**
 * Same layout as writeFileBlock, but taken from an in-memory array.
 */
private static void writeByteBlock(byte[] bytes, FileHandle fh, DocumentViewer viewer, String logname, int rowsPerBlock, ObjectList blockSizes) throws Exception {
    int len = bytes.length;
    byte[] bytesToEncode = bytes;
    fh.writeInt(rowsPerBlock);
    fh.writeInt(len);
    fh.write(bytesToEncode, 0, len);
    blockSizes.add(new Integer(rowsPerBlock));
    blockSizes.add(new Integer(len));
    }
}
