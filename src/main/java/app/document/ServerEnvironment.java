/*
 * Answers which server-side document services the viewer may offer, by asking a configured control
 * servlet over multipart HTTP. Construction runs `run` once when a servlet address is set: it
 * builds the URL, cache folder and retry budget, then asks for the server's function list. The
 * version, control and platform flags that `readHeaders` takes from each response decide
 * availability. The `can*` checks combine those flags, the function list, the user's permissions
 * and the document properties, caching redaction answers until `loadDocProps` resets them. `build`
 * answers three known questions locally and sends every other question to the server.
 */
package app.document;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;

import app.awt.LoggingThread;
import ji.conversation.ResultFactory;
import ji.fileio.CacheDirectory;
import ji.logging.jiLogManagerProxy;
import ji.logging.jiLogger;
import ji.net.multipart.Headers;
import ji.net.multipart.MultipartParser;
import ji.net.multipart.OperationRequest;
import ji.net.multipart.Part;
import ji.net.multipart.UrlRequest;
import ji.parser.xml.tag.jiMessageNode;
import ji.parser.xml.tag.jiValidationValueNode;
import version.res.Messages;
import version.res.ResourceLoader2;
import app.util.GeneralUtil;
import app.util.LabelledData;
import app.util.LabelledDataMap;
import app.util.MultiValueMap;
import app.util.NameValuePair;
import app.util.UrlQuery;
import valritor.logging.jiLogManager;

/**
 * The `ResultFactory` side is `build`; the `Runnable` side is `run`, which the constructor invokes
 * through `startPlatformCheck`.
 */
public class ServerEnvironment implements ResultFactory, Runnable {

    /**
     * Attempts left for `fetchServerFunctions`; zero or less stops any further attempt. It stays 0
     * when no servlet address is configured.
     */
    private int retryCount;

    /**
     * True from a successful `run` setup until the function list is fetched; while true, every
     * `isAvailable` call tries the fetch again.
     */
    private boolean initialized;

    private final String logSource;

    /**
     * Supplies the settings that are read and receives the burn and streamer URLs that are written
     * back.
     */
    private DocumentViewer params;

    /**
     * Property map from the last `getdocprops` reply, with message entries removed; null before
     * any load or when a load is not serviced.
     */
    private LabelledDataMap docProps;

    private File serverEnvDir;

    /**
     * Created empty on the first `hasUserPermission` call and filled at most once, so a failed
     * fetch leaves it empty for the rest of this object's life.
     */
    private HashSet userPermissions;

    private HashSet userRoles;

    private jiLogger logger;

    /**
     * Stays null when no address is set or the address cannot be parsed, and then no request is
     * ever built.
     */
    private URL serverUrl;

    /**
     * Overwritten by `readHeaders` on every response that is read, so a later reply can make
     * `isAvailable` false again.
     */
    private boolean versionValid;

    /**
     * Grows only; names from the `getserverfuncs` reply are added and never removed.
     */
    private HashSet serverFunctions;

    /**
     * Four tri-state caches: -1 means not yet worked out, 0 means no, 1 means yes.
     */
    private int redactableType;

    private int redactToFileState;

    private int redactToRepoState;

    private int batchRedactState;

    private boolean controlServlet;

    private boolean viewOnePlatform;

    /**
     * Version list handed to `ResourceLoader2.isSupported` together with the version header of
     * each response.
     */
    private static int[] supportedVersions = new int[] { 4, 0, 4 };

    /**
     * With CM enabled, or with no servlet address, nothing is contacted: `retryCount` stays 0 and
     * `initialized` false, so `isAvailable` returns false for good.
     */
    public ServerEnvironment(DocumentViewer params) {
        this.params = params;
        logSource = params.getDocumentId();
        logger = new jiLogManagerProxy(logSource);
        initialized = false;
        serverFunctions = new HashSet();
        docProps = null;
        versionValid = false;
        userPermissions = null;
        redactableType = -1;
        redactToFileState = -1;
        redactToRepoState = -1;
        batchRedactState = -1;
        controlServlet = false;
        viewOnePlatform = false;
        if (GeneralUtil.isCmEnabled()) {
            serverUrl = null;
        }
        else
        {
            if (GeneralUtil.isEmpty(this.params.getSetting(DocumentParameters.CONTROL_SERVLET_URL)))
            {
                retryCount = 0;
                if (jiLogManager.isTrace(42)) {
                    jiLogManager.logText(logSource, "No server address configured - check that viewer parameter 'annotationBurnURL' has been set.");
                }
                serverUrl = null;
            }
            else {
                // Blocks until the URL is built and the first function fetch has finished, because
                // the check runs on this thread.
                startPlatformCheck();
            }
        }
    }

