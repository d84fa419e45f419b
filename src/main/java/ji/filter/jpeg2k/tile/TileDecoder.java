package ji.filter.jpeg2k.tile;

import app.image.ImageSource;

/**
 * Decoder that is called back on tile by tile basis
 */
public interface TileDecoder {


  /**
   * Notification that we have a new tile in memory
   *
   * @param image      the decoded image data
   * @param tileNumber the tile number
   */
  boolean acceptTile(ImageSource image, int tileNumber) throws Exception;

  /** Called when finished with the image */
  void finish();

  /** Called if want to start again */
  void reset();


}
