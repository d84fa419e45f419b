/*
 * Builds a JSON-like text of an object by calling its no-argument get and is methods through
 * reflection. A getter whose declared return type is in nestedTypes is dumped recursively; arrays,
 * Sets and Lists become bracketed lists, and Maps become braced key-value lists. A getter whose
 * return type is in scalarTypes is written as a value by dumpProperty. level sets the
 * newline-and-tab indentation and grows by one per nesting step, while -1 turns all indentation
 * off. nullAsText decides whether null scalars and null map values are written as null or left
 * out.
 */
package app.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Utility class which handles dumping Object's data.
 */
public class ObjectDumper
{
    /**
     * Only dump() reads this field; dumpObject and dumpProperty take their object as a parameter
     * that shadows it.
     */
    private Object target;
    /**
     * Both sets match by exact Class equality, so listing Number does not match Integer, and a
     * List property is dumped only if List.class itself is listed.
     */
    private HashSet nestedTypes;
    private HashSet scalarTypes;

    /** If a property is null use the JSON value "null" */
    private boolean nullAsText;

    /**
     * Constructor with class types to dump.
     *
     * @param target - The object to dump.
     * @param nestedTypes - Types that are dumped as nested objects.
     * @param scalarTypes - The basic scalar types.
     */
    public ObjectDumper( Object target, Class[] nestedTypes, Class[] scalarTypes )
    {
        this.target = target;
        this.nestedTypes = new HashSet();
        this.scalarTypes = new HashSet();

        if ( nestedTypes != null )
        {
            for( int ii=0; ii < nestedTypes.length; ii++ )
            {
                this.nestedTypes.add( nestedTypes[ ii ] );
            }
        }

        if ( scalarTypes != null )
        {
            for( int ii=0; ii < scalarTypes.length; ii++ )
            {
                this.scalarTypes.add( scalarTypes[ ii ] );
            }
        }

        // Null scalars and null map values are written as null unless the setter turns this off.
        nullAsText = true;
    }


    /**
     * Allow for setting null property values to either the "null" literal or
     * omitting the value setting
     */
    public void setNullAsText( boolean nullAsText )
    {
        this.nullAsText = nullAsText;
    }


    /**
     * Dump the target. All getter methods of the target are examined; those
     * returning one of the identified types are written out.
     *
     * @param nestedDump - If true, the output is written without newlines and
     * indentation.
     */
    public String dump( boolean nestedDump )
    {
        int level = 0;

        if ( nestedDump == true )
        {
            // -1 makes indent() return "" at every depth, because dumpObject never increments -1.
            level = -1;
        }

        return dumpObject( target, level );
    }


