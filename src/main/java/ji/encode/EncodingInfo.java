package ji.encode;

public class EncodingInfo {
}