    /**
     * Any exception in setup logs the address and leaves `serverUrl` null; if it happens before
     * `initialized` is set, no fetch is ever attempted.
     */
    public void run()
    {
        try
        {
            // The `op` parameter is removed so that every request sent to this base URL can carry
            // its own operation fields.
            String controlServletUrl = UrlQuery.normalizeUrl(UrlQuery.removeQueryParam(this.params.getSetting(DocumentParameters.CONTROL_SERVLET_URL), "op"));
            this.serverUrl = new URL(controlServletUrl);
            this.retryCount = getRetryCount();
            CacheDirectory dir = CacheDirectory.getInstance(this.logSource);
            this.serverEnvDir = new File(dir.getPath(), "serverEnv");
            // Must be set before `fetchServerFunctions`, which returns at once while this flag is
            // false.
            this.initialized = true;
            fetchServerFunctions();

            // `viewOnePlatform` is known only after the fetch above has read the response headers.
            // Both derived URLs are written back so the viewer can call the redaction and streamer
            // operations on the same server.
            if (this.viewOnePlatform)
            {
                String burnUrl = UrlQuery.setParameter(controlServletUrl, "op", "redaction");
                burnUrl = UrlQuery.setParameter(burnUrl, "burn", "true");
                this.params.setStringOption(DocumentParameters.BURN_PARAM, burnUrl);
                String streamerUrl = UrlQuery.getBaseUrl(controlServletUrl);
                streamerUrl = UrlQuery.setParameter(streamerUrl, "op", "streamer");
                streamerUrl = UrlQuery.setParameter(streamerUrl, "element", "1");
                this.params.setStringOption(DocumentParameters.STREAMER_PARAM, streamerUrl);
            }
        }
        catch (Exception ex)
        {
            jiLogManager.handleException(this.logSource, ex);
            if (jiLogManager.isTrace(42)) {
                jiLogManager.logText(this.logSource, "Invalid address for Control Servlet: " + this.params.getSetting(DocumentParameters.CONTROL_SERVLET_URL));
            }
            this.serverUrl = null;
        }
    }

    // The check is executed on the calling thread.
    private void startPlatformCheck()
    {
        LoggingThread checkThread = new LoggingThread("ViewonePlatform Check", this);
        checkThread.setDaemon(true);
        checkThread.run();
    }

    /**
     * A pending function fetch is retried here, so the first few calls may contact the server
     * until the list arrives or the retries run out.
     */
    public boolean isAvailable() {
        if (this.initialized) {
            fetchServerFunctions();
        }
        // Needs a supported server version and at least one of the two server-kind flags; for
        // example, a valid version with both flags false still gives false.
        return (this.versionValid) && (this.controlServlet || this.viewOnePlatform);
    }

    public boolean canGetUserPermissions()
    {
        return (isAvailable()) && (this.serverFunctions.contains("getuserpermissions"));
    }

    public boolean canGetDocProps()
    {
        return (isAvailable()) && (this.serverFunctions.contains("getdocprops"));
    }

    /**
     * The result is cached in `batchRedactState` until `loadDocProps` resets it, so a later change
     * in availability is not seen before then.
     */
    public boolean canBatchRedact()
    {
        if (this.batchRedactState == -1) {
            if ((isAvailable()) && 
                    (this.serverFunctions.contains("batchredact")) && 
                    (hasUserPermission("batchredact"))) {
                this.batchRedactState = 1;
            } else {
                this.batchRedactState = 0;
            }
        }
        return this.batchRedactState == 1;
    }

    public boolean canRedact()
    {
        return (canRedactToFile()) || (canRedactToRepository());
    }

