/*
 * Holds a search's text and its settings (case sensitivity, whole word, multiple terms, regular
 * expression and encodeOnWire) and finds its hits in page text. findIn is the main path: with
 * multiple set it splits the text with getTerms, builds one Pattern per term, and merges the hits
 * of all terms into one list ordered by start. getNext copies a term with all its settings, while
 * equals and hashCode use the text and only three of the flags.
 */
package app.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ji.filter.search.SearchNode;

public class SearchTerm implements SearchNode {

    private String text;

    /**
     * Read through isOpen; when false findIn matches regardless of case.
     */
    private boolean caseSensitive;

    /**
     * Read through isSelected.
     */
    private boolean wholeWord;

    /**
     * Read only through isLeaf and copied by getNext; findIn does not use it.
     */
    private boolean encodeOnWire;

    /**
     * Read through isHidden; when true findIn searches each of getTerms on its own instead of the
     * whole text as one phrase.
     */
    private boolean multiple;

    /**
     * The text (each term, with multiple) is a regular expression.
     */
    private boolean regex;

    public SearchTerm(String text) {
        super();
        this.text = text;
    }

    /**
     * Splits the text at spaces, where a double-quoted span is one term that may hold spaces and
     * backslash-escaped quotes; null text gives null. For foo "bar baz" qux the result is foo, bar
     * baz and qux: the quote at 4 opens a term starting at 5, the quote at 12 closes it, and the
     * end of the text closes qux.
     */
    public final String[] getTerms() {
        if (text == null) {
            return null;
        }

        // state 0: between terms, 1: inside a quoted term, 2: inside an unquoted term
        int state = 0;
        int seek;
        int start = 0;
        List terms = new ArrayList();
        char last = 0;

        for (int index = 0; index < text.length(); ++index) {
            char c = text.charAt(index);
            // seek holds the next state, so each case acts on the state the character arrived in.
            seek = state;
            switch (state) {
                case 0: {
                    // Only a space separates terms (a tab does not); a quote here opens a term
                    // whose text starts after the quote.
                    if (c == '"') {
                        seek = 1;
                        start = index + 1;
                    } else if (c != ' ') {
                        seek = 2;
                        start = index;
                    }
                }
                break;
                case 1: {
                    // A quote right after a backslash does not close the term, and the closing
                    // quote is left out of it. An empty pair "" adds an empty term, which findIn
                    // skips.
                    if (c == '"' && last != '\\') {
                        seek = 0;
                        if (start < text.length()) {
                            // Each backslash-quote pair in the term becomes a plain quote.
                            terms.add(text.substring(start, index).replaceAll("\\\\\"", "\""));
                        }
                    }
                }
                break;
                case 2: {
                    // A quote inside an unquoted term is kept as text; only a space ends it.
                    if (c == ' ') {
                        seek = 0;
                        terms.add(text.substring(start, index).replaceAll("\\\\\"", "\""));
                    }
                }
                break;
            }
            state = seek;

            last = c;
        }
        // Text that ends inside a term, including an unclosed quote, still yields that term up to
        // the end.
        if (state == 1 || state == 2) {
            terms.add(text.substring(start).replaceAll("\\\\\"", "\""));
        }

        return (String[]) terms.toArray(new String[0]);
    }

    public final void setCaseSensitive(boolean state) {
        this.caseSensitive = state;
    }

    public final void setWholeWord(boolean wholeWord) {
        this.wholeWord = wholeWord;
    }

    public final void setEncodeOnWire(boolean encodeOnWire) {
        this.encodeOnWire = encodeOnWire;
    }

    public final boolean isLeaf() {
        return this.encodeOnWire;
    }

    public final String getText() {
        return text;
    }

    public final boolean isOpen() {
        return this.caseSensitive;
    }

    public final boolean isSelected() {
        return this.wholeWord;
    }

    public final boolean isHidden() {
        return multiple;
    }

    public final void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public final void setRegex(boolean regex) {
        this.regex = regex;
    }

    public final boolean isRegex() {
        return regex;
    }

