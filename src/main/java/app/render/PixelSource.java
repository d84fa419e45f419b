package app.render;

public class PixelSource {
}
