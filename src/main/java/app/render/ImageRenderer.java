package app.render;

public class ImageRenderer {
}