    public boolean isViewOnePlatform()
    {
        fetchServerFunctions();
        return this.viewOnePlatform;
    }

    /**
     * Requires availability, the advertised function, the matching user permission and a
     * redactable document, all checked once and cached in `redactToFileState`.
     */
    public boolean canRedactToFile()
    {
        if (this.redactToFileState == -1) {
            if ((isAvailable()) && 
                    (this.serverFunctions.contains("redacttofile")) && 
                    (hasUserPermission("redacttofile")) && 
                    (isRedactableType())) {
                this.redactToFileState = 1;
            } else {
                this.redactToFileState = 0;
            }
        }
        return this.redactToFileState == 1;
    }

    /**
     * Besides the file-redaction checks, the document must be versionable or the user must be able
     * to add to its container.
     */
    public boolean canRedactToRepository()
    {
        if (this.redactToRepoState == -1) {
            if ((isAvailable()) && 
                    (this.serverFunctions.contains("redacttorepository")) && 
                    (hasUserPermission("redacttorepository")) && 
                    (isRedactableType()) && 
                    ((canVersionDoc()) || (canAddToContainer()))) {
                this.redactToRepoState = 1;
            } else {
                this.redactToRepoState = 0;
            }
        }
        return this.redactToRepoState == 1;
    }

    /**
     * Only a stored value of 0 or 1 is cached; with no properties, or any other value such as 2,
     * the field stays -1, the check runs again on the next call, and the method returns true.
     */
    public boolean isRedactableType()
    {
        if (this.redactableType == -1) {
            if ((canGetDocProps()) && (this.docProps != null)) {
                switch (this.docProps.getNumber("redactabletype")) {
                case 0:
                    this.redactableType = 0;
                    break;
                case 1:
                    this.redactableType = 1;
                }
            }

        }

        return this.redactableType != 0;
    }

    /**
     * A null `docId` throws inside the try, is logged, and leaves `docProps` null.
     */
    public void loadDocProps(Object docId)
    {
        if (canGetDocProps()) {
            // The old properties and every cached redaction answer are dropped before the request,
            // so a failed load leaves all property-based checks seeing no document properties.
            if (this.docProps != null) {
                this.docProps.clear();
                this.docProps = null;
            }
            this.redactableType = -1;
            this.redactToFileState = -1;
            this.batchRedactState = -1;
            this.redactToRepoState = -1;
            MultipartParser response = null;
            UrlRequest request = null;
            try {
                OperationRequest operation = newResponse();
                request = newRequest(operation, "getdocprops");
                request.addField("docId", docId.toString());
                if (checkServiceResponse("getdocprops", request, operation)) {
                    response = operation.getParams();
                    if (response != null) {
                        this.docProps = response.getParameterMap();
                        // The `message` and `errormessage` entries are taken out of the map
                        // whether or not tracing is on, so they never show up in
                        // `describeDocProps` or the checks.
                        if (this.docProps.containsKey("message")) {
                            if (jiLogManager.isTrace(42)) {
                                logProperty("getdocprops", this.docProps.take("message"));
                            } else {
                                this.docProps.take("message");
                            }
                        }
                        if (this.docProps.containsKey("errormessage")) {
                            if (jiLogManager.isTrace(42)) {
                                logProperty("getdocprops", this.docProps.take("errormessage"));
                            } else {
                                this.docProps.take("errormessage");
                            }
                        }
                    }

                }

                if (jiLogManager.isTrace(42) && this.docProps != null)
                    jiLogManager.logText(this.logSource, this.docProps.toDisplayString("ServerEnvironment: document properties =  "));
            }
            catch (IOException iox)
            {
                jiLogManager.handleException(this.logSource, iox);
            }
            catch (Exception ex) {
                jiLogManager.handleException(this.logSource, ex);
            }
            finally {
                if (request != null)
                    request.release();
            }
        }
    }

    /**
     * The first call fetches permissions and roles together; later calls only look up the cached
     * set, even if that first fetch failed.
     */
    public boolean hasUserPermission(String perm) {
        if (this.userPermissions == null) {
            this.userPermissions = new HashSet();
            this.userRoles = new HashSet();
            fetchUserPermissions();
        }
        if (this.userPermissions == null)
            return false;
        return this.userPermissions.contains(perm);
    }

