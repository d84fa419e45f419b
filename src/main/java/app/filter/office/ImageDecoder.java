/*
 * Adapts a PageOptions object to the MultiFormatImageDecoder interface. decode maps the MIME type
 * to a file extension and hands decoding to PageOptions. getBufferedImage decodes first and then
 * optionally crops by fractional margins, and release passes straight through. All calls share the
 * one PageOptions instance, which also receives the log messages.
 */
package app.filter.office;

import com.renririx.util.api.MultiFormatImageDecoder;
import com.renririx.util.api.MultiFormatImageDecoderFailedException;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import ji.filter.PageOptions;

public class ImageDecoder implements MultiFormatImageDecoder {
	private PageOptions imageRenderer;

	public ImageDecoder(PageOptions imageRenderer){
		this.imageRenderer = imageRenderer;
	}
	
	/**
	 * Synchronized, so concurrent callers never use the shared PageOptions at the same time. A
	 * null stream returns null without logging.
	 */
	public synchronized BufferedImage decode(InputStream is,int index, String mime)
			throws MultiFormatImageDecoderFailedException {

		if(is == null){
			return null;
		}
			
		// Null or unknown MIME types keep the dat extension; only an unknown non-null type logs a
		// message.
		String fileExtn = "dat";

		if(mime != null){
			if("image/tiff".equals(mime)){
				fileExtn = "tif";
			}
			else if("image/bmp".equals(mime)){
				fileExtn = "bmp";
			}			
			else if("image/png".equals(mime)){
				fileExtn = "png";
			}			
			else if("image/jpeg".equals(mime)){
				fileExtn = "jpg";
			}			
			else if("image/gif".equals(mime)){
				fileExtn = "gif";
			}
			else{
				imageRenderer.log("Image mime type not recognised");
			}
		}
		
		imageRenderer.log("requested image="+index+", type="+mime);
		
		try{
			// Decode the image to a buffered image			
			return imageRenderer.decode(is,index,fileExtn);
		}
		catch(Exception e){
			// Any decoding exception is replaced by a MultiFormatImageDecoderFailedException that
			// has no message or cause.
			throw new MultiFormatImageDecoderFailedException();
		}
	}

	/** 
	 * Decodes the image and crops it to the given bounds, if any.
	 */
	public BufferedImage getBufferedImage(InputStream is, int imageIndex, String mime, Rectangle2D.Float bounds) throws MultiFormatImageDecoderFailedException, IOException {
		BufferedImage bi = decode(is,imageIndex,mime);
		
		// A null image, null bounds or bounds with all four fields zero return the decoded image
		// uncropped.
		if((bi == null) || (bounds == null) || ((bounds.height == 0) && (bounds.width == 0) && (bounds.x == 0) && (bounds.y == 0))){
			// No bounding rectangle
			return bi;
		}
		else{
			imageRenderer.log("Buffered image with cropped rectangle requested, crop="+bounds);
		}
		
		// Bounds are fractions of the image size: x and y are the left and top margins, while
		// width and height act as the right and bottom margins. For a 1000x800 image with x=0.1,
		// y=0.2, width=0.3 and height=0.1, the crop starts at (100,160) and measures 600x560.
		int x = (int)(bi.getWidth() * bounds.getX());
		int y = (int)(bi.getHeight() * bounds.getY());
		int width = (int)(bi.getWidth() * (1 - bounds.width - bounds.x));
		int height = (int)(bi.getHeight() * (1 - bounds.height - bounds.y));
		
		// Need to make sure that the cropped Rectangle fits inside the image
		Rectangle output = new Rectangle(x,y,width,height);
		output = output.intersection(new Rectangle(bi.getWidth(),bi.getHeight()));
		
		return bi.getSubimage(output.x, output.y, output.width, output.height);

	}

	public void release() {
		// Release the image renderer if available
		if(imageRenderer != null){
			imageRenderer.release();
		}
	}

}
