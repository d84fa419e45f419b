/*
 * Wraps a conversation XML document and answers questions about its question groups, response
 * constraints, options and layout. Most lookups build a path string from a question id, run it
 * against the root node and cast the node found to the interface the caller expects. The document
 * id is kept as the root's id attribute. apply and prepare change the tree in place: apply
 * replaces dynamic validation values, and prepare gives each question without a constraint a
 * default one.
 */
package ji.conversation.model;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.MultiValueMap;
import ji.conversation.Constraint;
import ji.conversation.ConstraintTarget;
import ji.conversation.Formatter;
import ji.conversation.Listing;
import ji.conversation.Option;
import ji.conversation.Page;
import ji.parser.xml.PathStep;
import ji.parser.xml.XmlNode;
import ji.parser.xml.XmlNodes;
import ji.parser.xml.tag.jiValidationValueNode;
import ji.persistence.PersistentDocument;

public class Conversation
   extends PersistentDocument
   implements ji.conversation.Conversation
{
    /**
     * Matches responseConstraints nodes whose cdyn attribute is "true"; getKeys collects the
     * questionId of each match.
     */
    private static PathStep responseConstraintsPath = new PathStep ("responseConstraints", "cdyn", "true");
    
    /** True when a new model has just been instantiated. */
    private boolean fresh;
    
    public Conversation (String name) throws Exception
    {
        super (800, null, null);
        // The id lives only as the root's id attribute, so getId and getExternalId read it back
        // from the tree.
        setId (name);
    }

    public Conversation (Conversation src, jiConversationLayout layout) throws Exception
    {
        // Reuses the source id, copies the source tree into this root, then appends the layout
        // after the copied children.
        this (src.getId ());
        
        // Make a copy of the source document
        src.root.copyInto (root);
        
        // Attach the requested layout
        root.addChild (layout);
    }

    // -------------------------------------  Root node creation
    
    @Override
    protected XmlNode makeRoot (String rootName)
    {
        // The root is always a parentless jiConversationNode, whatever rootName is passed; that
        // class maps child tags to node classes.
        return new jiConversationNode (null);
    }

    //------------------------------------- Conversation contract implementation ---------------------------------------

    /*
     * @see Conversation#isVisible()
     */
    public boolean isVisible ()
    {
        // Calling equals on the literal makes a missing type attribute give false.
        return "message".equals (root.getValue ("type"));
    }
    
    /**
     * Returns the name of the ui file corresponding to the conversation definition.
     */
    public String getDialogFile ()
    {
        // A dialogType of "survey" yields "survey.xml"; with no attribute the result stays null
        // instead of becoming ".xml".
        String rval = root.getValue ("dialogType");
        if (rval != null)
            rval = rval + ".xml";
        return rval;
    }

    /*
     * @see ji.conversation.Conversation#getAttribute(java.lang.String)
     */
    public String getAttribute (String name)
    {
        // Reads the named value from the title child, not from the root itself.
        return XmlNodes.getNodeText (root.getChild ("title"), name);
    }

    public Formatter getFormatter (String questionId)
    {
        // The id goes into the path unquoted, so "q7" gives "questionGroup/question[@id=q7]"; the
        // matched node must implement Formatter for the cast to succeed.
        String path = "questionGroup/question[@id=" + questionId + "]";
        return (Formatter) root.findNode (PathStep.parse (path));
    }

    /*
     * @see Conversation#getRenderer()
     */
    public Listing getRenderer ()
    {
        // The conversationLayout child is a jiConversationLayout, which implements Listing.
        return (Listing) root.getChild ("conversationLayout");
    }
    
    /**
     * Returns the name of the style spec file.
     */
    public String getMimeType ()
    {
        // Same rule as getDialogFile, applied to styleSpec: "base" becomes "base.xml", and absence
        // gives null.
        String rval = root.getValue ("styleSpec");
        if (rval != null)
            rval = rval + ".xml";
        return rval;
    }


    //------------------------ PersistentDocument contract implementation ------------------
    
    @Override
    public String getId ()
    {
        return root.getValue ("id");
    }

    public void setId (String id)
    {
        root.putAttribute ("id", id);
    }

    @Override
    public PersistentDocument create (String id)
        throws Exception
    {
        // Builds a new, empty Conversation carrying only the given id; nothing of this instance is
        // copied.
        return new Conversation (id);
    }

    @Override
    public String getExternalId ()
    {
        // An id of "intro" gives "intro.xml".
        return root.getValue ("id") + ".xml";
    }

    /*
     * @see PersistentDocument#isNew()
     */
    @Override
    public boolean isNew ()
    {
        // Constructors leave this false; only setNew changes it.
        return fresh;
    }

    /*
     * @see PersistentDocument#setNew(boolean)
     */
    @Override
    public void setNew (boolean fresh)
    {
        this.fresh = fresh;
    }

    //--------------------------------------- Support -----------------------------------------
    
    public boolean isReadOnly ()
    {
        // Read-only when the root carries cdyn="true".
        return root.hasAttributeValue ("cdyn", "true");
    }
    
    public String[] getKeys ()
    {
        // One entry per matching responseConstraints node, in the order findAllNodes returns them.
        List nodes = root.findAllNodes (responseConstraintsPath);
        String[] entries = new String [nodes.size ()];
        for (int i = 0; i < entries.length; ++ i)
            entries[i] =  ((XmlNode)nodes.get (i)).getValue ("questionId");
        return entries;
    }

    /**
     * For each question with at least one value, puts the values under the dynamic validation
     * of its fixed constraint in place of those it held. Null or empty value lists are skipped. A
     * question without that path gets it created.
     */
    public void apply (MultiValueMap props)
        throws Exception
    {
        Set keys = props.keySet ();
        List vals;
        XmlNode validation = null;
        PathStep path = null;
        // Keys are cast to String, so the map must be keyed by question id strings.
        for (String question: (Set<String>) keys)
        {
            vals = props.getAll (question);
            // Skipping empty lists leaves that question's existing values untouched rather than
            // clearing them.
            if (vals == null || vals.isEmpty ()) continue;
            
            // For question "q3" the path is
            // "responseConstraints[@questionId=q3]/constraint[@type=fixed]/validation[@dynamic=true]".
            path = PathStep.parse (
                "responseConstraints" + "[@questionId=" + question + "]/" +
                "constraint" + "[@type=fixed]/" + "validation" + "[@dynamic=true]");
            validation = root.getOrCreateAt (path);
            // Questions handled earlier in the loop keep their new values when this throws.
            if (validation == null)
                throw new IllegalStateException ("Inconsistent or missing conversation definition path:  " + path);
            // Clearing first makes the new values replace the old ones instead of being appended
            // to them.
            validation.clearChildren ();
            validation.addChildren (vals);
        }
    }

    @Override
    protected String getDocType ()
    {
        // Matches the "conversation" tag given to the root node by jiConversationNode.
        return "conversation";
    }

    @Override
    protected String getPublicId ()
    {
        return "-//EXAMPLE//DTD conversation 1.0 XML//EN";
    }

    public String getLabel (String questionId)
    {
        // Returns the type attribute of the question's responseConstraints node; PageLayoutBuilder
        // uses it as the response type that selects matching input nodes.
        return root.apply (
            PathStep.parse ("responseConstraints[@questionId=" + questionId + "]"),
            "type");
    }

    public List getAttributeList (String questionId)
    {
        // Returns every constraint child in document order; PageLayoutBuilder takes the first
        // whose isValid is true.
        return root.findAllChildren (
            PathStep.parse ("responseConstraints[@questionId=" + questionId + "]/" +
                "constraint"));
    }

    /*
     * @see ji.conversation.Conversation#getNames()
     */
    public String[] getNames ()
    {
        // Gathers the pattern of every section in every question group into a HashSet, so
        // duplicates collapse and the array order follows hash iteration rather than document
        // order; with no groups the result is an empty array, not null.
        String[] rval = null;
        HashSet names = new HashSet ();
        
        int count = getCount ();
        if (count != 0)
        {
            List sections = null;
            int limit;
            for (int i = 0; i < count; ++ i)
            {
                // Each question group is a Page, and its sections are Formatters whose pattern is
                // the question id.
                sections = getChild (i).getSections ();
                limit = sections.size ();
                for (int j = 0; j < limit; ++ j)
                    names.add (((Formatter)sections.get (j)).getPattern ());
            }
        }
        
        rval = new String [names.size ()];
        int ordinal = 0;
        for (Iterator s = names.iterator (); s.hasNext ();)
            rval[ordinal ++] = (String) s.next ();
        
        return rval;
    }

    public List getChoices (String questionId)
    {
        // Reads questionConstraints rather than responseConstraints, keeping only constraints of
        // type available.
        return root.findAllChildren (
            PathStep.parse ("questionConstraints[@questionId=" + questionId + "]/" + 
                "constraint" + "[@type=available]"));
    }

    public List getRules (String questionId)
    {
        // Same path as getChoices, but selects constraints of type enable.
        return root.findAllChildren (
            PathStep.parse ("questionConstraints[@questionId=" + questionId + "]/" + 
                "constraint" + "[@type=enable]"));
    }
    
    public Page getChild (int i)
    {
        // The i-th questionGroup child, counted among questionGroup children only.
        return (Page) root.getChildAt ("questionGroup", i);
    }
    
    public boolean isEnabledAt (int i)
    {
        // A pure bounds check: with 3 groups, only indexes 0 to 2 are enabled.
        return i >= 0 && i < getCount ();
    }
    
    public int getCount ()
    {
        return root.getChildCount ("questionGroup");
    }
    
    public void write (OutputStream out, String encoding)
        throws IllegalArgumentException
    {
        root.write (out, encoding);
    }

    /** 
     * Get the description string for the constraint on the specified question.
     * @return The description or null if there is none.
     */
    public String getDescription (String questionId)
    {
        String rval = null;
        ConstraintTarget description = null;
        // A null constraint or a null target both give a null description.
        Constraint constraint = getValidator (questionId);
        if (constraint != null)
        {
            description = constraint.getTarget ();
            if (description != null)
                rval = description.getText ();
        }
        return rval;
    }
    
    public Constraint getValidator (String questionId)
    {
        Constraint rval = null;

        // Finds the validation under the question's fixed constraint and returns its parent, so a
        // fixed constraint without a validation child is not found.
        XmlNode answer =
            root.findNode (PathStep.parse (
                "responseConstraints[@questionId=" + questionId + "]/" + 
                "constraint" + "[@type=fixed]/" + "validation"));

        if (answer != null)
            rval = (Constraint) answer.getParent ();
        return rval;
    }

    /*
     * @see Conversation#getOption(String, int)
     */
    public Option getOption (String questionId, int optionIndex)
    {
        Option rval = null;
        // Option index 2 selects the value whose index attribute is 2, looked up under the fixed
        // constraint first.
        XmlNode answer =
            root.findNode (PathStep.parse (
                "responseConstraints[@questionId=" + questionId + "]/" + 
                "constraint" + "[@type=fixed]/" + "validation" + "/" +
                "value" + "[@index=" + optionIndex + "]"));
        
        // Falls back to the boolean constraint when the fixed one has no value with that index.
        if (answer == null)
        {
            answer =
                root.findNode (PathStep.parse (
                    "responseConstraints[@questionId=" + questionId + "]/" + 
                    "constraint" + "[@type=boolean]/" + "validation" + 
                    "/" + "value" + "[@index=" + optionIndex + "]"));
        }

        if (answer != null)
        {
            // Value nodes that already implement Option are returned as they are; any other node
            // is wrapped, and the cast needs it to be a jiValidationValueNode.
            if (answer instanceof Option)
                rval = (Option) answer;
            else
                rval = new ValidationValueAdapter ((jiValidationValueNode) answer);
        }

        return rval;
    }

    /**
     * For questions without explicit constraints, add a constraint of type
     * "default".
     */
    public void prepare ()
        throws Exception
    {
        // Visits every question in every questionGroup, in document order.
        List questionGroups = root.getChildrenNamed ("questionGroup");
        
        Iterator groups = questionGroups.iterator ();
        XmlNode questionGroup = null;
        List questions = null;
        XmlNode question = null;
        String questionId = null;
        jiResponseConstraintsNode constraints = null;
        while (groups.hasNext ())
        {
            questionGroup = (XmlNode) groups.next ();
            questions = questionGroup.getChildrenNamed ("question");
            Iterator it = questions.iterator ();
            while (it.hasNext ())
            {
                question = (XmlNode) it.next ();
                questionId = question.getValue ("id");
                // A question without a responseConstraints node gets one here.
                constraints =
                    (jiResponseConstraintsNode) 
                        root.getOrCreateAt (
                            new PathStep ("responseConstraints", "questionId", questionId));
                
                // A default constraint is added only where no constraint child exists, so calling
                // prepare again adds nothing.
                if (! constraints.hasChild ("constraint"))
                {
                    jiResponseConstraintNode constraint = new jiResponseConstraintNode ();
                    constraint.setQuestionId (questionId);
                    constraint.putAttribute ("type", "default");
                    constraints.addChild (constraint);
                }
            }
        }
    }
}
