package lorvarix.filter.email;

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

/**
 Editor kit for rendering HTML e-mail content.
 */
public class HtmlEmailEditorKit extends HTMLEditorKit implements PageRenderer {

   /**
    Array of padding rules so html content does not extend to edge of page.
    */
   private static final String[] PADDING_RULES = {
         "body { padding: " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }",
         "body { padding: " + "<margin>" + "px " + "<margin>" + "px 0px " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }",
         "body { padding: 0px " + "<margin>" + "px 0px " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }",
         "body { padding: 0px " + "<margin>" + "px " + "<margin>" + "px " + "<margin>" + "px;  font-family: Verdana, Arial, san-serif; font-size: 12pt; }"
   };

   /**
    Array of common css rules for all documents.
    */
   private static final String[] COMMON_CSS_RULES = {
         "p { margin-top: 12px;}",
         "pre { font-family: \"Courier New\",Courier,Monospaced,Mono-spaced,Mono; font-size: 10pt; }",
         "a { color: blue; text-decoration: underline; }",
         ".messageHeader { width: 100%; border: none; border-collapse: collapse; background-color: #D2D2D2; }",
         ".messageHeaderTitle { border: none; font-family: Calibri,sans-serif; font-weight: bold; font-size: 12pt; " +
               "text-align: left; vertical-align: top; padding: 2px 5px 2px 10px;" + "background-color: #D2D2D2; }",
         ".messageHeaderData {border: none; font-family: Calibri,sans-serif; font-size: 12pt; padding: 2px 10px 2px 2px;" +
               "background-color: #D2D2D2; }",
         ".paddingRow { padding: 0px; font-size: 5pt;}",
         "STRONG {font-weight: bold; } ",
         "em {font-style: italic; } ",
         "big {font-size: larger; } ",
         "small {font-size: smaller; } ",
         "code { font-family: \"Courier New\",Courier,Monospaced,Mono-spaced,Mono; font-size: 10pt; } ",
         "tt { font-family: \"Courier New\",Courier,Monospaced,Mono-spaced,Mono; font-size: 10pt; } ",
         "dd {text-indent:  15px; }",
         " blockquote {margin: 10px 20px 10px 20px; }",
         "caption { font-size: smaller; }",
         "cite {font-style: italic; };",
         "dfn {font-style: italic; };",
         "samp { font-family: \"Courier New\",Courier,Monospaced,Mono-spaced,Mono; font-size: 10pt; }",
         "kbd { font-family: \"Courier New\",Courier,Monospaced,Mono-spaced,Mono; font-size: 10pt; }",
         "var {font-style: italic; };",
         "s { text-decoration: line-through; }"
   };

   /**
    View factory to handle the display of the Document.
    */
   private ViewFactory viewFactory;

   /**
    Margin text.
    */
   private String marginText;


   /**
    Whether the margin is enabled.
    */
   private boolean marginEnabled;

   /**
    Source name.
    */
   private String sourceName;

   /**
    Parser to resolve the tokens of the input stream.
    */
   private HTMLEditorKit.Parser parser;


   /**
    CTOR for this class.
    @param source The source of the mail data.
    @param loadImages Flag passed on to the image views.
    @param sourceName The name to display in trace.
    @param margin The margin in pixels.
    @param marginEnabled Whether or not the margin is enabled.
    */
   public HtmlEmailEditorKit(MessageSource source, boolean loadImages,
                             String sourceName, int margin, boolean marginEnabled) {
      // Setup the view factory
      viewFactory = new EmailViewFactory(source, loadImages);
      // Kept as text because it is spliced into every "<margin>" placeholder of PADDING_RULES; a
      // margin of 8 gives "body { padding: 8px; ...". This kit substitutes it whether or not the
      // margin is enabled.
      this.marginText = margin + "";
      this.marginEnabled = marginEnabled;
      this.sourceName = sourceName;
   }


   /**
    Returns the Swing parser delegator, falling back to the default parser
    if it cannot be created.
    @return The HTML parser object.
    */
   protected HTMLEditorKit.Parser getParser() {
      // The parser is created once and cached, so every document from this kit shares the same
      // instance.
      if (parser == null) {
         try {
            // Loaded by name, and Throwable is caught so that a missing class or a linkage error
            // also falls back to the inherited parser rather than failing document creation.
            parser = (HTMLEditorKit.Parser)
                  Class.forName("javax.swing.text.html.parser.ParserDelegator").
                        newInstance();
         } catch (Throwable e) {
            // The failure is logged under sourceName before falling back.
            jiLogManager.handleException(sourceName, e);
            parser = super.getParser();
         }
      }

      return parser;
   }

   /**
    Create an uninitialized text storage model (a Document) that is compatible
    with this type of editor.
    @return The HTML document styled with the first padding rule.
    */
   public Document createDefaultDocument() {
      // Padding rule 0 pads all four sides. Rule 1 pads top, right and left; rule 2 pads only left
      // and right; rule 3 pads right, bottom and left, following the CSS top-right-bottom-left
      // order.
      return createStyledDocument(0);
   }


   /**
    Render headers
    @param source The data used to generate the HTML
    @param asDocument Render as a top level email document.
    @return The rendered header text.
    */
   public String renderPart(MessageSource source, boolean asDocument) throws Exception{
      return HeaderTableBuilder.buildHeaderTable(source, asDocument, sourceName);

   }

   /**
    Create a styled document for the emails
    @param paddingRule The paddingRule to use for the document.
    @return The styled document.
    */
   private Document createStyledDocument (int paddingRule) {
      Document retval;

      // Make a document
      HtmlEmailDocument doc = new HtmlEmailDocument(sourceName);
      StyleSheet styleSheet = doc.getStyleSheet();

      // Replace the margin placeholder in the padding rule with the margin value:
      styleSheet.addRule(GeneralUtil.replace(PADDING_RULES[paddingRule], "<margin>", marginText));

      // Now do the common rules:
      for (int i = 0; i < COMMON_CSS_RULES.length; i += 1) {
         styleSheet.addRule(COMMON_CSS_RULES[i]);
      }
      // Goes through getParser so the document uses the cached parser or its fallback.
      doc.setParser(getParser());
      // A negative priority makes the document load synchronously on the calling thread.
      doc.setAsynchronousLoadPriority(-1);
      // Number of parsed tokens buffered before they are inserted into the document.
      doc.setTokenThreshold(100);
      retval = doc;
      return retval;
   }

   /**
    Returns whether the margin is enabled.
    */
   public boolean isComplete() {
      return marginEnabled;
   }

   /**
    Return the factory for this kit.
    */
   public ViewFactory getViewFactory() {
      return viewFactory;
   }

   /**
    Release the resources of the view factory.
    */
   public void reset() {
      // The cast holds because the constructor always assigns an EmailViewFactory. Its
      // releaseResources is empty, so this call has no effect.
      if (viewFactory != null)
         ((EmailViewFactory) viewFactory).releaseResources();
   }

   /**
    Always 0 for this kit.
    */
   public int getPageEnd(int page) {
      return 0;
   }

   /**
    Always 0 for this kit.
    */
   public int getPageStart(int page) {
      return 0;
   }

   /**
    View factory that creates image views for IMG elements.
    */
   public class EmailViewFactory extends HTMLFactory {
      /**
       The source of the mail.
       */
      private MessageSource source;

      /**
       Flag passed on to the image views.
       */
      private boolean loadImages;

      /**
       the root view.
       */
      private View rootView;

      /**
       Counter, starts at 0.
       */
      private int counter;


      /**
       CTOR
       @param source Where to get content.
       @param loadImages Flag passed on to the image views.
       */
      public EmailViewFactory(MessageSource source, boolean loadImages) {
         this.source = source;
         this.loadImages = loadImages;
         rootView = null;
         counter = 0;

      }


      /**
       Creates the view for an element.
       @param elem Element to factor the view based on.
       */

      public View create(Element elem) {
         View retval = null;
         Object o = null;

         // Elements carrying an "$ename" attribute are not looked up by tag.
         AttributeSet attrs = elem.getAttributes();
         // When "$ename" is present, o stays null, the instanceof test fails and the default
         // HTMLFactory view is used.
         if (attrs.getAttribute("$ename") == null) {
            o = attrs.getAttribute(StyleConstants.NameAttribute);
         }

         if (o instanceof HTML.Tag) {
            o = (HTML.Tag) o;

            // Identity comparison is valid because HTML.Tag values are shared constants.
            if (o == HTML.Tag.IMG) {
               // Only IMG gets a custom view. It receives the message source, the loadImages flag
               // and sourceName.
               retval = new EmailImageView(elem, source, loadImages, sourceName);
            } else {
               retval = super.create(elem);
            }
         } else {
            retval = super.create(elem);
         }
         return retval;
      }

      public void releaseResources() {
      }
   }

}
