package valritor.io;

import app.util.CacheUtil;

/**
 * A source of classes beside the applet's own class loader, such as the applet's jars loaded by a
 * class loader of their own.
 */
public abstract class LoaderContext {

    /**
     * The class loader that serves the request.
     */
    public abstract ClassLoader getClassLoader(CacheUtil.LoadRequest request, String logName);

    /**
     * True while the context is open and can load classes.
     */
    public abstract boolean isReady();

    /**
     * Closes the context; its files are no longer held open.
     */
    public abstract void close();

    /**
     * Drops what the context keeps in memory for speed. It stays open.
     */
    public abstract void release();
}
