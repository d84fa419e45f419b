/*
 * Converts an RTF email body into HTML and loads the result through the HtmlMessageDecoder
 * superclass. loadDocument reads the RTF into a StyledDocument with Swing's RTFEditorKit.
 * writeDocument then walks its character runs and writes tag changes from writeStyleChange and
 * escaped text from writeRange into a cache temp file. Line-break and object placeholders are
 * swapped into marker text while reading. writeRange turns those markers back into <br> and <img>
 * tags, and nextImage hands out the attachments in order.
 */
package lorvarix.filter.email;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import app.document.DocumentItem;
import app.document.DocumentViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;

import valritor.logging.jiLogManager;

public class RtfToHtmlConverter extends HtmlMessageDecoder {
  /**
   * Upper-case hex digits: toHex writes the low byte of an int as two of them, so 200 gives "C8"
   * and 10 gives "0A".
   */
  static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  private static String toHex(int i) {
    String rc = "" + hexDigits[(i >> 4) & 0xf];
    return rc + hexDigits[i & 0xf];
  }

  /**
   * Filled lazily by nextImage and never reset, so repeated loads on one instance keep drawing
   * from the same list and index.
   */
  private ArrayList images;
  private int imageIndex = 0;

  public RtfToHtmlConverter(MessageSource source, DocumentViewer viewer) {
    super(source, viewer);
  }

  @Override
  public Document loadDocument(FileHandle file) throws Exception {
    Document document = null;
    // Rewinds the handle so conversion reads the RTF from its first byte, whatever position
    // earlier reads left behind.
    file.seek(0);
    logMessage("Converting from RTF to HTML");
    FileHandle htmlFile = convertRtfToHtml(file);
    logMessage("Conversion finished");
    document = super.loadDocument(htmlFile);
    return document;
  }

  private void logMessage(String message) {
    if (jiLogManager.isTrace(30)) {
      jiLogManager.logText(logName, message);
    }
  }

  private FileHandle convertRtfToHtml(FileHandle rtfFile) throws IOException,
      BadLocationException, Exception, UnsupportedEncodingException {
    FileHandle tempFile = null;
    Document document = null;
    // read in RTF file
    RTFEditorKit kit = new RTFEditorKit();
    document = kit.createDefaultDocument();
    if (document != null) {
      String encoding = determineEncoding(rtfFile);
      logMessage("Encoding of RTF input: " + encoding);
      InputStreamReader reader = null;
      try {
        // The reader gets two search strings with their replacements. The replacements
        // "$__BREAK__$" and "objattph" are the exact markers writeRange later turns into <br> and
        // <img>.
        reader = openFilteredReader(rtfFile, encoding, new String[] { "\\line ", "\\objattph" }, new String[] { "$__BREAK__$", "objattph" });
        if (reader != null) {
          // Records the detected encoding on the document under its stream description property
          // before the kit reads into it.
          document.putProperty(Document.StreamDescriptionProperty, encoding);
          logMessage("Starting read");
          kit.read(reader, document, 0);
          logMessage("Finished read");
        } else {
          logMessage("Failed to create reader");
        }
      } finally {
        if (reader != null)
          reader.close();
      }
    }
    if (document != null) {
      String fileName = CacheDirectory.getInstance(logName).createTempPath();
      logMessage("Temp file for HTML output: " + fileName);
      tempFile = new FileHandle(fileName, true, false, 0, logName);
      HtmlWriter htmlWriter = null;
      try {
        // The writer is only flushed, in finally, so whatever was written reaches the temp file
        // even when writing throws. If the document is not a StyledDocument, nothing is written,
        // but the handle is still returned.
        htmlWriter = new HtmlWriter(new DelegatingOutputStream(tempFile));
        if (document instanceof StyledDocument)
          writeDocument((StyledDocument) document, htmlWriter);
        else
          logMessage("Wrong doc type");
      } finally {
        if (htmlWriter != null)
          htmlWriter.flush();
      }
    } else {
      logMessage("Unable to create RTF doc");
      throw new Exception("Unable to convert RTF to HTML");
    }
    return tempFile;
  }

  /**
   * A PrintWriter that logs each string passed to write(String) at trace level 30, minus one
   * trailing newline. The tracing flag is fixed when the writer is created.
   */
  private class HtmlWriter extends PrintWriter {
    boolean tracing = false;

    public HtmlWriter(OutputStream outputStream) {
      super(outputStream);
      tracing = jiLogManager.isTrace(30);
    }

