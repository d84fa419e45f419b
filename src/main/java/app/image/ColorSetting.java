package app.image;

public class ColorSetting {
}
