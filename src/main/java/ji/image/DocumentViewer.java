package ji.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import app.awt.LongPoint;
import app.awt.ShapePolygon;
import app.document.DocumentParameters;
import app.image.IntImage;
import app.image.TileSet;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.util.ConfigStore;
import app.util.Environment;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * Static helpers that rotate images by arbitrary angles or by 90 and 270 degrees. One cancel flag
 * and key are shared by all callers, and every rotate method clears the flag when it starts.
 */
public class DocumentViewer {
	static final int whiteRgb = Color.white.getRGB();
	private static volatile boolean abortRequested = false;
	private static volatile String cancelKey = "";

	/**
	 * For example, 90 degrees gives PI / 2.
	 */
	private static final double toRadians(double degrees) {
		return (degrees / 180.0 * Math.PI);
	}

	public static final Dimension getRotatedBounds(double degrees, // rotation angle in degrees
			Dimension size, Point center,
			Point minPoint) { // image dimensions and center of rotation
		return DocumentViewer.getRotatedBoundsWithOffset(degrees, size, center, minPoint, 0, 0);
	}

	/**
	 * minPoint is read and updated in place. It must start at the value the minimum may not
	 * exceed, which is (0, 0) at every caller shown. maxX and maxY also start at 0, so the result
	 * always includes the origin.
	 */
	public static final Dimension getRotatedBoundsWithOffset(double degrees, // rotation angle in degrees
			Dimension size, Point center,
			Point minPoint, int offsetX, int offsetY) { // image dimensions and center of rotation
		double radians;
		double sinAngle, cosAngle;
		int sourceX, sourceY, destX = 0, destY = 0;
		int maxX = 0, maxY = 0;
		int absX, absY;
		Dimension retval;

		radians = DocumentViewer.toRadians(degrees);
		sinAngle = Math.sin(radians);
		cosAngle = Math.cos(radians);

		// only the corner pixels are visited
		int yStep = Math.max(size.height - 1, 1);
		// The steps jump from 0 straight to the last index, so only the four corners are rotated.
		// For a width of 100 the step is 99 and x takes the values 0 and 99. A width of 1 gives a
		// step of 1, so only 0 is visited.
		int xStep = Math.max(size.width - 1, 1);

		// determine maximum and minimum offsets of rotation
		for (sourceY = 0; sourceY < size.height; sourceY += yStep) {
			for (sourceX = 0; sourceX < size.width; sourceX += xStep) {
				// Standard rotation about center, then shifted by the offset. For 90 degrees (sin
				// 1, cos 0), the point (center.x + 10, center.y) maps to (center.x, center.y +
				// 10).
				destX = (int) Math.round((sourceX - center.x) * cosAngle - (sourceY - center.y) * sinAngle) + center.x + offsetX;
				destY = (int) Math.round((sourceX - center.x) * sinAngle + (sourceY - center.y) * cosAngle) + center.y + offsetY;

				minPoint.y = Math.min(minPoint.y, destY);
				minPoint.x = Math.min(minPoint.x, destX);

				maxY = Math.max(maxY, destY);
				maxX = Math.max(maxX, destX);
			}
		}

		// A negative minimum widens the span by its magnitude. With minX -20 and maxX 80 the span
		// becomes 100, and the size counts its 101 pixels.
		if (minPoint.x < 0)
			maxX -= minPoint.x;
		if (minPoint.y < 0)
			maxY -= minPoint.y;

		// create destination dimension
		absY = Math.abs(maxY);
		absX = Math.abs(maxX);
		retval = new Dimension(absX + 1, absY + 1);

		return retval;
	}

