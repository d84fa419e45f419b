/*
 * Answers permission questions about content-engine objects by testing bits of the integer access
 * mask each object reports. Each can... check reads getAccessAllowed once and passes the mask,
 * with one or more AccessRight constants, to hasRight. isFiledInFolder works differently: it
 * counts the folders a document is filed in through DocumentUtils, and that list keeps only
 * folders passing canLink.
 */
package ji.config;

import com.filenet.api.constants.AccessRight;
import com.filenet.api.core.Document;
import com.filenet.api.core.IndependentlyPersistableObject;

import java.util.List;

public class AccessRights {

    private static final AccessRight[] allRights = {
        AccessRight.MODIFY_OBJECTS,
        AccessRight.REMOVE_OBJECTS,
        AccessRight.STORE_OBJECTS,
        AccessRight.CREATE_INSTANCE,
        AccessRight.CREATE_CHILD,
        AccessRight.DELETE,
        AccessRight.LINK,
        AccessRight.MAJOR_VERSION,
        AccessRight.MINOR_VERSION,
        AccessRight.PUBLISH,
        AccessRight.READ,
        AccessRight.UNLINK,
        AccessRight.VIEW_CONTENT,
        AccessRight.WRITE, 
    };


    /**
     * A document filed only in folders where LINK is not granted counts as not filed, because
     * listFoldersFiledIn drops those folders before the emptiness test.
     */
    public static boolean isFiledInFolder(Document doc) {
        List folderList = DocumentUtils.listFoldersFiledIn(doc);
        return folderList != null && ! folderList.isEmpty();
    }


    // can we link (to foldr) ?
    public static boolean canLink(IndependentlyPersistableObject obj) {
        int accessAllowed = obj.getAccessAllowed().intValue();
        return hasRight(accessAllowed, AccessRight.LINK);
    }

    // do we have rights to check-out & update content ?
    public static boolean canCheckOut(IndependentlyPersistableObject obj) {
        int accessAllowed = obj.getAccessAllowed();
        // WRITE alone is not enough: at least one of the two versioning rights must also be
        // granted.
        return hasRight(accessAllowed, AccessRight.WRITE) && (hasRight(accessAllowed, AccessRight.MINOR_VERSION) || hasRight(accessAllowed, AccessRight.MAJOR_VERSION));
    }
    
    // do we have minor version right ?
    public static boolean canMinorVersion(IndependentlyPersistableObject obj) {
        int accessAllowed = obj.getAccessAllowed();
        return hasRight(accessAllowed, AccessRight.MINOR_VERSION);
    }
    
    // do we have minor version right ?
    public static boolean canMinorVersionCheck(IndependentlyPersistableObject obj) {
        int accessAllowed = obj.getAccessAllowed();
        return hasRight(accessAllowed, AccessRight.MINOR_VERSION);
    }
    
    // can we delete ?
    public static boolean canDelete(IndependentlyPersistableObject obj) {
        int accessAllowed = obj.getAccessAllowed();
        // Either right suffices, so a mask holding only REMOVE_OBJECTS still allows deletion.
        return hasRight(accessAllowed, AccessRight.DELETE) || hasRight(accessAllowed, AccessRight.REMOVE_OBJECTS);
    }
    
    /**
     * Every bit of the right must be present, not just some; for a mask 0b0110 and a right value
     * 0b0010, 0b0110 & 0b0010 gives 0b0010, which equals the right, so the answer is true.
     */
    private static boolean hasRight(int accessAllowed, AccessRight ar) {
        return ((accessAllowed & ar.getValue()) == ar.getValue());
    }

}
