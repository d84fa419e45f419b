package app.util;

/**
 * Simple utilities to handle dealing with array types.
 */
public class ArrayUtils
{
    /**
     * Array equality with null checking in place.  Checking null against null yields true.
     *
     * @param a  left side array to compare.
     * @param b array to compare against.
     */
    public static boolean arraysEqual( Object a[], Object b[] )
    {
        boolean result = false;

        // Two null arrays are equal; exactly one null is not.
        if (a == null && b == null)
        {
            result = true;
        }
        else if (  a == null || b == null )
        {
            result = false;
        }
        else if ( a.length == b.length )
        {
            result = true;

            for ( int ii=0; ii < a.length;ii++ )
            {
                // Elements are compared with equals, so nested arrays compare by identity, not
                // content.
                if ( a[ ii ] == null )
                {
                    result = ( b [ ii ] == null );
                }
                else
                {
                    if ( b[ ii ] == null )
                    {
                        result = false;
                    }
                    else
                    {
                        result = a[ ii ].equals( b[ ii ] );
                    }
                }

                // Stops at the first mismatching element.
                if ( ! result )
                {
                    break;   // done
                }
            }
        }

        return result;
    }


    /**
     * Builds a string of the array values in braces.
     */
    public static final String arrayToString( Object subjects[] )
    {
        // Null gives null rather than "{}"; an empty array gives "{}", and {"a", null} gives "{a,
        // null}".
        if ( subjects == null )
        {
            return null;
        }

        StringBuffer sb = new StringBuffer( "{" );

        for ( int cc=0; cc < subjects.length; cc++ )
        {
            if ( cc > 0 )
            {
                sb.append( ", " );
            }

            sb.append( subjects[cc] );
        }

        sb.append( "}" );

        return sb.toString();
    }


    /**
     * Appends two additional values onto a string array.
     *
     * @param original The current array.
     * @param nameArg  First value to append.
     * @param valueArg Second value to append.
     */
    public static String[] appendTwo ( String original[], String nameArg, String valueArg )
    {
        // create additional array to contain original+addition
        String added[] = { nameArg, valueArg };

        // appendTwo({"x"}, "n", "v") gives a new array {"x", "n", "v"}; original is left as it
        // was.
        return ArrayUtils.concat( original, added );
    }


    /**
     * Merges two string arrays into a new array and returns the result to the caller.
     *
     * @param array1 An array of strings
     * @param array2 An array of strings
     * @return The two string arrays combined with all the elements of the first array
     *         followed by all elements of the second array.
     */
    public static String[] concat(String[] array1, String[] array2)
    {
        // Neither array may be null, since both lengths are read.
        String[] newArray = new String[array1.length + array2.length];

        // Begin by copying the first array.
        System.arraycopy(array1, 0, newArray, 0, array1.length);

        // Copy the second array at the end of the first.
        System.arraycopy(array2, 0, newArray, array1.length, array2.length);

        return newArray;
    }
}
