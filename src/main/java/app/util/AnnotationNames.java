/*
 * Translates between editor command names and annotation names in two independent lookups, each a
 * chain of exact string comparisons that leaves its result null when nothing matches.
 * toAnnotationType maps "ann..." command names to annotation type names through one of two tables
 * chosen by shortForm. toAnnotationCommand lower-cases a parameter and maps it to an
 * "ANNOTITEM-..." command string. Both return null on a miss and record the miss with
 * jiLogManager.logAnnotText, tagged with the caller's customerId. Neither keeps state between
 * calls. Tagged, which the class implements, declares no members.
 */
package app.util;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * AnnotationNames.
 */
public class AnnotationNames implements Tagged
{
    /**
     * Translate a command name to an annotation name.
     *
     * @param command The command name
     * @param customerId Identifier passed on to the log
     * @param shortForm Whether to use the short form of polygon names
     *
     * @return name Corresponding annotation name, or null if none matches
     */
    public static String toAnnotationType( String command, String customerId, boolean shortForm )
    {
        // The null start is also the miss signal checked after both tables. Matching is exact and
        // case-sensitive, so "ANNARROW" gives null, and a null command matches nothing and is
        // logged as "null".
        String name = null;

        // The two tables differ only in the polygon entries: annpoly gives POLYGON here but POLY
        // below. The same holds for annpolyopen, annredactpoly and annhighlightpoly. Every other
        // command must stay identical in both branches.
        if ( !shortForm )
        {
            if ( "annarrow".equals( command ) )
            {
                name = "ARROW";
            }
            else if ( "annsquare".equals( command ) )
            {
                name = "SQUARE";
            }
            else if ( "anncircle".equals( command ) )
            {
                name = "CIRCLE";
            }
            else if ( "annoval".equals( command ) )
            {
                name = "OVAL";
            }
            else if ( "annrectangle".equals( command ) )
            {
                name = "RECTANGLE";
            }
            else if ( "annpoly".equals( command ) )
            {
                name = "POLYGON";
            }
            else if ( "annline".equals( command ) )
            {
                name = "LINE";
            }
            else if ( "annpolyopen".equals( command ) )
            {
                name = "OPENPOLYGON";
            }
            else if ( "anntext".equals( command ) )
            {
                // Both anntext and anntext2 give TEXT, so the result cannot be turned back into a
                // unique command.
                name = "TEXT";
            }
            else if ( "anntext2".equals( command ) )
            {
                name = "TEXT";
            }
            else if ( "annnote".equals( command ) )
            {
                name = "NOTE";
            }
            else if ( "annfreehand".equals( command ) )
            {
                name = "FREEHAND";
            }
            else if ( "annredact".equals( command ) )
            {
                name = "REDACT";
            }
            else if ( "annredactpoly".equals( command ) )
            {
                name = "REDACTPOLYGON";
            }
            else if ( "annhighlight".equals( command ) )
            {
                name = "HIGHLIGHT";
            }
            else if ( "annhighlightpoly".equals( command ) )
            {
                name = "HIGHLIGHTPOLYGON";
            }
            else if ( "annstamp".equals( command ) )
            {
                name = "STAMP";
            }
            else if ( "annhyperlink".equals( command ) )
            {
                name = "HYPERLINK";
            }
            else if ( "annruler".equals( command ) )
            {
                name = "RULER";
            }
            else if ( "annangle".equals( command ) )
            {
                name = "ANGLE";
            }
        }
        else
        {
            // Short-form table: same keys as the long table, with "POLYGON" shortened to "POLY" in
            // each polygon name.
            if ( "annarrow".equals( command ) )
            {
                name = "ARROW";
            }
            else if ( "annsquare".equals( command ) )
            {
                name = "SQUARE";
            }
            else if ( "anncircle".equals( command ) )
            {
                name = "CIRCLE";
            }
            else if ( "annoval".equals( command ) )
            {
                name = "OVAL";
            }
            else if ( "annrectangle".equals( command ) )
            {
                name = "RECTANGLE";
            }
            else if ( "annpoly".equals( command ) )
            {
                // annpoly becomes POLY here, where the long form gives POLYGON.
                name = "POLY";
            }
            else if ( "annline".equals( command ) )
            {
                name = "LINE";
            }
            else if ( "annpolyopen".equals( command ) )
            {
                name = "OPENPOLY";
            }
            else if ( "anntext".equals( command ) )
            {
                name = "TEXT";
            }
            else if ( "anntext2".equals( command ) )
            {
                name = "TEXT";
            }
            else if ( "annnote".equals( command ) )
            {
                name = "NOTE";
            }
            else if ( "annfreehand".equals( command ) )
            {
                name = "FREEHAND";
            }
            else if ( "annredact".equals( command ) )
            {
                name = "REDACT";
            }
            else if ( "annredactpoly".equals( command ) )
            {
                name = "REDACTPOLY";
            }
            else if ( "annhighlight".equals( command ) )
            {
                name = "HIGHLIGHT";
            }
            else if ( "annhighlightpoly".equals( command ) )
            {
                name = "HIGHLIGHTPOLY";
            }
            else if ( "annstamp".equals( command ) )
            {
                name = "STAMP";
            }
            else if ( "annhyperlink".equals( command ) )
            {
                name = "HYPERLINK";
            }
            else if ( "annruler".equals( command ) )
            {
                name = "RULER";
            }
            else if ( "annangle".equals( command ) )
            {
                name = "ANGLE";
            }
        }

        // Only misses are logged; a matched command returns without writing to the log.
        if ( null == name )
        {
            String message = "Unable to find annotation name for command name " + command;
            jiLogManager.logAnnotText( customerId, message );
        }

        return( name );
    }


