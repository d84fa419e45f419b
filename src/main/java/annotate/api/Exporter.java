package annotate.api;

/**
 * Interface for export implementations.
 *
 */
public interface Exporter {
    /**
     * Only export declares throws Exception. finish declares none, so it can be called in cleanup
     * without a catch.
     */
    String export(String source, String target, String maxSize, boolean force) throws Exception;
    void finish();
}
