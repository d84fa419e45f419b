package app.image;

public class ImageHandle {
}
