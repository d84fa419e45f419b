/*
 * A validation node under the tag name includes.
 */
package ji.parser.xml.tag;

public class jiIncludesNode extends jiValidationNode {

    public jiIncludesNode() {
        super("includes");
    }
}
