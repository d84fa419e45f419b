/*
 * Constraint node that acts as a Filter by forwarding each call to a delegate. ConstraintFactory
 * builds the delegate from this node and its parent's questionId on first use.
 */
package ji.conversation.model;

import ji.conversation.Document2;
import ji.conversation.Filter;

public class jiQuestionConstraintNode extends jiConstraintNode implements Filter {
	
	private Filter delegate;
		
	public boolean accepts(Document2 d) { 
		ensureDelegate();
		return delegate.accepts(d);
	}
	
	public boolean rejects(Document2 d) { 
		ensureDelegate();
		return delegate.rejects(d);
	}
	
	public String getPrefix() {
		ensureDelegate();
		return delegate.getPrefix();
	}
	
	/**
	 * Needs a parent by the first call. The delegate is built once, so later questionId changes
	 * are not seen.
	 */
	private void ensureDelegate() {
		if(delegate == null) {
			delegate = ConstraintFactory.createQuestionConstraint(this, parent.getValue("questionId"));
		}
	}
	
}
