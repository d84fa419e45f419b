package ji.conversation.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ji.conversation.Constraint;
import ji.conversation.Conversation;
import ji.conversation.PageFilter;
import ji.conversation.Formatter;
import ji.conversation.Lookup;
import ji.conversation.Page;
import ji.conversation.Provider;
import ji.parser.xml.XmlNode;
import ji.parser.xml.tag.jiMessageData;

/**
 * This class packages and returns a collection of labels and inputs that should
 * appear in the display of the renderer.
 */
public class PageLayoutBuilder
{
    /**
     * Attributes that receive the question id on a copied component; only the first one present,
     * in this order, is overwritten.
     */
    private static final String[] constraintAttributes = {"questionId", "response", "errorId", "propertyId"};
    /**
     * Attributes that receive the option index on a copied component; only the first one present
     * is set.
     */
    private static final String[] messageAttributes = {"msgId", "msgText"};
    
    /** Provides access to layout constraints. */
    private Provider conversation;
    /** The style spec file used to locate component styles. */
    private String styleSpec;
    /**
     * Supplies constraints, labels, formatters and the page count for the walk.
     */
    private Conversation source;

    PageLayoutBuilder (Provider conversation, Conversation source)
    {
        super ();
        this.conversation = conversation;
        // The style spec is read once here, so later changes to the source's styleSpec do not
        // reach this builder.
        this.styleSpec = source.getMimeType ();
        this.source = source;
    }

    /**
     * Performs a recursive descent of the model of the current layout,
     * collecting the enabled components of the page.
     *
     * @param questions The questions to appear on the current page.
     * @param pageData The layout of the current page.
     * @param messages The page specific selection filter.
     * @return The collected components in the order of appearance.
     */
    public Collection collect (Page questions, jiConversationPage pageData, PageFilter messages)
    {
        // A fresh walker tree is built for every call, so walk counts never carry over between
        // pages.
        LayoutWalker walker = new LayoutWalker (pageData, questions, messages, source.getCount ());
        QuestionData data = new QuestionData ();
        ArrayList rval = new ArrayList ();
        // Starts with no question, constraint, response type or message; option -1 means no option
        // index.
        walker.walk ( 
            null, null, data, null, rval, -1, null);
        return rval;
    }
        
    //----------------------------- LayoutWalker class -----------------------------
    
    /**
     * Provides preprocessed layout traversal for the page builder.
     */
    private class LayoutWalker
    {
        /** The layout node associated with this walker. */
        XmlNode node;
        /** The page layout component active for this walker instance in process. */
        XmlNode component;
        /** The list of questions to process by this layout instance. */
        List questionItems;
        /** The list of answers to process by this layout instance. */
        List summaryItems;
        /** The list of messages to process by this layout instance. */
        List messageItems;
        /** The statically formed page specific selection filter. */
        PageFilter filter;
        
        /** The parent layout walker. */
        LayoutWalker parent;
        /** The number of completed walks of this node. */
        int walkCount = 0;
        /** The list of child walkers to perform for each question. */
        ArrayList children;
        /** The current walker position. */
        int childIndex = 0;
        
        /** The ordinal of the current page on which this layout occurs. */
        int pageIndex;
        /** The length of the conversation. */
        int pageCount;

        LayoutWalker (XmlNode layoutPage, Page data, PageFilter messages, int pages)
        {
            this (layoutPage, null, data, messages, pages);
        }
        
        LayoutWalker (XmlNode node, LayoutWalker parent, Page data, PageFilter messages, int pages)
        {
            super ();
            this.node = node;
            this.parent = parent;
            this.children = new ArrayList ();
            this.pageCount = pages;

            if (data != null)
            {
                this.pageIndex = data.getCount ();
                this.questionItems = data.getSections ();
                // Empty lists are stored as null, so walk treats empty and absent alike and skips
                // the matching block branch.
                if (questionItems != null && questionItems.isEmpty ())
                    questionItems = null;
                this.summaryItems = data.getChildren ();
                if (summaryItems != null && summaryItems.isEmpty ())
                    summaryItems = null;
                if (messages != null)
                {
                    messageItems = messages.getOptions ();
                    if ((messageItems != null) && (messageItems.isEmpty ()))
                        messageItems = null;
                }
            }
            
            this.filter = messages;
            
            // Each child walker gets this one as its parent, so components can nest under the
            // nearest ancestor component.
            if (node.hasChildren ())
            {
                Iterator children = node.childIterator ();
                
                if (children != null)
                {
                    XmlNode child = null;
                    while (children.hasNext ())
                    {
                        child = (XmlNode) children.next ();
                        this.children.add (new LayoutWalker (child, this, data, messages, pages));
                    }
                }
            }
        }
            
