/*
 * Tests that FilterFactory picks a filter from a file's bytes and that create opens a file into
 * rendered pages. Files are written to a temporary folder under extensions that name no type, so
 * choose has only their content to go on. Each request gets a FileHandle opened on the file and a
 * DocumentViewer built after CacheDirectory is set up in the same folder. create returns a
 * PageImage whose filter and page count are checked, and the ImageSource passed as target must end
 * up with a nonzero size.
 */
package ji.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.document.DocumentItem;
import app.document.DocumentViewer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.filter.email.EmlFilter;
import ji.filter.office.san.docx.WordDocumentFilter;

class FilterFactoryTest
{
  /**
   * A multipart message with an HTML body part and one base64 text attachment named figures.txt,
   * with lines ending in CRLF.
   */
  static final String EML = "From: a@example.com\r\n"
      + "To: b@example.com\r\n"
      + "Subject: Report\r\n"
      + "MIME-Version: 1.0\r\n"
      + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n"
      + "\r\n"
      + "--b1\r\n"
      + "Content-Type: text/html; charset=UTF-8\r\n"
      + "\r\n"
      + "<html><body><p>Quarterly figures attached.</p></body></html>\r\n"
      + "--b1\r\n"
      + "Content-Type: text/plain; name=\"figures.txt\"\r\n"
      + "Content-Disposition: attachment; filename=\"figures.txt\"\r\n"
      + "Content-Transfer-Encoding: base64\r\n"
      + "\r\n"
      + "MSwyLDMK\r\n"
      + "--b1--\r\n";

  @TempDir
  Path dir;

  /**
   * Wraps file in a FilterRequest for an 800 by 600 view, passing the viewer in two argument
   * positions; target is null when the request is only used to choose a filter.
   */
  private FilterRequest request(File file, DocumentViewer viewer, ImageSource target)
  {
    return new FilterRequest(file.getPath(), open(file), file.getName(), file.getPath(), viewer, 1, false, null, null, viewer, false, 800, 600, "test", 0, new Dimension(800, 600), false, false, false, null, null, target, false, false);
  }

  /** A headless viewer built as jiApplet.createViewer builds one, named as the requests' log source, with its cache folder. */
  private DocumentViewer viewer()
  {
    // Runs before the viewer is built, so the cache folder is set up inside the temporary folder.
    CacheDirectory.init("test", dir.toString(), "cache", false, false, null);
    return new DocumentViewer(false, null, null, null, null, null, dir.toString(), "test", true, false);
  }

  private static FileHandle open(File file)
  {
    try
    {
      return new FileHandle(file.getPath(), false, false, 0, "test");
    }
    catch (Exception e)
    {
      // Checked failures are rethrown as unchecked, so open can be called inside argument lists.
      throw new IllegalStateException(e);
    }
  }

  /** The registry chooses by content: TIFF, PNG, HTML, EML and DOCX files made here, with no type given. */
  @Test
  void choosesFilterByContent() throws Exception
  {
    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_BINARY);
    // The suffixes dat1 to dat5 carry no type, so only the file content can decide the filter.
    File tiff = dir.resolve("a.dat1").toFile();
    ImageIO.write(image, "tiff", tiff);
    File png = dir.resolve("a.dat2").toFile();
    ImageIO.write(image, "png", png);
    File html = Files.write(dir.resolve("a.dat3"), "<html><body><p>Hi</p></body></html>\n".getBytes(StandardCharsets.UTF_8)).toFile();
    File eml = Files.write(dir.resolve("a.dat4"), EML.getBytes(StandardCharsets.US_ASCII)).toFile();
    File docx = dir.resolve("a.dat5").toFile();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx)))
    {
      zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
      // An empty content-types part plus a one-paragraph body part is enough for the file to be
      // taken as a Word document.
      zip.write("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>".getBytes(StandardCharsets.UTF_8));
      zip.putNextEntry(new ZipEntry("word/document.xml"));
      zip.write("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>Hi</w:t></w:r></w:p></w:body></w:document>".getBytes(StandardCharsets.UTF_8));
    }

    DocumentViewer viewer = viewer();
    File[] files = { tiff, png, html, eml, docx };
    // Parallel to files: expected[i] is the filter class that files[i] must get.
    Class[] expected = { TiffFilter.class, ImageFilter.class, HtmlFilter.class, EmlFilter.class, WordDocumentFilter.class };
    // Empty arrays are passed for both string-list arguments of choose.
    String[] none = new String[0];
    for (int i = 0; i < files.length; i++)
    {
      BaseFilter chosen = FilterFactory.choose(request(files[i], viewer, null), none, none);
      assertNotNull(chosen, files[i].getName());
      assertEquals(expected[i], chosen.getClass(), files[i].getName());
    }
  }

  /** An EML with an HTML body and an attachment opens into a rendered page and lists the attachment. */
  @Test
  void emlOpensIntoPagesAndListsAttachment() throws Exception
  {
    File eml = Files.write(dir.resolve("report.eml"), EML.getBytes(StandardCharsets.US_ASCII)).toFile();
    DocumentViewer viewer = viewer();
    ImageSource target = new ImageSource();

    // The type is given as message/rfc822, and the rendered size is expected in target.
    PageImage page = FilterFactory.create(eml.getPath(), open(eml), eml.getName(), eml.getPath(), viewer, false, viewer, "message/rfc822", null, "test", false, 800, 600, 1, false, 0, new Dimension(800, 600), false, false, false, null, null, target, false, false, false, false, null, null, null, null, null);

    assertNotNull(page);
    assertTrue(page.filter instanceof EmlFilter);
    // Only at least one page is required, not an exact count.
    assertTrue(page.getPageCount() >= 1);
    assertTrue(target.getWidth() > 0 && target.getHeight() > 0);
    // The EML filter is read as a DocumentItemFilter to list the attachments by file name.
    DocumentItem[] items = ((DocumentItemFilter) page.filter).getAttachments();
    assertEquals(1, items.length);
    assertEquals("figures.txt", items[0].filename);
  }

  /** A plain text file, typed as the view types its error document, opens into a rendered page. */
  @Test
  void textFileOpensIntoPage() throws Exception
  {
    // The text is a file name and an exception line containing a less-than sign.
    File txt = Files.write(dir.resolve("error1.txt"), "broken.tif\njava.lang.Exception: 1 < 2\n".getBytes(StandardCharsets.UTF_8)).toFile();
    DocumentViewer viewer = viewer();
    ImageSource target = new ImageSource();

    // Unlike the EML call, txt is given for both type arguments and the flag after the log source
    // is true.
    PageImage page = FilterFactory.create(txt.getPath(), open(txt), txt.getPath(), txt.getPath(), viewer, false, viewer, "txt", "txt", "test", true, 800, 600, 1, false, 0, new Dimension(800, 600), false, false, false, null, null, target, false, false, false, false, null, null, null, null, null);

    assertNotNull(page);
    // Plain text is expected to be rendered by HtmlFilter as exactly one page.
    assertTrue(page.filter instanceof HtmlFilter);
    assertEquals(1, page.getPageCount());
    assertTrue(target.getWidth() > 0 && target.getHeight() > 0);
  }
}
