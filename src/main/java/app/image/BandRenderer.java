package app.image;

public class BandRenderer {
}