        /**
         * Adds the child to the component of this walker or, failing that,
         * to the nearest component of an ancestor walker.
         * 
         * @param     child       The component child to insert into the hierarchy.
         * 
         * @return    boolean     True when the child has been added.
         */
        boolean handleComponent (XmlNode child)
        {
            // Only a walker whose current component is a "component" tag accepts the child.
            // Otherwise the request climbs to the parent. False at the root tells the caller to
            // add the child to the flat result.
            boolean rval = false;
            if (component != null)
                if ("component".equals (component.getTagName ()))
                {
                    component.addChild (child);
                    rval = true;
                }
            
            if (! rval && parent != null)
                rval = parent.handleComponent (child);
            
            return rval;
        }
            
        /**
         * Walks this layout node and, where enabled, its children, adding
         * the matching components to rval.
         * 
         * @param   form            The question being laid out.
         * @param   constraint      The constraint of the question.
         * @param   question        The state of the question processing.
         * @param   responseType    The response type of the question.
         * @param   rval            The collection of collected component elements.
         * @param   option          The option or message index, or -1.
         * @param   message         The data for a message selection.
         * @return  The last child walker visited.
         */
        LayoutWalker walk (
            Formatter form, Constraint constraint,
            QuestionData question, 
            String responseType, List rval, int option,
            jiMessageData message)
        {
            LayoutWalker stopPoint = null;
            boolean reuse = false;
            int uses = 1;   // Default single traversal per type of input.

            String tag = node.getTagName ();
            
            // reuse stays false in this branch, so the block's children are walked only through
            // the recursive calls, once per section, with form set.
            if (form == null && questionItems != null &&
                "block".equals (tag) &&
                node.hasAttributeValue ("type", "questions"))
            {
                Iterator questions = questionItems.iterator ();
                Formatter next = null;
                Constraint nextConstraint = null;
                while (questions.hasNext ())
                {
                    // Counts every section, including filtered ones; the index advances only for
                    // sections actually walked.
                    question.incrementPotentialQuestionCount ();
                    nextConstraint = null;
                    constraint = null;
                    question.setConsumed (false);
                    next = (Formatter) questions.next ();
                    if (filter == null || (! filter.hasOption (next.getPattern ())))
                    {
					
						// The first constraint whose isValid is true is used; if none is valid,
						// the question is walked with a null constraint.
						List constraints = source.getAttributeList (
	                        next.getPattern ());
						if (! constraints.isEmpty ())
						{
							Iterator i = constraints.iterator ();
							while (i.hasNext ())
							{
								nextConstraint = (Constraint) i.next ();
								if (nextConstraint.isValid ())
									break;
								else
									nextConstraint = null;
							}
						}
						
                        responseType = source.getLabel (next.getPattern ());
                        
                        walk (
                            next, nextConstraint,
                                question,
                                responseType, rval, option, message);
                        question.incrementIndex ();
                    }
                }
            }
            else if (form == null && summaryItems != null &&
                     "block".equals (tag) &&
                     node.hasAttributeValue ("type", "summary"))
            {
                // Each answer id resolves to its formatter and label; ids the filter names are
                // skipped without advancing the index.
                Iterator answers = summaryItems.iterator ();
                jiSummaryNode next = null;
                String id = null;
                while (answers.hasNext ())
                {
                    question.setConsumed (false);
                    next = (jiSummaryNode) answers.next ();
                    id = next.getValue ("id");
                    if (filter != null && filter.hasOption (id)) continue;
                    form = 
                        source.getFormatter (id);
                    responseType = source.getLabel (id);
                    walk (
                        form, constraint,
                        question, 
                        responseType, rval, option, message);
                    question.incrementIndex ();
                }
            }
            else if (form == null && message == null && 
                    messageItems != null && 
                   "block".equals (tag) &&
                   node.hasAttributeValue ("type", "message") )
            {
                // One subtree pass per message, with its zero-based position as the option; for
                // example, three messages give options 0, 1 and 2.
                Iterator messages = messageItems.iterator ();
                
                jiMessageData next = null;
                int counter = -1;
                while (messages.hasNext ())
                {
                    next = (jiMessageData) messages.next ();
                    counter ++;

                    walk (
                        form, constraint,
                        question, 
                        responseType, rval, counter, next);
                }
            }
            else if ("component".equals (tag))
            {
                // Does the page constraint admit this component?
                if (matchesPageConstraint (node))
                {
                    reuse = true;
                    // The layout node is copied, so the attributes set below touch only this
                    // output and the node can be reused for the next question.
                    component = node.copy ();


                    component.setNdc (true);
                    applyStyle (component);
                    // Nested in the nearest ancestor component when there is one; otherwise it
                    // becomes a top-level entry of rval.
                    if (parent != null)
                    {
                        if (! parent.handleComponent (component))
                        {
                            rval.add (component);
                        }
                    }
                    else
                    {
                        rval.add (component);
                    }

                    // Associate the provided option set with this component.
                    if (option != -1)
                    {
                        // Insert the option index.
                        component.setIntAttribute ("index", option);
                    }

                    // With no option in hand, the message attribute is still set, to -1.
                    for (int i = 0; i < messageAttributes.length; i ++)
                    {
                        if (component.hasAttribute (messageAttributes[i]))
                        {
                            // Insert the option index.
                            component.setIntAttribute (
                                messageAttributes[i], option);
                            break;
                        }
                    }

                    // A component carrying one of these attributes must be reached with a non-null
                    // form.
                    for (int i = 0; i < constraintAttributes.length; i ++)
                    {
                        if (component.hasAttribute (constraintAttributes[i]))
                        {
                            // Insert the question identifier.
                            component.putAttribute (
                                constraintAttributes[i], form.getPattern ());
                            break;
                        }
                    }
                    
                }
                else
                {
                    // A pruned component's children are not walked.
                    reuse = false;
                }
            }
            else if ("input".equals (tag) &&
                       (
                        (responseType == null && form != null) ||
                        (
                         (responseType != null) &&
                            (responseType.equals (node.getValue ("type")))
                        )
                       )
                   )
            {
                // A matching input marks the question consumed, so later unconstrained blocks for
                // the same question are not entered.
                reuse = true;
                question.setConsumed (true);
            }
            else if (parent == null)
            {
                // The root walker always descends.
                reuse = true;
            }
            else if ("block".equals (tag))
            {
                if (form == null)
                {
                    reuse = true;
                }
                else
                {
                    // A constrained block repeats its children once per constraint argument, with
                    // the pass number as the index. Two arguments give indexes 0 and 1. Exactly
                    // one argument keeps the incoming option, and zero arguments skip the
                    // children.
                    if (constraint != null &&
                              (node.hasAttributeValue (
                                "mode", "constrained"))
                       )
                    {
                        uses = constraint.getArguments ().size ();
                        reuse = true;
                    }
                    else
                    {
                        // Otherwise the block is entered only while no input has consumed the
                        // current question.
                        if (! question.getConsumed ())
                        {
                            reuse = true;
                        }
                    }
                }
            }
            
            // Each pass resets walk counts for the whole subtree, so cardinality limits apply per
            // pass.
            for (int i = 0; i < uses; i ++)
            {
                childIndex = 0;
                resetWalk ();
                int index = option;
                if (uses != 1)
                    index = i;
                // Children are walked in order; a child that has reached its cardinality is
                // skipped.
                while (reuse && childIndex < children.size ())
                {
                    // Evaluate children while progress is being made.
                    stopPoint = (LayoutWalker) children.get (childIndex ++);
                    if (stopPoint.canWalk ())
                        stopPoint.walk (
                            form, constraint,
                            question, 
                            responseType, rval, index, message);
                }
            }
            
            // Only walks that descended are counted.
            if (reuse)
                walkCount ++;
            
            // The last child visited, or null when none was.
            return stopPoint;
        }
        