    /**
     * Produces one `label=value` line per property that has a label id; entries without one are
     * skipped. The `redactabletype` value is shown as one of three translated texts for 0, 1 or
     * anything else.
     */
    public String describeDocProps()
    {
        StringBuffer msg = new StringBuffer();
        if (this.docProps != null) {
            Iterator edit = null;
            LabelledData data = null;
            edit = this.docProps.getEntries().iterator();
            while (edit.hasNext()) {
                data = (LabelledData)edit.next();
                if (data.hasLabelId()) {
                    msg.append(getPropertyLabel(data)).append("=");
                    if ("redactabletype".equals(data.getDataName())) {
                        switch (data.asInt()) {
                        case 0:
                            msg.append(Messages.getMessage(1454, this.logSource));
                            break;
                        case 1:
                            msg.append(Messages.getMessage(1453, this.logSource));
                            break;
                        default:
                            msg.append(Messages.getMessage(1775, this.logSource));
                        }
                    }
                    else {
                        msg.append(getPropertyValue(data));
                    }
                    msg.append("\n");
                }
            }
        }
        return msg.toString();
    }

    /**
     * Returns the offered answers keyed by question name, with the first local option for each
     * question marked as the default.
     */
    public MultiValueMap build(NameValuePair[] questions, String mid)
    {
        MultiValueMap conversation = new MultiValueMap();

        // Counts the questions answered here; the server request below sends only the questions
        // from this index onward, so it assumes the handled questions sit at the start of the
        // array.
        int standardQuestions = 0;
        for (int i = 0; i < questions.length; i++) {
            if ("redactionDest".equals(questions[i].getName())) {
                standardQuestions++;
                // Only the first option that is actually offered gets the default flag; for
                // example, with file redaction off, `repository` becomes the default.
                boolean defaultEntry = true;
                if (canRedactToFile()) {
                    jiValidationValueNode answer = newNode(defaultEntry);
                    answer.setIntAttribute2("i18n", 1745);
                    answer.setValue("file");
                    conversation.put(questions[i].getName(), answer);
                    defaultEntry = false;
                }
                if (canRedactToRepository()) {
                    jiValidationValueNode answer = newNode(defaultEntry);
                    answer.setIntAttribute2("i18n", 1481);
                    answer.setValue("repository");
                    conversation.put(questions[i].getName(), answer);
                }

            }
            else if ("saveType".equals(questions[i].getName())) {
                standardQuestions++;
                boolean defaultEntry = true;
                if (canAddToContainer()) {
                    jiValidationValueNode answer = newNode(defaultEntry);
                    answer.setIntAttribute2("i18n", 1741);
                    answer.setValue("newDoc");
                    conversation.put(questions[i].getName(), answer);
                    defaultEntry = false;
                }
                if (canVersionDoc()) {
                    jiValidationValueNode answer = newNode(defaultEntry);
                    answer.setIntAttribute2("i18n", 1742);
                    answer.setValue("versionDoc");
                    conversation.put(questions[i].getName(), answer);
                    defaultEntry = false;
                }
                if (canReplaceDoc()) {
                    jiValidationValueNode answer = newNode(defaultEntry);
                    answer.setIntAttribute2("i18n", 1743);
                    answer.setValue("replaceDoc");
                    conversation.put(questions[i].getName(), answer);
                }
            }
            else if (("versionIncrement".equals(questions[i].getName())) && 
                    ((canVersionDoc()) || (canAddToContainer()))) {
                // Counted only when versioning or adding to a container is possible; otherwise
                // `versionIncrement` falls through to the server request.
                standardQuestions++;
                boolean defaultEntry = true;
                if ((canMajorVersion()) || (canAddToContainer())) {
                    jiValidationValueNode answer = newNode(defaultEntry);
                    answer.setIntAttribute2("i18n", 1732);
                    answer.setValue("major");
                    conversation.put(questions[i].getName(), answer);
                    defaultEntry = false;
                }
                if ((canMinorVersion()) || (canAddToContainer())) {
                    jiValidationValueNode answer = newNode(defaultEntry);
                    answer.setIntAttribute2("i18n", 1733);
                    answer.setValue("minor");
                    conversation.put(questions[i].getName(), answer);
                }

            }

        }

        // Questions not answered locally are sent to the server.
        if (standardQuestions < questions.length) {
            // For example, with questions `[redactionDest, custom]` the count is 1, so only
            // `custom` is sent, with `questionId` naming it and a field carrying its value.
            MultipartParser response = null;
            UrlRequest request = null;
            try
            {
                OperationRequest operation = newResponse();
                request = newRequest(operation, "getconversationdata");
                for (int i = standardQuestions; i < questions.length; i++) {
                    request.addField("questionId", questions[i].getName());
                    request.addField(questions[i].getName(), questions[i].getValue());
                }
                Part[] parts = null;
                if (checkServiceResponse("getconversationdata", request, operation)) {
                    readHeaders(operation);
                    // `readHeaders` has just refreshed the version flag; with an unsupported
                    // version the server's answers are dropped and only the local answers are
                    // returned.
                    if (this.versionValid) {
                        response = operation.getParams();
                        if (response != null) {
                            jiValidationValueNode answer = null;
                            for (int i = 0; i < questions.length; i++) {
                                parts = response.getParts(questions[i].getName());
                                if (parts != null) {
                                    for (int ixPart = 0; ixPart < parts.length; ixPart++) {
                                        Headers headers = parts[ixPart].getHeaders();
                                        // Parts without a named Content-Disposition are logged and
                                        // skipped. For the others, the label source is taken from
                                        // the first header present, in the order translation code,
                                        // data label, translation key.
                                        if (!headers.hasParam("Content-Disposition", "name")) {
                                            this.logger.log("Invalid content part recieved: " + parts[ixPart]);
                                        }
                                        else {
                                            answer = new jiValidationValueNode();
                                            if (headers.containsHeader("X-Trans-Code")) {
                                                answer.setAttribute("i18n", headers.getHeaderValue("X-Trans-Code"));
                                            } else if (headers.containsHeader("X-Data-Label")) {
                                                answer.setLabel(headers.getHeaderValue("X-Data-Label"));
                                            }
                                            else if (headers.containsHeader("X-Trans-Key")) {
                                                answer.setTransKey(headers.getHeaderValue("X-Trans-Key"));
                                            }
                                            answer.setValue(parts[ixPart].getContent());
                                            conversation.put(questions[i].getName(), answer);
                                        }
                                    }
                                }
                            }

                        }
                        if (jiLogManager.isTrace(42))
                            jiLogManager.logText(this.logSource, formatNodes(conversation, "ServerEnvironment: data provided = "));
                    }
                }
                else
                {
                    // Headers are still read when the wrong operation was serviced, so the
                    // availability flags follow this reply too.
                    readHeaders(operation);
                }
            }
            catch (IOException iox) {
                jiLogManager.handleException(this.logSource, iox);
            }
            catch (Exception ex) {
                jiLogManager.handleException(this.logSource, ex);
            }
            finally {
                if (request != null)
                    request.release();
            }
        }
        return conversation;
    }

