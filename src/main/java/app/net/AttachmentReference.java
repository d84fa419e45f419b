/*
 * Parses a URL fragment of the form base#attach=N.M...&pageNumber=P into a cursor over nested
 * attachment levels, and rebuilds partial reference URLs from it. parse reads the 1-based dotted
 * chain, converts each level to 0-based and keeps the text before '#' as the base. Callers then
 * loop while hasRemaining is true, reading getAttachmentIndex and toUrl for the current level and
 * calling advance to move one level deeper. position is the mutable cursor and runs from 0 up to
 * the number of levels, at which point the chain is exhausted.
 */
package app.net;

import java.util.Hashtable;
import java.util.StringTokenizer;

import app.document.DocumentParameters;
import app.util.GeneralUtil;
import app.util.UrlFragment;

import valritor.logging.jiLogManager;

public class AttachmentReference
{
    private String baseUrl;
    private int pageNumber;

    /**
     * Zero-based attachment index for each nesting level, outermost first.
     */
    private int [] attachmentIndexes;
    private int position; // set to first att
    private boolean [] visited;

    /**
     * Private, so instances come only from parse. The indexes array is stored as given, not
     * copied.
     */
    private AttachmentReference(String baseUrl, int [] indexes, int pageNumber)
    {
        this.pageNumber = pageNumber;
        this.position = 0;
        this.attachmentIndexes = indexes;
        this.visited = new boolean[indexes.length];
        for (int i=0;i<this.visited.length;i++)
        {
            visited[i] = false;
        }
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl()
    {
      return baseUrl;
    }

    /**
     * Valid only while hasRemaining is true. After the last advance, position equals the array
     * length and this access is out of bounds.
     */
    public int getAttachmentIndex()
    {
        return attachmentIndexes[position];
    }

    public boolean hasRemaining()
    {
        return position < attachmentIndexes.length;
    }

    public void advance()
    {
        // Stops at the end so position never exceeds the array length, which hasRemaining and
        // toUrl rely on.
        if (position == attachmentIndexes.length)
            throw new IllegalStateException();

        position++;
    }

    // get the url to load current position item
    public String toUrl()
    {
        // Includes every level up to and including position, converted back to 1-based. For
        // indexes [1,0]: position 0 gives "base#attach=2", and position 1 gives "base#attach=2.1".
        // Once the chain is exhausted it gives the whole reference, with the page number if any.
        StringBuffer sb = new StringBuffer(baseUrl + "#attach=");

        // The i < length bound keeps the loop in range once position has reached the length.
        for (int i=0;i<=position && i<attachmentIndexes.length;i++)
        {
            if (i > 0)
            {
                sb.append(".");
            }
            sb.append(attachmentIndexes[i]+1); // convert to 1 base
        }

        // The page number is added only to the complete reference, never to an intermediate level.
        if (position == attachmentIndexes.length && pageNumber != -1)
        {
            sb.append("&pageNumber=").append(pageNumber);
        }

        return sb.toString();
    }


    public static AttachmentReference parse(String url, String loggingSource)
    {
        AttachmentReference result = null;
        // With no fragment there is no attachment reference, so null is returned.
        if (url.indexOf('#') == -1)
            return result;

        int [] indexes = null;
        int pageNumber = -1;
        String currentRef = null;
        String attStr = null;
        String pageNumberStr = null;
        try
        {
            Hashtable htParams = UrlFragment.parseFragment((Object) url);
            pageNumberStr = (String)htParams.get("pageNumber");
            // Without a pageNumber parameter the page stays -1, which toUrl treats as no page.
            if (pageNumberStr != null)
                pageNumber = GeneralUtil.parseIntOrDefault(pageNumberStr,-1);

           // get the url we are processing currently - and its attachment
           attStr = (String)htParams.get(DocumentParameters.ATTACH.getName());
           indexes = null;
           if (attStr != null)
           {
               // Example: "2.1" gives indexes [1,0]. StringTokenizer skips empty tokens, so "2..1"
               // also gives two levels.
               StringTokenizer stAttRef = new StringTokenizer(attStr,".");
               int tokenCount = stAttRef.countTokens();
               indexes = new int[tokenCount];

               int count = 0;
               while (stAttRef.hasMoreTokens())
               {
                 String nextToken = stAttRef.nextToken();
                 // A non-numeric token raises NumberFormatException, which is caught below, so the
                 // whole reference yields null rather than a partial chain.
                 indexes[count++] = Integer.parseInt(nextToken)-1; // convert from 1 based to zero based
               }

               // Created only when an attach parameter is present; otherwise result stays null.
               result = new AttachmentReference(url.substring(0,url.indexOf('#')),
                                                indexes,
                                                pageNumber);
           }
        }
        catch (NumberFormatException e)
        {
          jiLogManager.logText(loggingSource,"Invalid attachment reference:  " + attStr);
          result = null;
        }

      return result;
    }
}
