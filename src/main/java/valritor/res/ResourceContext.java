package valritor.res;

/**
 * The resource context of a log name. It carries the name the context was asked for.
 */
public class ResourceContext {

    private final String name;

    private ResourceContext(String name) {
        this.name = name;
    }

    /**
     * The context for the name.
     */
    public static ResourceContext get(String name) {
        return new ResourceContext(name);
    }

    public String getName() {
        return name;
    }
}
