package app.image;

public class TileImage {
}
