package app.image;

public class PageCanvas {
}
