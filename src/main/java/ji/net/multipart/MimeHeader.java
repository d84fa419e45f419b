package ji.net.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import ji.logging.jiLogger;
import app.util.Base64;
import app.util.CaseInsensitiveMap;
import app.util.QuotedPrintable;

/**
 *
 * A Mime Type header field, which consists of a name/value pair and optionally
 * attached parameters.
 *
 */
public class MimeHeader
implements Header
{
   /**
    * value is the decoded text before the first semicolon; rawValue is the input as received.
    */
   private String name;
   private String value;
   private String rawValue;
   private CaseInsensitiveMap params;
   private boolean valid;

   /**
    * Creates a new instance.
    * @param name id string.
    * @param value string.
    */
   public MimeHeader(String name, String value)
   {
      // Parsed without a logger, so decoding failures in the value are not reported. The header is
      // valid only when both the name and the decoded value are non-null.
      this.name = name;
      if(value != null)
         parse(value, null);
      valid = (this.name != null) && (this.value != null);
   }

   /**
    * Creates a new instance by parsing a line of text.
    * @param line Line of text to parse as a Mime header.
    * @param e Error logger.
    */
   public MimeHeader(String line, jiLogger e)
   {
      valid = false;
      
      // The first colon splits the name from the value, so later colons stay in the value. A line
      // with no colon becomes the name, and the header stays invalid.
      int pos = line.indexOf(":");

      // The value is taken from just past the colon, then trimmed. For "Subject: hi" that gives
      // "hi"; a line ending at the colon yields an empty value.
      if(pos != -1)
      {
         //
         // Extract the header ID
         //

         name = line.substring(0, pos);

         //
         // Extract the header value
         //

         if(line.length() > name.length() + 1)
            parse(line.substring(name.length() + 1).trim(), e);
         else
            parse("", e);

         // Valid even when the value is empty; only a missing colon leaves the header invalid.
         valid = true;
      }
      else
         name = line;
   }

   /**
    * Adds a new parameter.
    * @param name Parameter id.
    * @param value Parameter value.
    */
   public void addParam(String name, String value)
   {
      // The map is created on first use. While it is null, writeTo emits no parameter section.
      if(params == null)
         params = new CaseInsensitiveMap(false, true, true);

      params.put(name, value);
   }

   /**
    * Determines whether this header has been successfully initialized.
    * @return a boolean value.
    */
   public boolean isValid()
   {
      return valid;
   }

   /**
    * Determines whether this id is a Mime type extension.
    * @return a boolean value.
    */
   public boolean isExtension()
   {
      // Case-sensitive: only names starting with an uppercase X count.
      return name.startsWith("X");
   }

   /**
    * Retrieves the header id string.
    * @return the header id.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Retrieves the decoded value string, without any parameters.
    * @return the header value.
    */
   public String getValue()
   {
      return value;
   }

   /**
    * Determines whether a string matches this header's value.
    * @param testValue string to compare with.
    * @return a boolean value.
    */
 public boolean matchesValue(String testValue)
      {
         // The comparison ignores case. Locale.ENGLISH keeps lowercasing independent of the
         // default locale, for example Turkish rules for I. Two nulls match.
         if(testValue == null && this.value == null)
            return true;

         if(testValue == null)
            return false;

         return testValue.toLowerCase(Locale.ENGLISH).equals(value.toLowerCase(Locale.ENGLISH));
      }
   

   /**
    * Retrieves the raw value as it appeared in the original header.
    * @return Raw header value string.
    */
   public String getRawValue()
   {
      return rawValue;
   }

   /**
    * Retrieves the value of a named parameter.
    * @param name Parameter id.
    * @return Parameter value.
    */
   public String getParam(String name)
   {
      String value = null;

      if(params != null)
         value = (String) params.get(name);

      return value;
   }

   /**
    * Transmits this header, along with any parameters, to an output stream and
    * terminates the header in CRLF.
    * @param o Output stream.
    * @throws IOException if an I/O error occurs.
    */
   public void writeTo(OutputStream o)
   throws IOException
   {
      // A null name or value is left out, but the line is still ended with CRLF.
      if(name != null)
      {
         o.write(name.getBytes());
         o.write(": ".getBytes());
      }   

      if(value != null)
         o.write(encodeValue(value));

      if(params != null)
      {
         // One semicolon follows the value. Each parameter then goes on its own folded line,
         // starting with CRLF and a tab, with the value quoted and encoded. A boundary of abc
         // gives "Content-Type: multipart/mixed;" CRLF TAB "boundary="abc"" CRLF.
         o.write(";".getBytes());

         String key, param;
         Set keys = params.keySet();

         for(Iterator i = keys.iterator(); i.hasNext();)
         {
            key = (String) i.next();
            param = (String) params.get(key);
            o.write("\r\n\t".getBytes());
            o.write(key.getBytes());
            o.write("=\"".getBytes());
            if(param != null)
               o.write(encodeValue(param));
            o.write("\"".getBytes());
         }
      }
         
      o.write("\r\n".getBytes());
   }

   @Override
   public String toString()
   {
      // Renders the bytes writeTo would send, turned into text with the platform default charset.
      try
      {
         ByteArrayOutputStream o = new ByteArrayOutputStream();
         writeTo(o);
         o.flush();
         return o.toString();
      }
      catch(IOException e) { return super.toString() + ":  Error in Content Header"; }
   }

   /**
    * Parses name/value pairs, which may have multiple values, from a string,
    * and stores the result.
    * @param value Header value.
    * @param e Error logger handle.
    */
   private void parse(String value, jiLogger e)
   {
      // For "form-data; name="f"" the value becomes form-data and params holds name=f.
      rawValue = value;
      this.value = value;

      int start = this.value.indexOf(";");

      // With no equals sign after the first semicolon, the whole string, semicolons included, is
      // decoded as the value, so "text/plain; x" keeps its suffix.
      if(start == -1 || value.indexOf('=', start) == -1)
         this.value = decodeValue(this.value, e);
      else
      {
         this.value = decodeValue(this.value.substring(0, start).trim(), e);

         if(value.length() > start + 1)
         {
            // Replaces any parameters added before parsing.
            params = new CaseInsensitiveMap(false, true, true);

            String name, param;
            boolean quoted = false, commit = false, equated = false;
            StringBuffer nameStr = new StringBuffer(), valueStr = new StringBuffer();

            // Scans the characters after the first semicolon. Quoted text is copied as is into the
            // name or the value, depending on whether '=' was seen. Unquoted whitespace, colon and
            // semicolon separate, and '=' switches from name to value.
            char[] c = rawValue.substring(start + 1).toCharArray();

            for(int pos = 0; pos < c.length; pos++)
            {
               if(quoted)
               {
                  if(c[pos] == '"')
                  {
                     quoted = false;
                     // A closing quote ends a parameter only once its '=' has been seen; a quoted
                     // name keeps collecting.
                     commit = equated;
                  }
                  else
                  {
                     if(equated)
                        valueStr.append(c[pos]);
                     else
                        nameStr.append(c[pos]);
                  }
               }
               else if('"' == c[pos])
                  quoted = true;
               else if(equated)
               {
                  switch(c[pos])
                  {
                     case ' ':
                     case '\t':
                     case '\r':
                     case '\n':
                     case ':':
                     case ';':
                        // An unquoted separator after '=' ends the value even when it is empty, so
                        // "a= ;" stores a with an empty value.
                        commit = true;
                        break;
                     default:
                        valueStr.append(c[pos]);
                  }
               }
               else
               {
                  switch(c[pos])
                  {
                     case ' ':
                     case '\t':
                     case '\r':
                     case '\n':
                     case ':':
                     case ';':
                        break;
                     case '=':
                        equated = true;
                        break;
                     default:
                        nameStr.append(c[pos]);
                  }
               }

               if(commit)
               {
                  equated = commit = false;
                  name = nameStr.toString();
                  param = valueStr.toString();
                  // Parameter values are decoded too, so encoded words inside them are expanded.
                  params.put(name, decodeValue(param, e));
                  nameStr = new StringBuffer();
                  valueStr = new StringBuffer();
               }
            }

            // A last parameter with no closing separator is kept only if both its name and value
            // are non-empty, as with filename=x at the end of the line.
            if(nameStr.length() != 0 && valueStr.length() != 0)
            {
               name = nameStr.toString();
               param = valueStr.toString();
               params.put(name, decodeValue(param, e));
            }
         }
      }
   }

   /**
    * Decodes a string according to its Mime transfer encoding.
    * @param source String to decode.
    * @param e Error logger handle.
    */
   private String decodeValue(String source, jiLogger e)
   {
      // Every CR, and any LF right after one, is removed first. This joins folded header lines
      // before encoded words are searched.
      try { source = new String(removeCrlf(source.getBytes("UTF-8")), "UTF-8"); }
      catch(UnsupportedEncodingException f)
      {
         if(e != null)
            e.log("Unable to remove CRLF from header value", f);
      }

      //
      // Initialize local variables
      //

      String s = source;

      char c = 0;
      StringBuffer b = new StringBuffer();
      int pos = 0, start = -1, len = s.length(), pos2;
      boolean equ = false;
      String charSet = null, type = null, content = null;
      byte[] content2;
      int mode = 0;
      ByteArrayOutputStream bout;
      OutputStream out;
      char spaceChar = 0;

      // Expands encoded words of the form =?charset?type?text?= and copies other text through.
      // While equ is set, the charset, type and text are collected in that order, each ending at a
      // '?'.
      while(pos < len)
      {
         c = s.charAt(pos++);

         if(equ)
         {
            if(charSet == null)
            {
               if(c == '?')
               {
                  charSet = s.substring(start, pos - 1);
                  start = pos;
               }
            }
            else if(type == null)
            {
               if(c == '?')
               {
                  type = s.substring(start, pos - 1);
                  start = pos;
               }
            }
            else if(content == null)
            {
               // The text must hold at least one character, so the '?' that closed the type cannot
               // also close the word.
               if(pos - 2 > start && c == '=' && s.charAt(pos - 2) == '?')
               {
                  equ = false;
                  content = s.substring(start, pos - 2);
               }
            }

            if(content != null)
            {
               content2 = content.getBytes();

               try
               {
                  // Type B is Base64 and Q is quoted-printable in the given charset; both letters
                  // match ignoring case.
                  if("B".equalsIgnoreCase(type))
                     content2 = Base64.decode(content2, 0, content2.length, -1);
                  else if("Q".equalsIgnoreCase(type))
                  {
                     bout = new ByteArrayOutputStream();
                     out = QuotedPrintable.newDecoder(bout, charSet);
                     out.write(content2);
                     out.flush();
                     content2 = bout.toByteArray();
                     out.close();
                  }
                  else
                     content2 = null;

                  // An unknown charset name throws UnsupportedEncodingException, which is an
                  // IOException and is handled below.
                  if(content2 == null)
                     b.append("=?" + charSet + "?" + type + "?" + content + "?=");
                  else
                     b.append(new String(content2, charSet));
               }
               catch(IOException f)
               {
                  // On a decoding failure the encoded text is kept undecoded, without its
                  // delimiters, and the state is reset.
                  if(e != null)
                     e.log(content, f);
                  b.append(content);
                  content = null;
                  equ = false;
                  type = charSet = null;
                  mode = 1;
                  continue;
               }
               content = null;
               equ = false;
               type = charSet = null;
               // mode 1 marks that an encoded word just ended. The next space or tab is held in
               // spaceChar: it is dropped if another encoded word follows, and written before any
               // other character. "=?UTF-8?Q?a?= =?UTF-8?Q?b?=" gives ab, while "=?UTF-8?Q?a?= c"
               // keeps the space.
               mode = 1;
            }
         }
         else
         {
            if(c == ' ' || c == '\t')
            {
               if(mode == 1)
               {
                  mode = 0;
                  spaceChar = c;
               }
               else
                  b.append(c);
            }
            else if(c == '=')
            {
               // An '=' not followed by '?' is copied literally together with the next character;
               // a trailing '=' is copied alone.
               pos2 = pos;
               if(pos < s.length())
               {
                  c = s.charAt(pos++);

                  if(c == '?')
                  {
                     start = pos;
                     equ = true;
                     // Whitespace between two encoded words is dropped
                     spaceChar = 0;
                  }
                  else
                  {
                     if(spaceChar != 0)
                     {
                        b.append(spaceChar);
                        spaceChar = 0;
                     }
                     
                     b.append(s.charAt(pos2 - 1));
                     b.append(c);
                  }
               }
               else
               {
                  if(spaceChar != 0)
                  {
                     b.append(spaceChar);
                     spaceChar = 0;
                  }

                  b.append(c);
               }
            }
            else
            {
               if(spaceChar != 0)
               {
                  b.append(spaceChar);
                  spaceChar = 0;
               }

               mode = 0;
               b.append(c);
            }
         }
      }
      
      return  b.toString();
   }

   /**
    * Returns an array of bytes that excludes any CR following by a LF.
    * @param b Byte array to process.
    */
   private byte[] removeCrlf(byte[] b)
   {
      // The output can only shrink, so it is sized to the input and trimmed at the end. Every CR
      // is dropped, and so is a LF right after one; a lone LF stays. "a\r\n b" becomes "a b".
      byte[] b2 = new byte[b.length];
      int pos2 = 0;

      for(int pos = 0; pos < b.length; pos++)
      {
         switch(b[pos])
         {
            case '\r':
               if(pos + 1 < b.length && b[pos + 1] == '\n')
                  pos++;
               break;
            default:
               b2[pos2++] = b[pos];
         }
      }

      b = new byte[pos2];
      System.arraycopy(b2, 0, b, 0, pos2);
      return b;
   }
   
   /**
    * Converts a header value to UTF-8 bytes. A value containing non-US ASCII
    * characters is first wrapped as a base 64, UTF-8 encoded word.
    * @param value string to encode.
    */
   private byte[] encodeValue(String value)
   {
      // Any character above 127 turns the whole value into one Base64 encoded word tagged UTF-8.
      // Pure ASCII values are sent unchanged.
      boolean encode = false;
      char[] c = value.toCharArray();

      for(int i = 0; i < c.length; i++)
         if(c[i] > 127)
         {
            encode = true;
            break;
         }

      if(encode)
      {
         StringBuffer b = new StringBuffer();
         b.append("=?UTF-8?B?");
         b.append(Base64.encode(value));
         b.append("?=");
         value = b.toString();
      }

      // Every Java platform must support UTF-8, so the fallback is not expected to run.
      try { return value.getBytes("UTF-8"); }
      catch(UnsupportedEncodingException e) { return value.getBytes(); }
   }
}
