package ji.server.util;

/**
 * A server component's configuration is missing or cannot be read.
 */
public class ConfigException extends Exception
{
   private static final long serialVersionUID = 1L;

   public ConfigException(String message)
   {
      super(message);
   }
}
