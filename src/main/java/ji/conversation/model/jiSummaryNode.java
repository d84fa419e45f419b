/*
 * Summary node on a question group whose name is its id attribute.
 */
package ji.conversation.model;

import ji.conversation.Nameable;
import ji.parser.xml.XmlNode;

public class jiSummaryNode extends XmlNode implements Nameable {
	private static final Object[][] childTypes = {};

	public jiSummaryNode(){
		super("summary");
		setPreserved(true);
	}
	
	public String getName4(){ return this.getValue("id"); }
}
