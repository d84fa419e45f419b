package valritor.io;

/**
 * Describes an optional plug-in: its name, the jar files that hold it and the class path patterns
 * ("folder/*" or an exact path) its classes are found under.
 */
public class PluginDescriptor {

    private final String name;
    private final String[] jars;
    private final String[] patterns;
    private final Object data;
    private final int kind;

    /**
     * Every registry entry passes null as data; kind is 0, 1 or 2.
     */
    public PluginDescriptor(String name, String[] jars, String[] patterns, Object data, int kind) {
        this.name = name;
        this.jars = jars;
        this.patterns = patterns;
        this.data = data;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }
}
