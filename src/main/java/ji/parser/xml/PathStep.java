/*
 * Parses slash-separated path expressions such as root/child[@attr=value]/leaf into a chain of
 * steps linked through next, and renders a chain back to text. parse splits the path on "/" and
 * runs a small state machine over each segment to find the step name, an optional predicate and
 * its value. It then appends each new step to the tail of the chain through addStep, which also
 * sets the back link in parent. Each step records whether its name is "*" or "**" and URL-decodes
 * its predicate value once, in the constructor.
 */
package ji.parser.xml;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import app.util.UrlCodec;

public class PathStep {
    public String name;
    public int kind;
    public String attributeName;
    public String attributeValue;
    /**
     * Set to 0 by the constructor; nothing in this class reads or changes it afterwards.
     */
    public int index;

    /**
     * Back link, set only by addStep; null marks the first step of a chain, which isRoot reports.
     */
    private PathStep parent;
    /**
     * Following step in the chain; null on the last step.
     */
    private PathStep next;
    /**
     * One of the three constants below, fixed from the name when the step is built.
     */
    private int wildcardKind;

    // wildcard kinds
    private static final int NOT_WILDCARD = 0;
    private static final int SINGLE_WILDCARD = 1;
    private static final int DOUBLE_WILDCARD = 2;

    public PathStep(String name, String attributeName, String attributeValue) {
        this(name, 1, attributeName, attributeValue);
    }

    /**
     * Plain step with no predicate.
     */
    public PathStep(String name) {
        this(name, -1, null, null);
    }