    @Override
    public void write(String string, int off, int len) {
      super.write(string, off, len);
    }

    /**
     * Writes no line end; it is plain write under another name.
     */
    public void writeLine(String string) {
      write(string);
    }

    @Override
    public void write(String string) {
      if (tracing) {
        if (string.endsWith("\n"))
          logMessage(string.substring(0, string.length() - 1));
        else
          logMessage(string);
      }
      super.write(string);
    }
  }

  /**
   * Given a <code>StyledDocument</code> create equivalent HTML
   * 
   * @param document
   *            the document for which to generate HTML
   * @param htmlWriter
   *            the writer receiving the HTML
   */
  public void writeDocument(StyledDocument document, HtmlWriter htmlWriter) {
    // An empty style serves both as the baseline for font tags and as the first previous style, so
    // the first run opens tags for every attribute it sets.
    Style defaultStyle = new StyleContext().addStyle("plain", null);
    AttributeSet previousStyle = defaultStyle;

    // get first and last index positions for document
    int documentStart = document.getStartPosition().getOffset();
    int documentEnd = document.getEndPosition().getOffset();

    // step through document, one *styled element* at a time

    for (int runStart = documentStart; runStart < documentEnd;) {
      // Each pass takes the character element at runStart and clips it to the document end.
      // runStart then jumps to the element's end, so elements are visited once each, in order.
      Element nextElement = document.getCharacterElement(runStart);
      int elementStart = nextElement.getStartOffset();
      int elementEnd = nextElement.getEndOffset();
      AttributeSet newStyle = nextElement.getAttributes();

      // Tags must be written before the run's text, and previousStyle updated after them, so the
      // next run is diffed against this one.
      writeStyleChange(defaultStyle, previousStyle, newStyle, htmlWriter);
      previousStyle = newStyle;

      writeRange(document, Math.max(elementStart, runStart), Math.min(
          elementEnd, documentEnd), htmlWriter);
      runStart = elementEnd;
      htmlWriter.flush();
    }
  }