	private static void discardCache(FileHandle handle, String fileName, String key) {
		if (fileName == null)
			return;
		try {
			if (handle != null)
				handle.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (FileHandle.exists(fileName, key))
				FileHandle.delete(fileName, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// aborts a running rotation that was started with the same cancel key
	public static void requestCancel(String currentKey) {
		// Only a rotate call whose cancel argument matches currentKey stops. A request made before
		// a rotation starts is cleared when it begins.
		abortRequested = true;
		cancelKey = currentKey;
	}

	/**
	 * Returns a buffer of whole lines of width ints. The configured size is in megabytes, and each
	 * int takes 4 bytes. With 8 MB and width 2000: 8388608 / 4 / 2000 = 1048 lines, capped at
	 * remainingLines.
	 */
	private static final int[] allocIntBuffer(int width, int remainingLines, String key) {
		int buffer[] = null;
		int size, lines;
		int bufferSize = ConfigStore.getInt(DocumentParameters.BUFFER_SIZE_MB, key) * 1024 * 1024;

		while (buffer == null) {
			lines = Math.min(bufferSize / 4 / width, remainingLines);
			size = lines * width;
			try {
				buffer = new int[size];
			} catch (OutOfMemoryError e) {
				if (lines < 1) {
					throw e;
				}
				// After an OutOfMemoryError the budget is halved and allocation is tried again.
				// The error is rethrown only when no whole line fits.
				bufferSize = bufferSize / 2;
			}
		} // while
		return buffer;
	}

	private static final byte[] allocByteBuffer(int width, int remainingLines, String key) {
		byte buffer[] = null;
		int size, lines;
		int bufferSize = ConfigStore.getInt(DocumentParameters.BUFFER_SIZE_MB, key) * 1024 * 1024;

		while (buffer == null) {
			// One byte per pixel. With 8 MB and width 2000 this gives 4194 lines.
			lines = Math.min(bufferSize / width, remainingLines);
			size = lines * width;
			try {
				buffer = new byte[size];
			} catch (OutOfMemoryError e) {
				if (lines < 1) {
					throw e;
				}
				bufferSize = bufferSize / 2;
			}
		} // while
		return buffer;
	}

	/**
	 * Rotates an image by 90 or 270 degrees, collecting the rotated rows in a temporary file.
	 * 
	 * @param degrees
	 *            Rotation angle, 90 or 270
	 * @param src
	 *            The source image
	 * @param monitor
	 *            The component used as source of the busy and progress events
	 * @param key
	 *            The key of the instance from where this method is called
	 * @param listener
	 *            Receives the busy and progress events, may be <code>null</code>
	 * @param cancelKey
	 *            The key that aborts the operation when passed to {@link #requestCancel(String)}
	 * @param message
	 *            The busy message; <code>null</code> for the default one
	 * @param dontSavePalette
	 *            Passed on to the destination image
	 * @return The destination image. If the operation is aborted or fails, the return value is <code>null</code>.
	 */
	public static TileSet rotateByteImageToFile(double degrees, TileSet src, Component monitor, String key, CompletionListener listener, String cancelKey, String message, boolean dontSavePalette) {
		// The destination has sourceWidth rows of sourceHeight pixels. It is built in blocks of
		// whole destination rows that are appended to a cache file and then read back row by row.
		TileSet destImage = null;
		DocumentViewer.abortRequested = false;
		try {
			int sourceWidth, sourceHeight;
			byte[] srcLine;
			int sourceY, destX1, destY1, destX;
			int progress, progressStep;
			Event2 event;
			FileHandle cacheWriter;
			FileHandle cacheReader;
			byte[] destTileBlock;
			int destBlockLines, destYBase, destBlockWidth;
			String fileName;

			sourceHeight = src.getHeight();
			sourceWidth = src.getWidth();

			if (listener != null && listener != null) {
				if (message != null) {
					Environment.setBusy(true, message);
				} else {
					Environment.setBusy(true, "1050");
				}
				listener.onCompletion(new Event2(monitor, 9, ""));
			}

			// note that destination image width and height are reversed
			event = new Event2(monitor, 4, 0);

			// create temporary file
			fileName = CacheDirectory.getInstance(key).createTempPath();
			cacheWriter = new FileHandle(fileName, true, false, 0, false, key);
			cacheWriter.seek(0L);

			event.setProgress(1);
			if (listener != null)
				listener.onCompletion(event);
			boolean canceled = DocumentViewer.abortRequested && DocumentViewer.cancelKey == cancelKey;

			// the buffer holds complete destination rows
			destTileBlock = DocumentViewer.allocByteBuffer(sourceHeight, sourceWidth, key);
			// Number of destination rows one pass fills; each pass covers this many source
			// columns.
			destBlockLines = destTileBlock.length / sourceHeight;
			// Equals the number of passes, so progress * 100 / progressStep is a percentage. For
			// example, width 10000 with 4194 lines per pass gives 2.
			progressStep = sourceWidth / destBlockLines;

			if (degrees == 270) {
				destYBase = 0;
				progress = 0;
				while (destYBase < sourceWidth && !canceled) {
					destBlockWidth = destBlockLines;
					if (destBlockWidth + destYBase > sourceWidth) {
						destBlockWidth = sourceWidth - destYBase;
					}
					for (sourceY = 0; sourceY < sourceHeight && !canceled; canceled = DocumentViewer.abortRequested
							&& DocumentViewer.cancelKey == cancelKey, sourceY++) {
						srcLine = src.getColumn(sourceY, destYBase, destBlockWidth + destYBase);
						for (destX1 = 0; destX1 < destBlockWidth && !canceled; destX1++) {
							// Source column destYBase + destX1 becomes destination row destX1 of
							// this block. Source rows are written in reverse, so source row 0
							// lands at the end of the destination row. With sourceHeight 3,
							// sourceY 0 and destX1 1 the index is 3 + 2 = 5.
							destX = sourceHeight * destX1 + ((sourceHeight - 1) - sourceY);
							if (destTileBlock.length > destX)
								destTileBlock[destX] = srcLine[destX1];
						}
					}
					cacheWriter.write(destTileBlock, 0, destBlockWidth * sourceHeight);
					event.setProgress(progress > 0 ? progress * 100 / progressStep : 0);
					if (listener != null)
						listener.onCompletion(event);
					destYBase += destBlockLines;
					progress++;
				}
			} else if (degrees == 90) {
				// Blocks run from the right end of the source toward the left. The last block is
				// shortened and clamped at column 0 below.
				destYBase = sourceWidth - destBlockLines;
				progress = 0;
				while (destYBase + destBlockLines > 0 && !canceled) {
					destBlockWidth = destBlockLines;
					if (destYBase < 0) {
						destBlockWidth = destYBase + destBlockLines;
						destYBase = 0;
					}
					for (sourceY = 0; sourceY < sourceHeight && !canceled; canceled = DocumentViewer.abortRequested
							&& DocumentViewer.cancelKey == cancelKey, sourceY++) {
						srcLine = src.getColumn(sourceY, destYBase, destYBase + destBlockWidth);
						// Columns are walked right to left, so the rightmost source column of the
						// block becomes its first destination row, matching the file order.
						for (destY1 = destBlockWidth - 1; destY1 >= 0 && !canceled; destY1--) {
							// Source row sourceY keeps its position within each destination row.
							destX = (destBlockWidth - destY1 - 1) * sourceHeight + sourceY;
							try {
								if (destTileBlock.length > destX)
									destTileBlock[destX] = srcLine[destY1];
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					}
					cacheWriter.write(destTileBlock, 0, destBlockWidth * sourceHeight);
					event.setProgress(progress > 0 ? progress * 100 / progressStep : 0);
					if (listener != null)
						listener.onCompletion(event);
					destYBase -= destBlockLines;
					progress++;
				}
			}

			if (!canceled) {
				cacheWriter.close();
				cacheReader = new FileHandle(fileName, false, true, 102400, false, key);
				// The first argument is the row count, as the setRow loop below shows, so the
				// height and width of the source appear swapped.
				destImage = new TileSet(sourceWidth, sourceHeight, src.getFormat(), key, false, src.getPalette(), dontSavePalette);
				destImage.setMetrics(src.getDpiX(), src.getDpiY(), src.getScale());
				srcLine = new byte[sourceHeight];

				for (sourceY = 0; sourceY < sourceWidth; sourceY++) {
					cacheReader.read(srcLine);
					destImage.setRow(sourceY, srcLine);
				}
				cacheReader.close();
				if (FileHandle.exists(fileName, key)) {
					FileHandle.delete(fileName, key);
				}
			} else {
				DocumentViewer.discardCache(cacheWriter, fileName, key);
			}
		} catch (Throwable t) {
			// Any failure, including OutOfMemoryError, yields null. The finally block still clears
			// the busy state and sends the end event.
			t.printStackTrace();
			destImage = null;
		} finally {
			if (listener != null) {
				Environment.setBusy(false, "");
				listener.onCompletion(new Event2(monitor, 10, ""));
			}
		}
		return destImage;
	} // rotateImage

	public static final IntImage rotateIntImageToFile(double degrees, IntImage src, Component monitor, String key, CompletionListener listener, String cancelKey, String message, boolean dontSavePalette) {
		IntImage destImage = null;
		DocumentViewer.abortRequested = false;
		try {
			int sourceWidth, sourceHeight;
			int[] srcLine;
			int sourceY, destX1, destY1, destX;
			int progress, progressStep;
			Event2 event;
			FileHandle cacheWriter;
			FileHandle cacheReader;
			int[] destTileBlock;
			int destBlockLines, destYBase, destBlockWidth, lastX;
			String blockCache;

			sourceHeight = src.getHeight();
			sourceWidth = src.getWidth();

			if (listener != null && listener != null) {
				if (message != null) {
					Environment.setBusy(true, message);
				} else {
					Environment.setBusy(true, "1050");
				}
				listener.onCompletion(new Event2(monitor, 9, ""));
			}

			event = new Event2(monitor, 4, 0);

			// create temporary file, filled with zeros
			blockCache = CacheDirectory.getInstance(key).createTempPath();
			cacheWriter = new FileHandle(blockCache, true, false, 0, false, key);

			// The file is pre-filled with sourceWidth rows of sourceHeight zeros, then rewritten
			// from the start.
			int[] emptyLine = new int[sourceHeight];
			for (int i = 0; i < sourceHeight; i++)
				emptyLine[i] = 0;
			for (int i = 0; i < sourceWidth; i++) {
				cacheWriter.write(emptyLine);
			}
			cacheWriter.seek(0L);

			event.setProgress(1);
			if (listener != null)
				listener.onCompletion(event);
			boolean canceled = DocumentViewer.abortRequested && DocumentViewer.cancelKey == cancelKey;

			// the buffer holds complete destination rows
			destTileBlock = DocumentViewer.allocIntBuffer(sourceHeight, sourceWidth, key);
			destBlockLines = destTileBlock.length / sourceHeight;
			progressStep = sourceWidth / destBlockLines;

			if (degrees == 270) {
				destYBase = 0;
				progress = 0;
				while (destYBase < sourceWidth && !canceled) {
					destBlockWidth = destBlockLines;
					if (destBlockWidth + destYBase > sourceWidth) {
						destBlockWidth = sourceWidth - destYBase;
					}
					// The third argument here is the last column included, not one past it.
					lastX = destBlockWidth + destYBase - 1;
					for (sourceY = 0; sourceY < sourceHeight && !canceled; canceled = DocumentViewer.abortRequested
							&& DocumentViewer.cancelKey == cancelKey, sourceY++) {
						srcLine = src.getColumn(sourceY, destYBase, lastX);
						for (destX1 = 0; destX1 < destBlockWidth && !canceled; destX1++) {
							destX = sourceHeight * destX1 + ((sourceHeight - 1) - sourceY);
							if (destTileBlock.length > destX)
								destTileBlock[destX] = srcLine[destX1];
						}
					}
					cacheWriter.write(destTileBlock, 0, destBlockWidth * sourceHeight);
					event.setProgress(progress > 0 ? progress * 100 / progressStep : 0);
					if (listener != null)
						listener.onCompletion(event);
					destYBase += destBlockLines;
					progress++;
				} // while
			} else if (degrees == 90) {
				destYBase = sourceWidth - destBlockLines;
				progress = 0;
				while (destYBase + destBlockLines > 0 && !canceled) {
					destBlockWidth = destBlockLines;
					if (destYBase < 0) {
						destBlockWidth = destYBase + destBlockLines;
						destYBase = 0;
					}
					lastX = destYBase + destBlockWidth - 1;
					for (sourceY = 0; sourceY < sourceHeight && !canceled; canceled = DocumentViewer.abortRequested
							&& DocumentViewer.cancelKey == cancelKey, sourceY++) {
						srcLine = src.getColumn(sourceY, destYBase, lastX);
						for (destY1 = destBlockWidth - 1; destY1 >= 0 && !canceled; destY1--) {
							destX = (destBlockWidth - destY1 - 1) * sourceHeight + sourceY;
							try {
								if (destTileBlock.length > destX)
									destTileBlock[destX] = srcLine[destY1];
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					}
					cacheWriter.write(destTileBlock, 0, destBlockWidth * sourceHeight);
					event.setProgress(progress > 0 ? progress * 100 / progressStep : 0);
					if (listener != null)
						listener.onCompletion(event);
					destYBase -= destBlockLines;
					progress++;
				} // while
			}
			if (!canceled) {
				cacheWriter.close();
				cacheReader = new FileHandle(blockCache, false, true, 102400, false, key);

				destImage = new IntImage(sourceWidth, sourceHeight, src.getFormat(), key, false, src.getPalette(), dontSavePalette);
				destImage.setMetrics(src.getDpiX(), src.getDpiY(), src.getScale(), src.getRotation(), 0, 0);
				int[] cacheLine = new int[sourceHeight];
				for (int row = 0; row < sourceWidth; row++) {
					cacheReader.read(cacheLine);
					destImage.setRow(row, cacheLine);
				}

				cacheReader.close();
				if (FileHandle.exists(blockCache, key)) {
					FileHandle.delete(blockCache, key);
				}
			} else {
				DocumentViewer.discardCache(cacheWriter, blockCache, key);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			destImage = null;
		} finally {
			if (listener != null) {
				Environment.setBusy(false, "");
				listener.onCompletion(new Event2(monitor, 10, ""));
			}
		}
		return destImage;
	} // rotateImage

	/**
	 * Rotates an image around a given center.
	 * 
	 * @param degrees
	 *            Rotation angle. 0 or multiples of 360 without offset: no rotation.
	 * @param src
	 *            The source image
	 * @param monitor
	 *            The component used as source of the busy and progress events
	 * @param key
	 *            The key of the instance from where this method is called
	 * @param center
	 *            The center of rotation
	 * @param autoSize
	 *            If <code>true</code>, the size of the destination is determined automatically (the image is not reduced).
	 * @param offsetX
	 *            Horizontal offset of the rotated image
	 * @param offsetY
	 *            Vertical offset of the rotated image
	 * @param listener
	 *            Receives the busy and progress events, may be <code>null</code>
	 * @param outputSize
	 *            Only taken into account if <code>autoSize</code> is <code>false</code>
	 * @param cacheKey
	 *            The key that aborts the operation when passed to {@link #requestCancel(String)}
	 * @param message
	 *            The busy message; <code>null</code> for the default one
	 * @param dontSavePalette
	 *            Passed on to the destination image
	 * @return The destination image. If the operation is aborted or fails, the return value is <code>null</code>.
	 */
	public static final IntImage rotateIntImage(double degrees, // rotation angle in degrees
			IntImage src, Component monitor, String key, Point center, // rotation axis
			boolean autoSize, // destination image is automatically sized (not reduced)
			int offsetX, int offsetY, // offset of the rotated image
			CompletionListener listener, Dimension outputSize, // used for the destination height if not autoSize
			String cacheKey, String message, boolean dontSavePalette) {
		IntImage destImage = null;
		FileHandle cacheWriter = null;
		String fileName = null;
		DocumentViewer.abortRequested = false;
		try {
			double rotateRadians, sinRotation, cosRotation;
			int sourceWidth, sourceHeight, destWidth, destHeight, blocksize;
			int visibleRight, visibleBottom;
			int[] row;
			int[] destBlock = null;
			Point srcpt;
			Event2 event;
			Point auxPoint;

			// Normalizes the angle to [0, 360). For example, -90 becomes 270 and 720 becomes 0.
			while (degrees >= 360.0)
				degrees -= 360.0;
			while (degrees < 0.0)
				degrees += 360.0;
			// No rotation and no offset return the source instance itself, not a copy.
			if (degrees == 0.0 && offsetX == 0 && offsetY == 0) {
				return src;
			}
			sourceHeight = src.getHeight();
			sourceWidth = src.getWidth();
			visibleBottom = src.getDisplayHeight();
			visibleRight = src.getDisplayWidth();

			rotateRadians = DocumentViewer.toRadians(degrees);
			sinRotation = Math.sin(rotateRadians);
			cosRotation = Math.cos(rotateRadians);
			destWidth = visibleRight;
			destHeight = visibleBottom;
			srcpt = new Point(0, 0);

			if (listener != null && listener != null) {
				if (message != null) {
					Environment.setBusy(true, message);
				} else {
					Environment.setBusy(true, "1050");
				}
				listener.onCompletion(new Event2(monitor, 9, ""));
			}
			// srcpt receives the minimum of the rotated bounds. Subtracting it from every
			// destination point moves negative coordinates into the image.
			if (autoSize) {
				Dimension retval = DocumentViewer.getRotatedBoundsWithOffset(degrees, new Dimension(sourceWidth, sourceHeight), center, srcpt, offsetX, offsetY);
				destWidth = retval.width;
				destHeight = retval.height;
			} else if (outputSize != null) {
				auxPoint = new Point(0, 0);
				Dimension retval = DocumentViewer.getRotatedBoundsWithOffset(degrees, new Dimension(sourceWidth, sourceHeight), center, auxPoint, offsetX, offsetY);
				double zoomfactor = (double) outputSize.width / (retval.width + auxPoint.x);
				// auxPoint.y never exceeds 0, so the height grows by its magnitude. A value of -30
				// gives sourceHeight + 30 rows and shifts points down by 30.
				destHeight = sourceHeight - auxPoint.y;
				srcpt.y = auxPoint.y;
			}

			boolean useFileInstance = false;
			blocksize = destWidth * destHeight;
			int progress = 0;
			event = new Event2(monitor, 4, 0);
			int progressStep = (int) (destHeight / 10.0);
			// A file-backed source, or a failed in-memory allocation, switches to writing pixels
			// into a cache file.
			if (src.isFileBacked()) {
				useFileInstance = true;
			} else {
				try {
					destBlock = new int[blocksize];
					for (int i = 0; i < blocksize; i++) {
						destBlock[i] = whiteRgb;
					}
				} catch (OutOfMemoryError e) {
					jiLogManager.handleException(key, e);
					useFileInstance = true;
				}
			}
			if (useFileInstance) {
				fileName = CacheDirectory.getInstance(key).createTempPath();
				cacheWriter = new FileHandle(fileName, true, false, 0, false, key);
				int[] emptyScanline = new int[destWidth];
				for (int col = 0; col < destWidth; col++) {
					emptyScanline[col] = whiteRgb;
				}
				for (int col = 0; col < destWidth; col++) {
					emptyScanline[col] = whiteRgb;
				}
				for (int r = 0; r < destHeight; r++) {
					cacheWriter.write(emptyScanline);
				}
			}
			int[] destPixel = new int[1];
			int destPointer = -1;
			event.setProgress(10);
			if (listener != null)
				listener.onCompletion(event);
			boolean canceled = DocumentViewer.abortRequested && DocumentViewer.cancelKey == cacheKey;
			for (int sourceY = 0; sourceY < sourceHeight && !canceled; sourceY++) {
				// source rows are taken from the bottom to the top
				row = src.getRow(sourceHeight - sourceY - 1);
				int cx = center.x;
				int cy = center.y;
				// Each source column is visited twice, at x and x + 0.5, and the cast picks the
				// same source pixel both times. The half step only moves the destination point,
				// which leaves fewer holes after rounding.
				for (double sourceX = 0.0; sourceX < sourceWidth && !canceled; canceled = DocumentViewer.abortRequested
						&& DocumentViewer.cancelKey == cacheKey, sourceX += 0.5) {
					destPixel[0] = row[(int) sourceX];
					// Pixels equal to 0 are skipped and keep the fill value already in the
					// destination.
					if (destPixel[0] != 0) {
						int destX = (int) Math.round((sourceX - cx) * cosRotation - (sourceY - cy) * sinRotation + cx - srcpt.x + offsetX);
						int destY = (int) Math.round((sourceX - cx) * sinRotation + (sourceY - cy) * cosRotation + cy - srcpt.y + offsetY);
						if ((autoSize || destY >= 0 && destY < destHeight) && destX >= 0 && destX < destWidth) {
							// Source rows are read bottom first, so destY counts from the bottom.
							// Subtracting it from destHeight - 1 turns it back into a top-down row
							// index.
							int destpt = (destHeight - 1 - destY) * destWidth + destX;
							// Two half steps often round to the same destination pixel; writing it
							// only once saves a second seek and write in the file case.
							if (destpt != destPointer) {
								destPointer = destpt;
								// Indices outside 0 to blocksize - 1 are dropped, so points that
								// autoSize lets through never write past the buffer or the file.
								if (destpt > -1 && destpt < blocksize) {
									if (useFileInstance) {
										// Each int pixel takes 4 bytes in the file, so the file
										// offset is 4 times the pixel index.
										cacheWriter.seek((long) destpt * 4);
										cacheWriter.write(destPixel, 0, 1);
									} else {
										destBlock[destpt] = destPixel[0];
									}
								}
							}
						}
					}
				}
				// The progressStep > 0 test keeps the integer modulo from dividing by zero when
				// destHeight is below 10.
				if (progressStep > 0 && sourceY % progressStep == 0) {
					progress += 10;
					event.setProgress(progress);
					if (listener != null)
						listener.onCompletion(event);
				}
			}
			if (!canceled) {
				if (useFileInstance) {
					cacheWriter.close();
					cacheWriter = new FileHandle(fileName, false, true, 102400, false, key);
				}
				// The row count comes first, matching the destHeight rows written below.
				destImage = new IntImage(destHeight, destWidth, src.getFormat(), key, false, src.getPalette(),
						dontSavePalette);
				destImage.setMetrics(src.getDpiX(), src.getDpiY(), src.getScale(), src.getRotation(), 0, 0);
				if (useFileInstance) {
					row = new int[destWidth];
					for (int i = 0; i < destHeight; i++) {
						cacheWriter.read(row);
						destImage.setRow(i, row);
					}
				} else {
					destImage.setBlock(0, destBlock, destWidth, destHeight);
				}
				if (useFileInstance) {
					cacheWriter.close();
					if (FileHandle.exists(fileName, key)) {
						FileHandle.delete(fileName, key);
					}
				}
			} else {
				DocumentViewer.discardCache(cacheWriter, fileName, key);
			}
		} catch (Exception e) {
			// Only Exceptions are caught here; Errors raised outside the allocation try reach the
			// caller after the finally block.
			e.printStackTrace();
			DocumentViewer.discardCache(cacheWriter, fileName, key);
			destImage = null;
		} finally {
			if (listener != null) {
				Environment.setBusy(false, "");
				listener.onCompletion(new Event2(monitor, 10, ""));
			}
		}
		return destImage;
	} // rotateImage

	public static final TileSet rotateByteImage(double degrees, // rotation angle in degrees
			TileSet src, Component monitor, String key, Point center, // rotation axis
			boolean autoSize, // destination image is automatically sized (not reduced)
			int offsetX, // offset of the rotated image
			int offsetY, // offset of the rotated image
			byte border, // fill value of the area not covered by the source
			CompletionListener listener, Dimension outputSize, // used for the destination height if not autoSize
			String cacheKey, String message) {
		// Same as the full variant, with no shapes and saveFileMode off.
		return DocumentViewer.rotateByteImageShapesFull(degrees, src, // rotate the image
				null, null, // don't rotate any shapes
				monitor, key, false,
				center, // rotation axis
				autoSize, offsetX, offsetY, border,
				listener, outputSize,
				cacheKey, message);
	} // rotateImage

	public static final TileSet rotateByteImageShapes(double degrees, // rotation angle in degrees
			TileSet src, ShapePolygon[] shapes, Rectangle bounds, Component monitor, String key, boolean saveFileMode,
			Point rotCenter, // rotation axis
			String cacheKey) {
		// Auto-sized, no offsets, border 0 and no listener.
		return DocumentViewer.rotateByteImageShapesOpts(degrees, src, shapes, bounds, monitor, key, saveFileMode, rotCenter,
				true, 0, 0, (byte) 0x00, null, null, cacheKey);
	} // rotateImage

	public static final TileSet rotateByteImageShapesOpts(double degrees, // rotation angle in degrees
			TileSet src, ShapePolygon[] shapes, Rectangle bounds, Component monitor, String key, boolean saveFileMode,
			Point rotCenter, // rotation axis
			boolean autoSize, // destination image is automatically sized (not reduced)
			int offsetX, // offset of the rotated image
			int offsetY, // offset of the rotated image
			byte border, // fill value of the area not covered by the source
			CompletionListener listener, Dimension outputSize, // used for the destination height if not autoSize
			String cacheKey) {
		return DocumentViewer.rotateByteImageShapesFull(degrees, src, shapes, bounds, monitor, key, saveFileMode, rotCenter,
				autoSize, offsetX, offsetY, border, listener, outputSize, cacheKey, "1050");
	} // rotateImage

	/**
	 * returns null if failed or aborted
	 */
	public static final TileSet rotateByteImageShapesFull(double degrees, // rotation angle in degrees
			TileSet src, ShapePolygon[] shapes, Rectangle bounds, Component monitor, String key, boolean saveFileMode,
			Point center, // rotation axis
			boolean autoSize, // destination image is automatically sized (not reduced)
			int offsetX, // offset of the rotated image
			int offsetY, // offset of the rotated image
			byte border, // fill value of the area not covered by the source
			CompletionListener listener, Dimension outputSize, // used for the destination height if not autoSize
			String cacheKey, String message) {
		// Returns null if it fails or is cancelled. Returns src itself when there is nothing to
		// rotate.
		TileSet destImage = null;
		DocumentViewer.abortRequested = false;
		try {
			while (degrees >= 360.0)
				degrees -= 360.0;
			while (degrees < 0.0)
				degrees += 360.0;
			// Early returns still pass through the finally block, which always clears the busy
			// state here, even with no listener.
			if (degrees == 0.0 && offsetX == 0 && offsetY == 0) {
				return src;
			}
			int sourceHeight = src.getHeight(), sourceWidth = src.getWidth(), fullHeight = src.getFullHeight();
			// The source sizes are read before normalize().
			src.normalize();
			if (listener != null) {
				if (message != null) {
					Environment.setBusy(true, message);
				} else {
					Environment.setBusy(true, "1050");
				}
				listener.onCompletion(new Event2(monitor, 9, ""));
			}

			double sinRotation, cosRotation, radians;
			radians = DocumentViewer.toRadians(degrees);
			sinRotation = Math.sin(radians);
			cosRotation = Math.cos(radians);
			Point minPoint = new Point(0, 0), minPoint2 = new Point(0, 0);
			Dimension retval = new Dimension(sourceWidth, sourceHeight);
			if (autoSize) {
				retval = DocumentViewer.getRotatedBoundsWithOffset(degrees, new Dimension(sourceWidth, sourceHeight),
						center, minPoint, offsetX, offsetY);
				if (bounds != null) {
					new Point(bounds.x, sourceHeight - (bounds.y + bounds.height));
					int scaledX = (int) (bounds.x * src.getScale());
					int scaledY = (int) (bounds.y * src.getScale());
					// the shapes are moved by the minimum of the rotated bounds
					DocumentViewer.getRotatedBoundsWithOffset(degrees, new Dimension(bounds.x + bounds.width, bounds.y
							+ bounds.height),
							center, minPoint2, offsetX, offsetY);
					// The shape shift is the minimum of the rotated rectangle from the origin to
					// the bounds' far corner, taken relative to the bounds' own origin.
					minPoint2.x -= bounds.x;
					minPoint2.y -= bounds.y;
				}
			} else if (outputSize != null) {
				Point auxPoint = new Point(0, 0);
				Dimension auxSize = DocumentViewer.getRotatedBoundsWithOffset(degrees, new Dimension(sourceWidth, sourceHeight),
						center, auxPoint, offsetX, offsetY);
				double zoomfactor = (double) outputSize.width / (auxSize.width + auxPoint.x);
				retval.height -= auxPoint.y;
				minPoint.y = auxPoint.y;
			}

			int destWidth = retval.width;
			int destHeight = retval.height;
			byte[] destBlock = null;
			FileHandle cacheWriter = null;
			String fileName = null;
			int blocksize = destWidth * destHeight;
			int progress = 10;
			boolean useFileInstance = false;
			Event2 event = new Event2(monitor, 4, 0);
			// Progress starts at 10 and goes up by 10 about every ninth of destHeight source rows.
			int progressStep = (int) (destHeight / 9.0);
			if (src.isFileBacked()) {
				useFileInstance = true;
			} else {
				try {
					destBlock = new byte[blocksize];
					for (int i = 0; i < blocksize; i++) {
						destBlock[i] = border;
					}
				} catch (OutOfMemoryError e) {
					jiLogManager.handleException(key, e);
					useFileInstance = true;
				}
			}
			boolean useFileRotate = false;
			// With this option, 90 and 270 degrees are delegated to rotateByteImageToFile, and no
			// cache file is opened here. That call resets the shared cancel flag and uses its own
			// cancel key.
			if (DocumentParameters.getBoolean(key, DocumentParameters.ROTATE_OPTION) && (degrees == 90 || degrees == 270)) {
				useFileInstance = false;
				useFileRotate = true;
			}
			if (useFileInstance) {
				fileName = CacheDirectory.getInstance(key).createTempPath();
				cacheWriter = new FileHandle(fileName, true, false, 0, false, key);
				byte[] emptyScanline = new byte[destWidth];
				for (int col = 0; col < destWidth; col++) {
					emptyScanline[col] = border;
				}
				for (int r = 0; r < destHeight; r++) {
					cacheWriter.write(emptyScanline);
				}
			}
			byte[] destPixel = new byte[1];
			if (shapes != null) {
				ShapePolygon oldShape;
				ShapePolygon newShape;
				// transform clip shapes
				LongPoint pt;
				int shapeOffsetY = 0;
				// shapes[0] is dereferenced, so a non-null shapes array must have a non-null first
				// element with at least one point.
				int minX2 = (int) shapes[0].getPoint(0).x / 2;
				for (int j = 0; j < shapes.length; j++) {
					oldShape = shapes[j];
					if (oldShape != null) {
						newShape = new ShapePolygon();
						newShape.getBounds();
						int count = oldShape.size();
						for (int i = 0; i < count; i++) {
							pt = oldShape.getPoint(i);
							pt.x -= minX2;
							// Shape y coordinates are flipped against the full height, so they
							// match the bottom-up row order used for the pixels.
							pt.y = fullHeight - pt.y - shapeOffsetY;
							int destX = (int) Math.round((pt.x - center.x) * cosRotation - (pt.y - center.y) * sinRotation) + center.x
									- minPoint2.x + offsetX;
							int destY = (int) Math.round((pt.x - center.x) * sinRotation + (pt.y - center.y) * cosRotation) + center.y
									- minPoint2.y + offsetY;
							// Without autoSize, points that fall outside the destination are left
							// out of the new polygon.
							if (autoSize || destX >= 0 && destY >= 0 && destX < destWidth && destY < destHeight) {
								newShape.addPoint(destX, destY);
							}
						}
						// The array is updated in place, so the caller gets the transformed
						// polygons through it. Null entries stay null.
						shapes[j] = newShape;
					}
				}
			}
			event.setProgress(progress);
			if (listener != null)
				listener.onCompletion(event);
			int destPointer = -1;
			boolean canceled = DocumentViewer.abortRequested && DocumentViewer.cancelKey == cacheKey;
			if (!useFileRotate) {
				for (double sourceY = 0.0; sourceY < sourceHeight && !canceled; sourceY += 1.0) {
					// source rows are taken from the bottom to the top
					byte[] oneRow = src.getRow((int) (sourceHeight - sourceY - 1.0));
					int cx = center.x;
					int cy = center.y;
					// The cancel state is read again after every half-pixel step, so a cancel
					// request stops the work partway through a row.
					for (double sourceX = 0.0; sourceX < sourceWidth && !canceled; canceled = DocumentViewer.abortRequested
							&& DocumentViewer.cancelKey == cacheKey, sourceX += 0.5) {
						destPixel[0] = oneRow[(int) sourceX];
						if (destPixel[0] != 0) {
							int destX = (int) Math.round((sourceX - cx) * cosRotation - (sourceY - cy) * sinRotation) + cx - minPoint.x
									+ offsetX;
							int destY = (int) Math.round((sourceX - cx) * sinRotation + (sourceY - cy) * cosRotation + cy - minPoint.y
									+ offsetY);
							if ((autoSize || destY >= 0 && destY < destHeight) && destX >= 0 && destX < destWidth) {
								int destpt = (destHeight - 1 - destY) * destWidth + destX;
								if (destpt != destPointer) {
									destPointer = destpt;
									if (destpt > -1 && destpt < blocksize) {
										if (useFileInstance) {
											// One byte per pixel, so the pixel index is also the
											// file offset.
											cacheWriter.seek((long) destpt);
											cacheWriter.write(destPixel, 0, 1);
										} else {
											destBlock[destpt] = destPixel[0];
										}
									}
								}
							}
						}
					}
					// progressStep is a double division result cast to int. Below a height of 9 it
					// is 0, and x % 0 on doubles gives NaN, so no progress events are sent and no
					// exception is thrown.
					if (sourceY % progressStep == 0.0) {
						progress += 10;
						event.setProgress(progress);
						if (listener != null)
							listener.onCompletion(event);
					}
				}
			}
			// A cancel returns null before any destination image is built; the finally block still
			// runs.
			if (canceled) {
				DocumentViewer.discardCache(cacheWriter, fileName, key);
				return null;
			}

			if (useFileInstance) {
				cacheWriter.close();
				cacheWriter = new FileHandle(fileName, false, true, 102400, false, key);
			}
			if (!useFileRotate) {
				destImage = new TileSet(destHeight, destWidth, src.getFormat(), key, saveFileMode, src.getPalette(), false);
			} else {
				destImage = DocumentViewer.rotateByteImageToFile(degrees, src, monitor, key, null, "0", null, false);
			}
			destImage.setOrientation(src.getOrientation());
			destImage.setMetrics(src.getDpiX(), src.getDpiY(), src.getScale());
			destImage.setCompression(src.getCompression());
			destImage.setTileSize(src.getTileSize());
			destImage.setLimit(src.getLimit());
			if (useFileInstance) {
				byte[] destRow = new byte[destWidth];
				for (int rowNo = 0; rowNo < destHeight; rowNo++) {
					cacheWriter.read(destRow);
					destImage.setRow(rowNo, destRow);
				}
			} else if (!useFileRotate) {
				destImage.setBlock(0, destBlock, destWidth, destHeight);
			}
			if (useFileInstance) {
				cacheWriter.close();
				if (FileHandle.exists(fileName, key)) {
					FileHandle.delete(fileName, key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			destImage = null;
		} finally {
			Environment.setBusy(false, "");
			if (listener != null)
				listener.onCompletion(new Event2(monitor, 10, ""));
		}
		return destImage;
	} // rotateImage
}