        /**
         * Reset the walk counts to zero before processing the next layout
         * entry. 
         */
        void resetWalk ()
        {
            this.walkCount = 0;
            for (int i = 0; i < children.size (); i ++)
            {
                ((LayoutWalker) children.get (i)).resetWalk ();
            }
        }
        
        /**
         * True while this node has been walked fewer times than its cardinality allows.
         */
        boolean canWalk ()
        {
            // A node whose cardinality value is 0 is never walked.
            return walkCount < node.getCardinalityValue ();
        }
        
        // ------------------- Base class overrides ------------------
        
        @Override
        public String toString ()
        {
            // Dumps the walker tree, one tab-indented line per node, for inspecting walk state.
            StringBuffer buf = new StringBuffer ();
            dump (buf, 0);
            return buf.toString ();
        }
        
        private void dump (StringBuffer buf, int level)
        {
            for (int i = 0; i < level; i ++)
                buf.append ("\t");
            buf
                .append (node.getTagName ()).append (": ")
                .append ("walkCount=").append (walkCount).append (", ")
                .append ("childIndex=").append (childIndex)
                .append (", ")
                .append (node.getCardinality ()).append ('\n');
            for (Iterator i = children.iterator (); i.hasNext ();)
            {
                ((LayoutWalker) i.next ()).dump (buf, level + 1);
            }
        }
        
