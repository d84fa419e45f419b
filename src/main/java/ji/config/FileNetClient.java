/*
 * Uses an authenticated FileNetSession to save an uploaded stream into the repository, either as a
 * separate new document or as new content on the existing one. The constructor logs in and throws
 * IOException when the session is not connected, so a constructed instance always has a connected
 * session. saveDocument is the main path. It fetches the original through getDocument, then either
 * runs createDocument, filing and applyNewDocumentSettings, or runs checkOut, replaceContent and
 * checkIn, and may then delete older versions. If replacing fails, it cancels the checkout.
 * Helpers report back through ResultImpl objects.
 */
package ji.config;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.VersionableSet;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.LoginException;

import ji.logging.jiLogger;

public class FileNetClient {
	
    /**
     * Created once in the constructor and used for every object-store lookup.
     */
    private FileNetSession session;
    private UserDetails userDetails;

    /**
     * With no explicit user and password, the session uses the thread's current UserContext.
     */
    public FileNetClient(jiLogger log, UserDetails ud, String jaas, String uri, boolean multiLogins) throws IOException {
        this(log, ud, jaas, uri, multiLogins, null, null, null);
    }

    /**
     * Login errors are logged rather than rethrown; the connected check at the end decides whether
     * construction fails.
     */
    public FileNetClient(jiLogger log, UserDetails ud, String jaas, String uri, boolean multiLogins, String user, String password, String domain) throws IOException {
        this.userDetails = ud;
        session = new FileNetSession(user, password, domain);

        try {

        	session.login(this.userDetails, jaas, uri, multiLogins);

        } catch (EngineRuntimeException e) {
            e.printStackTrace();
            if (e.getExceptionCode() == ExceptionCode.E_NOT_AUTHENTICATED || e.getExceptionCode() == ExceptionCode.SECURITY_INVALID_CREDENTIALS) {
                log.log("Invalid login credentials supplied - please try again", e);
            } else if (e.getExceptionCode() == ExceptionCode.API_UNABLE_TO_USE_CONNECTION) {
                log.log("Unable to connect to server.  Please check to see that URL is correct and server is running", e);
            } else {
                log.log(e.getMessage(), e);
            }

        } catch (LoginException e) {
            e.printStackTrace();
            log.log("Unable to login to server: " + e.getMessage(), e);
            
        }
        
        // connected is set only when login finishes, so any exception caught above ends here as an
        // IOException.
        if (! session.isConnected()){
            log.log("Unable to login to server");
            throw new IOException("Unable to connect to FileNet system");
        }
    }


