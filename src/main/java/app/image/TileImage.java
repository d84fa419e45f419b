package app.image;

/**
 * The image of one tile, which a paged view shows or hides (showTile).
 */
public class TileImage {
}
