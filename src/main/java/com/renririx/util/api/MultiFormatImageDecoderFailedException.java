package com.renririx.util.api;

/**
 * Thrown when an embedded image cannot be decoded.
 */
public class MultiFormatImageDecoderFailedException extends Exception
{
	public MultiFormatImageDecoderFailedException()
	{
		super();
	}
}