    /**
     * The hits of the term in the text of a page, in text order, each an int[] of its start and
     * length. The whole text is one phrase, or with multiple each of getTerms is looked for;
     * case counts only when case sensitive, a whole-word hit has no letter or digit just before
     * or after it, and a regular expression that does not compile finds nothing. Empty text
     * finds nothing.
     */
    public final Vector findIn(String pageText) {
        Vector hits = new Vector();
        if (!hasText() || pageText == null) {
            return hits;
        }
        // getTerms cannot return null here, since hasText has already rejected null text.
        String[] terms = multiple ? getTerms() : new String[] { text };
        // UNICODE_CASE makes case folding cover letters beyond ASCII.
        int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        for (int t = 0; t < terms.length; t++) {
            if (terms[t].length() == 0) {
                continue;
            }
            Matcher m;
            try {
                // Plain terms are quoted, so characters such as . or * match only themselves.
                m = Pattern.compile(regex ? terms[t] : Pattern.quote(terms[t]), flags).matcher(pageText);
            } catch (PatternSyntaxException e) {
                continue;
            }
            // find moves past an empty match on its own, so skipping one cannot loop forever; only
            // a regular expression such as a* can match empty.
            while (m.find()) {
                if (m.end() == m.start()) {
                    continue;
                }
                // With wholeWord, cat in "concat cat." is rejected at 3 because n precedes it, and
                // kept at 7 as {7, 3} because a space and a full stop surround it.
                if (wholeWord && (isWordChar(pageText, m.start() - 1) || isWordChar(pageText, m.end()))) {
                    continue;
                }
                // Linear insertion keeps hits ordered by start. A hit goes after any with the same
                // start, so at equal starts earlier terms stay first, and hits of different terms
                // may overlap.
                int at = 0;
                while (at < hits.size() && ((int[]) hits.elementAt(at))[0] <= m.start()) {
                    at++;
                }
                hits.insertElementAt(new int[] { m.start(), m.end() - m.start() }, at);
            }
        }
        return hits;
    }

    /**
     * Positions outside the string count as non-word, so a hit at the very start or end of the
     * page can still be a whole word.
     */
    private static boolean isWordChar(String s, int index) {
        return index >= 0 && index < s.length() && Character.isLetterOrDigit(s.charAt(index));
    }

    public final boolean hasText() {
        if (text == null) {
            return false;
        }
        return text.length() > 0;
    }

    /**
     * Copies the text and all five settings; encodeOnWire is set on the field directly.
     */
    public SearchNode getNext() {
        SearchTerm next = new SearchTerm(text);
        next.setCaseSensitive(this.caseSensitive);
        next.setWholeWord(this.wholeWord);
        next.setMultiple(this.multiple);
        next.setRegex(this.regex);
        next.encodeOnWire = this.encodeOnWire;
        return (SearchNode) next;
    }

    @Override
    public boolean equals(Object object) {
        // Accepts any SearchNode and compares its isOpen, isHidden and isSelected against
        // caseSensitive, multiple and wholeWord; regex and encodeOnWire take no part, so terms
        // that differ only in those are equal.
        if (!(object instanceof SearchNode)) {
            return false;
        }
        SearchNode rhs = (SearchNode) object;
        if (this.text == null ? rhs.getText() != null : !this.text.equals(rhs.getText())) {
            return false;
        }
        if (this.caseSensitive != rhs.isOpen()) {
            return false;
        }
        if (this.multiple != rhs.isHidden()) {
            return false;
        }
        if (this.wholeWord != rhs.isSelected()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same four values equals compares, so two equal SearchTerms share a hash.
        int h = text == null ? 0 : text.hashCode();
        h = 31 * h + (caseSensitive ? 1 : 0);
        h = 31 * h + (multiple ? 1 : 0);
        h = 31 * h + (wholeWord ? 1 : 0);
        return h;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A null text prints as null, and regex is not listed.
        sb.append(this.text);
        sb.append(": ");
        sb.append("caseSensitive=").append(this.caseSensitive);
        sb.append(": wholeWord=").append(this.wholeWord);
        sb.append(": encodeOnWire=").append(this.encodeOnWire);
        sb.append(": multiple=").append(this.multiple);
        return sb.toString();
    }
}
