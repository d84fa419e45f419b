/*
 * Builds and fills an AWT form for a conversation. createComponent turns a field type string into
 * a component through reflection, and configureComponent wires listeners and groups radio
 * checkboxes that share a keys value. applyChoiceValues then fills each component from a previous
 * response or from default option keys, and addResponseValue reads the user's entry back into a
 * Section. createDialog builds the window, and initDialog puts the inherited panel into it. The
 * radio groups live in the inherited componentCache, and components are registered by key in
 * componentLists.
 */
package ji.conversation.ui;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import app.awt.LongDimension;
import app.awt.WrappingLabel;
import ji.conversation.Constraint;
import ji.conversation.Field2;
import ji.conversation.Option;
import ji.conversation.Resource;
import ji.conversation.Section;

public class ConversationFormRenderer extends ConversationDialog2 {
	
	//choice that maps each displayed label back to its option key
	private static class ComboChoice extends Choice {
        /**
         * Keyed by label, so two options with the same label keep only the key added last, and
         * selecting either label returns that key.
         */
        private HashMap valueMap = new HashMap();
        
        public void addOption(KeyLabel option){
            super.addItem(option.label);
            valueMap.put(option.label, option.key);
        }
        
        /**
         * Turns the visible label at the selected index back into the option key that addOption
         * stored for it.
         */
        public String getSelectedValue(){
            return (String)this.valueMap.get(this.getItem(this.getSelectedIndex()));
        }
    }
	
	/**
	 * UserInterfaceFactory instantiates this class through this no-argument constructor, which
	 * passes null on to the parent.
	 */
	public ConversationFormRenderer(){
        this(null);
    }

    
    public ConversationFormRenderer(Object dummy){
        super(dummy);
    }
    
    protected void applyAttributes(Resource resource, Component preConstructed, Component fromContainerLayout){
        super.applyAttributes(resource, preConstructed, fromContainerLayout);
    }
    
    /**
     * Only attribute type 6 is handled; every other type is ignored here and not passed to the
     * parent. A value LongDimension cannot parse gives null and leaves the size unchanged.
     */
    protected void applyAttribute(int type, Component c, Component ignored, String value){
        switch(type){
            case 6: //size
                Dimension d = LongDimension.parseDimension(value);
                if (d != null) c.setSize(d);
                break;
        }
    }
            
    /**
     * Adds the shared panel only while the window has no components, so a second call on the same
     * dialog does not add it again.
     */
    protected void initDialog(Window w){
        Component[] c = w.getComponents();
        if (c == null || c.length == 0){
            w.add(panel);
        }
        
    }

    /**
     * A Window parent is used directly as owner; any other parent uses its nearest window
     * ancestor. A Frame or Dialog owner gives an owned dialog with the parent's colours copied
     * over. A null parent gives an unowned dialog with no colour inheritance. Any other owner,
     * including a component not yet placed in a window, raises IllegalArgumentException.
     */
    protected Dialog createDialog(String name, Component parent, boolean modal){
        Window owner = null;
        ConversationDialog newd = null;
        if (parent != null){
            if (parent instanceof Window){ 
                owner = (Window)parent;
            }
            else {
                owner = SwingUtilities.getWindowAncestor(parent);
            }
            if (owner instanceof Frame){
                newd = new ConversationDialog(this.conversationName, (Frame)owner, name, modal);
            }
            else if (owner instanceof Dialog){
                newd = new ConversationDialog(this.conversationName, (Dialog)owner, name, modal);
            }
            else {
                throw new IllegalArgumentException("Parent component must be within a Frame or Dialog");
            }
            //inherit colours
            this.inheritColors(newd, null);
        }
        else {
            newd = new ConversationDialog(this.conversationName, (Frame)null, name, modal);
        }
        return newd;
    }
    
    /**
     * Only buttons, panels, labels and dialogs report that they take a background; text fields,
     * checkboxes and choices do not.
     */
    protected boolean acceptsBackground(Component c){
        return c instanceof java.awt.Button || c instanceof java.awt.Panel 
            || c instanceof java.awt.Label || c instanceof java.awt.Dialog;
    }
    
