package valritor.util;

/**
 * Thrown by Decoder when data are not decoded.
 */
public class DecoderException extends Exception{

	public DecoderException(String message){
		super(message);
	}
}
