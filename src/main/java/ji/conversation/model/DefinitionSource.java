/*
 * Loads conversation definitions, their layouts and style bundles from class-path resources, a
 * remote resource loader or the file system, and keeps them in memory. open reads a definition,
 * prepares it and expands it into one cached variant per layout. It then returns the variant for
 * the requested client type. getBinding and getPage serve parsed styles keyed by mime type. Every
 * lookup goes through openDefinitionStream, which normalises the .xml suffix and tries each source
 * in a fixed order.
 */
package ji.conversation.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ji.conversation.Bundle;
import ji.conversation.Lookup;
import ji.conversation.Provider;
import ji.persistence.DocumentStreamer;
import ji.parser.xml.XmlParser;
import version.res.ResourceLoader;
import app.util.GeneralUtil;
import app.util.LocalizedException;
import app.util.UrlQuery;

import valritor.logging.jiLogManager;

/**
 * Loads and caches conversation definitions, their layouts and styles.
 */
public class DefinitionSource extends AbstractProvider implements Provider {

    /** used to index the base conversation and load individual variants from the cache. */
    private static String anyClientType = "*ANY*";

    /**
     * Keys are a conversation id followed by a layout id, or by *ANY* for the base definition. For
     * example, if getId gives order and the layouts are html and pdf, entries are stored under
     * orderhtml, orderpdf and order*ANY*.
     */
    private HashMap conversationCache = new HashMap();
    /**
     * Parsed style bundles keyed by mime type; only successful parses are stored here.
     */
    private HashMap stylesCache = new HashMap();

    /** loads from local or remote directory */
    private String sourceLocation;
    private boolean isFileSource=false;

    private String sourcePath;
    private String logKey;
    private XmlParser xmlParser;


    public DefinitionSource(String baseLocation, String logKey){
        sourceLocation = baseLocation;
        this.logKey = logKey;
        sourcePath = null;
        xmlParser = null;
        // When GeneralUtil.initColorNames() returns false or no location is given, the location is
        // kept as sourcePath so remote queries can be built from it. Otherwise an existing
        // absolute directory sets isFileSource.
        if (!GeneralUtil.initColorNames() || baseLocation==null){
            sourcePath = baseLocation;
        } else  {
            File baseDir = new File(baseLocation);
            if (baseDir.exists() && baseDir.isDirectory() && baseDir.isAbsolute()){
                isFileSource = true;
            }
        }

    }

    public boolean isSupported(String conversationId){
        boolean isValid = false;
        try {
            // Checks against the base *ANY* variant. Any failure is logged and reported as false
            // rather than thrown.
            Conversation c = open(conversationId, anyClientType);
            isValid = (c!=null);
        } catch (Exception e){
            jiLogManager.handleException(logKey, e);
        }
        return isValid;
    }

