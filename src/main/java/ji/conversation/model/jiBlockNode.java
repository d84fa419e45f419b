/*
 * A layout block node that maps nested block, input and component tags to their node classes and
 * is marked preserved when constructed.
 */
package ji.conversation.model;

import ji.parser.xml.type.jiMultiChildNode;

public class jiBlockNode extends jiMultiChildNode
{
    private static final Object[][] childTypes = {
        {"block", new jiBlockNode ().getClass ()},
        {"input", new jiInputNode ().getClass ()},
        {"component", new jiLayoutComponent ().getClass ()}
    };

    public jiBlockNode ()
    {
        super ("block");

        registerTagClasses (childTypes);
        setPreserved (true);
    }
}
