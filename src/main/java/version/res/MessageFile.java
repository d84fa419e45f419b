package version.res;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import valritor.util.Decoder;
import valritor.util.DecoderException;

/**
 * A table of message texts read from a plain messages file: text in UTF-8 unless a charset is
 * given, one entry a line as "id=text". The key, before the first '=', is a message number or a
 * name and is trimmed; the text is the rest of the line without its leading blanks, where a
 * backslash keeps the next character and "\n" is a line break. Blank lines, lines without a key
 * and lines starting with '#' are skipped. Texts may hold argument places <0>, <1> ... (see
 * Messages). An encoded (.v1) file goes through Decoder.
 */
public class MessageFile implements MessageBundle
{

  private static MessageFile defaultFile = null;

  private final String id;
  private final String name;
  private final Hashtable<String, String> entries = new Hashtable<String, String>();

  /**
   * @param id the log name of the viewer the file serves.
   * @param name the name of the message set, for example "lanMessages".
   */
  public MessageFile(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  /**
   * The shared default table of the set "lanMessages": the entries of the plain file
   * lanMessages.txt beside this class on the class path, or none when there is no such file. A
   * file that cannot be read leaves the table empty, so lookups show the message numbers.
   */
  public static synchronized MessageFile getDefault()
  {
    if (defaultFile == null)
    {
      MessageFile file = new MessageFile(null, "lanMessages");
      InputStream in = MessageFile.class.getResourceAsStream(file.name + ".txt");
      if (in != null)
      {
        try
        {
          file.parse(in, null, null, false);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        finally
        {
          try
          {
            in.close();
          }
          catch (IOException e)
          {
          }
        }
      }
      defaultFile = file;
    }
    return defaultFile;
  }

  /**
   * Reads entries from data, or from in when data is null.
   *
   * @param charset the text's charset; null for UTF-8.
   * @param append true keeps the entries read before (a key read again takes the new text); false
   *          replaces them.
   */
  public synchronized void parse(InputStream in, byte[] data, String charset, boolean append)
    throws IOException
  {
    if (data == null)
      data = in.readAllBytes();

    String text = new String(data, charset == null ? "UTF-8" : charset);
    if (text.startsWith("\uFEFF"))
      text = text.substring(1);

    Hashtable<String, String> parsed = new Hashtable<String, String>();
    String[] lines = text.split("\r\n|\r|\n");
    for (int i = 0; i < lines.length; i++)
    {
      int pos = lines[i].indexOf('=');
      if ((pos < 0) || lines[i].trim().startsWith("#"))
        continue;
      String key = lines[i].substring(0, pos).trim();
      if (key.length() > 0)
        parsed.put(key, unescape(lines[i].substring(pos + 1).replaceFirst("^\\s+", "")));
    }

    if (!append)
      entries.clear();
    entries.putAll(parsed);
  }

  private static String unescape(String s)
  {
    if (s.indexOf('\\') < 0)
      return s;

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c == '\\') && (i + 1 < s.length()))
      {
        c = s.charAt(++i);
        if (c == 'n')
          c = '\n';
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * @return the text of message id, or null when the table holds none.
   */
  public String lookup(int id)
  {
    return lookup(String.valueOf(id));
  }

  /**
   * @return the text under key (a message number or a name), or null when the table holds none.
   */
  public String lookup(String key)
  {
    return (key == null) ? null : entries.get(key);
  }

  /**
   * Reads this set's file from the folder dir: the encoded form encodedName through Decoder, and
   * when that is missing or refused, the plain form plainName if plainAllowed.
   *
   * @param charset the file's charset; null for UTF-8.
   * @param source the name the returned error gives the plain file; null for its path.
   * @param append as for parse.
   * @param timeout seconds a remote read may take; a file in a local folder is read without one.
   * @return null once a file is read, so its entries can be looked up, else why not.
   */
  public String lookup(String encodedName, String plainName, String dir, boolean plainAllowed,
      String charset, String source, boolean append, int timeout)
  {
    if ((dir == null) || (plainName == null))
      return name + ": no folder or file named for " + id;

    File encoded = (encodedName == null) ? null : new File(dir, encodedName);
    File plain = new File(dir, plainName);
    if (source == null)
      source = plain.getPath();
    String refused = "";

    try
    {
      if ((encoded != null) && encoded.isFile())
      {
        try
        {
          byte[] data = Decoder.decode(Files.readAllBytes(encoded.toPath()), encodedName, null, id);
          parse(null, data, charset, append);
          return null;
        }
        catch (DecoderException e)
        {
          refused = "; " + e.getMessage();
        }
      }
      if (plainAllowed && plain.isFile())
      {
        parse(null, Files.readAllBytes(plain.toPath()), charset, append);
        return null;
      }
    }
    catch (IOException e)
    {
      return name + ": " + source + ": " + e + refused;
    }
    return name + ": " + source + " not read" + refused;
  }

}
