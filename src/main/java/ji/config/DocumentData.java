/*
 * Collects the target of a document operation from a request parameter map: object store, document
 * ids, class, folder, type, and a title pattern. fromParameters first merges the query parameters
 * of an embedded originalDocURL into the map, through extractUrlQuery and parseOriginalDocUrl.
 * populateFields then reads the named keys into a new instance. Callers read ids through
 * getFirstId and build titles with resolveName, which fills the ${originalName} placeholder in the
 * pattern.
 */
package ji.config;

import com.filenet.wcm.toolkit.util.WcmEncodingUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.StringTokenizer;

import ji.logging.jiLogger;
import app.util.ArrayFormatter;
import app.util.MultiValueMap2;

public class DocumentData {

    /**
     * The three token lists differ only in dropping ${objectType} or ${folderId}.
     */
    public static final String[] ALL_TOKENS = {"${objectStoreName}", "${id}", "${classId}", "${folderId}", "${objectType}"};
    public static final String[] TOKENS_WITHOUT_TYPE = {"${objectStoreName}", "${id}", "${classId}", "${folderId}"};
    public static final String[] TOKENS_WITHOUT_FOLDER = {"${objectStoreName}", "${id}", "${classId}", "${objectType}"};
    
    public String objectStore;
    public String[] ids;
    public String classId;
	public String folderId;
	public String objectType;

	/**
	 * Taken from the docTitle parameter; when null, resolveName returns the original name
	 * unchanged.
	 */
	public String newNamePattern;

	public static DocumentData fromParameters(MultiValueMap2 params,
			jiLogger log) throws IOException {
	    
	    // The merge must run before populateFields, so values carried in originalDocURL replace
	    // same-named request parameters.
	    params = parseOriginalDocUrl(params, log);

	    DocumentData data = populateFields(params, log);

	    return data;
	}

	
	public String getFirstId() {
	    // Requires ids to hold at least one entry; a null or empty array throws.
	    return ids[0];
	}

	public String resolveName(String origName) {
	    return substituteOriginalName(newNamePattern, origName); 
	}

	
	
    /**
     * The token is matched case-insensitively and only its first occurrence is replaced. For
     * example, pattern "Copy of ${ORIGINALNAME} v2" with origName "Report" finds pos 8, appends
     * "Copy of ", then "Report", then the text from 8+15=23 onward (" v2"). A null origName simply
     * drops the token.
     */
    public String substituteOriginalName(String pattern, String origName){
        
        String token = "${originalName}";
        if (pattern == null) {
            return origName;
        }

        final StringBuffer buffer = new StringBuffer();
        int pos = pattern.toLowerCase().indexOf(token.toLowerCase());

        if (pos != -1) {
            if (pos > 0) {
                buffer.append(pattern.substring(0, pos));
            }
            if (origName != null) {
                buffer.append(origName);
            }
            
            int start = pos + token.length();
            if (start < pattern.length()) {
                buffer.append(pattern.substring(start));
            }
            
        } else {
            buffer.append(pattern);
        }
        return buffer.toString();
    }
    
    
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("jiCEDocumentData [objectStore=").append(objectStore).append(
				", ids=").append(ArrayFormatter.arrayToString(ids)).append(
				", classId=").append(classId).append(
				", folderId=").append(folderId).append(
				", objectType=").append(objectType).append(
				", newNamePattern=").append(newNamePattern).append("]");
		return buffer.toString();
	} 
	
	
	private static DocumentData populateFields(MultiValueMap2 params, jiLogger log) throws IOException {

        DocumentData docData = new DocumentData();
        // The object store name is decoded with the toolkit's label decoding only when present.
        docData.objectStore = params.getString("objectStoreName");
        if (docData.objectStore != null) {
            docData.objectStore = WcmEncodingUtil.decodeLabel(docData.objectStore);
        }
        
        // the id parameter may arrive as a List instead of a String[]
        if (params.get("id") instanceof List) {
            List temp = (List) params.get("id");
            docData.ids = (String[]) temp.toArray(new String[temp.size()]);

        } else {
            docData.ids = params.getStringArray("id");
        }

        // The first non-null of destFolder, folderId and nodeTreePath wins.
        docData.folderId = params.getString("destFolder");
        if (docData.folderId == null) {
            docData.folderId = params.getString("folderId");
        }
        if (docData.folderId == null) {
            docData.folderId = params.getString("nodeTreePath");
        }
        docData.classId = params.getString("classId");
        docData.objectType = params.getString("objectType");

        docData.newNamePattern = params.getString("docTitle");

        
        return docData;
	}


    /**
     * The map is changed in place and returned. The query is split on & and then on =, and pairs
     * lacking a name or value are skipped: "a=1&b=&c" keeps only a. For "x=1=2" the value is just
     * "1", and "=5" is skipped.
     */
    private static MultiValueMap2 parseOriginalDocUrl(MultiValueMap2 params, jiLogger log) {

        if (params != null) {
            
            String query = null;
            Object odu = params.get("originalDocURL");
            query = extractUrlQuery(odu);
            
            if (query != null) {
    
                StringTokenizer all = new StringTokenizer(query, "&");
                
                String parm = null;
                String rawName = null;
                String rawValue = null;

                while (all.hasMoreTokens()) {
                    parm = all.nextToken();          // parm=val,  parm=,  parm
                    rawName = null;
                    rawValue = null;
                    StringTokenizer pair = new StringTokenizer(parm, "=");
                    if (pair.hasMoreTokens()) {
                        rawName = pair.nextToken();
                    }
                    if (pair.hasMoreTokens()) {
                        rawValue = pair.nextToken();
                    }
                    if (rawName == null || rawValue == null) {
                        continue;         // ignore trash in http param list
                    }
                        
                    try {
                        String decodedName = URLDecoder.decode(rawName, "UTF-8");
                        String decodedValue = URLDecoder.decode(rawValue, "UTF-8");
                        
                        // the previous value replaces the current one in rawValue
                        rawValue = (String) params.put(decodedName, decodedValue);
                        
                        // A non-null previous value means the key already existed; the new value
                        // is kept and the clash is only logged, so within the URL the last
                        // duplicate wins.
                        if (rawValue != null) {
                            log.log("Multiple parameters for " + URLDecoder.decode(rawName, "UTF-8") + ": " + rawValue);
                        }
                        
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return params;
    }


    /**
     * Accepts a String, or the first element of a String[]. The whole URL is URL-decoded once
     * before parsing, and each name and value in the query is decoded again later. Other types,
     * malformed URLs and URLs without a query all yield null.
     */
    private static String extractUrlQuery(Object odu) {
        
        String query = null;
        try {

            if (odu != null) {

                String inUrl = null;
                if (odu instanceof String) {
                    inUrl = (String) odu;
                }
                else if (odu instanceof String[]) {
                    inUrl = ((String[])odu)[0];
                }
                
                if (inUrl != null) {
                    String url = URLDecoder.decode(inUrl, "UTF-8");
                    URL actUrl = new URL(url);
                    query = actUrl.getQuery();
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return query;
    }


	
}