    /**
     * Writes each key's node on its own tab-indented line after the prefix; keys that map to null
     * are left out.
     */
    private String formatNodes(MultiValueMap nodes, String prefix)
    {
        StringBuffer buf = new StringBuffer(prefix);
        Iterator it = null;
        it = nodes.keySet().iterator();
        while (it.hasNext()) {
            jiValidationValueNode node = (jiValidationValueNode)nodes.get((String)it.next());
            if (node != null) {
                buf.append("\n\t").append(node);
            }
        }
        return buf.toString();
    }

    /**
     * Gives 0 unless retries are enabled; with 0, `fetchServerFunctions` never sends a request and
     * `isAvailable` stays false.
     */
    private int getRetryCount()
    {
        int retryCount = 0;
        if (DocumentParameters.getBoolean(this.logSource, DocumentParameters.RETRY_ENABLED)) {
            retryCount = DocumentParameters.getInteger(this.logSource, DocumentParameters.RETRY_COUNT);
        }
        return retryCount;
    }

    /**
     * The document must be the current version, writable, and neither reserved nor locked; any
     * missing flag or property makes it false.
     */
    private boolean canVersionDoc()
    {
        boolean canVersionDoc = false;
        if ((canGetDocProps()) && (this.docProps != null)) {
            canVersionDoc = (this.docProps.getFlag("currentversion")) && (this.docProps.getFlag("writable")) && (!this.docProps.getFlag("reserved")) && (!this.docProps.getFlag("locked"));
        }

        return canVersionDoc;
    }

