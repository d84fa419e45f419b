package ji.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.filenet.api.constants.AccessRight;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.Id;

import app.util.MultiValueMap2;
import ji.logging.jiLogManagerProxy;
import ji.logging.jiLogger;

class FileNetClientTest
{
  /**
   * One logger, named for this test class, is shared by DocumentData, the client and each
   * saveDocument call.
   */
  private final jiLogger log = new jiLogManagerProxy("filenet-test");

  @Test
  void filesNewDocumentAndNewVersion() throws Exception
  {
    String uri = "memory://filenet-test";
    ObjectStore os = store(uri);
    Document original = DocumentUtils.createDocument(new ByteArrayInputStream(new byte[] { 1 }), "scan.tif",
                                                     "image/tiff", os, "Scan", null);
    // Read and link rights combined as bit flags, so the copy's allowed access can be compared as
    // a single int.
    int rights = AccessRight.READ.getValue() | AccessRight.LINK.getValue();
    original.set_Permissions(rights);
    original.save(RefreshMode.REFRESH);
    DocumentUtils.checkinDocument(original, CheckinType.MAJOR_VERSION);
    // The checked-in original is filed in the root folder first, so the copy saved later is
    // expected there as the second containee.
    os.get_RootFolder().file(original, AutoUniqueName.AUTO_UNIQUE, "Scan",
                             DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE).save(RefreshMode.REFRESH);

    MultiValueMap2 params = new MultiValueMap2();
    params.put("objectStoreName", "OS1");
    params.put("id", original.get_Id().toString());
    // The expected copy name "Scan (burnt)" shows ${originalName} replaced by the original's name
    // "Scan".
    params.put("docTitle", "${originalName} (burnt)");
    DocumentData data = DocumentData.fromParameters(params, log);
    FileNetClient client = new FileNetClient(log, new UserDetails("alice", "secret"), "repository", uri, false);

    // a new document, filed where the original is, with its rights
    client.saveDocument(data, true, false, new ByteArrayInputStream(new byte[] { 2 }), -1,
                        CheckinType.MAJOR_VERSION, null, log);
    // Containees are copied into a list so they can be read by index: the original at 0 and the
    // new copy at 1.
    List<Object> filed = new ArrayList<>(os.get_RootFolder().get_Containees());
    assertEquals(2, filed.size());
    Document copy = (Document) filed.get(1);
    assertEquals("Scan (burnt)", copy.get_Name());
    assertEquals("image/tiff", copy.get_MimeType());
    // The copy's allowed access must equal the read-and-link rights set on the original.
    assertEquals(rights, copy.getAccessAllowed().intValue());
    assertTrue(copy.get_IsCurrentVersion());
    // Content element 0 is the copy's single element, the byte 2 given to saveDocument.
    assertArrayEquals(new byte[] { 2 }, content(copy, 0));

    // a new version of the original, its content added after the old
    client.saveDocument(data, false, false, new ByteArrayInputStream(new byte[] { 3 }), 1,
                        CheckinType.MINOR_VERSION, "image/tiff", log);
    // Two versions are expected: the major one checked in above and the minor one saved by the
    // second call.
    List<Document> versions = versions(original);
    assertEquals(2, versions.size());
    Document latest = versions.get(1);
    assertTrue(latest.get_IsCurrentVersion());
    // The new version keeps the old content at element 0 and holds the byte 3 at element 1.
    assertEquals(2, latest.get_ContentElements().size());
    assertArrayEquals(new byte[] { 3 }, content(latest, 1));
    client.logout();
  }

  @Test
  void aNewVersionSavedWithoutAMimeTypeKeepsTheDocumentsMimeType() throws Exception
  {
    String uri = "memory://filenet-mime";
    ObjectStore os = store(uri);
    Document original = checkedInScan(os);

    MultiValueMap2 params = new MultiValueMap2();
    params.put("objectStoreName", "OS1");
    params.put("id", original.get_Id().toString());
    FileNetClient client = new FileNetClient(log, new UserDetails("alice", "secret"), "repository", uri, false);
    client.saveDocument(DocumentData.fromParameters(params, log), false, false, new ByteArrayInputStream(new byte[] { 3 }), 1,
                        CheckinType.MINOR_VERSION, null, log);
    List<Document> versions = versions(original);
    assertEquals(2, versions.size());
    // Index 1 is the version saved here; it carries image/tiff even though a null MIME type was
    // passed.
    assertEquals("image/tiff", versions.get(1).get_MimeType());
    client.logout();
  }

  @Test
  void cancellingACheckoutLeavesTheDocumentUnreserved() throws Exception
  {
    String uri = "memory://filenet-cancel";
    ObjectStore os = store(uri);
    Document original = checkedInScan(os);

    String id = original.get_Id().toString();
    FileNetClient client = new FileNetClient(log, new UserDetails("alice", "secret"), "repository", uri, false);
    // Each call reports success through isSuccess; after the cancel, the original must hold no
    // reservation.
    assertTrue(client.checkOut("OS1", id).isSuccess());
    assertTrue(client.cancelCheckout("OS1", id).isSuccess());
    assertNull(original.get_Reservation());
    client.logout();
  }

  @Test
  void aNewDocumentIsFiledAndCheckedInWhenTheOriginalIsNotFound() throws Exception
  {
    String uri = "memory://filenet-no-original";
    ObjectStore os = store(uri);

    MultiValueMap2 params = new MultiValueMap2();
    params.put("objectStoreName", "OS1");
    // A freshly created id matches no stored document, so folderId names the root folder where the
    // new document must go.
    params.put("id", Id.createId().toString());
    params.put("folderId", os.get_RootFolder().get_Id().toString());
    FileNetClient client = new FileNetClient(log, new UserDetails("alice", "secret"), "repository", uri, false);
    client.saveDocument(DocumentData.fromParameters(params, log), true, false, new ByteArrayInputStream(new byte[] { 2 }), -1,
                        CheckinType.MAJOR_VERSION, "image/tiff", log);
    List<Object> filed = new ArrayList<>(os.get_RootFolder().get_Containees());
    // The root folder holds only the new document, and it is checked in as the current version.
    assertEquals(1, filed.size());
    assertTrue(((Document) filed.get(0)).get_IsCurrentVersion());
    client.logout();
  }

  /** Object store OS1 of the in-memory repository at uri. */
  private static ObjectStore store(String uri)
  {
    return Factory.ObjectStore.fetchInstance(
        Factory.Domain.fetchInstance(Factory.Connection.getConnection(uri), null, null), "OS1", null);
  }

  /** A one-byte TIFF document "Scan", saved and checked in. */
  private static Document checkedInScan(ObjectStore os) throws Exception
  {
    Document original = DocumentUtils.createDocument(new ByteArrayInputStream(new byte[] { 1 }), "scan.tif",
                                                     "image/tiff", os, "Scan", null);
    original.save(RefreshMode.REFRESH);
    DocumentUtils.checkinDocument(original, CheckinType.MAJOR_VERSION);
    return original;
  }

  /** The checked-in versions of doc, oldest first. */
  private static List<Document> versions(Document doc)
  {
    List<Document> versions = new ArrayList<>();
    // Each element is cast, since the versions collection yields Object.
    for (Iterator<Object> it = doc.get_Versions().iterator(); it.hasNext(); )
      versions.add((Document) it.next());
    return versions;
  }

  /**
   * Reads every byte of the content element at index, which must be a ContentTransfer.
   */
  private static byte[] content(Document doc, int index) throws Exception
  {
    return ((ContentTransfer) doc.get_ContentElements().get(index)).accessContentStream().readAllBytes();
  }
}
