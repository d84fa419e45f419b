package valritor.net;

import java.net.URLConnection;

/**
 * The per-document settings UrlOpener applies to a new connection.
 */
public interface ConnectionSettings {

    /** The document (log) name the connection is opened for. */
    String getName();

    /** True when the address must pass the security check before it is opened. */
    boolean isTrusted();

    /** True when the request asks caches on the way not to answer it. */
    boolean isEnabled();

    /** Sets the Accept header, if the settings carry one. */
    void setAcceptHeader(URLConnection connection);

    /** Applies the document's request settings. */
    void applyRequestSettings(URLConnection connection, String document);

    /** Applies the client's user agent and version headers. */
    void applyUserAgent(URLConnection connection, String docid);

    /** Lets the caller's listener configure the connection. */
    void applyListener(URLConnection connection);
}
