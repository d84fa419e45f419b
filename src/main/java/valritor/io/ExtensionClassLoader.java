package valritor.io;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader over extension jars. isExtension tells the viewer that a class was already loaded
 * this way, so no further loader is built on top of it.
 */
public class ExtensionClassLoader extends URLClassLoader {

    private final boolean extension;

    public ExtensionClassLoader(URL[] urls, ClassLoader parent, boolean extension) {
        super(urls, parent);
        this.extension = extension;
    }

    public boolean isExtension() {
        return extension;
    }
}
