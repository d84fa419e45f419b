package com.renririx.structuredstorage.reader;

/**
 * Marker interface.
 */
public interface EntryMarker {
  // marker-only interface
}
