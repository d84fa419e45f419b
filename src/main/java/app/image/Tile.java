package app.image;

/**
 * One tile of a page's display: the viewers keep their page tiles as arrays of these and hand
 * them from one viewer to another (setTiles, getTiles, setPageImages). The print of a page reads
 * the colour mode of its tile (ColorSetting.mode) to pick the margin levels.
 */
public class Tile extends ColorSetting {
}
