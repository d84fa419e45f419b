package app.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class centralizes creation of date formats.
 *
 * This factory determines what type of ViewoneDateFormat to return.
 */
public class DateFormatFactory
{
    public static final ViewoneDateFormat createDateFormat()
    {
        ViewoneDateFormat viceFormat = null;
        Class dfClass = null;

        try
        {
            // The class is loaded by name, so its absence is not an error: any Throwable leaves
            // dfClass null and HttpDateFormat is used.
            dfClass = Class.forName( qualifyName( "ji.server.util", "HttpServerViewoneDateFormat" ) );
        }
        catch ( Throwable ex ) { }

        // if it exists
        if ( dfClass != null )
        {
            try
            {
                // instantiate it
                Constructor constructor = dfClass.getConstructor();
                if ( constructor != null )
                {
                    try
                    {
                        viceFormat = (ViewoneDateFormat) constructor.newInstance();
                    }
                    catch ( InvocationTargetException ex )
                    {
                        Throwable cause = ex.getCause();
                        if ( cause != null )
                        {   // Re-throw "real" exceptions
                            // The constructor's own exception is thrown on, so the outer catch
                            // prints that instead of the reflection wrapper.
                            throw cause;
                        }
                    }
                }
            }
            catch ( Throwable t )
            {   // if the object could not be instantiated for any reason
                t.printStackTrace();
            }
        }

        // HttpDateFormat whenever the class is missing or could not be built.
        return ( viceFormat != null ) ? viceFormat : new HttpDateFormat();
    }


    /**
     * Concatenates the package and class name parts to create a fully
     * qualified class name.
     *
     * @param prefix the package name
     * @param className the name of a class
     * @return the fully qualified name
     */
    private static final String qualifyName( String prefix, String className )
    {
        return prefix + '.' + className;
    }
}