    /**
     * Return the Conversation handle matching the specified id.
     */
    public synchronized Conversation open (String conversationId, String clientType) throws Exception {
        if (clientType==null){
            throw LocalizedException.ofMessageArgs(1703, conversationId,
                    "No client type specified.");
        }

        if (conversationId==null){
            throw LocalizedException.ofMessageArgs(1703, conversationId,
                    "No conversation id specified");
        }

        boolean isCacheStale = true;

        // The two parts are joined without a separator, matching the keys stored by open and
        // loadLayouts.
        String conversationKey = conversationId + clientType;

        Conversation conv = null;

        if (conversationCache.containsKey(conversationKey)){
            if (jiLogManager.isTrace(21)){
                jiLogManager.logText(this.logKey, "Using cached conversation: " + conversationId);
            }
            conv = (Conversation) conversationCache.get(conversationKey);

            // isCacheStale returns false, so a cached entry is reused on every later call.
            isCacheStale = isCacheStale(conv);
        }

        if (isCacheStale){
            conv = new Conversation(conversationId);
            //search local resources dir,

            InputStream in = openDefinitionStream(1, conv.getExternalId(), clientType, logKey);
            // With no stream, conv is the freshly constructed, unread object and goes straight to
            // the checks below.
            if (in!=null){
                try {
                    conv = (Conversation)conv.read(in, xmlParser);
                } finally {
                    in.close();
                }
            }
            if (conv==null){
                throw LocalizedException.ofMessageArgs(1703, conversationId,
                        "Invalid conversation id: " + conversationId);
            } else if (!conv.isParsed()){
                throw LocalizedException.ofMessageArgs(1703, conversationId,
                        "Failed to load conversation:  " + conversationId);
            } else {
                if (jiLogManager.isTrace(21)){
                    jiLogManager.logText(logKey, "Cacheing conversation: " + conversationId);
                }
                // prepare runs before loadLayouts creates the per-layout variants from conv.
                conv.prepare();
                Object dialogs = loadLayouts(conv, logKey);
                if (dialogs==null){
                    throw LocalizedException.ofMessageArgs(1703, conversationId,
                            "Failed to load conversation client definitions: " + conversationId);
				}
                //cache in memory
                conversationCache.put(conv.getId()+anyClientType, conv);
                //get clientType specific instance
                if (!anyClientType.equals(clientType)){
                    // The requested variant is absent if no layout id matches this client type.
                    // conv then becomes null and the final check throws.
                    conv = (Conversation) conversationCache.get(conversationKey);
                }
            }//valid ruleset
        }//load required

        if (conv!=null){
            return conv;
        } else {
            throw LocalizedException.ofMessageArgs(1703, conversationId,
                    "Conversation " + conversationId +
                    " not defined for client type " + clientType);

        }
    }

    /**
     * Retrieves the dialog definition for the specified conversation.
     *
     * @param conversationId
     * @param clientType
     * @return null if not found.
     */
    public Lookup getPage(String conversationId, String clientType) {
        Lookup page = null;
        // The client type serves as the key into getBinding's style cache.
        Bundle aPack = getBinding(clientType);
        if (aPack != null){
            page  = aPack.getLookup(conversationId);
        }
        return page;
    }

    /**
     * Load styles used by the layout
     *
     * @return Object handle to styles definition
     */
    public Bundle getBinding(String mimeType) {
        if (stylesCache==null){
            stylesCache = new HashMap();
        }
        //locate the definitions used to render the page
        jiStylesNode styles = (jiStylesNode) stylesCache.get(mimeType);

        if (styles==null){
            InputStream styleStream = openDefinitionStream(3, mimeType, null, logKey);
            // When no stream is found, an empty jiStylesNode is returned but not cached, so the
            // next call searches again. A parse error returns null.
            styles = new jiStylesNode();
            try {
                if (styleStream!=null){
                    DocumentStreamer.parse(styles, styleStream, null);
                    stylesCache.put(mimeType, styles);
                }
            } catch (Exception e){
                jiLogManager.logText(logKey, "ERROR loading styles for dialog layout: " + mimeType );
                jiLogManager.handleException(logKey, e);
                styles = null;
            } finally {
			  if (styleStream!=null){
			     try {
				      styleStream.close();
				 } catch (IOException e) {
				   jiLogManager.handleException(logKey, e);
				 }
              }
            }
        }
        return styles;
	}