    protected void configureComponent(Component c, String actionCmd, String keys, String fieldType){
        CheckboxGroup checkGroup = null;
        
        // Every component gets this renderer as key listener, whatever else is configured.
        c.addKeyListener(this);
        
        // When an action command is given, only a Button is wired, and keys is ignored even if it
        // is also set.
        if (actionCmd != null){
            if (c instanceof Button){
                Button b = (Button)c;
                b.addActionListener(this);
                b.setActionCommand(actionCmd);
            }
        }
        else if (keys != null){
            if (("radio".equalsIgnoreCase(fieldType) ||
                 "radioButton".equalsIgnoreCase(fieldType)) &&
                c instanceof Checkbox){
                Checkbox cb = (Checkbox)c;
                // The first radio for a keys value creates the group and caches it; later radios
                // with the same keys reuse it. For example, three radios with keys q1 share one
                // group, so checking one clears the other two.
                if ((checkGroup = (CheckboxGroup)this.componentCache.get(keys)) == null){
                    checkGroup = new CheckboxGroup();
                    this.componentCache.put(keys, checkGroup);
                }
                cb.setCheckboxGroup(checkGroup);
                cb.addItemListener(this);
            }
            // Registered under keys whatever the component type, so addResponseValue-style readers
            // can find it by key later.
            this.componentLists.put(keys, c);
        }
    }
    
    /**
     * Matches the field type case-insensitively; a type matching none of the names is itself
     * loaded as a fully qualified class name.
     */
    protected Component createComponent(String fieldType){
        Class awtClass = null;
        String className = fieldType;
        if ("button".equalsIgnoreCase(fieldType)){
            className = "java.awt.Button";
        }
        else if ("panel".equalsIgnoreCase(fieldType)){
            className = "java.awt.Panel";
        }
        else if ("scrollpane".equalsIgnoreCase(fieldType)){
            className = "java.awt.ScrollPane";
        }
        else if ("titlelabel".equalsIgnoreCase(fieldType)){
            className = "java.awt.Label";
        }
        else if ("label".equalsIgnoreCase(fieldType) ||
                 "instrlabel".equalsIgnoreCase(fieldType)){
            //these labels wrap
            className = "ji.awt.jiWrappingLabel";
            // A set awtClass takes precedence, so this className is never loaded; the same holds
            // for the combobox case below.
            awtClass = WrappingLabel.class;
        }
        else if ("text".equalsIgnoreCase(fieldType)) {
            className = "java.awt.TextField";
        }
        else if ("textarea".equalsIgnoreCase(fieldType)) {
            className = "java.awt.TextArea";
        }
        else if ("password".equalsIgnoreCase(fieldType)) {
            className = "java.awt.TextField";
        }
        else if ("radio".equalsIgnoreCase(fieldType) ||
                 "radiobutton".equalsIgnoreCase(fieldType)) {
            className = "java.awt.Checkbox";
        }
        else if ("check".equalsIgnoreCase(fieldType) ||
                 "checkbox".equalsIgnoreCase(fieldType)){
            className = "java.awt.Checkbox";
        }
        else if ("select".equalsIgnoreCase(fieldType) ||
                 "combobox".equalsIgnoreCase(fieldType)){
            className = "ji.conversation.ui.jiAWTConversationUserInterface.CustomChoice";
            awtClass = ComboChoice.class;
        }
        else if ("tree".equalsIgnoreCase(fieldType)){
            className = "ji.awt.swing.JTree";
        }
        
        try {
            Component fromFactory = null;
            Object instance = null;
            if (awtClass != null){
                instance = awtClass.newInstance();
            }
            else {
                // A loaded class that is not a Component fails this cast and is reported as not a
                // subclass of java.awt.Component.
                instance = (Component)Class.forName(className).newInstance();
            }
            fromFactory = (Component)instance;
            
            // Only right-to-left is set; otherwise the component keeps the AWT default
            // orientation.
            if (this.rightToLeft){
                fromFactory.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            }
            else; //leave it at left-to-right
            
            // Password fields are plain TextFields masked with an asterisk echo character.
            if ("password".equalsIgnoreCase(fieldType)){
                ((TextField)fromFactory).setEchoChar('*');
            }
            
            return fromFactory;
        }
        catch(ClassNotFoundException ex){
            // Reflective failures are rethrown as IllegalArgumentException that carries only the
            // original message.
            throw new IllegalArgumentException(ex.getMessage());
        }
        catch(InstantiationException ex){
            throw new IllegalArgumentException(ex.getMessage());
        }
        catch(IllegalAccessException ex){
            throw new IllegalArgumentException(ex.getMessage());
        }
        catch(ClassCastException ex){
            throw new IllegalArgumentException(fieldType + " is not a subclass of java.awt.Component");
        }
    }
    
    /*
     * Applies text found within a resource related to a button
     */
    protected void applyStyledText(Component c, String content, String style){
        // Only a Button takes the content, as its label; style is not used, and other components
        // are left unchanged.
        if (c instanceof Button){
            Button b = (Button)c;
            b.setLabel(content);
        }
        else {
            //ignore
        }
    }
    
