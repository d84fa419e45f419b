package app.image;

public class IntImage {
}
