package ji.streamer.splitter;

/**
 * A document could not be loaded or split.
 */
public class SplitterException extends Exception
{
   private static final long serialVersionUID = 1L;

   public SplitterException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
