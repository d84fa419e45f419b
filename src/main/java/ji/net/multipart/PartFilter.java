/*
 * Predicate that accepts or rejects a part from its headers alone.
 */
package ji.net.multipart;

public interface PartFilter {
    boolean accept(Headers headers);
}
