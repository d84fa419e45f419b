package ji.adjustment;

import java.awt.Point;

/**
 * The adjustments a viewer applies to its image layer and to its illustration layer: rotation
 * angle in degrees, brightness, contrast in percent and the rendering options, and to its image
 * layer the luminance. Setting a value marks the layer changed; the image converter rebuilds a
 * changed layer and clears the mark.
 */
public class AdjustmentModel {

	/**
	 * The default origin of a rotation.
	 */
	public static Point defaultOrigin = new Point(0, 0);

	private int imageAngle = 0;
	private int imageBrightness = 0;
	private int imageContrast = 0;
	private int imageLuminance = 0;
	private int imageOptions = 0;
	private boolean imageChanged = false;

	private int illustrationAngle = 0;
	private int illustrationBrightness = 0;
	private int illustrationContrast = 0;
	private int illustrationOptions = 0;
	private boolean illustrationChanged = false;

	// --- image layer

	public int getImageAngle() {
		return imageAngle;
	}

	public void setImageAngle(int angle) {
		imageAngle = angle;
		imageChanged = true;
	}

	public int getImageBrightness() {
		return imageBrightness;
	}

	public void setImageBrightness(int brightness) {
		imageBrightness = brightness;
		imageChanged = true;
	}

	public int getImageContrast() {
		return imageContrast;
	}

	public void setImageContrast(int contrast) {
		imageContrast = contrast;
		imageChanged = true;
	}

	public int getImageLuminance() {
		return imageLuminance;
	}

	public void setImageLuminance(int luminance) {
		imageLuminance = luminance;
		imageChanged = true;
	}

	/**
	 * @return the options ImageSource.createAdjusted takes.
	 */
	public int getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(int options) {
		imageOptions = options;
		imageChanged = true;
	}

	public boolean isImageChanged() {
		return imageChanged;
	}

	public void setImageChanged(boolean changed) {
		imageChanged = changed;
	}

	// --- illustration layer

	public int getIllustrationAngle() {
		return illustrationAngle;
	}

	public void setIllustrationAngle(int angle) {
		illustrationAngle = angle;
		illustrationChanged = true;
	}

	public int getIllustrationBrightness() {
		return illustrationBrightness;
	}

	public void setIllustrationBrightness(int brightness) {
		illustrationBrightness = brightness;
		illustrationChanged = true;
	}

	public int getIllustrationContrast() {
		return illustrationContrast;
	}

	public void setIllustrationContrast(int contrast) {
		illustrationContrast = contrast;
		illustrationChanged = true;
	}

	public int getIllustrationOptions() {
		return illustrationOptions;
	}

	public void setIllustrationOptions(int options) {
		illustrationOptions = options;
		illustrationChanged = true;
	}

	public boolean isIllustrationChanged() {
		return illustrationChanged;
	}

	public void setIllustrationChanged(boolean changed) {
		illustrationChanged = changed;
	}
}
