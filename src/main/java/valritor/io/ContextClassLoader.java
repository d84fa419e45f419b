package valritor.io;

import java.net.URL;

/**
 * The class loader of a LoaderContext, which it reports back through getLoaderContext.
 */
public class ContextClassLoader extends ExtensionClassLoader {

    private final LoaderContext context;

    public ContextClassLoader(URL[] urls, ClassLoader parent, LoaderContext context) {
        super(urls, parent, true);
        this.context = context;
    }

    public LoaderContext getLoaderContext() {
        return context;
    }
}
