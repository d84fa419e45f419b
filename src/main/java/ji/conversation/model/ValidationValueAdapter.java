/*
 * Presents a jiValidationValueNode as an Option by passing the name, label and default flag
 * straight to the node; Conversation.getOption uses it for value nodes that do not implement
 * Option themselves.
 */
package ji.conversation.model;

import ji.conversation.Option;
import ji.parser.xml.tag.jiValidationValueNode;

public class ValidationValueAdapter
    implements Option
{
    jiValidationValueNode node;

    public ValidationValueAdapter (jiValidationValueNode node)
    {
        super ();
        this.node = node;
    }

    public String getName ()
    {
        return node.getValueName ();
    }

    public String getOptionValue (String defaultLabel)
    {
        return node.getLabelOrDefault (defaultLabel);
    }

    public boolean isDefault ()
    {
        return node.getBooleanAttribute ("default");
    }

}
