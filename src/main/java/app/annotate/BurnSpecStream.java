/*
 * Builds an XML "burnspec" export in memory and returns it as an input stream, gzip-compressed
 * when configuration marks the document as file-based. openStream runs the steps in a fixed order:
 * the page-source output, then page URLs or a file reference, then the base64 annotation bytes,
 * then the parameter values. compress sets the flag that isCompressed reports, so that flag only
 * has meaning after openStream has run. release clears the page source, file reference and pages,
 * and a later openStream then returns null.
 */
package app.annotate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import app.document.DocumentParameters;
import ji.parser.xml.tag.jiDocumentParameterNode;
import version.res.ResourceLoader2;
import app.util.Base64;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.MultiValueMap2;

import valritor.logging.jiLogManager;

/**
 * An ExportSource for creating XML document exports.
 */
public class BurnSpecStream implements ExportSource {
    private String documentName;
    protected byte[] annotationBytes;
    private DocumentParameters pageSource;
    private MultiValueMap2 parameters;
    /**
     * Only compress sets this flag and nothing resets it, so it stays true after the first
     * compressed open.
     */
    private boolean compressed = false;
    private Object fileRef;
    private Object[] pages;
    private String encodingName;
    private String formatName;

    /**
     * Constructor.
     */
    public BurnSpecStream(byte[] bytes, DocumentParameters source,
        MultiValueMap2 parameters, String documentName, Object fileRef,
        Object[] pages, String formatName, String encodingName) {
        this.documentName = documentName;
        this.annotationBytes = bytes;
        this.pageSource = source;
        this.parameters = parameters;
        this.fileRef = fileRef;
        this.pages = pages;
        this.encodingName = encodingName;
        this.formatName = formatName;
    }

