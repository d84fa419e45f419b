/*
 * Declares a rendering contract: openSession yields a named RenderSink that takes options,
 * dimensions and image data, and finish closes that sink; begin is called for each page or image.
 */
package app.render;

import app.image.TileSet;
import app.image.IntImage;

public interface Renderer2 {

    public RenderSink openSession(String aName);
    public boolean finish(RenderSink aSink);

    public long begin(int aPageNum, boolean newImage, boolean aSplitImage, boolean isFormField);

	public static interface RenderSink {

        public void setOptions(int aPrecision, boolean aFlagColorModel, boolean aFlagDither,
        		boolean aFlagAntialias, boolean flagTransparent);
		
        public void setDimensions(int aWidth, int aHeight);

        public void write(
        		byte[] aVectorizedImagesData,
				TileSet aTileSet,
                 int[] aShapesVector,
                IntImage aImageSrc
				);
		
	}
	
}