  private void writeStyleChange(AttributeSet defaultStyle,
      AttributeSet previousStyle, AttributeSet newStyle, HtmlWriter htmlWriter) {
    boolean oldBold = StyleConstants.isBold(previousStyle);
    boolean oldItalic = StyleConstants.isItalic(previousStyle);
    boolean oldUnderline = StyleConstants.isUnderline(previousStyle);
    boolean bold = StyleConstants.isBold(newStyle);
    boolean italic = StyleConstants.isItalic(newStyle);
    boolean underline = StyleConstants.isUnderline(newStyle);
    int oldFontSize = StyleConstants.getFontSize(previousStyle);
    int fontSize = StyleConstants.getFontSize(newStyle);
    Color oldColor = StyleConstants.getForeground(previousStyle);
    Color color = StyleConstants.getForeground(newStyle);
    String oldFontFamily = StyleConstants.getFontFamily(previousStyle);
    String fontFamily = StyleConstants.getFontFamily(newStyle);
    int oldAlignment = StyleConstants.getAlignment(previousStyle);
    int alignment = StyleConstants.getAlignment(newStyle);
    // A font tag is reopened when size, color or family differs from the previous run. It is
    // closed only if the previous run differed from plain in one of these, since only then was a
    // tag opened. The new tag lists just the attributes that differ from plain. Unset attributes
    // read as StyleConstants defaults (size 12, black), so a size-14 run gets <font size="14pt">
    // and a red one <font color="#FF0000">.
    boolean fontChange = fontSize != oldFontSize || !equalsNullSafe(oldColor, color)
        || !equalsNullSafe(oldFontFamily, fontFamily);
    boolean endfontSizeChange = fontChange
        && fontSizeChanged(previousStyle, defaultStyle);
    boolean endColorChange = fontChange
        && colorChanged(previousStyle, defaultStyle);
    boolean endfontFamilyChange = fontChange
        && fontFamilyChanged(previousStyle, defaultStyle);
    boolean startFontSizeChange = fontChange
        && fontSizeChanged(newStyle, defaultStyle);
    boolean startColorChange = fontChange
        && colorChanged(newStyle, defaultStyle);
    boolean startFontFamilyChange = fontChange
        && fontFamilyChanged(newStyle, defaultStyle);
    // Tags close in the order b, i, u, font, div and open in the reverse order, which keeps them
    // nested.
    if (oldBold && !bold) {
      htmlWriter.writeLine("</b>");
    }
    if (oldItalic && !italic) {
      htmlWriter.writeLine("</i>");
    }
    if (oldUnderline && !underline) {
      htmlWriter.writeLine("</u>");
    }
    if (endfontSizeChange || endColorChange || endfontFamilyChange) {
      htmlWriter.writeLine("</font>");
    }
    // Every alignment change writes a closing </div> and then a new <div>. The new tag has an
    // align attribute for center, right or justified, and none otherwise.
    if (oldAlignment != alignment) {
      switch (oldAlignment) {
      case StyleConstants.ALIGN_CENTER:
        htmlWriter.writeLine("</div>");
        break;
      case StyleConstants.ALIGN_RIGHT:
        htmlWriter.writeLine("</div>");
        break;
      case StyleConstants.ALIGN_JUSTIFIED:
        htmlWriter.writeLine("</div>");
        break;
      default:
        htmlWriter.writeLine("</div>");
        break;
      }
    }
    if (oldAlignment != alignment) {
      switch (alignment) {
      case StyleConstants.ALIGN_CENTER:
        htmlWriter.writeLine("<div align=\"center\">");
        break;
      case StyleConstants.ALIGN_RIGHT:
        htmlWriter.writeLine("<div align=\"right\">");
        break;
      case StyleConstants.ALIGN_JUSTIFIED:
        htmlWriter.writeLine("<div align=\"justified\">");
        break;
      default:
        htmlWriter.writeLine("<div>");
        break;
      }
    }
    if (startFontSizeChange || startColorChange || startFontFamilyChange) {
      htmlWriter.writeLine("<font");
      if (startFontFamilyChange) {
        htmlWriter.writeLine(" face=\"");
        // The ampersand is escaped first so that the & of the other entities is not escaped again.
        htmlWriter.writeLine(fontFamily.replace("&", "&amp;").replace("\"", "&quot;")
            .replace("<", "&lt;").replace(">", "&gt;"));
        htmlWriter.writeLine("\"");
      }
      if (startColorChange) {
        htmlWriter.writeLine(" color=\"");
        htmlWriter.writeLine(toHexColor(color));
        htmlWriter.writeLine("\"");
      }
      if (startFontSizeChange) {
        htmlWriter.writeLine(" size=\"");
        htmlWriter.writeLine(Integer.toString(fontSize));
        htmlWriter.writeLine("pt\"");
      }
      htmlWriter.writeLine(">");
    }
    if (!oldUnderline && underline) {
      htmlWriter.writeLine("<u>");
    }
    if (!oldItalic && italic) {
      htmlWriter.writeLine("<i>");
    }
    if (!oldBold && bold) {
      htmlWriter.writeLine("<b>");
    }
  }

  /**
   * Red 255, green 128, blue 0 gives "#FF8000".
   */
  private static String toHexColor(Color color) {
    String rc = "#";
    rc += toHex(color.getRed());
    rc += toHex(color.getGreen());
    return rc + toHex(color.getBlue());
  }

  private void writeRange(StyledDocument document, int runStart, int runEnd,
      HtmlWriter writer) {
    try {
      StringBuffer htmlText = new StringBuffer();
      // Always 0, because the buffer is new, so the loop below covers the whole run.
      int rangeStart = htmlText.length();
      String text = document.getText(runStart, runEnd - runStart);
      // A run starting with the object marker becomes one <img> whose src is the next attachment's
      // internalId. The rest of that run's text is not written, and nothing is written once the
      // attachments run out.
      if (text.startsWith("objattph")) {
        DocumentItem item = nextImage();
        if (item != null)
          htmlText.append("<img src=\"").append(item.internalId).append("\">");
      } else {
        htmlText.append(text);
        // Walks right to left so that a replacement which lengthens the buffer never shifts
        // characters still to be checked.
        for (int i = htmlText.length() - 1; i >= rangeStart; i--) {
          char c = htmlText.charAt(i);
          switch (c) {
          case '&':
            htmlText.replace(i, i + 1, "&amp;");
            break;
          case '<':
            htmlText.replace(i, i + 1, "&lt;");
            break;
          case '>':
            htmlText.replace(i, i + 1, "&gt;");
            break;
          case '"':
            htmlText.replace(i, i + 1, "&quot;");
            break;
          case 0xa3:
            htmlText.replace(i, i + 1, "&pound;");
            break;
          case '\n':
            htmlText.replace(i, i + 1, "<br>\n");
            break;
          case '\t':
            htmlText.replace(i, i + 1, "&#09;");
            break;
          case '$':
            // replaceBreakMarker returns the index where the marker started, so after i-- the scan
            // resumes just before it.
            i = replaceBreakMarker(htmlText, i, "$__BREAK__$",
                "<br>\n");
            break;
          default:
            // A character at 127 or above becomes a decimal reference. For example, 233 gives
            // "&#;" and inserting "233" at i+2 makes "&#233;".
            if (c >= 127) {
              // non-ASCII characters become numeric character references
              htmlText.replace(i, i + 1, "&#;");
              htmlText.insert(i + 2, Integer.toString(c));
            }
            break;
          }
        }
      }
      writer.write(htmlText.toString());
    } catch (BadLocationException e) {
      // A bad offset is logged and this run's text is dropped; later runs are still written.
      jiLogManager.handleException(logName,e);
    }
  }