        // ----------------------------- Implementation -----------------------------
        
        /**
         * Add style attributes for the requested component based upon the models 
         * aggregation of style elements.
         */
        private void applyStyle (XmlNode node)
        {
            // The component's style attribute names the entry looked up in styleSpec.
            String styleName = node.getValue ("style");
            Lookup layout = conversation.getPage (styleName, styleSpec);
            try
            {
                // When the lookup is not already a jiLayoutConstraints, its entries are copied
                // into a new one, so setAttributes always receives that type.
                node.setAttributes ((jiLayoutConstraints) layout);
            }
            catch (ClassCastException e)
            {
            	// Recreate the jiLayoutConstraints element.
            	jiLayoutConstraints constraints = new jiLayoutConstraints ();
                Iterator names = layout.getEntries ();
                String name = null;
                while (names.hasNext ())
                {
                	name = (String) names.next ();
                    constraints.putAttribute (name, layout.getValue (name));	
                }
                node.setAttributes (constraints);
            }
        }
        
        /**
         * Prune pages based upon the setting of pageConstraint attributes.
         */
        private boolean matchesPageConstraint (XmlNode node)
        {
            boolean rval = true;
            if (node.hasAttribute ("pageConstraint"))
            {
                // Keywords are matched case-insensitively; Locale.ENGLISH keeps the lowercasing
                // independent of the default locale.
                String test = node.getValue ("pageConstraint").toLowerCase (Locale.ENGLISH);
                if ("isfirst".equals (test))
                {
                    // pageIndex is zero-based: with pageCount 5, isFirst matches page 0 and isLast
                    // matches page 4.
                    rval = pageIndex == 0;
                }
                else if ("islast".equals (test))
                {
                    rval = pageIndex == (pageCount - 1);
                }
                else if ("hasprev".equals (test))
                {
                    rval = pageIndex != 0;
                }
                else if ("hasnext".equals (test))
                {
                    rval = pageIndex != (pageCount - 1);
                }
                else
                {
                    // Any other value matches only when it is numeric.
                    try
                    {
                        // The parsed number is not compared with the page, so any integer value
                        // matches every page.
                        node.getIntAttribute ("pageConstraint");
                    }
                    catch (Exception e)
                    {
                        rval = false;
                    }
                }
            }

            return rval;
        }
    }
}
