package app.image;

public class BandRenderer2D {
}
