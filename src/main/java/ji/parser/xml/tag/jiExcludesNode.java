/*
 * A validation node under the tag name excludes.
 */
package ji.parser.xml.tag;

public class jiExcludesNode extends jiValidationNode {

    public jiExcludesNode() {
        super("excludes");
    }
}
