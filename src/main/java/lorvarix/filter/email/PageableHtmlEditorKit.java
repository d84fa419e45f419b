/*
 * Editor kit that builds pageable HTML documents for e-mail. createDefaultDocument makes an
 * HtmlEmailDocument on a PageableStyleSheet and adds the first padding rule, using the margin or
 * zero when the margin is disabled. It then adds the common rules and attaches the lazily created
 * parser with synchronous loading. Views come from an inner factory that hands IMG elements to
 * EmailImageView and all others to the inherited pageable factory. Header HTML is built by
 * HeaderTableBuilder, and page bounds come from the inherited page format.
 */
package lorvarix.filter.email;

import lorvarix.filter.email.pageable.PageableHTMLEditorKit;
import lorvarix.filter.email.pageable.PageableStyleSheet;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

public class PageableHtmlEditorKit extends PageableHTMLEditorKit implements PageRenderer {
    /**
     * The four padding variants differ in which sides get the margin, and only index 0, padding on
     * every side, is used in this class. Example: margin 10 gives "body { padding: 10px; ...".
     */
    private static final String[] PADDING_RULES = new String[]{"body { padding: " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }", "body { padding: " + "<margin>" + "px " + "<margin>" + "px 0px " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }", "body { padding: 0px " + "<margin>" + "px 0px " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }", "body { padding: 0px " + "<margin>" + "px " + "<margin>" + "px " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }"};
    private static final String[] COMMON_CSS_RULES = new String[]{"p { margin-top: 12px;}", "pre { font-family: \"Courier New\",Courier,Monospaced,Mono-spaced,Mono; font-size: 10pt; }", "a { color: blue; text-decoration: underline; }", ".messageHeader { width: 100%; border: none; border-collapse: collapse; background-color: #D2D2D2; }", ".messageHeaderTitle { border: none; font-family: Calibri,sans-serif; font-weight: bold; font-size: 12pt; text-align: left; vertical-align: top; padding: 2px 5px 2px 10px;background-color: #D2D2D2; }", ".messageHeaderData {border: none; font-family: Calibri,sans-serif; font-size: 12pt; padding: 2px 10px 2px 2px;background-color: #D2D2D2; }", ".paddingRow { padding: 0px; font-size: 5pt;}"};
    private ViewFactory viewFactor;
    private String marginText;
    private boolean marginEnabled;
    private String sourceName;
    private HTMLEditorKit.Parser parser;

    public PageableHtmlEditorKit(MessageSource source, boolean loadImages, String sourceName, int margin, boolean marginEnabled) {
        super(sourceName);
        viewFactor = new PageableViewFactory(source, loadImages);
        marginText = margin + "";
        this.marginEnabled = marginEnabled;
        this.sourceName = sourceName;
    }

    /**
     * The parser is created once and cached. Any Throwable while loading or casting
     * ParserDelegator is logged under the source name, and the inherited parser is used instead.
     */
    protected HTMLEditorKit.Parser getParser() {
        if (parser == null) {
            try {
                parser = (HTMLEditorKit.Parser) Class.forName("javax.swing.text.html.parser.ParserDelegator").newInstance();
            } catch (Throwable e) {
                jiLogManager.handleException(sourceName, e);
                parser = super.getParser();
            }
        }

        return parser;
    }

    public Document createDefaultDocument() {
        return createPageableDocument(0);
    }

    public String renderPart(MessageSource source, boolean asDocument) throws Exception {
        return HeaderTableBuilder.buildHeaderTable(source, asDocument, sourceName);
    }

    private Document createPageableDocument(int paddingRule) {
        StyleSheet sheet = new PageableStyleSheet();
        HtmlEmailDocument doc = new HtmlEmailDocument(sheet, sourceName);
        String rule = PADDING_RULES[paddingRule];
        // Without an enabled margin the padding is zero
        if (isComplete()) {
            rule = GeneralUtil.replace(rule, "<margin>", marginText);
        } else {
            rule = GeneralUtil.replace(rule, "<margin>", "0");
        }

        sheet.addRule(rule);

        for (int index = 0; index < COMMON_CSS_RULES.length; index += 1) {
            sheet.addRule(COMMON_CSS_RULES[index]);
        }

        doc.setParser(getParser());
        // A negative load priority makes Swing load the document synchronously, and the token
        // threshold sets how many parsed tokens are buffered before each insert into the document.
        doc.setAsynchronousLoadPriority(-1);
        doc.setTokenThreshold(100);
        return doc;
    }

    public boolean isComplete() {
        return marginEnabled;
    }

    public StyleSheet getStyleSheet() {
        return super.getStyleSheet();
    }

    public ViewFactory getViewFactory() {
        return viewFactor;
    }

    public void reset() {
        if (viewFactor != null) {
            ((PageableViewFactory) viewFactor).releaseResources();
        }

    }

    /**
     * Both bounds come from the inherited page format for the given page, truncated to int: the
     * end is its height and the start is its width.
     */
    public int getPageEnd(int page) {
        return (int) super.getPageFormat(page).getHeight();
    }

    public int getPageStart(int page) {
        return (int) super.getPageFormat(page).getWidth();
    }

    public class PageableViewFactory extends lorvarix.filter.email.pageable.PageableHTMLEditorKit.PageableViewFactory {
        private MessageSource source;
        private boolean loadImages;
        private View rootView;
        private int counter;

        public PageableViewFactory(MessageSource source, boolean loadImages) {
            this.source = source;
            this.loadImages = loadImages;
            rootView = null;
            counter = 0;
        }

        public View create(Element element) {
            View view = null;
            Object name = null;
            AttributeSet attributes = element.getAttributes();
            // An element carrying an "$ename" attribute leaves name null, so it is never treated
            // as IMG and goes to the inherited factory.
            if (attributes.getAttribute("$ename") == null) {
                name = attributes.getAttribute(StyleConstants.NameAttribute);
            }

            if (name instanceof HTML.Tag) {
                if ((HTML.Tag) name == HTML.Tag.IMG) {
                    // The enclosing kit's source name is passed through to the image view.
                    view = new EmailImageView(element, source, loadImages, sourceName);
                } else {
                    view = super.create(element);
                }
            } else {
                view = super.create(element);
            }

            return view;
        }

        public void releaseResources() {
        }

    }
}
