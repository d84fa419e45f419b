/*
 * Clipboard content that offers one document in two forms. The plain text is offered under the
 * standard string flavor, and the HTML under three text/html flavors: as a String, a Reader or a
 * UTF-16 byte stream. Flavor support is checked against the list the constructor builds.
 */
package ji.clip;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ClipboardPayload implements Transferable {
    
    private List flavors = new ArrayList();
    private String htmlContent, plainText;
    
    public ClipboardPayload (String html, String text) {
        try {
            // getTransferDataFlavors returns the flavors in this order.
            flavors.add( DataFlavor.stringFlavor );
            flavors.add( new DataFlavor("text/html;class=java.lang.String") );
            flavors.add( new DataFlavor("text/html;class=java.io.Reader") );
            flavors.add( new DataFlavor("text/html;charset=unicode;class=java.io.InputStream") );
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        htmlContent = html;
        plainText = text;
    }
        
    public DataFlavor[] getTransferDataFlavors() {
        return (DataFlavor[])flavors.toArray( new DataFlavor[flavors.size()] );
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavors.contains( flavor );
    }

    public Object getTransferData(DataFlavor flavor) 
                 throws UnsupportedFlavorException {
        // This is tested first because stringFlavor also has String as its representation class;
        // otherwise plain text requests would reach the HTML branch.
        if( flavor.equals(DataFlavor.stringFlavor) ) {
            return plainText;
        } else if( String.class.equals( flavor.getRepresentationClass() ) ) {
            return htmlContent;
        } else if( Reader.class.equals( flavor.getRepresentationClass() ) ) {
            return new StringReader(htmlContent);
        } else if( InputStream.class.equals( flavor.getRepresentationClass() ) ) {
            // Java's UTF-16 encoding writes a byte order mark followed by big-endian bytes.
            return new ByteArrayInputStream(htmlContent.getBytes(Charset.forName("UTF-16")));
        }        
        throw new UnsupportedFlavorException( flavor );
    }
}