    protected void setComponentText(Component c, String text){
        // Null text leaves the component untouched. Only Label and WrappingLabel are written, and
        // the wrapping label also receives the conversation name.
        if (text != null){
            if (c instanceof Label){
                Label l = (Label)c;
                l.setText(text);
            }
            else if (c instanceof WrappingLabel){
                WrappingLabel wrappingLabel = (WrappingLabel)c;
                wrappingLabel.setText(text, this.conversationName);
            }
        }
    }
    
    /*
     * c - the java.awt.Component to write to
     * response - The previous response applicable to the component
     * questionId - The id of the question whose options fill the component
     * optionSettings - The keys of the options to pre-select when there is no response
     */
    protected void applyChoiceValues(Component c, Field2 response, String keys, String questionId, HashSet optionSettings, Resource r){
        
        if (c instanceof TextArea){
            TextArea ta = (TextArea)c;
            // Text components take the response value as text; with no response their current text
            // stays.
            if (response != null){
                ta.setText(response.getValue2());
            }
        }
        else if (c instanceof TextField){
            TextField tf = (TextField)c;
            if (response != null){
                tf.setText(response.getValue2());
            }
        }
        else if (c instanceof Checkbox){//both checkboxes/radio buttons, but not ComboChoice which extends Choice
            Checkbox cb = (Checkbox)c;
            Option o = null;
            // The resource's index attribute picks which fixed option this checkbox shows; an
            // index parsed as -1 falls back to the first option.
            int i = this.parseIndex(r.getValue("index"));
            if (i == -1) i = 0;
            o = this.model.getOption(questionId, i);
            if (o == null){
                throw new IllegalStateException("Invalid response contraints for " + questionId + ".  Expected fixed contraints for checkbox");
            }
            cb.setLabel(o.getOptionValue(this.conversationName));
            cb.setName(o.getName());
            // A previous response checks the box only when its value equals this option's name;
            // without one, the default keys decide. For example, a response of yes checks the box
            // named yes and clears the box named no.
            if (response != null){
                cb.setState(response.getValue2().equals(cb.getName()));
            }
            else if (optionSettings != null){
                cb.setState(optionSettings.contains(cb.getName()));
            }
            //else ignore
        }
        else if (c instanceof ComboChoice){ 
            ComboChoice ch = (ComboChoice)c;
            
            // The question's validator supplies the fixed option list; with no validator the
            // configuration is rejected.
            Constraint constraint = this.model.getValidator(questionId);
            Iterator itr = null;
            int selectedIndex = 0;
            KeyLabel option = null;
            
            if (constraint == null){
                throw new IllegalStateException("Invalid conversation configuration: converstionId=" + this.model.getId() + "; questionId=" + questionId);
            }
             
            itr = constraint.getArguments().iterator();
            while (itr.hasNext()){
                boolean selected = false;
                Option fixedOption = (Option)itr.next();
                
                // Each argument is cast to Option; its name becomes the stored key and its
                // localized value the visible label.
                option = new KeyLabel(fixedOption.getName(), fixedOption.getOptionValue(this.conversationName));
                
                ch.addOption(option); //goes into the combo box
                
                if (response != null){
                    selected = option.key.equals(response.getValue2());
                }
                else if (optionSettings != null){
                    selected = optionSettings.contains(option.key);
                }
                
                // selectedIndex counts every added option, so it matches the item's position in
                // the choice. For options a, b, c with default keys {b}, select(1) is called; when
                // several match, the last one wins.
                if (selected){
                    ch.select(selectedIndex);
                }
                
                selectedIndex++;
            }
        }
        else if (response != null){
            // Any other component, such as a label, shows the response's localized label.
            this.setComponentText(c, response.getLabel(this.conversationName));
        }
    }
    
    protected void addResponseValue(Section destination, Component c) {
        String key = null;
        
        // Text fields pass their text to getField only when it is non-null; a text area's text is
        // passed without that check.
        if (c instanceof TextField){
            key = ((TextField)c).getText();
            if (key != null){
                destination.getField(key);
            }
        }
        else if (c instanceof TextArea){
            destination.getField(((TextArea)c).getText());
        }
        else if (c instanceof Checkbox){//both checkbox and radio button ok, but not combobox - extends Choice
            Checkbox cb = (Checkbox)c;
            // An unchecked box adds nothing; a checked one passes its name, which
            // applyChoiceValues set to the option name.
            if (cb.getState()){
                destination.getField(cb.getName());
            }
        }
        else if (c instanceof ComboChoice){
            // The section receives the option key mapped from the selected label, not the
            // displayed text.
            destination.getField(((ComboChoice)c).getSelectedValue());
        }
        //else ignore - may not be a field at all
    }
    
}