    /**
     * Returns true on success and reports every failure as an IOException. newVersion selects
     * between creating a new document and adding content to the existing one.
     */
    public boolean saveDocument(DocumentData docData, boolean newVersion, boolean deleteOldVersions,
            InputStream inputStream, long inputLength, CheckinType type, String mimeType, jiLogger log) throws IOException {

    	Document doc = null;
        OperationResult result = getDocument(docData.objectStore, docData.getFirstId());
        // getDocument never returns null, but a failed lookup leaves doc null.
        if (result != null && result.isSuccess()) {
            doc = (Document) result.getValue();
        }

        String docName = null;

        if (newVersion) {

            String docTitle = null;
            if (doc != null) {
                // The title comes from the original's DocumentTitle and passes through the
                // pattern; with pattern "Copy of ${originalName}" and title "Spec", the result is
                // "Copy of Spec".
                docTitle = doc.getProperties().get("DocumentTitle").getStringValue();
                docTitle = docData.resolveName(docTitle);
                docName = doc.get_Name();
                // The original's MIME type is used only when the caller gave none.
                if (mimeType == null) {
                    mimeType = doc.get_MimeType();
                }
            } else {
                docTitle = docData.resolveName(null);
            }

            // createDocument does not read options.
            PlaceholderOptions options = null;

            ObjectStore os = session.fetchObjectStore(docData.objectStore);

            result = createDocument(os, docData.classId, inputStream, inputLength, options, docTitle, docName, mimeType);
            if (result == null || !result.isSuccess()) {
                throw new IOException("Unable to add new document");
            }

            Document newDoc = (Document) result.getValue();
            
            Object docId = null;

            String folderIds[];

            // An empty folder id, or the literal "{FOLDER_ID}", means reuse the original's
            // linkable folders. The new document has already been saved at this point, so throwing
            // here leaves it in the store unfiled.
            if (StringChecks.isEmpty(docData.folderId) || "{FOLDER_ID}".equals(docData.folderId)) {
                
                List folderList = DocumentUtils.listFoldersFiledIn(doc);
                List allFids = new ArrayList();

                if (folderList.isEmpty()) {
                    throw new IOException ("No document folder specified.");
                }

                docId = null;
                for (Iterator it = folderList.iterator(); it.hasNext();) {
                    docId = ((Folder)it.next()).get_Id();
                    allFids.add(docId.toString());
                }
                folderIds = (String[]) allFids.toArray(new String[allFids.size()]);
                allFids.clear();
                allFids = null;

            } else {
                folderIds = new String[] {docData.folderId};
            }

            // Each filing relationship is saved right away, with one save per folder.
            for (int ii = 0; ii < folderIds.length; ii++) {
                DocumentUtils.fileInFolder(os, newDoc, folderIds[ii]).save(RefreshMode.REFRESH);
            }

            if (newDoc == null) {
                throw new IOException("New document has no documentId");
            }
            
            // Copies security from the original when there is one.
            applyNewDocumentSettings(docData.objectStore, newDoc, doc, docData.classId, type, log);
            
        } else {
            
            // Reserves the first id afresh, even though doc was already fetched above.
            result = checkOut(docData.objectStore, docData.getFirstId());
            if (result == null || !result.isSuccess()) {
            throw new IOException("Unable to checkout document");
            }

            Document checkedOutDoc = (Document) result.getValue();
            if (checkedOutDoc != null){
                result = replaceContent(docData.objectStore, checkedOutDoc, mimeType, inputStream, inputLength);

                // A failed replace first cancels the checkout so the document is not left
                // reserved; both outcomes still throw.
                if (result == null || !result.isSuccess()) {
                    result = cancelCheckout(docData.objectStore, docData.getFirstId());
                    if (result == null || !result.isSuccess()) {
                        throw new IOException("Unable to cancel checkout document");
                    } else {
                        throw new IOException("Unable to checkin document");
                    }
                }

                // The value is the reservation returned by replaceContent, and checking it in
                // produces the new version.
                doc = (Document) result.getValue();
                if (doc != null){
                    result = checkIn(doc, type);
                    if (result == null || !result.isSuccess()) {
                        throw new IOException("Unable to checkin document");
                    }
                }

                if (deleteOldVersions) {
                    // The versions come from the document fetched before check-in; each
                    // non-current one is deleted and saved individually.
                    VersionableSet versions = checkedOutDoc.get_Versions();
                    Document curr = null;

                    for (Iterator it = versions.iterator(); it.hasNext(); ) {
                        curr = (Document) it.next();

                        if (!curr.get_IsCurrentVersion()) {
                            curr.delete();
                            curr.save(RefreshMode.NO_REFRESH);
                        }
                    }
                }
            }
            
        }
        return true;
    }


	public ObjectStore getObjectStore(String id) {
		return session.fetchObjectStore(id);
	}
	


    /**
     * The result holds the fetched document, not its reservation. Success stays false only when
     * the fetch yields null, and exceptions propagate.
     */
    public OperationResult checkOut(String objectStoreId, String docId) throws IOException {
        
    	ObjectStore os = session.fetchObjectStore(objectStoreId);
        OperationResult tsr = new ResultImpl();

        Document doc = DocumentUtils.fetchDocument(os, docId);
        if (doc != null) {
            DocumentUtils.checkoutDocument(doc);
            tsr.setValue(doc);
            tsr.setSuccess(true);
        }
        return tsr;
    }    
    


