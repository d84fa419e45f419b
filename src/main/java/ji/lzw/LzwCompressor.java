/*
 * Runs LzwEncoder over a rectangle of packed pixel rows. encodeToImageStream writes through a
 * FileHandle and returns the compressed byte count, meanwhile pointing ImageIO's cache at the
 * CacheDirectory and restoring it afterwards; encodeToBytes returns the same output as an
 * in-memory array. Both derive the packed row width from the summed component bits. They encode
 * the whole buffer in one call when rows are contiguous, and otherwise row by row, subtracting
 * earlier bytes when differencing is enabled.
 */
package ji.lzw;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import ji.fileio.CacheDirectory;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;

import valritor.logging.jiLogManager;

public class LzwCompressor {
// mode 2 applies horizontal differencing per component before encoding
int mode = 1;


public LzwCompressor() {
    }

public int encodeToImageStream(byte[] data, int offset, int w, int h, int[] bits, int scanlineStride, String targetFileName, Component imageObserver, String logname) throws Exception {
    FileHandle f = new FileHandle(targetFileName, true, false, 0, false, true, logname);
    DelegatingOutputStream baos = new DelegatingOutputStream(f);
    // The original cache directory is saved so the finally block can put it back even if encoding
    // fails.
    File origCache = ImageIO.getCacheDirectory();
    try {
        ImageIO.setCacheDirectory(new File(CacheDirectory.getInstance(logname).getPath()));
    } catch (Exception e) {
        // Failure to move the cache is logged and encoding continues with the default cache.
        if (jiLogManager.isTrace(5) || jiLogManager.isTrace(30))
            jiLogManager.logText(logname, "Could not set the imageio cache to the viewone cache.");
        jiLogManager.handleException(logname, e);
    }
    int bitCount = 0;
    ImageOutputStream output = null;
    try {
    output = ImageIO.createImageOutputStream(baos);
    // earlyChange true makes the BitWriter pack MSB-first with no length-prefixed blocks.
    LzwEncoder encoder = new LzwEncoder(output, 8, true);
    for (int bitdeal = 0; bitdeal < bits.length; bitdeal++)
        bitCount += bits[bitdeal];
    // Bytes per row, rounded up; for example, three 8-bit components with w 10 give (240 + 7) / 8
    // = 30.
    int scanlineWidth = (bitCount * w + 7) / 8;
    long inputStart = output.getStreamPosition();
    int needsComponentProcessing = 0;
    if (mode == 2)
        needsComponentProcessing = 1;
    // Rows go one at a time when there is padding between rows (stride larger than packed width)
    // or when differencing needs a scratch copy.
    if (scanlineWidth != scanlineStride || needsComponentProcessing != 0) {
        int i;
        byte[] scanline = null;
        if (needsComponentProcessing != 0)
            scanline = new byte[scanlineWidth];
        for (int j = 0; j < h; j++) {
            if (needsComponentProcessing != 0) {
                System.arraycopy(data, offset, scanline, 0, scanlineWidth);
                // The loop runs backwards so each byte is reduced by the still-unmodified byte
                // bits.length positions earlier; with three components, each channel byte minus
                // the same channel of the previous pixel.
                for (i = scanlineWidth - 1; i >= bits.length; i--)
                    scanline[i] = (byte)(scanline[i] - scanline[i - bits.length]);
                encoder.encode(scanline, 0, scanlineWidth);
            } else {
                encoder.encode(data, offset, scanlineWidth);
                }
            // Advancing by the stride rather than the packed width skips any row padding.
            offset += scanlineStride;
            }
    } else {
        encoder.encode(data, offset, scanlineWidth * h);
        }
    encoder.finish();
    // Measured before the stream is flushed or closed, counting only bytes written since encoding
    // began.
    int compressedSize = (int)(output.getStreamPosition() - inputStart);
    output.flush();
    return compressedSize;
    } finally {
        try {
            ImageIO.setCacheDirectory(origCache);
        } catch (Exception e) {
        }
        // The ImageIO stream is closed before the delegating stream and the FileHandle beneath it.
        if (output != null)
            output.close();
        baos.flush();
        baos.close();
        f.close();
    }
    }

public byte[] encodeToBytes(byte[] data, int offset, int w, int h, int[] bits, int scanlineStride, Component imageObserver, String logname) throws Exception {
    // Capacity starts at the input size; the stream grows if compression expands the data.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
    ImageOutputStream output = ImageIO.createImageOutputStream(baos);
    try {
    LzwEncoder encoder = new LzwEncoder(output, 8, true);
    int bitCount = 0;
    for (int bitdeal = 0; bitdeal < bits.length; bitdeal++)
        bitCount += bits[bitdeal];
    int scanlineWidth = (bitCount * w + 7) / 8;
    long inputStart = output.getStreamPosition();
    int needsComponentProcessing = 0;
    if (mode == 2)
        needsComponentProcessing = 1;
    if (scanlineWidth != scanlineStride || needsComponentProcessing != 0) {
        byte[] scanline = null;
        if (needsComponentProcessing != 0)
            scanline = new byte[scanlineWidth];
        for (int j = 0; j < h; j++) {
            if (needsComponentProcessing != 0) {
                System.arraycopy(data, offset, scanline, 0, scanlineWidth);
                for (int i = scanlineWidth - 1; i >= bits.length; i--)
                    scanline[i] = (byte)(scanline[i] - scanline[i - bits.length]);
                encoder.encode(scanline, 0, scanlineWidth);
            } else {
                encoder.encode(data, offset, scanlineWidth);
                }
            offset += scanlineStride;
            }
    } else {
        encoder.encode(data, offset, scanlineWidth * h);
        }
    encoder.finish();
    int compressedSize = (int)(output.getStreamPosition() - inputStart);
    output.flush();
    baos.flush();
    baos.close();
    // The array is taken after close, which ByteArrayOutputStream still allows.
    return baos.toByteArray();
    } finally {
        output.close();
    }
    }
}
