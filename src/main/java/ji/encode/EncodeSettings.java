package ji.encode;

public class EncodeSettings {
}
