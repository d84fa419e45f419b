/*
 * Parses a list such as "1,3, 5-7" into a raw HashSet of Integer values, expanding each low-high
 * range inclusively. It returns null when the input is null, when a range runs backwards or when a
 * part is not a number.
 */
package app.util;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class IntSetParser {

    public static Set parseIntSet(String listString){
        Set intSet = null;
        StringTokenizer strTokenizer = null;
        StringTokenizer strTokenizer2 = null;
        String actStr = null;
        int idx1 = -1;
        int idx2 = -1;

        // A null input gives null, but an empty or separator-only string gives an empty set.
        if(listString == null) return null;

        try{
            strTokenizer = new StringTokenizer(listString, ", ");
            intSet = new HashSet();

            while(strTokenizer.hasMoreTokens()){
                actStr = strTokenizer.nextToken();
                // Each token is split again on '-' and space, so "-5" yields 5, and a token with
                // three or more parts is skipped. The token "3-1" turns the whole result into
                // null, as does any non-numeric part.
                strTokenizer2 = new StringTokenizer(actStr, "- ");
                if(strTokenizer2.countTokens() == 1){
                    intSet.add(new Integer(strTokenizer2.nextToken()));
                }else if(strTokenizer2.countTokens() == 2){
                    idx1 = Integer.parseInt(strTokenizer2.nextToken());
                    idx2 = Integer.parseInt(strTokenizer2.nextToken());
                    if(idx1 > idx2){
                        intSet = null;
                        break;
                    }else{
                        // The do-while adds idx1 before testing it, so "4-4" yields just 4 and
                        // "5-7" yields 5, 6 and 7.
                        do{
                            intSet.add(new Integer(idx1++));
                        }while(idx1 <= idx2);
                    }
                }
            }
        }catch(NumberFormatException nfEx){
            nfEx.printStackTrace();
            intSet = null;
        }

        return intSet;
    }
}
