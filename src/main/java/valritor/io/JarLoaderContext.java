package valritor.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import app.util.CacheUtil;

/**
 * Loads the applet's jars with a class loader of their own. The jars are the archive list plus
 * the names given to setClasspathJars and setAcmJars, resolved against the code base. With the
 * memory cache on, initialize reads every class of the jars into memory, so classes are defined
 * from there; release drops that copy and later classes are read from the jars again.
 */
public class JarLoaderContext extends LoaderContext {

    private final Class owner;
    private final URL[] archives;
    private final URL codeBase;
    private final boolean cacheInMemory;
    private String[] classpathJars;
    private String[] acmJars;
    private ContextClassLoader loader;
    /** Class file bytes by entry name, filled only with the memory cache on. */
    private final HashMap classBytes = new HashMap();

    /**
     * The last flag is passed false by the only caller and changes nothing here.
     */
    public JarLoaderContext(Class owner, URL[] archives, URL codeBase, boolean cacheInMemory, boolean flag) {
        this.owner = owner;
        this.archives = archives;
        this.codeBase = codeBase;
        this.cacheInMemory = cacheInMemory;
    }

    public void setClasspathJars(String[] jars) {
        classpathJars = jars;
    }

    public void setAcmJars(String[] jars) {
        acmJars = jars;
    }

    /**
     * Builds the class loader over all the jars; the owner's class loader is its parent.
     */
    public synchronized void initialize() throws IOException {
        ArrayList urls = new ArrayList();
        if (archives != null) {
            for (int i = 0; i < archives.length; i++) {
                if (archives[i] != null) {
                    urls.add(archives[i]);
                }
            }
        }
        addJars(urls, classpathJars);
        addJars(urls, acmJars);
        URL[] list = (URL[]) urls.toArray(new URL[urls.size()]);
        if (cacheInMemory) {
            for (int i = 0; i < list.length; i++) {
                readClasses(list[i]);
            }
        }
        loader = new MemoryClassLoader(list, owner.getClassLoader());
    }

    private void addJars(ArrayList urls, String[] names) throws MalformedURLException {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].length() > 0) {
                urls.add(new URL(codeBase, names[i]));
            }
        }
    }

    private void readClasses(URL jar) throws IOException {
        InputStream in = jar.openStream();
        try {
            JarInputStream jarIn = new JarInputStream(in);
            JarEntry entry;
            while ((entry = jarIn.getNextJarEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = jarIn.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                    synchronized (classBytes) {
                        // The first jar that holds a class wins, as on a class path.
                        if (!classBytes.containsKey(entry.getName())) {
                            classBytes.put(entry.getName(), bytes.toByteArray());
                        }
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The context's class loader while it is open, else the owner's.
     */
    public synchronized ClassLoader getClassLoader(CacheUtil.LoadRequest request, String logName) {
        if (loader != null) {
            return loader;
        }
        return owner.getClassLoader();
    }

    public synchronized boolean isReady() {
        return loader != null;
    }

    public synchronized void close() {
        release();
        if (loader != null) {
            try {
                loader.close();
            } catch (IOException e) {
                // The jars stay open until the loader is collected.
            }
            loader = null;
        }
    }

    public void release() {
        synchronized (classBytes) {
            classBytes.clear();
        }
    }

    private class MemoryClassLoader extends ContextClassLoader {

        MemoryClassLoader(URL[] urls, ClassLoader parent) {
            super(urls, parent, JarLoaderContext.this);
        }

        protected Class findClass(String name) throws ClassNotFoundException {
            byte[] b;
            synchronized (classBytes) {
                b = (byte[]) classBytes.remove(name.replace('.', '/') + ".class");
            }
            if (b != null) {
                return defineClass(name, b, 0, b.length);
            }
            return super.findClass(name);
        }
    }
}
