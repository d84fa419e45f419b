package ji.conversation.ui;

import java.awt.Button;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.Message;
import app.util.MultiValueMap;
import ji.conversation.Bundle;
import ji.conversation.Constraint;
import ji.conversation.Context;
import ji.conversation.Conversation;
import ji.conversation.Document2;
import ji.conversation.Field2;
import ji.conversation.Filter;
import ji.conversation.Formatter;
import ji.conversation.Handler;
import ji.conversation.Lookup;
import ji.conversation.Page;
import ji.conversation.Provider;
import ji.conversation.Resolver;
import ji.conversation.Resource;
import ji.conversation.Section;
import ji.conversation.Stage;
import ji.conversation.model.jiConversationResponse;
import ji.conversation.model.jiQuestionResponse;
import valritor.logging.jiLogManager;

/**
 * Shows one page of a conversation at a time in a dialog. The page's layout (the components
 * collected by its Stage) is built with the subclass's components; the answers are read back
 * from the components bound to a question and handed to the Resolver. A reply names the next
 * page to show, or ends the dialog with the title "dismiss".
 */
public abstract class ConversationDialog2 implements Handler, KeyListener, ActionListener, ItemListener {

    /**
     * Layout attributes passed to applyAttribute; the index is the attribute's type.
     */
    private static final String[] ATTRIBUTES = {
        "background", "foreground", "font", "enabled", "visible", "location", "size"};

    /** Attributes that bind a component to the question whose id they hold. */
    private static final String[] QUESTION_ATTRIBUTES = {"questionId", "response", "errorId", "propertyId"};

    /** A choice entry: the option's key and the label shown for it. */
    protected static class KeyLabel {
        public final String key;
        public final String label;

        public KeyLabel(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    /** The handler's name; also the key texts are looked up with. */
    protected String conversationName;

    /** Holds the components of the page shown. */
    protected Panel panel;

    /** Objects the components of one page share, such as the CheckboxGroup of a radio question. */
    protected HashMap componentCache = new HashMap();

    /** The components holding the answers, by question id. */
    protected MultiValueMap componentLists = new MultiValueMap();

    /** Components are laid out right to left, as the default locale writes. */
    protected boolean rightToLeft;

    /** The conversation shown. */
    protected Conversation model;

    private Component parent;
    private Context context;
    private Provider provider;
    private Resolver resolver;
    private Bundle styles;
    private Dialog dialog;
    private int pageIndex;

    /**
     * @param parent the component the dialog belongs to, or anything else for none
     */
    public ConversationDialog2(Object parent) {
        if (parent instanceof Component) {
            this.parent = (Component) parent;
        }
        panel = new Panel(new GridLayout(0, 1));
        rightToLeft = !ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
    }

    // ------------------------------------------------ hooks of the component set

    protected abstract void applyAttribute(int type, Component c, Component container, String value);

    protected abstract void initDialog(Window w);

    protected abstract Dialog createDialog(String name, Component parent, boolean modal);

    protected abstract boolean acceptsBackground(Component c);

    protected abstract void configureComponent(Component c, String actionCmd, String keys, String fieldType);

    protected abstract Component createComponent(String fieldType);

    protected abstract void applyStyledText(Component c, String content, String style);

    protected abstract void setComponentText(Component c, String text);

    protected abstract void applyChoiceValues(Component c, Field2 response, String keys, String questionId, HashSet optionSettings, Resource r);

    protected abstract void addResponseValue(Section destination, Component c);

    // ------------------------------------------------ Handler

    public String getName() {
        return conversationName;
    }

    public void setName(String value) {
        conversationName = value;
    }

    /**
     * Keeps the styles of the conversation's style spec; a component's style fills the layout
     * attributes it does not set itself.
     */
    public void register(Bundle container) {
        styles = container;
    }

    /**
     * Builds the dialog for the page the correspondence is on (the first page when none is set).
     */
    public void process(Context context, Provider provider, Resolver resolver) {
        this.context = context;
        this.provider = provider;
        this.resolver = resolver;
        this.model = context.getStyle();
        showPage(Math.max(0, context.getDocument().getVersion()));
    }

    /**
     * Takes a reply of the resolver: "dismiss" closes the dialog, anything else shows the page
     * the reply names.
     */
    public void open(Document2 reply) {
        if ("dismiss".equals(reply.getTitle())) {
            close();
        } else {
            showPage(Math.max(0, reply.getVersion()));
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.setVisible(true);
        }
    }

    public void close() {
        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            d.dispose();
        }
    }