    /**
     * The result is created before any call that can fail, so it is never null; any exception
     * leaves success false.
     */
    public OperationResult cancelCheckout(String objectStoreId, String docId) throws IOException {
        OperationResult tsr = null;

        try {
            tsr = new ResultImpl();
            Document doc = DocumentUtils.fetchDocument(session.fetchObjectStore(objectStoreId), docId);
            if (doc != null) {
                Document reservation = (Document) doc.cancelCheckout();
                reservation.save(RefreshMode.REFRESH);
                tsr.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tsr;
    }
    

    /**
     * Success starts true, so a null document counts as success without doing anything; an
     * exception turns it false.
     */
    public OperationResult checkIn(Document doc, CheckinType type) throws IOException {
        OperationResult tsr = null;

        try {
            tsr = new ResultImpl();
            tsr.setSuccess(true);
            if (doc != null) {
                DocumentUtils.checkinDocument(doc, type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tsr.setSuccess(false);
        }

        return tsr;
    }


    /**
     * Any exception is caught and recorded as the result's message with success false. When there
     * is no stream, classId must not be null, or the caught exception marks failure.
     */
    public OperationResult createDocument(ObjectStore os, String classId,  InputStream inputStream, long inputLength, 
            PlaceholderOptions options, String title, String docName, String mimeType) throws IOException {
        
        OperationResult tsr = new ResultImpl();

        try {
            
            if(docName == null) {
                docName = "burnt_image";
            }

            Document doc = null;

            if (inputStream != null) {

            	// unknown length: buffer the whole stream in memory
                if (inputLength == -1) {                                    

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    
                    int tot = 0;
                    int nread;
                    while ((nread = inputStream.read(bytes)) != -1)
                    {
                        baos.write(bytes, 0, nread);                        
                    }

                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    inputLength = bais.available();
                    inputStream = bais;
                }

                
                if (mimeType == null) {
                    mimeType = null;
                }

                doc = DocumentUtils.createDocument(inputStream, docName, mimeType, os, title, classId);
            } else {
                // Without a stream, the document gets a title but no content.
                doc = DocumentUtils.createTitledDocument(os, title, classId);
            }

            if (doc != null) {
                doc.save(RefreshMode.REFRESH);

                tsr.setValue(doc);
                tsr.setSuccess(true);
            }

        } catch (Exception ex) {
            tsr.setSuccess(false);
            tsr.setMessage(ex.getMessage());
            ex.printStackTrace();
        }

        return tsr;
    }

    

    /**
     * Returns null when the object store is not found, and throws when doc has no reservation.
     */
    public OperationResult replaceContent(String objectStoreId, Document doc, String mimeType, InputStream inputStream, long inputLength) throws IOException {
        
        ResultImpl tsr = null;

        ObjectStore os = session.fetchObjectStore(objectStoreId);
        if (os != null){
            Document docHandler = doc;
            
            Document reservation = null;
            ContentElementList contentElementList = null;

            String docName = docHandler.get_Name();
            if (docName == null) {
                docName = "burnt.tif";
            }

            reservation = (Document) docHandler.get_Reservation();
            if(reservation == null){
                throw new IOException("Document is not checked out");
            }
            
            contentElementList = reservation.get_ContentElements();
            // With no element list, a new one-element list is set. Otherwise the new transfer is
            // appended, so earlier elements stay on the reservation.
            if (contentElementList == null) {
                contentElementList = DocumentUtils.createContentElementList(docName, inputStream);
                if (contentElementList != null) {
                    reservation.set_ContentElements(contentElementList);
                }
            } else { // already got some contents
                ContentTransfer ct = DocumentUtils.createContentTransfer(docName, inputStream);
                if (ct != null) {
                    contentElementList.add(ct);
                }
            }

            if (mimeType != null) {
                reservation.set_MimeType(mimeType);
            }

            // The reservation is saved before the document it belongs to.
            reservation.save(RefreshMode.REFRESH);
            docHandler.save(RefreshMode.REFRESH);

            tsr = new ResultImpl();
            tsr.setSuccess(true);
            tsr.setValue(reservation); 
        }
        return tsr;
    }

    

    /**
     * Always returns a result object; success is set only when a document comes back.
     */
    public OperationResult getDocument(String objectStoreId, String docId){
        ObjectStore os = session.fetchObjectStore(objectStoreId);
        OperationResult tsr = new ResultImpl();

        Document doc = DocumentUtils.fetchDocument(os, docId);
        if (doc != null) {
            tsr.setSuccess(true);
            tsr.setValue(doc);
        }
        return tsr;
    }

    

    /**
     * ids[0] names the object store, and when there is more than one entry, the last one is the
     * parent folder id; middle entries are ignored. For {"OS1", "{A}", "{B}"} the parent is "{B}".
     * Linkable subfolders are appended to the caller's list.
     */
    public void collectFolders(String[] ids, List folders) {

        ObjectStore os = getObjectStore(ids[0]);
        String parentId = null;
        if (ids.length > 1) {
            parentId = ids[ids.length - 1];
        }
        List folderList = DocumentUtils.listFolders(os, parentId);
        
        if (folderList != null)
            folders.addAll(folderList);
    }



    /**
     * Permissions, security policy and parent are copied before check-in so the new document
     * carries the original's access; a null docHandler leaves them unset.
     */
    public void applyNewDocumentSettings(String objectStoreName, Document doc, Document docHandler, String classId, CheckinType type, jiLogger log) {
        // objectStoreName and classId are not read. The check-in here happens after the security
        // settings are copied.
        log.log("Created new document with id " + doc.get_Id());

        if (docHandler != null) {
            doc.set_Permissions( docHandler.get_Permissions() );
            doc.set_SecurityPolicy(docHandler.get_SecurityPolicy());
            doc.set_SecurityParent(docHandler.get_SecurityParent());
        }
        
        doc.checkin(AutoClassify.AUTO_CLASSIFY, type);
        doc.save(RefreshMode.REFRESH);
        doc.refresh();
    }

    public void logout() throws LoginException {
    	// Pops the subject only when this session's login pushed one.
    	if (session != null) {
    		session.logout();
    	}
    }

    /**
     * success defaults to false and value to null; the message is stored but has no getter.
     */
    class ResultImpl implements OperationResult {

        private boolean success;
        private String message;
        protected Object value;

        public ResultImpl() {
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public Object getValue() {
            return this.value;
        }

        public boolean isSuccess() {
            return success;
        }
    }
   
}
