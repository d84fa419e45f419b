/*
 * Rewrites a two-slot rectangle array for a rotation, and only when the rotationAdjust flag is on
 * for the context. For 90 and 270, slot 0 becomes the scaled, axis-swapped page size. Slot 1 is
 * shifted, or swapped between x and y, by longDimension, or resized to the annotation when the
 * rotationAnnotationSize flag is on. i2 selects the case among 0, 90, 180 and 270; i and i3 select
 * the variants. Any other i2 leaves the array untouched.
 */
package app.font;

import java.awt.Dimension;

import annotate.api.Annotation;
import app.awt.LongDimension;
import app.awt.LongRectangle;
import app.document.DocumentFlags;

public class TextRotation {
	public static int QUARTER_TURN = 4;

	/**
	 * Adjusts the rectangles in the array to the given rotation angles.
	 */
	protected static void layoutTiles(String str, Dimension dimension, LongDimension longDimension, Annotation annotation, double d, double d2, int i, int i2, int i3, LongRectangle[] longRectangleArr) {
		// The array needs at least two slots with slot 1 set, and annotation must be non-null on
		// branches that read its size.
		if (DocumentFlags.isEnabled(str, DocumentFlags.rotationAdjust)) {
			// The int is compared with exact values, so 45 matches no branch.
			if (i2 == 0.0d) {
				if (DocumentFlags.isEnabled(str, DocumentFlags.rotationAnnotationSize)) {
					// For 0, only i3 of 270 or 180 with the flag on changes slot 1: it takes the
					// annotation's size and keeps its position.
					if (i3 == 270) {
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x, longRectangleArr[1].y, annotation.getWidth(), annotation.getHeight());
						return;
					} else if (i3 == 180) {
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x, longRectangleArr[1].y, annotation.getWidth(), annotation.getHeight());
						return;
					} else {
						return;
					}
				}
				return;
			} else if (i2 == 90.0d) {
				if (i == 0 || i == 180) {
					// Width is dimension.height times d2 and height is dimension.width times d,
					// truncated to int. For 800 by 600 with both factors at 0.5, that gives 300 by
					// 400.
					longRectangleArr[0] = new LongRectangle(0L, 0L, (int) (dimension.height * d2), (int) (dimension.width * d));
					if (DocumentFlags.isEnabled(str, DocumentFlags.rotationAnnotationSize)) {
						if (i3 == 0 || i3 == 180) {
							// x moves left by longDimension.height and the size is swapped.
							// (100,50,20,10) with height 30 becomes (70,50,10,20).
							longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x - longDimension.height, longRectangleArr[1].y, longRectangleArr[1].height, longRectangleArr[1].width);
							return;
						} else {
							longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x - annotation.getWidth(), longRectangleArr[1].y, annotation.getWidth(), longRectangleArr[1].height);
							return;
						}
					}
					// The same shift, but the size is not swapped.
					longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x - longDimension.height, longRectangleArr[1].y, longRectangleArr[1].width, longRectangleArr[1].height);
					return;
				}
				longRectangleArr[0] = new LongRectangle(0L, 0L, (int) (dimension.height * d2), (int) (dimension.width * d));
				if (DocumentFlags.isEnabled(str, DocumentFlags.rotationAnnotationSize)) {
					if (i3 == 270 || i3 == 90) {
						// x and y trade places, then longDimension.width is taken off the new y,
						// and the size is swapped as well.
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].y, longRectangleArr[1].x - longDimension.width, longRectangleArr[1].height, longRectangleArr[1].width);
						return;
					} else {
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].y, longRectangleArr[1].x - longDimension.width, longRectangleArr[1].width, longRectangleArr[1].height);
						return;
					}
				}
				// (100,50,20,10) with width 40 becomes (50,60,20,10).
				longRectangleArr[1] = new LongRectangle(longRectangleArr[1].y, longRectangleArr[1].x - longDimension.width, longRectangleArr[1].width, longRectangleArr[1].height);
				return;
			} else if (i2 == 180.0d) {
				// For 180, slot 0 is never rewritten; with i at 90 or 270 only x moves.
				if (i == 90 || i == 270) {
					longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x - longDimension.height, longRectangleArr[1].y, longRectangleArr[1].width, longRectangleArr[1].height);
					return;
				} else if (DocumentFlags.isEnabled(str, DocumentFlags.rotationAnnotationSize)) {
					if (i3 == 270 || i3 == 90) {
						// x moves by the annotation's width instead, and the size is swapped.
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x - annotation.getWidth(), longRectangleArr[1].y - longDimension.height, longRectangleArr[1].height, longRectangleArr[1].width);
						return;
					} else {
						// Both axes shift; (100,50) with a 40 by 30 longDimension becomes (60,20).
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x - longDimension.width, longRectangleArr[1].y - longDimension.height, longRectangleArr[1].width, longRectangleArr[1].height);
						return;
					}
				} else {
					longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x - longDimension.width, longRectangleArr[1].y - longDimension.height, longRectangleArr[1].width, longRectangleArr[1].height);
					return;
				}
			} else if (i2 == 270.0d) {
				if (i == 90 || i == 270) {
					longRectangleArr[0] = new LongRectangle(0L, 0L, (int) (dimension.height * d2), (int) (dimension.width * d));
					if (DocumentFlags.isEnabled(str, DocumentFlags.rotationAnnotationSize)) {
						if (i3 == 270 || i3 == 90) {
							longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x, longRectangleArr[1].y, annotation.getWidth(), annotation.getHeight());
							return;
						} else {
							// The new x is the old y minus longDimension.height, and the new y is
							// the old x.
							longRectangleArr[1] = new LongRectangle(longRectangleArr[1].y - longDimension.height, longRectangleArr[1].x, longRectangleArr[1].width, longRectangleArr[1].height);
							return;
						}
					}
					longRectangleArr[1] = new LongRectangle(longRectangleArr[1].y - longDimension.height, longRectangleArr[1].x, longRectangleArr[1].width, longRectangleArr[1].height);
					return;
				}
				longRectangleArr[0] = new LongRectangle(0L, 0L, (int) (dimension.height * d2), (int) (dimension.width * d));
				if (DocumentFlags.isEnabled(str, DocumentFlags.rotationAnnotationSize)) {
					if (i3 == 180 || i3 == 0) {
						// The position is kept and the size becomes the annotation's.
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x, longRectangleArr[1].y, annotation.getWidth(), annotation.getHeight());
						return;
					} else {
						longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x, longRectangleArr[1].y - longDimension.width, longRectangleArr[1].width, longRectangleArr[1].height);
						return;
					}
				}
				// Only y moves, by longDimension.width.
				longRectangleArr[1] = new LongRectangle(longRectangleArr[1].x, longRectangleArr[1].y - longDimension.width, longRectangleArr[1].width, longRectangleArr[1].height);
			}
		}
	}
}