    /**
     * Replacing needs the versioning conditions plus the permission to delete the document.
     */
    private boolean canReplaceDoc()
    {
        return (this.docProps != null) && (canVersionDoc()) && (this.docProps.getFlag("candeletedoc"));
    }

    /**
     * These three checks look only at the loaded properties and do not ask whether `getdocprops`
     * is offered.
     */
    private boolean canAddToContainer()
    {
        return (this.docProps != null) && (this.docProps.getFlag("canaddtocontainer"));
    }

    private boolean canMinorVersion()
    {
        return (this.docProps != null) && (this.docProps.getFlag("canminor"));
    }

    private boolean canMajorVersion()
    {
        return (this.docProps != null) && (this.docProps.getFlag("canmajor"));
    }

    private jiValidationValueNode newNode(boolean defaultEntry)
    {
        jiValidationValueNode answer = new jiValidationValueNode();
        if (defaultEntry) {
            answer.setBooleanAttribute("default", true);
        }
        return answer;
    }

    // Every attempt uses up a retry, successful or not.
    private void fetchServerFunctions() {
        // Returns once setup has not run, once the list has already been fetched (`initialized`
        // cleared), or once the retry budget is spent.
        if ((!this.initialized) || (this.retryCount <= 0)) {
            return;
        }
        MultipartParser response = null;
        UrlRequest request = null;
        try {
            OperationRequest operation = newResponse();
            request = newRequest(operation, "getserverfuncs");
            if (checkServiceResponse("getserverfuncs", request, operation)) {
                readHeaders(operation);
                if (this.versionValid) {
                    response = operation.getParams();
                    if (response != null) {
                        String[] funcs = response.getParameterValues("serverfuncsavailable");
                        for (int i = 0; i < funcs.length; i++) {
                            this.serverFunctions.add(funcs[i]);
                        }
                    }
                    // Clearing `initialized` marks the list as fetched, which stops `isAvailable`
                    // from retrying.
                    this.initialized = false;
                    if (jiLogManager.isTrace(42)) {
                        logFunctions("ServerEnvironment:  functions available = ", this.serverFunctions);
                    }
                } else {
                    // An unsupported version costs this step plus the one in `finally`; for
                    // example, a budget of 3 drops to 1 after one such reply.
                    this.retryCount -= 1; } 
            }
            else
            {
                readHeaders(operation);
            }
        }
        catch (IOException iox) {
            // Failures that are thrown also cost two retries: one here and one in `finally`.
            jiLogManager.handleException(this.logSource, iox);
            this.retryCount -= 1;
        }
        catch (Exception ex) {
            jiLogManager.handleException(this.logSource, ex);
            this.retryCount -= 1;
        }
        finally {
            if (request != null) {
                request.release();
            }
            this.retryCount -= 1;
        }
    }

    /**
     * Every request goes to the same servlet URL; the operation is named by the `serverenv` field,
     * and the reply is asked for as multipart form data.
     */
    private UrlRequest newRequest(OperationRequest operation, String serverOperation) throws IOException
    {
        UrlRequest request = new UrlRequest(this.logSource, this.serverUrl, this.serverEnvDir, this.logger, operation);

        request.setTracing(jiLogManager.isTrace(19));
        request.setHeader("Accept", "multipart/form-data");
        request.addField("serverenv", serverOperation);
        request.setLimit(5000);

        return request;
    }

    /**
     * The returned object is passed into the request, and after `send` its headers and parameters
     * hold the server's reply.
     */
    private OperationRequest newResponse()
    {
        OperationRequest operation = new OperationRequest(this.logSource, this.serverEnvDir, this.logger);

        operation.setTracing(jiLogManager.isTrace(19));

        return operation;
    }

