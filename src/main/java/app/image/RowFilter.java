package app.image;

public class RowFilter {
}
