/*
 * Empty layoutConstraints node exposed as a Lookup; components and styles read it.
 */
package ji.conversation.model;

import ji.conversation.Lookup;
import ji.parser.xml.XmlNode;

public class jiLayoutConstraints extends XmlNode implements Lookup {

	public jiLayoutConstraints() {
		super("layoutConstraints");
	}

}