    /**
     * All three flags are replaced on each call; a missing header turns a flag false.
     */
    private void readHeaders(OperationRequest operation)
    {
        this.versionValid = ResourceLoader2.isSupported(this.logSource, supportedVersions, operation.getHeader("X-Server-Version"));
        this.controlServlet = "true".equals(operation.getHeader("X-Daeja-Control"));
        this.viewOnePlatform = "true".equals(operation.getHeader("X-Daeja-ViewOnePlatform"));
    }

    /**
     * Relies on `hasUserPermission` having created both sets first, since values are added to them
     * directly.
     */
    private void fetchUserPermissions() {
        if (!canGetUserPermissions()) {
            return;
        }
        MultipartParser response = null;
        UrlRequest request = null;
        try {
            OperationRequest operation = newResponse();
            request = newRequest(operation, "getuserpermissions");
            if (checkServiceResponse("getuserpermissions", request, operation)) {
                response = operation.getParams();
                if (response != null) {
                    String[] perms = response.getParameterValues("userpermission");
                    for (int i = 0; i < perms.length; i++) {
                        this.userPermissions.add(perms[i]);
                    }
                    String[] roles = response.getParameterValues("userrole");
                    for (int i = 0; i < roles.length; i++) {
                        this.userRoles.add(roles[i]);
                    }
                }
            }
            if (jiLogManager.isTrace(42)) {
                jiLogManager.logText(this.logSource, "ServerEnvironment:  user roles = " + this.userRoles);
                jiLogManager.logText(this.logSource, "ServerEnvironment:  user permissions =  " + this.userPermissions);
            }
        }
        catch (IOException iox) {
            jiLogManager.handleException(this.logSource, iox);
        }
        catch (Exception ex) {
            jiLogManager.handleException(this.logSource, ex);
        }
        finally {
            if (request != null)
                request.release();
        }
    }

    /**
     * Succeeds only when the reply's serviced-operation header equals the requested name exactly.
     * Exceptions from `send` are logged here and give false, so callers see a failed send the same
     * as an unserviced request.
     */
    private boolean checkServiceResponse(String service, UrlRequest request, OperationRequest response)
            throws MalformedURLException, Exception
    {
        boolean isServiced = false;
        jiMessageNode node = null;
        try {
            node = request.send();
            String actualService = response.getHeader("X-Op-Serviced");
            isServiced = service.equals(actualService);
            if ((!isServiced) && 
                    (jiLogManager.isTrace(42))) {
                if (node != null) {
                    jiLogManager.logTraceText(this.logSource, node.getMessageWithParentId(this.logSource));
                }
                jiLogManager.logText(this.logSource, "Server version is valid, but the server did not respond correctly for the requested service:  " + service + ".  Responded with " + actualService);
            }
        }
        catch (Exception ex) {
            if (jiLogManager.isTrace(42)) {
                jiLogManager.logText(this.logSource, "Service not available:  " + service);
            }
            jiLogManager.handleException(this.logSource, ex);
        }
        return isServiced;
    }

    private void logFunctions(String prefix, HashSet functions) {
        jiLogManager.logText(this.logSource, prefix + functions);
    }

    private void logProperty(String prefix, LabelledData data) {
        jiLogManager.logText(this.logSource, getPropertyLabel(data) + "; " + prefix + "=" + data.getDataItem());
    }

    /**
     * Uses the translated text for a label id, otherwise the label text, and falls back to the
     * data name when either gives null.
     */
    private String getPropertyLabel(LabelledData data)
    {
        String label = null;
        if (data.hasLabelId())
            label = Messages.getMessage(data.getTranslationCode(), this.logSource);
        else {
            label = data.getLabelText();
        }
        if (label == null) {
            label = data.getDataName();
        }
        return label;
    }

    /**
     * An index of -1 means the raw data item is shown; any other index is looked up as a
     * translated message.
     */
    private String getPropertyValue(LabelledData data) {
        String value = null;
        if (data.getIndex() == -1)
            value = data.getDataItem();
        else {
            value = Messages.getMessage(data.getIndex(), this.logSource);
        }
        return value;
    }
}
