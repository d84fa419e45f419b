/*
 * Exception that carries a localized Message by passing it to LocalizedException.
 */
package app.annotate;

import app.util.LocalizedException;
import app.util.Message;

public class AnnotationContext extends LocalizedException
{
	public AnnotationContext(Message aMessage)
	{
		super(aMessage);
	}
}
