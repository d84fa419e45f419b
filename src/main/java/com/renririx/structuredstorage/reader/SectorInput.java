package com.renririx.structuredstorage.reader;

import java.io.InputStream;

/**
 * A streaming interface representing an input source of sectors.
 */
public interface SectorInput {

  /**
   * Reads len bytes from this.
   */
  byte[] readBytes(int len);
  
  /**
   * Interface constants are implicitly public static final, so NULL_STREAM is always null.
   */
  byte[] readBytesAt(long sector, int len);
     
  /** Constant with no stream. */
 InputStream NULL_STREAM = null;

  /** Returns the length of this in bytes. */
  int getLength();

  /**
   * Returns the shift value used to determine sector size.
   * 
   *   E.g., This value is typically 9 or 12 for sector sizes of 512 or 4096.
   * 
   */
  char getSectorShift();
}
