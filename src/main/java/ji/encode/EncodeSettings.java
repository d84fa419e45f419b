package ji.encode;

/**
 * The encoding record the JPEG writer of the page cache fills; the same fields as EncodingInfo.
 */
public class EncodeSettings extends EncodingInfo {
}