    /**
     * This will be called by the dump for each method and also each nested
     * object value.
     */
    private String dumpObject( Object target, int level )
    {
        int nestedLevel;
        boolean added = false;

        // Computed once per object and put before both its opening and closing brace, so the
        // braces line up.
        String indent = indent( level );
        // Children are one level deeper: level 0 gives "\n" for this object and "\n\t" for nested
        // ones.
        nestedLevel = (level == -1) ? -1 : level + 1;
        StringBuffer sb = new StringBuffer();

        if ( target != null )
        {
            sb.append( indent ).append( "{" );
            // getDeclaredMethods returns only methods declared on this class, not inherited
            // getters. The JDK specifies no order for them, so the property order in the output
            // may vary.
            Method[] methods = target.getClass().getDeclaredMethods();
            Object resultArray[] = null;
            Object result = null;

            Class returnType = null;
            StringBuffer subsection;

            for( int i=0; i < methods.length; i++ )
            {
                subsection = new StringBuffer();

                // This is a plain prefix test, so a method named "isolate" also qualifies and
                // propertyName turns it into "olate".
                if ( methods[ i ].getName().startsWith( "get") || methods[ i ].getName().startsWith( "is" ) )
                {
                    if ( methods[ i ].getParameterTypes().length > 0 )
                    {
                        continue;
                    }

                    returnType = methods[ i ].getReturnType();

                    // The declared return type decides whether a getter is dumped, not the runtime
                    // class of its value, so a getter declared to return Object is skipped unless
                    // Object is listed.
                    if ( nestedTypes.contains( returnType ) )
                    {
                        try
                        {
                            if ( returnType.isArray() )
                            {
                                // A primitive array such as int[] cannot be cast to Object[]. The
                                // ClassCastException is caught below and the property is left out.
                                resultArray = (Object[]) methods[ i ].invoke( target, null );
                                result = null;
                            }
                            else
                            {
                                result = methods[ i ].invoke( target, null );
                                resultArray = null;
                            }

                            // A null nested property is always omitted, whatever nullAsText says.
                            if ( result == null && resultArray == null)
                            {
                                continue;
                            }

                            if ( added == true )
                            {
                                subsection.append( ", " );
                            }

                            subsection.append( propertyName( methods[ i ] ) ).append( ": " );

                            // Is the result a collection too?
                            if ( returnType.isArray() || result instanceof Set || result instanceof List )
                            {
                                subsection.append( "[" );

                                // Array elements always go through dumpObject, even scalars. A
                                // null element gives "", so {a, null} is written as [{...}, ].
                                if ( returnType.isArray() == true && resultArray != null )
                                {
                                    for( int ii=0; ii < resultArray.length; ii++)
                                    {
                                        if ( ii != 0 )
                                            subsection.append( ", " );

                                        subsection.append( dumpObject( resultArray[ ii ], nestedLevel ) );
                                    }
                                }
                                else
                                {
                                    Iterator iter = ((Collection) result).iterator();
                                    Object scalar = null;
                                    // Marks the length just after "[". A comma is added only once
                                    // something has been written past this point, so the first
                                    // kept element gets none.
                                    int start = subsection.length();

                                    while ( iter.hasNext() )
                                    {
                                        scalar = iter.next();

                                        // Elements are checked by runtime class and those in
                                        // neither set are dropped. A null element makes getClass()
                                        // throw; the catch below prints it and the whole property
                                        // is left out.
                                        if ( scalarTypes.contains( scalar.getClass() ) )
                                        {
                                            if ( subsection.length() > start )
                                            {
                                                subsection.append( ", " );
                                            }

                                            // Scalars in collections are written by toString
                                            // without quotes, so a List holding "a" is written as
                                            // [a].
                                            subsection.append( scalar );
                                        }
                                        else if ( nestedTypes.contains( scalar.getClass() ) )
                                        {
                                            if ( subsection.length() > start )
                                            {
                                                subsection.append( ", " );
                                            }

                                            subsection.append( dumpObject( scalar, nestedLevel ) );
                                        }
                                    }
                                }

                                subsection.append( "]" );
                            }
                            else if ( result instanceof Map )
                            {
                                // Sample:
                                //    "Content-Type": {'q':1.0, 'mime':'text/html'},
                                Map map = (Map) result;
                                Iterator entryIterator = map.keySet().iterator();
                                Object key = null;
                                Object mapValue = null;

                                // In indented mode the indent starts with a newline, so the map's
                                // opening brace begins a new line.
                                subsection.append( indent );
                                subsection.append( "{" );
                                int start = subsection.length();

                                while ( entryIterator.hasNext() )
                                {
                                    key = entryIterator.next();
                                    mapValue = map.get( key );
                                    // Comma separate 'quoted-name': quoted-scalar | object, etc.

                                    if ( mapValue == null )
                                    {
                                        // When nullAsText is false a null value leaves out its key
                                        // as well.
                                        if ( nullAsText == true )
                                        {
                                            if ( subsection.length() > start )
                                            {
                                                subsection.append( ", " );
                                            }
                                            subsection.append( "\"" ).append( key ).append( "\":null" );
                                        }
                                    }
                                    else if (nestedTypes.contains( mapValue.getClass() ) )
                                    {
                                        if ( subsection.length() > start )
                                        {
                                            subsection.append( ", " );
                                        }
                                        subsection.append( "\"" ).append( key ).append( "\":" );
                                        subsection.append( dumpObject( mapValue, nestedLevel ) );
                                    }
                                    else if ( scalarTypes.contains( mapValue.getClass() ) )
                                    {
                                        if ( subsection.length() > start )
                                        {
                                            subsection.append( ", " );
                                        }
                                        // Keys are quoted, but scalar values are written raw with
                                        // toString: a key k mapped to the String x is written as
                                        // "k":x.
                                        subsection.append( "\"" ).append( key ).append( "\":" ).append( mapValue );
                                    }
                                }

                                subsection.append( indent );
                                subsection.append( "}" );
                            }
                            else
                            {
                                subsection.append( dumpObject( result, nestedLevel ) );
                            }

                            sb.append( subsection.toString() );
                            // Set only after a property is appended, so a skipped or failed getter
                            // adds no separator.
                            added = true;
                        }
                        catch ( InvocationTargetException ea )
                        {
                            // The invoked method itself threw an exception; report it.
                            Throwable callback = ea.getTargetException();
                            // An exception thrown by the getter itself is unwrapped and printed.
                            // The property is omitted, because the append above is never reached.
                            callback.printStackTrace();
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                    else if ( scalarTypes.contains( returnType ) )
                    {
                        // Only add on if not null results
                        try
                        {
                            // Returns "" when the value is null and nullAsText is false. The
                            // length check below then skips both the comma and the property.
                            subsection.append( dumpProperty( methods[ i ], target, nestedLevel ) );

                            if ( subsection.length() != 0 )
                            {
                                if ( added == true )
                                {
                                    sb.append( "," );
                                }

                                sb.append( subsection.toString() );
                                added = true;
                            }
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            sb.append( indent );
            sb.append( "}" );
        }

        return sb.toString();
    }


    /**
     *
     * @return String - Will contain an extra indent.
     */
    private String dumpProperty( Method m, Object target, int level )
        throws Exception
    {
        String output = null;

        String scalarName = propertyName( m );
        String scalarValue = null;
        // The null argument array means the getter is called with no arguments, and a primitive
        // result comes back boxed.
        Object result = m.invoke( target, null );

        if ( result == null )
        {
            if ( nullAsText == true )
            {
                scalarValue = "null";
            }
        }
        else
        {
            // Is it primitive?
            if ( m.getReturnType().isPrimitive() )
            {
                // A primitive is written bare, so an int 42 or a boolean true is written without
                // quotes.
                scalarValue = result.toString();
            }
            else
            {
                // Any other scalar is quoted with its backslashes and double quotes escaped first:
                // the text He said "hi" becomes "He said \"hi\"".
                scalarValue = "\"" + result.toString().replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"";
            }
        }

        if ( scalarValue != null )
        {
            // dumpObject passes its nestedLevel here, so each property sits one indent deeper than
            // its object's braces.
            output = indent( level ) + scalarName + ":" + scalarValue;
        }
        else output = "";

        return output;
    }


    /**
     * What is the method name. Remove 'get' or 'is' and set the 1st character to lower
     * case. Surround it with quotes
     */
    private String propertyName( Method m )
    {
        String mName = "\"";
        // 3 strips a "get" prefix. The change below to 2 handles "is".
        int startPos = 3;

        if ( m.getName().startsWith( "is" ) )
        {
            startPos = 2;
        }

        // getFirstName becomes "firstName" and isEnabled becomes "enabled". The first letter is
        // lower-cased in English to avoid locale-specific case rules.
        mName += m.getName().substring( startPos, startPos + 1 ).toLowerCase( Locale.ENGLISH )
                + m.getName().substring( startPos+1 );
        mName += "\"";

        return mName;
    }


    private String indent( int level )
    {
        String prefix = "";
        // -1 means compact output: no newline and no tabs at any depth.
        if ( level == -1 )
        {
            return prefix;
        }

        // Any other level gives a newline followed by that many tabs, so 2 gives "\n\t\t" and 0
        // gives just "\n".
        prefix = "\n";

        for( int i =0; i < level; i++ )
        {
            prefix += "\t";
        }

        return prefix;
    }
}
