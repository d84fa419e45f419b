package ji.conversation.definition;

/**
 * Holds the attribute keys whose values are the PDF copy and open passwords.
 */
public interface PdfPasswordFields {

    /** keys of the PDF password values */
    public static final String[] passwordKeys = {"pdfCopyPassword", "pdfOpenPassword"};

}
