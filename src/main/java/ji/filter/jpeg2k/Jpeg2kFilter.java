package ji.filter.jpeg2k;

import ji.filter.FilterRequest;
import ji.filter.jpeg2k.tile.TileDecoder;
import app.image.PageImage;
import ji.fileio.FileHandle;

/**
 * Decoder for JPEG 2000 images, either as a whole image or tile by tile.
 */
public interface Jpeg2kFilter {

  /** Prepares the filter */
  void prepare() throws Exception;

  /** Main image decode. This decodes the entire image. */
  PageImage decodeImage(FileHandle is, FilterRequest request, int pageNumber, Object pageData) throws Exception;

  /** Performs a tile by tile decode, passing each tile to the consumer */
  void decodeTiles(TileDecoder consumer, FilterRequest request) throws Exception;

}
