package app.image;

public class ImageRegion {
}
