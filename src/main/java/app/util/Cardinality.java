/*
 * Parses a cardinality expression such as "1", "0..1" or "1..*" into integer min and max bounds
 * and keeps the original text for toString. A null expression takes a default that depends on
 * whether the element is an attribute. A malformed expression is rejected with
 * IllegalArgumentException at construction. isRequired and isFixedMultiple then classify the
 * stored bounds.
 */
package app.util;

import java.util.StringTokenizer;

/**
 * Model for cardinality of message elements and attributes: a min and a max.
 *
 */
public class Cardinality
{
    private int min;
    private int max;
    private String expression;

    /**
     * Treats the expression as an attribute, so null means exactly one.
     */
    public Cardinality ( String card )
    {
        this(card,true);
    }

    /**
     * Constructor where a missing expression means "1" for an attribute and "0..1" otherwise.
     */
    public Cardinality ( String card, boolean attribute )
    {
        if ( card == null )
        {
            if ( attribute )
            {
                expression = "1";
                min = 1;
                max = 1;
            }
            else
            {
                expression = "0..1";
                min = 0;
                max = 1;
            }
        }
        else
        {
            expression = card;
            String minToken = null;
            String maxToken = null;

            // Each "." is a delimiter and empty tokens are dropped, so "0..1" and "0.1" both yield
            // "0" and "1". "1..2..3" yields three tokens and is rejected.
            StringTokenizer st = new StringTokenizer(card,".");
            if ( st.countTokens() > 2 )
            {
                throw new IllegalArgumentException("Invalid cardinality:  "+card);
            }
            if ( st.hasMoreTokens() )
            {
                minToken = st.nextToken();
            }
            if ( st.hasMoreTokens() )
            {
                maxToken = st.nextToken();
            }
            else
            {
                // if one token, it's both min and max
                maxToken = minToken;
            }
            // minToken is null only when the expression has no tokens: "" gives min 1 and then max
            // 1. A non-number such as "a" makes parseInt throw NumberFormatException, which is an
            // IllegalArgumentException.
            min = parseBound(minToken,1,0);
            // With "*" as the upper token, max becomes Integer.MAX_VALUE, so "2..*" gives min 2
            // and max 2147483647.
            max = parseBound(maxToken,min,Integer.MAX_VALUE);
            // "3..1" parses to min 3 and max 1 and is rejected here.
            if ( max < min )
            {
                throw new IllegalArgumentException("Invalid cardinality:  "+card);
            }
        }
    }

    public boolean isRequired()
    {
        // True only for "1" or "1..1". "0..1" and "1..*" give false.
        return ( min == max )&&( min == 1 );
    }

    public boolean isFixedMultiple()
    {
        // True when both bounds are equal and above one: "3" gives true, while "2..3" and "1" give
        // false.
        return ( min!= 1 )&&( min > 1 )&&( min == max );
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    @Override
    public String toString()
    {
        return "cardinality="+expression;
    }

    private int parseBound ( String bound, int defaultValue, int unbounded)
    {
        if ( bound == null )
        {
            return defaultValue;
        }
        if ( "*".equals(bound) )
        {
            return unbounded;
        }
        return Integer.parseInt(bound);
    }
}
