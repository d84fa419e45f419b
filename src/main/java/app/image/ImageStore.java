package app.image;

public class ImageStore {
}
