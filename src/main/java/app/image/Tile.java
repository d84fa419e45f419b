package app.image;

/**
 * One tile of a page's display: the viewers keep their page tiles as arrays of these and hand
 * them from one viewer to another (setTiles, getTiles, setPageImages).
 */
public class Tile {
}
