package app.image;

public class ViewState {
}
