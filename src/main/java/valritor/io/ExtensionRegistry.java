/*
 * Supplies four more plugin descriptors, which register adds to a caller's map under each
 * descriptor's getName(). The fields are private, so register is the only way to reach them,
 * including from CoreRegistry, which calls it after its own puts. The map is a raw HashMap, so
 * nothing checks the value type at compile time.
 */
package valritor.io;

/**
 * List of recognised extensions
 */
public class ExtensionRegistry{

	/**
	 * The map is changed in place, and an existing entry with the same name is replaced. The
	 * fields are initialized before any call can reach this method.
	 */
	public static void register(java.util.HashMap m){
		m.put(freehepPlugin.getName(), freehepPlugin);
		m.put(jfreechartPlugin.getName(), jfreechartPlugin);
		m.put(bouncyCastlePlugin.getName(), bouncyCastlePlugin);
		m.put(pdfboxPlugin.getName(), pdfboxPlugin);
	}

  /**
   * The first two descriptors pass 1 as their last argument and the last two pass 0. What that
   * value means is decided by PluginDescriptor.
   */
  private static final PluginDescriptor freehepPlugin = new PluginDescriptor(
                                                                                "freehep", 
                                                                                    new String[]{"daeja-ext1.jar"}, 
                                                                                    new String[]{
                                                                                                "org/freehep/*"
                                                                                                }, 
                                                                                    null, 
                                                                                    1
                                                                                    );

  /**
   * The first pattern names a single class path with no wildcard, while the second covers a whole
   * package tree.
   */
  private static final PluginDescriptor jfreechartPlugin = new PluginDescriptor(
                                                                                    "jfreechart", 
                                                                                        new String[]{"daeja-ext2.jar"}, 
                                                                                        new String[]{
                                                                                                    "com/keypoint/PngEncoder",
                                                                                                    "org/jfree/*"
                                                                                                    }, 
                                                                                        null, 
                                                                                        1
                                                                                        );

  /**
   * This descriptor and the next each list exactly one jar and one pattern.
   */
  private static final PluginDescriptor bouncyCastlePlugin = new PluginDescriptor(
                                                                                    "bouncycastle",
                                                                                        new String[]{"daeja-ext4.jar"},
                                                                                        new String[]{"org/bouncycastle/*"}, 
                                                                                        null,
                                                                                        0
                                                                                        );

  private static final PluginDescriptor pdfboxPlugin = new PluginDescriptor(
                                                                                "pdfbox",
                                                                                    new String[]{"daeja-ext5.jar"},
                                                                                    new String[]{"pdf/*"}, 
                                                                                    null,
                                                                                    0
                                                                                    );

}