    // ------------------------------------------------ listeners

    public void actionPerformed(ActionEvent e) {
        submit(e.getActionCommand());
    }

    public void itemStateChanged(ItemEvent e) {
        updateRules();
    }

    /**
     * Escape cancels the conversation.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancel();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    // ------------------------------------------------ helpers for the component set

    /**
     * Hands each layout attribute of the resource to applyAttribute: the resource's
     * layoutConstraints first, then its own attributes, then its style.
     */
    protected void applyAttributes(Resource resource, Component c, Component container) {
        Map properties = resource.getProperties();
        String styleName = resource.getValue("style");
        Lookup style = (styles == null || styleName == null) ? null : styles.getLookup(styleName);
        for (int type = 0; type < ATTRIBUTES.length; type++) {
            String value = (properties == null) ? null : (String) properties.get(ATTRIBUTES[type]);
            if (value == null) {
                value = resource.getValue(ATTRIBUTES[type]);
            }
            if (value == null && style != null) {
                value = style.getValue(ATTRIBUTES[type]);
            }
            if (value != null) {
                applyAttribute(type, c, container, value);
            }
        }
    }

    /**
     * Gives target the colours and font of source, or of its owner when source is null, and the
     * background to each component inside it that accepts one.
     */
    protected void inheritColors(Window target, Component source) {
        if (source == null) {
            source = target.getOwner();
        }
        if (source != null) {
            target.setBackground(source.getBackground());
            target.setForeground(source.getForeground());
            target.setFont(source.getFont());
        }
        passBackground(target, target);
    }

    /**
     * The number in text, or -1 when there is none.
     */
    protected int parseIndex(String text) {
        if (text == null) {
            return -1;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    // ------------------------------------------------ implementation

    private void passBackground(Container from, Component to) {
        Component[] children = ((Container) to).getComponents();
        for (int i = 0; i < children.length; i++) {
            if (acceptsBackground(children[i])) {
                children[i].setBackground(from.getBackground());
            }
            if (children[i] instanceof Container) {
                passBackground(from, children[i]);
            }
        }
    }

    private void showPage(int index) {
        pageIndex = index;
        panel.removeAll();
        componentCache.clear();
        componentLists.clear();
        Stage stage = model.getRenderer().getEntry(index);
        Page page = model.getChild(index);
        if (stage != null && page != null) {
            Collection items = stage.collect(provider, page, model, context.getDocument());
            for (Iterator i = items.iterator(); i.hasNext();) {
                panel.add(build((Resource) i.next(), panel));
            }
        }
        if (dialog == null) {
            dialog = createDialog(model.getAttribute(conversationName), parent, false);
            initDialog(dialog);
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    cancel();
                }
            });
        }
        inheritColors(dialog, null);
        updateRules();
        dialog.pack();
    }