    /**
     * We take the annotation param and return the associated command.
     * @param annotParam The annotation parameter to match.
     * @param customerId Identifier passed on to the log
     */
    public static String toAnnotationCommand( String annotParam, String customerId )
    {
        // Stays null when the else branch at the end runs, and that null is what the caller
        // receives.
        String annotCommand = null;

        // Lower-casing first lets "Save", "SAVE" and "save" all reach ANNOTITEM-SAVE, while the
        // keys below must be written in lower case to ever match.
        String lowerParam = StringUtil.toLowerCaseAscii( annotParam );

        if ( "save".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-SAVE";
        }
        else if ( "transparent".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-TRANSPARENT";
        }
        else if ( "increaseline".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-INCREASELINEWIDTH";
        }
        else if ( "decreaseline".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-DECREASELINEWIDTH";
        }
        else if ( "increasearrowhead".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-INCREASEARROWSIZE";
        }
        else if ( "decreasearrowhead".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-DECREASEARROWSIZE";
        }
        else if ( "linecolor".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-LINECOLOR";
        }
        else if ( "fillcolor".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-FILLCOLOR";
        }
        else if ( "hyperlink".equals( lowerParam ) )
        {
            // The output is not built from the key: "hyperlink" maps to HYPERHELP, so each pairing
            // has to be read from this chain.
            annotCommand = "ANNOTITEM-HYPERHELP";
        }
        else if ( "behind".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-MOVEBEHIND";
        }
        else if ( "text".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-EDITTEXT";
        }
        else if ( "delete".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-DELETE";
        }
        else if ( "angleflip".equals( lowerParam ) )
        {
            // Word order is swapped between key and command: angleflip gives FLIPANGLE.
            annotCommand = "ANNOTITEM-FLIPANGLE";
        }
        else if ( "rotatel".equals( lowerParam ) )
        {
            // The trailing l and r of rotatel and rotater select left and right rotation.
            annotCommand = "ANNOTITEM-ROTATELEFT";
        }
        else if ( "rotater".equals( lowerParam ) )
        {
            annotCommand = "ANNOTITEM-ROTATERIGHT";
        }
        else
        {
            // The message quotes the parameter as given, before lower-casing, so the log shows the
            // caller's original spelling.
            String message = "Unable to find command for annotation param " + annotParam;
            jiLogManager.logAnnotText( customerId, message );
        }

        return( annotCommand );
    }
}
