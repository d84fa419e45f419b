/*
 * Extracts the HTML carried inside an RTF body, one byte at a time. Every write goes through
 * processBytes, which tracks two things: the status of the innermost brace group and the token
 * state of any control word being read. A '{' that opens a group saves the current status on a
 * stack, and the matching '}' restores it, so the close of the outermost group switches to a
 * status that swallows all later input. Control words are collected in tokenBuffer and handled by
 * flushToken, which switches to HTML, skipped or font-table statuses, toggles skipOutput, and
 * picks character sets from font and language words. While a group has no encoding, output goes
 * straight to the wrapped stream; otherwise it is held in pendingBuffer and decoded when the next
 * brace enters or leaves a group.
 */
package lorvarix.filter.email.msg;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import app.document.DocumentFlags;
import app.util.QuotedPrintableDecoder;

/**
 * Filter for embedded HTML content within RTF documents.
 */

public class RtfHtmlFilterStream
      extends FilterOutputStream
{
   private final byte SPACE = (byte) ' ';
   /**
    * CR and LF are written as a pair when a \par word appears in HTML text or inside an open tag.
    */
   private final byte CR = (byte) '\r';
   private final byte LF = (byte) '\n';

   /**
    * When false, '<' in ordinary groups is written as text and '<x' starts no XML skip. A '<' that
    * cuts off a control word still starts tag testing either way.
    */
   private boolean htmlMode;

   /**
    * Status of each enclosing group with the innermost on top. enterGroup pushes and exitGroup
    * pops.
    */
   private GroupStack groupStack;

   /**
    * Token state, kept separately from the group status; it survives across write calls, so a
    * control word may span two writes.
    */
   private int state;
   // states
   private static final int NORMAL = 1;
   /**
    * RTF_TOKEN_CHAR means a control word is being collected and RTF_HEX means a \' escape is being
    * read; in both, bytes go to handleTextChar.
    */
   private static final int RTF_TOKEN_CHAR = 3;
   private static final int RTF_HEX = 4;
   /**
    * Any value above FLUSH_ASAP makes processBytes flush the token after the current byte.
    * WANTS_SPLIT follows a delimiter, COMPLETE a '}' that has already closed the group,
    * ESC_INTERRUPT a backslash that starts the next word, and INTERRUPT a '<'.
    */
   private static final int RTF_TOKEN_WANTS_SPLIT = 501;
   private static final int RTF_TOKEN_COMPLETE = 502;
   private static final int RTF_ESC_INTERRUPT = 503;
   private static final int RTF_INTERRUPT = 504;
   private static final int FLUSH_ASAP = 500;


   /**
    * The status number of this object never changes. A change of status builds a new object
    * through pushGroupStatus, while setCodePage and setLcid change its encoding in place.
    */
   private GroupStatus groupStatus;
   /**
    * Holds the control word without its leading backslash. A hex escape is held as the quote plus
    * its two digits.
    */
   private ByteArrayOutputStream tokenBuffer;
   private long position; // debugging

   /**
    * Receives the two digits of each \'hh escape. exitGroup, setCodePage and setLcid keep its
    * charset in step with the current group.
    */
   private QuotedPrintableDecoder decoder;

   /**
    * Created only when output arrives while the group has an encoding. flushPending decodes it and
    * sets it back to null at each brace.
    */
   private ByteArrayOutputStream pendingBuffer;

   private String encoding = "windows-1252";

   /**
    * Font number of the entry being read in the font table, for example "f1". It is used as the
    * key when that entry's fcharset word arrives.
    */
   private String fontName;
   /**
    * Maps font numbers to fcharset text, for example "f1" to "204". The value is parsed only when
    * the font is later selected.
    */
   private HashMap fontCharsets = new HashMap();

   /**
    * Turned on by \htmlrtf and off by \htmlrtf0. While it is on, writeByte, writeBytes and
    * writeChar drop their bytes.
    */
   private boolean skipOutput;

   /**
    * A new matcher is created for each '<x' that enters XML_SKIP.
    */
   private MhtmlTagMatcher matcher;


   // Public Methods and Interface Implementations

   public RtfHtmlFilterStream(String flags, OutputStream out)
   {
      super(out);
      decoder = new QuotedPrintableDecoder(false, false);

      skipOutput = false;

      htmlMode = DocumentFlags.hasFlag(flags, DocumentFlags.FLAG_M8);

      // The stack must exist before pushGroupStatus runs, because with no current status it reads
      // the stack for an encoding.
      groupStack = new GroupStack();
      state = NORMAL;
      // At this point the stack is empty, so the first status has a null encoding and output goes
      // straight through until a font or language word sets one.
      pushGroupStatus(DOC_NEW);

      tokenBuffer = new ByteArrayOutputStream();
      position = 0L;
   }


   /**
    * Override for flushing pending data.
    *
    * @see java.io.FilterOutputStream#close()
    */
   @Override
   public void close() throws IOException
   {
      // FilterOutputStream.flush flushes the wrapped stream. Bytes held in pendingBuffer are
      // written only by flushPending, which runs at a brace.
      flush();
      super.close();
   }

   public void reset()
   {
   }

   /**
    * All three write forms feed processBytes, so bytes from separate calls form one continuous
    * parse.
    */
   @Override
   public void write(byte[] bytes, int offset, int count) throws IOException
   {
      processBytes(bytes, offset, count);
   }

   @Override
   public void write(byte[] bytes) throws IOException
   {
      processBytes(bytes, 0, bytes.length);
   }

   @Override
   public void write(int b) throws IOException
   {
      // Only the low eight bits of b are kept, as the OutputStream contract allows.
      processBytes(new byte[] { (byte) b }, 0, 1);
   }


   // Private Methods

   private void processBytes(byte[] bytes, int offset, int count)
         throws IOException
   {
      int end = offset + count;
      for (int i = offset; i < end; i++)
      {
         byte b = bytes[i];
         position++;

         // The group status is checked first. The token state matters only in the statuses that
         // parse RTF.
         switch (groupStatus.status)
         {
            // Reached after the outermost group closes. The status saved at the first '{' was
            // DOC_DONT_SEND, so its matching '}' restores that status and every later byte is
            // dropped.
            case DOC_DONT_SEND :
               break; // silently swallow everything
            case DOC_NEW :
            {
               // With input "{\rtf1 ...}", the first '{' falls through to the GROUP_OPEN handling.
               // It saves this DOC_DONT_SEND status on the stack and the group then runs as
               // GROUP_OPEN.
               pushGroupStatus(DOC_DONT_SEND);
                  // and drop through to start processing.
            }
            case GROUP_OPEN :
               // Inside a control word, bytes go to handleTextChar. Otherwise braces, backslash
               // and '<' are acted on and other bytes are written as text.
               switch (state)
               {
                  case RTF_TOKEN_CHAR :
                  case RTF_HEX :
                  {
                     handleTextChar(b);
                     // A '<' that ends a control word starts tag testing even without htmlMode.
                     // With "\b<p>", the word "b" is flushed, then "<p" is written from
                     // HTML_TAG_TESTING and '>' from HTML_TAG_OPEN.
                     if (state==RTF_INTERRUPT)
                     {
                        flushToken();
                        pushGroupStatus(HTML_TAG_TESTING);
                     }
                     break;
                  }
                  default :
                  {
                     handleControlChar(b);
                  }
               }
               break;
            case GROUP_SKIP :
            {
               // Only brace depth is tracked here. A '{' saves this same GROUP_SKIP object, so
               // nested groups stay skipped, and the '}' that closes the skipped group brings back
               // its outer status. Every other byte is dropped.
               switch (b)
               {
                  case '{' :
                  {
                     enterGroup();
                     break;
                  }
                  case '}' :
                  {
                     exitGroup();
                     break;
                  }
               }
               break;
            }
            case HTML_GROUP :
               // The byte belongs to a control word. Only a '<' that cuts the word off goes on to
               // the switch below, where it starts tag testing.
               if (state == RTF_TOKEN_CHAR || state == RTF_HEX)
               {
                  handleTextChar(b);
                  if (state != RTF_INTERRUPT)
                  {
                     break;
                  }
                  flushToken();
                  pushGroupStatus(HTML_TAG_TESTING);
               }
               switch (b)
               {
                  case '<' :
                  {
                     pushGroupStatus(HTML_TAG_TESTING);
                     break;
                  }
                  case '\\' :
                  {
                     if (state == RTF_TOKEN_CHAR)
                     {
                        flushToken();
                     }
                     // A backslash starts a new control word. Its letters are collected by
                     // handleTextChar from the next byte on.
                     state = RTF_TOKEN_CHAR;
                     break;
                  }
                  case '{' :
                  {
                     // The nested RTF group is parsed as GROUP_OPEN, and its '}' brings HTML_GROUP
                     // back from the stack.
                     enterGroup();
                     pushGroupStatus(GROUP_OPEN);// states - MUST RESET!
                     break;
                  }
                  case '}' :
                  {
                     exitGroup();
                     break;
                  }
                  default :
                  {
                     writeByte(b);
                     break;
                  }
               }
               break;
            case HTML_TAG_OPEN :
            {
               // Inside an HTML tag, control words are still parsed and other bytes are written. A
               // '>' outside a word is written and returns to HTML_GROUP.
               switch (state)
               {
                  case RTF_TOKEN_CHAR :
                  case RTF_HEX :
                  {
                     handleTextChar(b);
                     break;
                  }
                  default :
                  {
                     if (b == '>')
                     {
                        writeByte(b);
                        pushGroupStatus(HTML_GROUP);
                     }
                     else
                     {
                        handleControlChar(b);
                     }
                  }
               }
               break;
            }
            case HTML_TAG_SKIP :
            {
               // Drops a "<?...>" or "<!...>" tag up to its '>', then resumes as an ordinary RTF
               // group rather than as HTML_GROUP.
               if (b == '>')
               {
                  pushGroupStatus(GROUP_OPEN);// states - MUST RESET!
               }
               break;
            }
            case HTML_TAG_TESTING :
            {
               // This byte follows a '<' that has not been written yet. For "<p", the default case
               // writes both '<' and 'p'.
               switch (b)
               {
                  case '?' :
                  case '!' :
                  {
                     pushGroupStatus(HTML_TAG_SKIP);
                     break;
                  }
                  case 'x' :
                  case 'X' :
                  {
                     // Without htmlMode, an 'x' falls through to the default case and is written
                     // as tag text.
                     if (htmlMode)
                     {
                        pushGroupStatus(XML_SKIP);
                        matcher = new MhtmlTagMatcher(b);
                        break;
                     }
                  }
                  default :
                  {
                     writeChar('<');
                     writeByte(b);
                     pushGroupStatus(HTML_TAG_OPEN);
                  }
               }
               break;
            }
            case XML_SKIP :
            {
               // Every byte after '<x' is consumed here. Once the matcher reports true, RTF
               // parsing resumes in GROUP_OPEN.
               if (matcher.matchesMhtmlTag(b))
               {
                  pushGroupStatus(GROUP_OPEN);
               }
               break;
            }
            case GROUP_FONT_TBL :
            {
               // In the font table only braces and control words matter. A '{' opens an entry in
               // GROUP_FONT.
               handleControlChar(b);
               break;
            }
            case GROUP_FONT :
            {
               // Every byte of a font entry goes through handleTextChar, so the entry's words
               // reach flushToken. Text written meanwhile is suppressed because the status is
               // above 49.
               handleTextChar(b);
               break;
            }
            default :
            {
               // Any status value without a case here ends the write with an IOException naming
               // it.
               throw new IOException("Unhandled RTF group status " + groupStatus);
            }
         }

         // This runs after the byte is handled, so the word it ended is acted on before the next
         // byte. For "\par ", the space sets RTF_TOKEN_WANTS_SPLIT and "par" is flushed here.
         if (state > FLUSH_ASAP)
         {
            flushToken();
         }
      }
   }

   private boolean matchesBytes(byte[] bytes, byte[] against)
   {
      // Compares whole tokens: "*~" matches STAR_TILDE but "*~x" does not.
      return RtfUtil.matchesPrefix(bytes, against, true);
   }

   private boolean isFontNumber(byte[] bytes)
   {
      // True for 'f' followed by an int. "f12" passes, while "f", "fs24" and "fcharset0" fail,
      // which leaves fcharset words for their own branch in flushToken.
      boolean numeric = false;
      if (bytes.length > 1)
      {
         if (bytes[0] == 'f')
         {
            try
            {
               Integer.parseInt(new String(bytes,1,bytes.length-1,"UTF-8"));
               numeric = true;
            }
            catch (UnsupportedEncodingException e)
            {
               e.printStackTrace();
            }
            catch (NumberFormatException ignore)
            {
            }
         }
      }
      return numeric;
   }

   private boolean isRtfSpecialChar(byte x)
   {
      boolean hit = false;
      // Returns true on the first hit in RtfUtil.RTF_SPECIAL_CHARS. A token that starts with one
      // of these bytes is written literally, as with the backslash from an escaped "\\".
      for (int i = 0; i < RtfUtil.RTF_SPECIAL_CHARS.length; i++)
      {
         hit = (x == RtfUtil.RTF_SPECIAL_CHARS[i]);
         if (hit)
         {
            break;
         }
      }
      return hit;
   }

   private void handleControlChar(byte c) throws IOException
   {
      // Handles a byte that is outside any control word. CR, LF and '*' are dropped with no
      // output.
      switch (c)
      {
         case '\n':
         case '\r':
         case '*':
         {
            break;
         }
         case '{':
         {
            enterGroup();
            // A '{' directly inside the font table starts a font entry; anywhere else the new
            // group is an ordinary RTF group.
            if (groupStatus.status == GROUP_FONT_TBL)
            {
               pushGroupStatus(GROUP_FONT);
            }
            else
            {
               pushGroupStatus(GROUP_OPEN);
            }
            break;
         }
         case '}':
         {
            exitGroup();
            break;
         }
         case '\\':
         {
            // The backslash itself is not buffered. handleTextChar collects the word starting with
            // the next byte.
            state = RTF_TOKEN_CHAR;
            break;
         }
         case '<':
         {
            // A '<' becomes a tag only in htmlMode; otherwise it is plain text.
            if (htmlMode)
            {
               pushGroupStatus(HTML_TAG_TESTING);
            }
            else
            {
               writeByte(c);
            }
            break;
         }
         default:
         {
            writeByte(c);
         }
      }
   }

   private void handleTextChar(byte b) throws IOException
   {
      // Adds one byte to the current control word and sets state to say whether the word is
      // finished. The caller flushes once state is above FLUSH_ASAP.
      if (state == RTF_HEX)
      {
         // The size is 1 after the quote and 2 after the first digit. So "\'e9" ends as token
         // "'e9", with RTF_TOKEN_WANTS_SPLIT set on the second digit.
         int i = tokenBuffer.size();
         if (i == 2)
         {
            tokenBuffer.write(b);
               state = RTF_TOKEN_WANTS_SPLIT;
         }
         else if (i == 1)
         {
            tokenBuffer.write(b);
         }
         else
         {
            // Any other size means RTF_HEX was set without exactly the quote and one digit in the
            // buffer.
            throw new IllegalStateException("Invalid hex decode.");
         }
         return;
      }
      switch (b)
      {
         case '\'':
         {
            // the quote stays in the token, followed by two hex digits
            state = RTF_HEX;
            tokenBuffer.write(b);
            break;
         }
         default:
         {
            switch (b)
            {
               case '\r':
               case '\n':
               case ' ':
                  // A space or line break ends the word and is used up as its delimiter. So "\b
                  // text" writes "text" with no leading space.
                  state = RTF_TOKEN_WANTS_SPLIT;
                  break;
               case '\\':
               {
                  // An empty buffer means the escape "\\", kept as a one-byte token that
                  // flushToken writes as text. Otherwise the backslash ends this word and starts
                  // the next one, as in "\b\i".
                  if (tokenBuffer.toByteArray().length == 0)
                  {
                     tokenBuffer.write(b); // Was \\
                        state = RTF_TOKEN_WANTS_SPLIT;
                     break;
                  }
                  else
                  {
                     state = RTF_ESC_INTERRUPT;
                  }
                  break;
               }
               // An empty buffer means an escaped brace, which is kept as the token. Otherwise the
               // word is flushed first, then the brace opens a group.
               case '{' :
               {
                  if (tokenBuffer.size() == 0)
                  {
                     tokenBuffer.write(b);
                     state = RTF_TOKEN_WANTS_SPLIT;
                  }
                  else
                  {
                     flushToken();
                     enterGroup();
                     if (groupStatus.status == GROUP_FONT_TBL)
                     {
                        pushGroupStatus(GROUP_FONT);
                     }
                     else
                     {
                        pushGroupStatus(GROUP_OPEN);
                     }
                  }
                  break;
               }
               case '}' :
               {
                  if (tokenBuffer.size() == 0)
                  {
                     tokenBuffer.write(b);
                     state = RTF_TOKEN_WANTS_SPLIT;
                  }
                  else
                  {
                     exitGroup();
                     // The group is closed here, before the flush. flushToken therefore sees
                     // RTF_TOKEN_COMPLETE and skips the branches that would put a status over the
                     // outer one just restored.
                     state = RTF_TOKEN_COMPLETE;
                  }
                  break;
               }
               case '<':
               {
                  // The '<' is not buffered. The caller flushes the word and moves on to tag
                  // testing.
                  state = RTF_INTERRUPT;
                  break;
               }
               case '_' :
               case '-' :
               case '~':
               {
                  // A token that begins with '*' is finished at once by these bytes, as in "*~".
                  // Otherwise they stay part of the word.
                  tokenBuffer.write(b);
                  byte[] bytes = tokenBuffer.toByteArray();
                  if (bytes[0] == '*')
                  {
                     // split time - special char after '*'
                        state = RTF_TOKEN_WANTS_SPLIT;
                  }
                  break;
               }
               default:
               {
                  tokenBuffer.write(b);
               }
            }

         }
      }
   }

   private void flushToken() throws IOException
   {
      // Takes and clears the buffered word, then acts on the first branch that matches, in the
      // order written. Afterwards state is RTF_TOKEN_CHAR if a backslash cut the word off, and
      // NORMAL otherwise, which overrides any state a branch set.
      byte[] token = tokenBuffer.toByteArray();
      tokenBuffer.reset();
      if (token.length == 0)
      {
         // An empty token returns at once and leaves state unchanged.
         return;
      }

      // "htmlrtf0" is tested exactly and before "htmlrtf". Otherwise the prefix test for "htmlrtf"
      // would also match "htmlrtf0" and turn skipping on.
      if (RtfUtil.matchesPrefix(token,RtfUtil.HTMLRTF0,true))
      	skipOutput = false;
      else if (RtfUtil.matchesPrefix(token,RtfUtil.HTMLRTF,false))
      	skipOutput = true;
      else if (token[0] == '*' && token.length == 1)
      {
         // a lone '*' is ignored
      }
      else if ((RtfUtil.matchesPrefix(token,RtfUtil.OPEN_BRACE,false) 
    		  		|| RtfUtil.matchesPrefix(token,RtfUtil.CLOSE_BRACE,false)) && state != RTF_TOKEN_COMPLETE)
      {
         // An escaped brace arrives as the one-byte token "{" or "}" and is written as text.
         writeByte(token[0]);
         state = RTF_TOKEN_CHAR;
      }
      else if(RtfUtil.matchesPrefix(token,RtfUtil.MHTMLTAG,false))
      {
         // The rest of a group that holds \mhtmltag is dropped up to its closing brace.
         pushGroupStatus(GROUP_SKIP);
     }
      else if (RtfUtil.matchesPrefix(token,RtfUtil.HTMLTAG,false) && state != RTF_TOKEN_COMPLETE)
      {
    	  // Content after \htmltag is literal HTML. This is skipped when the word was ended by
    	  // '}', because that group is already closed.
    	  pushGroupStatus(HTML_GROUP);// states - MUST RESET!
      }
      else if (matchesBytes(token, RtfUtil.STAR_TILDE))
      {
         // no-break space
         writeByte((byte) '~');
      }

      // \*-
      // optional hyphen character
      else if (matchesBytes(token, RtfUtil.STAR_DASH))
      {
         writeByte((byte) '-');
      }

      // \*\_
      // nonbreaking hyphen character
      else if (matchesBytes(token, RtfUtil.STAR_UNDERSCORE))
      {
         writeByte((byte) '_');
      }
      // escaped special characters are written literally
      else if (isRtfSpecialChar(token[0]))
      {
         writeByte(token[0]);
      }

      else if (token[0] == '\'')  /* hexadecimal value */
      {
         if (token.length >= 3)
         {
            // For token "'e9", the digits 'e' and '9' go to the decoder. A non-null result is
            // written under the current group's output rules.
            byte[] bytes = { token[1], token[2] };

            byte[] result = decoder.decode(bytes);
            if (result != null)
            {
               writeBytes(result);
            }
         }
      }

      else if (RtfUtil.matchesPrefix(token, RtfUtil.FONTTBL, false))
      {
         // Marks the group as the font table. Its entries are then read in GROUP_FONT and produce
         // no output.
         pushGroupStatus(GROUP_FONT_TBL);
         state = RTF_TOKEN_WANTS_SPLIT;
      }
      else if (RtfUtil.matchesPrefix(token, RtfUtil.FIELD, false))
      {
         // A \field group is dropped together with all its nested groups.
         pushGroupStatus(GROUP_SKIP);
         state = RTF_TOKEN_WANTS_SPLIT;
      }
      else if (state != RTF_INTERRUPT
            && (groupStatus.status == HTML_GROUP || groupStatus.status==HTML_TAG_OPEN)
            && RtfUtil.matchesPrefix(token, RtfUtil.PAR, false))
      {
         // \par becomes CRLF only in HTML text or inside an open tag, and only when '<' did not
         // cut it off. The test is by prefix, so "pard" also qualifies.
         writeByte(CR);
         writeByte(LF);
      }
      else if (RtfUtil.matchesPrefix(token, RtfUtil.PN, false)
            || RtfUtil.matchesPrefix(token, RtfUtil.STAR_PN, false))
      {
         // Groups that start with \pn or \*\pn are dropped up to their closing brace.
         pushGroupStatus(GROUP_SKIP);// states - MUST RESET!
         state = RTF_TOKEN_WANTS_SPLIT;
      }

      // font table entries map font numbers to charsets, which are
      // applied later when the font number is used

      else if (RtfUtil.matchesPrefix(token, RtfUtil.LANG, false))
      {
         if (token.length > 4)
         {
            // Skips the four letters of "lang". "lang1033" gives "1033", which is LCID 0x409 and
            // maps to windows-1252.
            setLcid(new String(token, 4, token.length - 4).trim());
         }
      }
      else if (isFontNumber(token))
      {
         if (groupStatus.status == GROUP_FONT)
         {
            // Inside a font entry, the number names the entry so that its \fcharset can be
            // recorded under it.
            fontName = new String(token);
         }
         else
         {
            // Outside the table, selecting a font switches the group to that font's charset. If
            // "f1" was recorded as "204", "\f1" makes the group windows-1251; a font with no
            // recorded charset changes nothing.
            String cp = (String) fontCharsets.get(new String(token));
            if (cp != null)
            {
               setCodePage(cp);
            }
         }
      }
      else if (RtfUtil.matchesPrefix(token, RtfUtil.FCHARSET, false) && groupStatus.status == GROUP_FONT && fontName != null)
      {
         /* The rest of the control word, after the 'fcharset' tag, must be a
         decimal number. */
         String cp = new String(token, RtfUtil.FCHARSET.length, token.length - RtfUtil.FCHARSET.length);
         // Stores the text after "fcharset" as given: "fcharset204" stores "204" under the current
         // fontName.
         fontCharsets.put(fontName, cp);
      }
      // After a backslash cut the word off, the next word is already being read, so reading
      // resumes in RTF_TOKEN_CHAR.
      if (state == RTF_ESC_INTERRUPT)
      {
         state = RTF_TOKEN_CHAR;
      }
      else
      {
         state = NORMAL;
      }
   }

   private void writeBytes(byte[] bytes) throws IOException
   {
      // Writes a whole array with the same routing as writeByte. Bytes are dropped while
      // skipOutput is set or inside the font table, written directly without a group encoding, and
      // otherwise held for flushPending.
      if (skipOutput)
      {
         return;
      }
      // font table groups produce no output
      if (groupStatus.status > 49)
      {
         return;
      }
      // Held bytes are in the group's encoding and reach the output only after flushPending
      // decodes them.
      if (groupStatus.encoding == null)
      {
         out.write(bytes);
      }
      else
      {
         if (pendingBuffer == null)
         {
            pendingBuffer = new ByteArrayOutputStream();
         }
         pendingBuffer.write(bytes);
      }
   }

   /**
    * Casts the char to a byte, so only values below 256 keep their meaning. It is used to write
    * the '<' held back during tag testing.
    */
   private void writeChar(char c) throws IOException
   {
      if (skipOutput)
      {
         return;
      }
      writeByte((byte) c);
   }

   /**
    * Single-byte form of writeBytes, with the same three outcomes.
    */
   private void writeByte(byte b) throws IOException
   {
      if (skipOutput)
      {
         return;
      }
      // font table groups produce no output
      if (groupStatus.status > 49)
      {
         return;
      }
      if (groupStatus.encoding == null)
      {
         out.write(b);
      }
      else
      {
         if (pendingBuffer == null)
         {
            pendingBuffer = new ByteArrayOutputStream();
         }
         pendingBuffer.write(b);
      }
   }

   private void setCodePage(String value)
   {
      // The value is an \fcharset number as text. An unknown or non-numeric value leaves both the
      // group encoding and the decoder as they were. The change lasts only until the group closes,
      // because exitGroup restores the saved status.
      String cp = RtfUtil.parseCodePageCharset(value);
      if (cp != null)
      {
         groupStatus.encoding = cp;
         decoder.setCharset(cp);
      }
   }

   private void setLcid(String value)
   {
      // Works like setCodePage, but for a language id. Every numeric id yields a charset, with
      // unknown ids giving ISO-8859-1.
      String cp = RtfUtil.parseLcidCharset(value);
      if (cp != null)
      {
         groupStatus.encoding = cp;
         decoder.setCharset(cp);
      }
   }

   /**
    * Replaces the current status; it does not push. Only enterGroup saves a status, so a '}'
    * returns to the status that was current at its matching '{'. The encoding of the replaced
    * status is kept; with no current status it is inherited from the innermost saved group that
    * has one.
    */
   private void pushGroupStatus(int status)
   {
      // The encoding carries over a change of status, so a tag or \htmltag inside a windows-1251
      // group stays windows-1251.
      String inherited = (groupStatus != null) ? groupStatus.encoding : defaultEncoding();
      groupStatus = new GroupStatus(status);
      groupStatus.encoding = inherited;
   }

   private String defaultEncoding()
   {
      // Walks from the innermost saved group, peekAt(0), outward and returns the first non-null
      // encoding. The result is null when no group has one, as at construction with an empty
      // stack.
      String encoding = null;
      int i = 0;
      int limit = groupStack.size();
      while (encoding == null && i < limit)
      {
         encoding = groupStack.peekAt(i++).encoding;
      }
      return encoding;
   }

   /**
    * Decodes held bytes with the current group's encoding. Characters below 254 are written as one
    * byte, and others as decimal references: 'é' (233) gives byte 233, and U+3042 gives
    * "&#12354;".
    */
   private void flushPending() throws IOException
   {
      if (pendingBuffer != null)
      {
         try
         {
            // Uses the encoding that is current when the brace is met, which is the encoding of
            // the text written since the last brace.
            String str = new String(pendingBuffer.toByteArray(), groupStatus.encoding);
            char[] chars = str.toCharArray();
            byte[] encoded = null;
            for (int i = 0; i < chars.length; i++)
            {
               if (chars[i] < 254)
               {
                  out.write((byte) chars[i]);
               }
               else
               {
                  String entity; // & + # + decimalValue + ;
                  entity = "&#" + Integer.toString(chars[i]) + ";";
                  encoded = entity.getBytes();
                  out.write(encoded);
               }
            }
         }
         catch (UnsupportedEncodingException e)
         {
            // If the charset name is not supported, the held bytes are written without decoding.
            out.write(pendingBuffer.toByteArray());
         }
         pendingBuffer = null;
      }
   }

   private void enterGroup() throws IOException
   {
      // Held text is decoded before the save, so it uses the current encoding. Callers then
      // replace groupStatus, except in GROUP_SKIP, where the same object stays current.
      flushPending();
      groupStack.push(groupStatus);
   }

   private void exitGroup() throws IOException
   {
      // A '}' with nothing saved makes pop throw IllegalStateException, which escapes from the
      // write call.
      flushPending();
      groupStatus = groupStack.pop();
      // Brings the decoder back to the outer group's charset. That charset may be null when no
      // encoding had been set.
      decoder.setCharset(groupStatus.encoding);
   }

   // Inner Class to track state of curly braces.

   private class GroupStack
   {
      /**
       * Array-backed stack in which top is the index of the innermost entry, or -1 when empty.
       */
      private GroupStatus[] entries;
      private int top;

      GroupStack()
      {
         entries = new GroupStatus[10];
         top = -1;
      }

      void push(GroupStatus value)
      {
         top++;
         // A full array grows by five slots: the eleventh push turns 10 slots into 15.
         if (top == entries.length)
         {
            GroupStatus[] newEntries = new GroupStatus[entries.length + 5];
            System.arraycopy(entries, 0, newEntries, 0, entries.length);
            entries = newEntries;
         }
         entries[top] = value;
      }

      GroupStatus pop()
      {
         GroupStatus value = peek();
         top--;
         return value;
      }

      GroupStatus peek()
      {
         GroupStatus value;
         if (top > -1)
         {
            value = entries[top];
         }
         else
         {
            throw new IllegalStateException("Stack is empty.");
         }
         return value;
      }

      GroupStatus peekAt(int i)
      {
         GroupStatus value;
         // The index counts down from the top. peekAt(0) is the innermost entry and peekAt(size()
         // - 1) the outermost; a larger index throws.
         i = top - i;
         if (i > -1)
         {
            value = entries[i];
         }
         else
         {
            throw new IllegalStateException("Invalid stack depth");
         }
         return value;
      }

      int size()
      {
         return top + 1;
      }

      @Override
      public String toString()
      {
         StringBuffer buffer = new StringBuffer(getClass().getName());
         buffer.append("[");
         // Lists entries from the outermost to the innermost.
         for (int i = 0; i <= top; i++)
         {
            if (i > 0)
            {
               buffer.append(", ");
            }
            buffer.append(entries[i]);
         }
         buffer.append("]");
         return buffer.toString();
      }
   }

   // Inner Class to hold state of current group.

   private class GroupStatus
   {
      /**
       * One of the group status constants; it is set only by the constructor.
       */
      int status;
      /**
       * Charset name used for held output and for hex decoding. Null means bytes go straight to
       * the output.
       */
      String encoding;

      public GroupStatus(int status)
      {
         this.status = status;
      }

      @Override
      public String toString()
      {
         String nm = null;
         // Readable labels for the statuses; DOC_DONT_SEND, for example, prints as OUTSIDE_DOC.
         switch (status)
         {
            case DOC_DONT_SEND :
            {
               nm = "OUTSIDE_DOC";
               break;
            }
            case DOC_NEW :
            {
               nm = "NEW_DOC";
               break;
            }
            case GROUP_FONT_TBL :
            {
               nm = "READING_FONT_TABLE";
               break;
            }
            case GROUP_FONT :
            {
               nm = "READING_FONT";
               break;
            }
            case GROUP_OPEN :
            {
               nm = "OPEN_GROUP";
               break;
            }
            case GROUP_SKIP :
            {
               nm = "SKIP_GROUP";
               break;
            }
            case HTML_GROUP :
            {
               nm = "HTML_GROUP";
               break;
            }
            case HTML_TAG_OPEN:
            {
               nm = "HTML_TAG_OPEN";
               break;
            }
            case HTML_TAG_SKIP :
            {
               nm = "HTML_TAG_SKIP";
               break;
            }
            case HTML_TAG_TESTING :
            {
               nm = "HTML_TAG_TESTING";
               break;
            }
            case XML_SKIP :
            {
               nm = "XML_CONTENT_SKIP";
               break;
            }
            default:
            {
               nm = "UNKNOWN(" + status + ")";
            }
         }
         return "GroupStatus [" + nm + ", " + encoding + "]";
      }
   }


   // Constant Declarations

   // Group status is really a function of depth ...
   private static final int DOC_DONT_SEND = 0; // drop everything after closing
                                               // group;
   private static final int DOC_NEW = 2; // created when a new doc starts
   /**
    * Ordinary RTF group: control words are parsed and plain bytes are written as text.
    */
   private static final int GROUP_OPEN = 4;
   /**
    * Only brace depth is tracked until the group closes.
    */
   private static final int GROUP_SKIP = 6;
   private static final int HTML_GROUP = 8;
   private static final int HTML_TAG_OPEN = 10;
   private static final int HTML_TAG_SKIP = 12;
   /**
    * Set after a '<'. The next byte decides whether a tag is written, a "<?" or "<!" tag is
    * skipped or, in htmlMode, an "<xml" block is skipped.
    */
   private static final int HTML_TAG_TESTING = 14;
   private static final int XML_SKIP = 16;
   /**
    * Font-table statuses are 50 and above, so the write helpers' test for values above 49
    * suppresses all their output.
    */
   private static final int GROUP_FONT_TBL = 50;
   private static final int GROUP_FONT = 51;

   // Matches the rest of an "<xml ...>...</xml>" block; state 16 means the
   // closing tag (or a self-closing or unexpected start) has been reached.
   private class MhtmlTagMatcher
   {
      /**
       * The byte that started the match is not used; matching starts from the letter after 'x'.
       */
      public MhtmlTagMatcher(byte b)
      {
      }

      private int state = 0;

      public boolean matchesMhtmlTag(byte b)
      {
         switch (state)
         {
            case 0:
            {
               // States 0 to 2 read the rest of "xml". Any other byte ends matching at once, so
               // "<xa" ends after 'a' and the consumed bytes are never written.
               switch (b)
               {
                  case 'm':
                  case 'M':
                  {
                     state = 1;
                     break;
                  }
                  default:
                  {
                     state = 16;
                  }
               }
               break;
            }
            case 1 :
            {
               switch (b)
               {
                  case 'l':
                  case 'L':
                  {
                     state = 2;
                     break;
                  }
                  default:
                  {
                     state = 16;
                  }
               }
               break;
            }
            case 2 :
            {
               switch (b)
               {
                  case '/':
                  {
                     state = 3;
                     break;
                  }
                  case '>':
                  {
                     state = 10;
                     break;
                  }
                  default:
                  {
                     state = 16;
                  }
               }
               break;
            }
            case 3 :
            {
               // Reached through "<xml/". The next byte ends matching, whatever it is.
               switch (b)
               {
                  case '>':
                  {
                     state = 16;
                     break;
                  }
                  default:
                  {
                     state = 16;
                  }
               }
               break;
            }
            case 10 :
            {
               // State 10 is the block body. States 11 to 15 track "</xml", and any mismatch
               // returns to 10, so "<xml><o:p/></xml>" ends only at the final '>'.
               switch (b)
               {
                  case '<':
                  {
                     state = 11;
                     break;
                  }
                  default:
                  {
                     state = 10;
                  }
               }
               break;
            }
            case 11 :
            {
               switch (b)
               {
                  case '/':
                  {
                     state = 12;
                     break;
                  }
                  default:
                  {
                     state = 10;
                  }
               }
               break;
            }
            case 12 :
            {
               switch (b)
               {
                  case 'X':
                  case 'x':
                  {
                     state = 13;
                     break;
                  }
                  default:
                  {
                     state = 10;
                  }
               }
               break;
            }
            case 13 :
            {
               switch (b)
               {
                  case 'M':
                  case 'm':
                  {
                     state = 14;
                     break;
                  }
                  default:
                  {
                     state = 10;
                  }
               }
               break;
            }
            case 14 :
            {
               switch (b)
               {
                  case 'L':
                  case 'l':
                  {
                     state = 15;
                     break;
                  }
                  default:
                  {
                     state = 10;
                  }
               }
               break;
            }
            case 15 :
            {
               switch (b)
               {
                  // Spaces before the closing '>' are allowed, as in "</xml >".
                  case ' ':
                  {
                     break;
                  }
                  case '>':
                  {
                     state = 16;
                     break;
                  }
                  default:
                  {
                     state = 10;
                  }
               }
               break;
            }
            default:
            {
               // State 16 is kept, so later calls keep returning true.
               break;
            }
         }
         return state == 16;
      }
   }

}
