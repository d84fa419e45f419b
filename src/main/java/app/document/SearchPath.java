/*
 * Keeps an ordered list of DocumentItem entries plus a base directory; setBaseDir stores the name
 * ending in File.separator, so "docs" becomes "docs/" on Unix, while an already-terminated name is
 * kept unchanged.
 */
package app.document;

import java.io.File;
import java.util.Vector;

public class SearchPath {
    private Vector entries=new Vector();
    private String baseDir;

    public void add(DocumentItem document) {

        entries.add(document);
    }

    public DocumentItem[] getEntries() {

        return (DocumentItem[])
                entries.toArray(new DocumentItem[entries.size()]);
    }

    public void setBaseDir(String name){
        if(name.endsWith(File.separator))
            baseDir=name;
        else
            baseDir=name+File.separator;
    }

    public String getBaseDir(){
        return baseDir;
    }

    public void clear(){
        entries.removeAllElements();
    }

}