    /**
     * Open the stream.
     */
    public InputStream openStream() {
        InputStream inputStream = null;
        StringBuffer sb;

        // Any exception while the document is built is printed and swallowed, so callers of
        // openStream must handle a null stream.
        try {
            sb = new StringBuffer(1024);

            // insert xml header and document root start tag
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<burnspec version=\"1.2\">\n");
            // The text handed to the page source is the version number looked up for this document
            // name.
            appendPageText(sb, ResourceLoader2.getVersionNumber(
                    documentName, GeneralUtil.initColorNames()));
            appendPages(sb);
            appendAnnotations(sb);
            appendParameters(sb);
            sb.append("</burnspec>");

            // The configuration is read again on every open, so a setting change alters the output
            // of later calls.
            if(isFileDocument()) {
                inputStream = compress(sb);
            }
            else {
                inputStream = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Compresses the supplied data.
     */
    protected InputStream compress(StringBuffer sb) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream;
        GZIPOutputStream gzipOutputStream;
        ByteArrayInputStream byteArrayInputStream;
        int n;
        byte[] b;

        compressed = true;

        byteArrayOutputStream = new ByteArrayOutputStream();
        gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

        byteArrayInputStream = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
        // The UTF-8 bytes are copied into the gzip stream in chunks of up to 1024 bytes.
        b = new byte[1024];

        // gzip the document
        while ((n = byteArrayInputStream.read(b)) != -1) {
            gzipOutputStream.write(b, 0, n);
        }

        // Closing writes the gzip trailer, and it has to happen before toByteArray or the
        // compressed data would be incomplete.
        gzipOutputStream.close();

        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    /**
     * Append the output written by the page source, if any.
     */
    protected void appendPageText(StringBuffer sb, String pageText)
        throws Exception, IOException {
        ByteArrayOutputStream byteArrayOutputStream;

        byteArrayOutputStream = new ByteArrayOutputStream();

        // Without a page source an empty string is appended, and the document still carries its
        // root and later sections.
        if(pageSource != null) {
            pageSource.writeTo(byteArrayOutputStream, "UTF8", pageText,
                    documentName);
            byteArrayOutputStream.flush();
        }

        sb.append(byteArrayOutputStream.toString("UTF8"));
        byteArrayOutputStream.reset();
    }

    /**
     * Append page URLs.
     */
    protected void appendPages(StringBuffer sb) throws Exception {
        // The number advances for null slots too, so numbers keep array positions: pages {a, null,
        // c} yield page numbers 1 and 3.
        int pageNumber = 1;
        Object page;
        
        // add page elements
        if(hasPages(pages)) {
            sb.append("\n<pages>\n");

            for(int i = 0; i < pages.length; i++) {
                page = pages[i];

                if(page != null) {
                    sb.append("<page number=\"" + pageNumber + "\" url=\"" +
                            GeneralUtil.escapeXml(page.toString()) + "\"/>\n");
                }

                pageNumber++;
            }

            sb.append("</pages>\n");
        }
        // otherwise add a filename element
        else if(fileRef == null) {
            // Neither pages nor a file reference means no export, and openStream catches this and
            // returns null.
            throw new Exception("Unable to determine document pages");
        }
        else {
            sb.append("\n<filename url=\"" + GeneralUtil.escapeXml(fileRef.toString())
                    + "\"/>\n");
        }
    }

    /**
     * Append annotations.
     */
    protected void appendAnnotations(StringBuffer sb)
        throws UnsupportedEncodingException {
        // insert annotation data, as base 64, then close
        sb.append("<annotations content-transfer-encoding=\"base64\" encoding=\"" +
                encodingName + "\" format=\"" + formatName + "\">\n");
        // The whole annotation byte array is encoded in one call and placed between the opening
        // and closing tags.
        sb.append(Base64.encode(annotationBytes));
        sb.append("</annotations>\n");
    }

        /**
         * Add all parameter values to a jiDocumentParameterNode and append it.
         */
        protected void appendParameters(StringBuffer sb) {
            Iterator iter;
            String key = null;
            String[] strings;
            jiDocumentParameterNode parameterNode;

            // A null map adds no parameter element at all.
            if(parameters != null) {
                try {
                    parameterNode = new jiDocumentParameterNode();
                    iter = parameters.keySet().iterator();

                    // copy key-value pairs to the node
                    while(iter.hasNext()) {
                        // Keys are cast to String, so a key of any other type throws here and is
                        // logged.
                        key = (String) iter.next();

                        // get strings for key, then add to node
                        strings = parameters.getStringArray(key);

                        // A key with several values adds one parameter per value, in array order.
                        for(int i = 0; i < strings.length; i++) {
                            parameterNode.addParameter(key, strings[i]);
                        }
                    }

                    // add to document
                    sb.append(parameterNode.toXmlString());
                }
                catch(Exception e) {
                    jiLogManager.handleException(documentName, e);
                }
            }
        }

    /**
     * Returns <code>true</code> if this document is file-based.
     */
    protected boolean isFileDocument() {
        // The file-based setting is looked up by document name, so each document may be configured
        // separately.
        return ConfigStore.getBoolean(DocumentParameters.fileBased,
                documentName);
    }

    /**
     * Returns true if at least one of the given pages is not null.
     */
    private boolean hasPages(Object[] pages) {
        if(pages == null) {
            return false;
        }
        else if(pages.length == 0) {
            return false;
        }
        else {
            // Returns on the first non-null entry, so {null, x} counts as having pages.
            for(int i = 0; i < pages.length; i++) {
                if(pages[i] != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns <code>true</code> if this object is ready for export. Will
     * always return <code>true</code>.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Determines if the opened stream was compressed.
     */
    public boolean isCompressed() {
        return compressed;
    }

    /**
     * Release all document objects used by this document source.
     */
    public void release() {
        // After release, appendPages finds neither pages nor a file reference, so a new openStream
        // returns null.
        pageSource = null;
        fileRef = null;
        pages = null;
    }

    /**
     * Always returns <code>false</code>.
     */
    public boolean isDirty() {
        return false;
    }
}
