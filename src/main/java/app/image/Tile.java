package app.image;

public class Tile {
}
