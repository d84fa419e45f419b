/*
 * Constraint node that forwards every Constraint call to a delegate. ConstraintFactory builds the
 * delegate from this node and its parent's questionId on first use. Adding a negated validation
 * child marks an ancestor with cdyn.
 */
package ji.conversation.model;

import java.util.List;

import ji.conversation.Constraint;
import ji.conversation.Document2;
import ji.conversation.Field2;
import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiValidationNode;

public class jiResponseConstraintNode extends jiConstraintNode implements Constraint {
	
	private Constraint delegate;
	
	private static final Object[][] childTypes = {
		{ "validation", new jiValidationNode().getClass() }
	};
	
	public jiResponseConstraintNode() {
		registerTagClasses(childTypes); 
	}
	
	@Override
	public synchronized void addChild(XmlNode child) {
		super.addChild(child);
		if(child.isNegated()) setAncestorAttribute(1, "cdyn", "true");
	}
	
	public void apply(Document2 d, String transformedValue) {
		ensureDelegate();
		delegate.apply(d, transformedValue);
	}
	
	public boolean isValid() { 
		ensureDelegate();
		return delegate.isValid();
	}
	
	public List getArguments() {
		ensureDelegate();
		return delegate.getArguments();
	}
	
	public Field2 getTarget() {
		ensureDelegate();
		return delegate.getTarget();
	}
	
	@Override
	public boolean isNegated() {
		ensureDelegate();
		return delegate.isNegated();
	}
	
	/**
	 * Reads the parent's questionId, the value jiResponseConstraintsNode also copies onto each
	 * child. It is built once, so a parent is needed by the first call.
	 */
	private void ensureDelegate() {
		if(delegate == null) {
			delegate = ConstraintFactory.createResponseConstraint(this, parent.getValue("questionId"));
		}
	}
	
}
