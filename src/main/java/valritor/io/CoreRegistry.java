/*
 * Fills a caller's map with plugin descriptors, each keyed by its getName(). The descriptors are
 * held in private static fields here, and ExtensionRegistry.register is then called to add that
 * class's set. Each descriptor pairs a name with jar file names, slash-separated path patterns, a
 * null argument and an integer whose meaning lies in PluginDescriptor. Put order matters only if
 * two names collide, because HashMap.put keeps the last value stored under a key.
 */
package valritor.io;

/**
 * List of recognised extensions
 */
public class CoreRegistry extends ExtensionRegistry{

    /**
     * The map is changed in place and nothing is returned, and an entry already under the same key
     * is replaced. The static fields below are set during class initialization, which finishes
     * before any static method runs, so they are never null here even though they are declared
     * after this method.
     */
    public static void registerAll(java.util.HashMap m, boolean loadControlPlugin){
        m.put(filenetAnnotationSecurityPlugin.getName(), filenetAnnotationSecurityPlugin);
        // With loadControlPlugin false, the "ji" descriptor is not added, and any entry already
        // stored under that key is left as it is.
        if(loadControlPlugin){
            m.put(jiPlugin.getName(), jiPlugin);
        }
        m.put(pngPlugin.getName(), pngPlugin);
        m.put(nativePdfPlugin.getName(), nativePdfPlugin);
        m.put(officePlugin.getName(), officePlugin);
        // The delegated call below runs after every local put, so a descriptor there with a name
        // used here would replace the local one.
        m.put(javaPdfPlugin.getName(), javaPdfPlugin);

        /**
         * Include extension registry
         */
        ExtensionRegistry.register(m);
    }

    private static final PluginDescriptor pngPlugin = new PluginDescriptor(
                                                                        "png", 
                                                                            new String[]{"daeja1.jar"}, 
                                                                            new String[]{"daeja1/*"}, 
                                                                            null, 
                                                                            0
                                                                            );

    /**
     * Two patterns are listed for one jar.
     */
    private static final PluginDescriptor nativePdfPlugin = new PluginDescriptor(
            "native_pdf",
            new String[] { "daeja2.jar" },
            new String[] { "daeja2/*",
                    "com/datalogics/*"
            },
            null,
            0
    );

    private static final PluginDescriptor nativeJp2kPlugin = new PluginDescriptor(
            "native_jp2k",
            new String[] { "daeja3.jar" },
            new String[] { "daeja3/*" },
            null,
            0
    );

    private static final PluginDescriptor officePlugin = new PluginDescriptor(
            "office",
            new String[] {"daeja5.jar"},
            new String[]{
                "com/aspose/*",
                "com/ctc/*",
                "com/renririx/asposecells/*",
                "com/daeja/ooxml/*",
                "com/lowagie/text/pdf/Z*",
                "com/renririx/ooxml/*",
                "com/renririx/wmf/*",
                "daeja5/*",
                "javax/xml/*",
                "org/codehaus/*",
                "org/dom4j/*"
            },
            null,
            0
    );

    /**
     * Three patterns are listed for one jar.
     */
    private static final PluginDescriptor javaPdfPlugin = new PluginDescriptor(
            "java_pdf",
            new String[] { "daeja6.jar" },
            new String[] { "com/idrsolutions/*",
                    "daeja6/*",
                    "org/jpedal/*" },
            null,
            0
    );

    /**
     * This descriptor lists thirteen patterns, and the last one names a single file under META-INF
     * rather than a package. It is the only descriptor added conditionally.
     */
    private static final PluginDescriptor jiPlugin = new PluginDescriptor(
                                                                            "ji", 
                                                                                new String[]{"ji.jar"}, 
                                                                                new String[]{
                                                                                            "com/objectplanet/*",
                                                                                            "com/renririx/io/*",
                                                                                            "com/renririx/opc/*",
                                                                                            "com/renririx/structuredstorage/*",																																											
                                                                                            "com/renririx/util/*",
                                                                                            "com/renririx/rendering/*",
                                                                                            "com/renririx/font/*",
                                                                                            "com/renririx/xml/*",
                                                                                            "ji/*",
                                                                                            "daeja/*",
                                                                                            "lorvarix/*",
                                                                                            "v1com/*",
                                                                                            "META-INF/LICENSE"
                                                                                            }, 
                                                                            null, 
                                                                            0
                                                                            );

    /**
     * Unlike the other fields this one is public, so other code can use it directly. It is the
     * only descriptor here with more than one jar (four), and its last argument is 2 where the
     * others in this class pass 0.
     */
    public static final PluginDescriptor filenetAnnotationSecurityPlugin = new PluginDescriptor(
                                                                                                "filenet-annotation-security", 
                                                                                                    new String[]{
                                                                                                                "viewer-security-dialog.jar", 
                                                                                                                "viewer-security-dialog-i18n.jar",
                                                                                                                "p8SecurityDlg.jar",
                                                                                                                "p8SecurityDlgResources.jar"
                                                                                                                }, 
                                                                                                    new String[]{"com/filenet/*"}, 
                                                                                                    null, 
                                                                                                    2
                                                                                                    );
}
