package app.image;

public class TileSet {
}
