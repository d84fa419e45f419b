package app.image;

public class ImageCache {
}
