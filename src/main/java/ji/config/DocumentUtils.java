/*
 * Static helpers over the Content Engine API that build, fetch, check in, check out and file
 * Document objects, and list folders. Content flows from an InputStream into a ContentTransfer,
 * then into a one-element ContentElementList, then onto a new Document. The create methods do not
 * save, so callers must call save. Folder listings pass through listLinkableFolders, which keeps
 * only folders where AccessRights.canLink holds.
 */
package ji.config;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.core.Containable;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.util.Id;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentUtils {


    public static ContentTransfer createContentTransfer(String docName, InputStream image){
        return createContentTransferWithType(docName, image, null);
    }

    /**
     * Returns null when there is no stream, and callers test for that; the MIME type is set only
     * when given.
     */
    public static ContentTransfer createContentTransferWithType(String docName, InputStream image, String mimeType){
        ContentTransfer ct = null;
        if (image != null) {
            ct = Factory.ContentTransfer.createInstance();
            ct.setCaptureSource(image);
            ct.set_RetrievalName(docName);
            if (mimeType != null) {
            	ct.set_ContentType(mimeType);
            }
        }
        return ct;
    }

    /**
     * Null when no stream is given, which lets createDocument build a document without content.
     */
    public static ContentElementList createContentElementList(String docName, InputStream image){
        ContentElementList contentElementList = null;
        ContentTransfer ct = createContentTransfer(docName, image);
        if (ct != null) {
            contentElementList = Factory.ContentElement.createList();
            contentElementList.add(ct);
        }
        return contentElementList;
    }

	


    /**
     * A null or empty classId passes null as the class to createInstance. The title goes into the
     * DocumentTitle property, and the returned document is unsaved.
     */
    public static Document createDocument(InputStream inputStream, String documentName, String mimeType, ObjectStore os, String title, String classId){
        
        Document doc = null;
        
        if (classId == null || "".equals(classId))
        {
            doc = Factory.Document.createInstance(os, null);
        } else
        {
            doc = Factory.Document.createInstance(os, classId);
        }

        doc.getProperties().putValue("DocumentTitle", title);
        doc.set_MimeType(mimeType);

        ContentElementList ctel = createContentElementList(documentName, inputStream);
        if (ctel != null) {
            doc.set_ContentElements(ctel);
        }

        return doc;
    }
    
    /**
     * Unlike createDocument, docClassName must not be null; only an empty string selects the null
     * class.
     */
    public static Document createTitledDocument(ObjectStore os, String title, String docClassName){
        
        Document doc = null;
        
        if (docClassName.equals(""))
        {
            doc = Factory.Document.createInstance(os, null);
        } else
        {
            doc = Factory.Document.createInstance(os, docClassName);
        }

        doc.getProperties().putValue("DocumentTitle", title);

        return doc;
    }
	    

    public static Document fetchDocument(ObjectStore os, String docId){
        // docId must parse as an Id; no property filter is used.
        return Factory.Document.fetchInstance(os, new Id(docId), null);
    }


    public static void checkinDocument(Document document, CheckinType type) {
        // After check-in, the document is saved with refresh and then refreshed once more.
        document.checkin(AutoClassify.AUTO_CLASSIFY, type);
        document.save(RefreshMode.REFRESH);
        document.refresh();
    
    }


    public static void checkoutDocument(Document doc) {
        if (doc != null) {
            // Takes an exclusive reservation and is skipped for a null document; the save does not
            // refresh, so the document's cached properties stay as fetched.
            doc.checkout(ReservationType.EXCLUSIVE, null, null, doc.getProperties());
            doc.save(RefreshMode.NO_REFRESH);
        }
    }

    /**
     * Any Containable that is not a Document is cast to CustomObject, so other types throw
     * ClassCastException. The containment is named after the object and made unique automatically.
     * The returned relationship is unsaved, so the caller must save it.
     */
    public static ReferentialContainmentRelationship fileInFolder(ObjectStore os, Containable fileable, String folderId) {
        ReferentialContainmentRelationship rcr = null;
        Folder folder = Factory.Folder.fetchInstance(os, folderId, null);
        if (fileable instanceof Document) {
            rcr = folder.file((Document) fileable, AutoUniqueName.AUTO_UNIQUE, ((Document)fileable).get_Name(), DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
        } else {
            rcr = folder.file((CustomObject)fileable, AutoUniqueName.AUTO_UNIQUE, ((CustomObject)fileable).get_Name(), DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
        }
        return rcr;
    }

    public static List<Folder> listFoldersFiledIn(Document doc) {

    	FolderSet allFolders = doc.get_FoldersFiledIn();
        return listLinkableFolders(allFolders);
    }
    
    public static List<Folder> listSubFolders(Folder parent) {
        
    	FolderSet allFolders = parent.get_SubFolders();
        return listLinkableFolders(allFolders);
    }
    
    /**
     * Never returns null: a null or empty set gives an empty list.
     */
    private static List<Folder> listLinkableFolders(FolderSet allFolders) {
        List<Folder> folderList = new ArrayList<Folder>();
        
        Folder f = null;
        if (allFolders != null && !allFolders.isEmpty()) {
            for (Iterator it = allFolders.iterator(); it.hasNext(); ) {
                f = (Folder) it.next();
                if (AccessRights.canLink(f)) {
                    folderList.add(f);
                }
            }
        }
        return folderList;
    }
    

	public static List listFolders(ObjectStore os, String parentId) {

	    Folder parent = null;

	    List folderList = null;
	    
	    // A null parentId lists the root folder's subfolders; otherwise parentId must parse as an
	    // Id.
	    if (parentId == null) {
	        parent = os.get_RootFolder();
	        folderList = listSubFolders(parent);
	        
	    } else {
	        parent = Factory.Folder.fetchInstance(os, new Id(parentId), null);
	        folderList = listSubFolders(parent);
	    }
	    return folderList;
	}

}
