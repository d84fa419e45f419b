/*
 * Provides codePointAt and toChars for char data by calling Character's methods of the same names
 * through reflection when PlatformInfo reports Java 1.5 or later. Each Method is found on first
 * use and cached in a static field for later calls. If the lookup returns null or the invocation
 * throws, the exception is logged and a plain char-based result is used instead.
 */
package app.util;

import java.lang.reflect.Method;

import valritor.logging.jiLogManager;

/**
 * A thin wrapper for the JDK 1.5 code point methods, looked up by reflection.
 *
 */
public final class CodePoints
{

    private static Method codePointAtMethod = null;
    private static Method toCharsMethod = null;

    public static final int codePointAt( char str[], int index )
    {
        // This single char is the fallback result. For a surrogate pair it is only the high
        // surrogate, not the combined code point.
        int result = str[index];

        if ( PlatformInfo.isJava15OrLater( "-1" ) )
        {
            if ( codePointAtMethod == null )
            {
                codePointAtMethod = ReflectiveInvoker.findMethod(
                    Character.class,
                    "codePointAt",
                    new Class[]{CharSequence.class, int.class},
                    "-1");
            }

            if ( codePointAtMethod != null )
            {
                try
                {
                    // The whole array is copied into a String on every call, so that it can be
                    // passed where a CharSequence is required.
                    result = ( (Integer) codePointAtMethod.invoke(
                        null,
                        new String(str), new Integer(index) ) ).intValue();
                }
                catch ( Exception e )
                {
                    jiLogManager.logTraceStackTrace( "-1", e );
                }
            }
        }

        return result;
    }

    public static final char[] toChars( int codePoint )
    {
        if ( PlatformInfo.isJava15OrLater( "-1" ) )
        {
            if ( toCharsMethod == null )
            {
                toCharsMethod = ReflectiveInvoker.findMethod(
                    Character.class,
                    "toChars",
                    new Class[] {int.class},
                    "-1" );
            }

            if ( toCharsMethod != null )
            {
                try
                {
                    return (char[]) toCharsMethod.invoke(
                        null,
                        new Integer( codePoint ) );
                }
                catch ( Exception e )
                {
                    jiLogManager.logTraceStackTrace( "-1", e );
                }
            }
        }

        // fallback: the code point as a single char
        char[] result = { (char) codePoint };

        // Used when reflection is unavailable or fails. The cast keeps only the low 16 bits, so
        // 0x1F600 becomes 0xF600.
        return result;
    }

}
