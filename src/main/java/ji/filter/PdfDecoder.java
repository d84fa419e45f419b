package ji.filter;

/**
 * Marks a decoder that reads PDF, whose partial documents are first rebuilt from the server.
 */
public interface PdfDecoder extends Decoder
{
}