    /**
     * Locate definition resource
     */
    private InputStream openDefinitionStream(int type, String resourceId, String clientId, String logKey){
        //strip the xml if present, add if missing.
        String fileName = resourceId;

        String baseName = resourceId;
        //strip the xml, if present in the string
        if (resourceId.toLowerCase(Locale.ENGLISH).endsWith(".xml")){
            // The suffix is matched case-insensitively. For example, order.XML gives baseName
            // order and keeps fileName order.XML, while order gives fileName order.xml and
            // baseName order.
            baseName = resourceId.substring(0, resourceId.length()-4);
        } else {
            //append it if missing
            fileName +=".xml";
        }

        // Search order: this class's loader under ji/conversation/definition/, the same loader at
        // the root, then the system class loader with both paths. Remote or file sources are tried
        // only after that.
        InputStream definitionStream = getClass().getClassLoader().getResourceAsStream("ji/conversation/definition/" + fileName);

        if (definitionStream==null){
            definitionStream = getClass().getClassLoader().getResourceAsStream(fileName);
            if (definitionStream==null){
                getClass().getClassLoader();
                definitionStream = ClassLoader.getSystemResourceAsStream("ji/conversation/definition/" + fileName);
                if (definitionStream==null){
                    getClass().getClassLoader();
                    definitionStream = ClassLoader.getSystemResourceAsStream(fileName);
                }

            }
        }

        if (definitionStream==null){
            if (!GeneralUtil.initColorNames()){
                String queryPath = null;
                if (sourcePath!=null){
                  // The type code chooses the query parameters: 1 sends conversationId and
                  // clientType, 2 sends dialogType, 3 sends styleSpec. Other codes leave queryPath
                  // null.
                  switch (type) {
                      case 1:
                        queryPath = UrlQuery.addQueryParam(sourcePath, "conversationId", baseName);
                        queryPath = UrlQuery.addQueryParam(queryPath, "clientType", clientId);
                          break;
                      case 2:
                          queryPath = UrlQuery.addQueryParam(sourcePath, "dialogType", baseName);
                          break;
                      case 3:
                          queryPath = UrlQuery.addQueryParam(sourcePath, "styleSpec", baseName);
                          break;
                  }
                }
                definitionStream = ResourceLoader.openStream(18, sourceLocation, fileName, queryPath, logKey, false);
            } else {
                // In this branch the remote lookup gets no query path and the final flag is true.
                definitionStream = ResourceLoader.openStream(18, sourceLocation, fileName, null, logKey, true);
            }
            //try the file system if configured
            if (definitionStream==null && GeneralUtil.initColorNames()){
                // As a last resort, a readable file named fileName inside sourceLocation is
                // opened. An open failure is logged and null is returned.
                File file = new File(sourceLocation, fileName);
                if (file.exists() && file.canRead()){
                    try {
                        definitionStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        jiLogManager.handleException(logKey, e);
                    }
                }
            }

        }

        return definitionStream;
    }

    /**
     * Load dialog for specified conversation and caches conversation layout data.
     * @param conv
     * @param logKey
     * @return key of the last layout cached, or null if none
     * @throws Exception
     */
    private String loadLayouts(Conversation conv, String logKey) throws Exception {

        String conversationId = null;

        // A conversation that already carries a layout is cached once, under its own layout id,
        // and no dialog file is read.
        jiConversationLayout layout = ((jiConversationLayout)conv.getRenderer());
        if (layout != null) {
            conversationId = layout.getLayoutId();
            conversationCache.put(conv.getId()+conversationId, conv);
        }

        else{
            // Otherwise the conversation names a dialog file, and each of its conversationLayout
            // elements produces a new Conversation variant.
            String dialogFile = conv.getDialogFile();
            //locate the conversation layout used to render the page
            InputStream layoutStream = openDefinitionStream(2, dialogFile, conversationId, logKey);

            if (layoutStream!=null){
                try {
                    jiConversationLayouts layouts = new jiConversationLayouts();
                    DocumentStreamer.parse(layouts, layoutStream, null);

                    List allDialogs = layouts.getChildrenNamed("conversationLayout");

                    int dialogCount = allDialogs.size();

                    Conversation c = null;
                    jiConversationLayout ld = null;
                    for(int i = 0; i<dialogCount; i++){
                        ld = (jiConversationLayout) allDialogs.get(i);

                        conversationId = ld.getLayoutId();
                        c = new Conversation(conv, ld);
                        // Each variant is stored under its id plus its layout id. The loop leaves
                        // conversationId at the last layout's id, which is the value returned.
                        conversationCache.put(c.getId()+conversationId, c);
                    }
                } catch (Exception e) {
                    // Parse failures are wrapped with the dialog file name; the finally block
                    // still closes the stream.
                    throw new Exception("Error loading " + dialogFile, e);
                } finally {
                    if (layoutStream!=null){
                        layoutStream.close();
                    }
                }
            }

		}
        // Null when the dialog file is missing or lists no layouts, which open reports as a
        // failure to load the client definitions.
        return conversationId;
	}


    /**
     * Cache staleness is not checked yet.
     *
     * @param conversation
     * @return always false
     */
    private boolean isCacheStale(Conversation conversation){
        return false;
    }
}