    public PathStep(String name, int kind, String attributeName,
            String attributeValue) {
        this.name = name;
        // Only the exact names "*" and "**" count as wildcards; a name such as "a*" is an ordinary
        // name.
        if ("*".equals(name)) {
            wildcardKind = SINGLE_WILDCARD;
        } else if ("**".equals(name)) {
            wildcardKind = DOUBLE_WILDCARD;
        } else {
            wildcardKind = NOT_WILDCARD;
        }
        this.kind = kind;
        this.attributeName = attributeName;
        try {
            if (attributeValue != null) {
                // Percent escapes and "+" are decoded, so "a%20b" and "a+b" both become "a b"; a
                // malformed escape such as "%G1" makes URLDecoder throw IllegalArgumentException,
                // which propagates to the caller. A null value skips decoding and leaves the field
                // null.
                this.attributeValue = URLDecoder.decode(attributeValue, "UTF8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure the undecoded text is kept.
            this.attributeValue = attributeValue;
        }

        parent = null;
        next = null;
        index = 0;
    }

    /**
     * True for a single "*" only; "**" answers false here and true from isDoubleWildcard.
     */
    public boolean isWildcard() {
        return wildcardKind == SINGLE_WILDCARD;
    }

    public boolean isDoubleWildcard() {
        return wildcardKind == DOUBLE_WILDCARD;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("/");
        buffer.append(name);
        if (attributeName != null) {
            buffer.append("[");
            if (kind == 1)
                buffer.append("@");
            buffer.append(attributeName);
            if (attributeValue != null) {
                buffer.append("=").append(attributeValue);
            }
            buffer.append("]");
        }

        if (next != null) {
            buffer.append(next);
        }

        return buffer.toString();
    }

    public boolean isAttribute() {
        return kind == 1;
    }

    public boolean isElement() {
        return kind == 2;
    }

    /**
     * Null when the step has no test value; otherwise the stored value, which was already decoded
     * in the constructor.
     */
    public String getValue() {
        String value = null;
        if (attributeValue == null) {
            return null;
        }

        value = attributeValue;
        return value;
    }

    public boolean hasNext() {
        return next != null;
    }

    public PathStep getNext() {
        return next;
    }

    /**
     * Walks next links to the tail and attaches the step there, setting its parent; a step that
     * already has followers brings them along, since they stay linked through its own next.
     */
    public void addStep(PathStep next) {
        if (this.next == null) {
            this.next = next;
            this.next.parent = this;
        } else {
            this.next.addStep(next);
        }
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Recurses to the step whose next is null; a single step returns itself.
     */
    public PathStep getLast() {
        if (next == null)
            return this;
        return next.getLast();
    }

    /**
     * Detaches and returns the last step of the chain, or null when this step has no next, so a
     * lone step never removes itself. For a→b→c, a recurses into b, b sees that c has no next,
     * clears its own next and c is returned up, leaving a→b. The removed step keeps its parent
     * link.
     */
    public PathStep removeLast() {
        PathStep stepToRemove = next;
        if (stepToRemove == null) {
            stepToRemove = null;
        } else if (stepToRemove.next == null) {
            // remove reference to last element
            next = null;
        } else {
            stepToRemove = stepToRemove.removeLast();
        }
        return stepToRemove;
    }

    /**
     * The predicate is appended to the whole path, so it always lands on the last segment and,
     * having no "@", yields an element predicate (kind 2): ("a/b", "id", "5") becomes "a/b[id=5]".
     * Key and value go in unescaped, so any "/", "[", "]", "=" or "@" in them is split by parse's
     * tokenizers; a value written with percent escapes passes through and is decoded by the
     * constructor.
     */
    public static PathStep parseWithAttribute(String elementPath,
            String attrKey, String attrValue) {
        elementPath = elementPath + "[" + attrKey + "=" + attrValue + "]";
        return parse(elementPath);
    }

    /**
     * Parses a path expression in the format
     * root/child[@attr=value]/grandchild and builds up a path that may be
     * followed step by step.
     * 
     * It returns the root step of the path.
     */
    public static PathStep parse(String elementPath) {
        String name = null;
        String attributeName = null;
        String attributeValue = null;
        String lastTok = null;
        int kind = -1;
        PathStep parsedPath = null;
        ArrayList elements = new ArrayList();
        // StringTokenizer drops empty tokens, so a leading "/", a trailing "/" and "//" add no
        // steps; "/a//b/" parses like "a/b". A path with no segments, such as "" or "/", returns
        // null.
        StringTokenizer tok = new StringTokenizer(elementPath, "/");
        String element = null;
        Iterator itr = null;

        while (tok.hasMoreTokens()) {
            elements.add(tok.nextToken());
        }

        itr = elements.iterator();
        final int BEFORE_NODE_NAME = 0;
        final int BEFORE_BEGIN_ATTRIBUTE = 5;
        final int BEFORE_ATTRIBUTE_NAME = 10;
        final int AFTER_VALUE_SEPARATOR = 15;
        final int AFTER_ATTRIBUTE_NAME = 20;
        final int AFTER_VALUE = 30;
        final int BEFORE_END_ATTRIBUTE = 35;
        final int AFTER_END_ATTRIBUTE = 40;
        final int SYNTAX_ERROR = 100;

        while (itr.hasNext()) {
            // Every segment starts in BEFORE_NODE_NAME with its fields cleared, so no predicate
            // carries over from the previous segment.
            int processState = BEFORE_NODE_NAME;

            element = (String) itr.next();
            name = null;
            attributeName = null;
            attributeValue = null;
            kind = -1;
            // tokenize each part and describe path as we iterate through it
            tok = new StringTokenizer(element, "[]=@", true);
            while (tok.hasMoreTokens()) {
                lastTok = tok.nextToken();
                // Spaces around a text token are trimmed, so "a [@id= 1 ]" gives name "a" and
                // value "1"; a token of only spaces between two delimiters becomes an empty string
                // and is handled like any other text token.
                lastTok = lastTok.trim();
                // For "child[@attr=value]" the tokens are child, [, @, attr, =, value, ] and the
                // states run BEFORE_NODE_NAME, BEFORE_BEGIN_ATTRIBUTE, BEFORE_ATTRIBUTE_NAME,
                // AFTER_VALUE_SEPARATOR, AFTER_ATTRIBUTE_NAME, AFTER_VALUE, BEFORE_END_ATTRIBUTE
                // and end in AFTER_END_ATTRIBUTE with kind 1.
                switch (processState) {
                // should get the node name next
                case BEFORE_NODE_NAME:
                    // Any first token becomes the name, even a delimiter such as "@".
                    name = lastTok;
                    processState = BEFORE_BEGIN_ATTRIBUTE;
                    break;
                case BEFORE_BEGIN_ATTRIBUTE:
                    if ("[".equals(lastTok)) {
                        // get the attribute next
                        processState = BEFORE_ATTRIBUTE_NAME;
                    } else {
                        // Text after the name that does not open a predicate, such as "a=b", is an
                        // error.
                        processState = SYNTAX_ERROR;
                    }
                    break;
                case BEFORE_ATTRIBUTE_NAME:
                    if ("@".equals(lastTok)) {
                        kind = 1;
                        // the attribute name follows
                        processState = AFTER_VALUE_SEPARATOR;
                    } else {
                        // looks like an element.
                        kind = 2;
                        // Without "@" the token itself is the predicate name, as in "[id=5]" or
                        // "[id]".
                        attributeName = lastTok;
                        processState = AFTER_ATTRIBUTE_NAME;
                    }
                    break;
                case AFTER_VALUE_SEPARATOR:
                    attributeName = lastTok;
                    processState = AFTER_ATTRIBUTE_NAME;
                    break;
                case AFTER_ATTRIBUTE_NAME:
                    // A "]" straight after the name, as in "[@id]", closes a predicate that has no
                    // value, leaving attributeValue null.
                    if ("=".equals(lastTok)) {
                        // the value follows
                        processState = AFTER_VALUE;
                    } else if ("]".equals(lastTok)) {
                        // end of attribute
                        processState = AFTER_END_ATTRIBUTE;
                    } else {
                        processState = SYNTAX_ERROR;
                    }
                    break;
                case AFTER_VALUE:
                    // found element value
                    if ("]".equals(lastTok)) {
                        // An "=" followed directly by "]", as in "[@id=]", is rejected.
                        processState = SYNTAX_ERROR;
                    } else {
                        attributeValue = lastTok;
                        processState = BEFORE_END_ATTRIBUTE;
                    }
                    break;
                case BEFORE_END_ATTRIBUTE:
                    if ("]".equals(lastTok)) {
                        // end of attribute
                        processState = AFTER_END_ATTRIBUTE;
                    } else {
                        processState = SYNTAX_ERROR;
                    }
                    break;
                // Only one predicate is allowed per segment, so "a[@x]b" ends in an error.
                case AFTER_END_ATTRIBUTE:
                    // anything after attribute end all have to be in a new
                    // element
                    processState = SYNTAX_ERROR;
                    break;
                default:
                    // Reached by any token that arrives once the state is SYNTAX_ERROR, so most
                    // errors throw here on the next token rather than after the loop.
                    throw new IllegalArgumentException("invalid input: path="
                            + elementPath + "; error in - " + element);
                }
            }
            // Catches an error state reached on the segment's final token, as in "a]" where "]" is
            // the last token.
            if (processState == SYNTAX_ERROR) {
                throw new IllegalArgumentException("invalid input: path="
                        + elementPath + "; error in - " + element);
            }

            // The first segment becomes the returned root; later ones are appended, and each
            // addStep walks the whole chain built so far.
            if (parsedPath == null) {
                // first time when nothing is parsed so store the root here
                parsedPath = new PathStep(name, kind, attributeName,
                        attributeValue);
            } else {
                // add a new PathStep
                parsedPath.addStep(new PathStep(name, kind, attributeName,
                        attributeValue));
            }
        }
        // Null when the path held no segments.
        return parsedPath;
    }
};