  /**
   * Callers pass the plain style as the second argument, so this and the two checks below tell
   * whether a style sets a value other than the default.
   */
  public boolean fontSizeChanged(AttributeSet newStyle, AttributeSet previousStyle) {
    boolean rc = false;
    int fontSize = StyleConstants.getFontSize(newStyle);
    int oldFontSize = StyleConstants.getFontSize(previousStyle);
    if (fontSize != oldFontSize) {
      rc = true;
    }
    return rc;
  }

  public boolean colorChanged(AttributeSet newStyle, AttributeSet previousStyle) {
    boolean rc = false;
    Color newColor = StyleConstants.getForeground(newStyle);
    Color oldColor = StyleConstants.getForeground(previousStyle);
    if (!equalsNullSafe(newColor, oldColor)) {
      rc = true;
    }
    return rc;
  }

  public boolean fontFamilyChanged(AttributeSet newStyle,
      AttributeSet previousStyle) {
    boolean rc = false;
    String newFontFamily = StyleConstants.getFontFamily(newStyle);
    String oldFontFamily = StyleConstants.getFontFamily(previousStyle);
    if (!equalsNullSafe(newFontFamily, oldFontFamily)) {
      rc = true;
    }
    return rc;
  }

  /**
   * Two nulls count as equal, while one null against a value does not.
   */
  private boolean equalsNullSafe(Object obj1, Object obj2) {
    boolean rc = false;
    if (obj1 == null && obj2 == null)
      rc = true;
    else if (obj1 != null && obj2 != null)
      rc = obj1.equals(obj2);
    return rc;
  }

  /**
   * The first call collects, in getAttachments(false) order, every attachment not marked
   * unavailable. Each call then returns the next one, so the k-th placeholder gets the k-th
   * available attachment, and null comes back once all are used. If collecting throws, the
   * exception is logged and the list keeps what was added so far.
   */
  private DocumentItem nextImage() {
    DocumentItem rc = null;
    if (images == null) {
      try {
        images = new ArrayList();
        DocumentItem attachments[] = messageSource.getAttachments(false);
        for (int i = 0; i < attachments.length; i++) {
          if (!attachments[i].isUnavailable())
            images.add(attachments[i]);
        }
      } catch (Exception e) {
        jiLogManager.handleException(logName,e);
      }
    }
    if (imageIndex < images.size()) {
      rc = (DocumentItem) images.get(imageIndex++);
    }
    return rc;
  }
  
  /**
   * pos is a '$' that may end the marker. The first marker character is checked at pos - length +
   * 1, then the inner characters from right to left. For "ab$__BREAK__$" with pos 12, the start is
   * 2 and all inner characters match, so [2, 13) becomes the replacement and 2 is returned. Any
   * mismatch, or a start before 0, leaves the buffer untouched and returns pos.
   */
  private int replaceBreakMarker(StringBuffer buffer,int pos,String breakMarker,String replacement) {
    int newPos = pos;
    int slen = pos - breakMarker.length() + 1;
    if (slen >= 0 && buffer.charAt(slen)==breakMarker.charAt(0)) {
      int marker = pos - 1;
      for(int i=breakMarker.length()-2; i>0; i--) {
        if (breakMarker.charAt(i)!=buffer.charAt(marker)) {
          marker = pos;
          break;
        }
        marker--;
      }
      if (marker != pos) {
        buffer.replace(marker, pos + 1, replacement);
        newPos = marker;
      }
    }
    return newPos;
  }
  
}
