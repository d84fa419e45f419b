/*
 * Supplies MessageDecoder with HTML e-mail documents, and with a size limit taken from the
 * viewer's htmlDecoderMax setting.
 */
package lorvarix.filter.email;

import javax.swing.text.Document;

import app.document.DocumentParameters;
import app.document.DocumentViewer;

import valritor.logging.jiLogManager;

public class HtmlMessageDecoder extends MessageDecoder {

    public HtmlMessageDecoder(MessageSource source, DocumentViewer document) {

        super(source, document);

    }

    /**
     * Accepts a document whose length is at most htmlDecoderMax. With a limit of 500000, a
     * document of 500001 characters is rejected, and MessageDecoder then throws in HTML view.
     */
    @Override
    protected boolean acceptsDocument(Document doc) {

        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "htmlDecoderMax=" + this.document.lookupInt(DocumentParameters.htmlDecoderMax) +
                "; document size=" + doc.getLength());

        return (doc.getLength() <= this.document.lookupInt(DocumentParameters.htmlDecoderMax));

    }

    /**
     * Builds a fresh editor kit on every call, installs it in the pane when a pane exists, and
     * creates the kit's default document, which the cast requires to be an HtmlEmailDocument.
     * IgnoreCharsetDirective makes Swing's HTML reader ignore a charset named inside the markup,
     * so the charset passed in by the caller stands.
     */
    @Override
    protected Document createDocument(String contentType, String charset, boolean htmlMode) {

        HtmlEmailDocument document = null;

        boolean useContentStyling = this.document.isOptionSet(DocumentParameters.emailStyling) && this.document.isOptionSet(DocumentParameters.emailStyleSheets);

        if (htmlMode) {
            editorKit = new HtmlEmailEditorKit(messageSource, useContentStyling, logName, margin, htmlMode);
        } else {
            editorKit = new PageableHtmlEditorKit(messageSource, useContentStyling, logName, margin, htmlMode);
        }

        if(editorPane != null) {
            editorPane.setEditorKit(editorKit);
        }

        document = (HtmlEmailDocument)editorKit.createDefaultDocument();

        document.putProperty("content-type", contentType);

        document.putProperty("stream", charset);

        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);

        return document;

    }

}