    private Component build(Resource r, Component container) {
        String fieldType = r.getType();
        Component c = createComponent(fieldType);
        String keys = r.getSummary();
        configureComponent(c, r.getValue("action"), keys, fieldType);
        applyAttributes(r, c, container);
        String text = r.getMessage(conversationName);
        if (c instanceof Button) {
            applyStyledText(c, text, r.getValue("style"));
        } else {
            setComponentText(c, text);
        }

        String questionId = null;
        for (int i = 0; i < QUESTION_ATTRIBUTES.length && questionId == null; i++) {
            questionId = r.getValue(QUESTION_ATTRIBUTES[i]);
        }
        if (questionId != null) {
            Section answers = findAnswers(questionId);
            if (r.getValue("errorId") != null) {
                Message error = (answers == null || answers.isRepeating()) ? null : answers.getLayout();
                setComponentText(c, (error == null) ? null : error.getMessageWithParentId(conversationName));
            } else if (r.getValue("propertyId") != null) {
                Formatter question = model.getFormatter(questionId);
                setComponentText(c, (question == null) ? null : question.encode(conversationName));
            } else {
                Field2 response = null;
                if (answers != null && answers.isCollapsed() && !answers.getItems().isEmpty()) {
                    response = (Field2) answers.getItems().get(0);
                }
                applyChoiceValues(c, response, keys, questionId, defaultOptions(questionId), r);
            }
        }

        if (c instanceof Container) {
            for (Iterator i = r.getItems().iterator(); i.hasNext();) {
                ((Container) c).add(build((Resource) i.next(), c));
            }
        }
        return c;
    }

    /**
     * The stored answers of the question, or null when it has none.
     */
    private Section findAnswers(String questionId) {
        for (Iterator i = context.getDocument().getPages().iterator(); i.hasNext();) {
            Section s = (Section) i.next();
            if (questionId.equals(s.getTitle())) {
                return s;
            }
        }
        return null;
    }

    /**
     * The key of the question's default option, which is selected when there is no answer yet.
     */
    private HashSet defaultOptions(String questionId) {
        HashSet defaults = new HashSet();
        Constraint constraint = model.getValidator(questionId);
        Field2 target = (constraint == null) ? null : constraint.getTarget();
        if (target != null) {
            defaults.add(target.getValue2());
        }
        return defaults;
    }

    /**
     * The answers the components hold now, one section for each question of the page.
     */
    private jiConversationResponse collectAnswers() {
        jiConversationResponse answers = new jiConversationResponse();
        answers.setFooter(context.getKey());
        answers.setAuthor(context.getValue("clientType"));
        answers.setVersion(pageIndex);
        Page page = model.getChild(pageIndex);
        for (Iterator k = componentLists.keySet().iterator(); k.hasNext();) {
            String questionId = (String) k.next();
            Formatter question = (page == null) ? null : page.getFormatter(questionId);
            if (question == null) {
                continue;
            }
            jiQuestionResponse section = new jiQuestionResponse();
            section.setFormatter(question);
            for (Iterator c = componentLists.getAll(questionId).iterator(); c.hasNext();) {
                addResponseValue(section, (Component) c.next());
            }
            answers.addSection(section);
        }
        return answers;
    }

    /**
     * Enables the components of each question whose enable rules all accept the current answers.
     */
    private void updateRules() {
        Document2 answers = collectAnswers();
        for (Iterator k = componentLists.keySet().iterator(); k.hasNext();) {
            String questionId = (String) k.next();
            List rules = model.getRules(questionId);
            boolean enabled = true;
            for (Iterator r = (rules == null) ? null : rules.iterator(); r != null && r.hasNext() && enabled;) {
                enabled = ((Filter) r.next()).accepts(answers);
            }
            for (Iterator c = componentLists.getAll(questionId).iterator(); c.hasNext();) {
                ((Component) c.next()).setEnabled(enabled);
            }
        }
    }

    /**
     * Sends the answers of the page with the action; a reply returned goes to open.
     */
    private void submit(String action) {
        jiConversationResponse answers = collectAnswers();
        answers.setTitle(action);
        try {
            Document2 reply = resolver.resolve(answers, context.getKey());
            if (reply != null) {
                open(reply);
            }
        } catch (Exception ex) {
            jiLogManager.handleException(conversationName, ex);
        }
    }

    /**
     * Tells the resolver the conversation was cancelled and closes the dialog.
     */
    private void cancel() {
        try {
            resolver.resolve(null, context.getKey());
        } catch (Exception ex) {
            jiLogManager.handleException(conversationName, ex);
        }
        close();
    }
}
