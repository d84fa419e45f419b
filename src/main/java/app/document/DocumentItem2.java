/*
 * Builds a tree of DocumentItem2 nodes, each wrapping one Source that supplies its label, data,
 * kind and key. The viewer settings, title and ToggleHandler are stored on the root only. Children
 * reach them through the parent link set in addChild, since getHandler and setup walk up to the
 * root. Keys are either ResourceKey (name and path) or ViewKey (type, mode and owning node), and
 * loadImage turns such a key into an image. reset tears down a subtree recursively, and
 * removeChild notifies the handler before resetting the removed item.
 */
package app.document;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import app.awt.ComponentHolder;
import app.awt.ComponentUtils;
import app.awt.ToggleHandler;
import ji.fileio.FileHandle;
import ji.fileio.SourceInputStream;
import version.res.Messages;
import version.res.ResourceLoader;
import valritor.logging.jiLogManager;

/**
 * Tree node holding a display source and its child nodes
 */
public class DocumentItem2 implements ComponentHolder
{
    /**
     * The single Source of this node, read by getText and getValue and copied by cloneNode; either
     * of the first two returns null when it is null.
     */
    private Source source;
    /**
     * When true, isReady reports this node as ready even with no children; addExpandedFolder,
     * addNamedFolder and cloneNode set it.
     */
    private boolean childrenForced = false;
    private DocumentItem2 parent;

    /**
     * Raw Vector of DocumentItem2; reset sets it to null, so a reset node must not be given or
     * asked for children again.
     */
    private Vector children = new Vector();

    /**
     * These three are filled by setup only on the root, so on other nodes they stay null.
     */
    private String title;
    private DocumentViewer settings;
    private ToggleHandler handler;


    class DocumentSource implements Source
    {
        private String title;
        private Object data;
        private int kind;
        private boolean forced = false;
        private String name,location;
        private boolean expanded;
        private ResourceKey key = null;

        DocumentSource(Object i_data, String i_title,String i_name,String i_location)
        {
            data = i_data;
            title = i_title;
            name = i_name;
            location = i_location;
        }

        /**
         * Forced sources come from cloneNode; being forced makes getKey depend on the expanded
         * flag.
         */
        DocumentSource(Object i_data, int i_kind,String i_title, String i_filter,String i_name,String i_location,boolean i_expanded)
        {
            this(i_data,i_title,i_name,i_location);
            kind = i_kind;
            forced = true;
            expanded = i_expanded;
        }

        /**
         * Caches the key once built: a non-forced source always yields a ResourceKey of name and
         * location, while a forced one yields it only when expanded. A forced, collapsed source
         * returns null on every call, since nothing is cached.
         */
        public Object getKey()
        {
            if(key!=null)
                return key;

            if(!forced)
            {
                key = new ResourceKey();
                key.name = name;
                key.path = location;
                return key;
            }
            else
                if(expanded)
                {
                    key = new ResourceKey();
                    key.name = name;
                    key.path = location;
                    return key;
                }
            /* forced but not expanded: no key */
            return null;
        }

        public Object getData()
        {
            return data;
        }

        public String getText()
        {
            // Non-forced sources never set expanded, so their labels also get the two-space
            // indent, e.g. "Report" shows as "  Report".
            if(!expanded)
                return "  "+title;

            return title;
        }

        public int getKind()
        {
            return kind;
        }
    }

    /**
     * Value key compared on path and name, with null matching only null, so two sources with equal
     * name and path give equal keys and the same hash.
     */
    private class ResourceKey
    {
        public String name;
        public String path;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            ResourceKey other = (ResourceKey) obj;
            if (path == null) {
                if (other.path != null) return false;
            }
            else if (!path.equals(other.path)) return false;
            if (name == null) {
                if (other.name != null) return false;
            }
            else if (!name.equals(other.name)) return false;
            return true;
        }
    }

    /**
     * Equality also requires the same enclosing DocumentItem2. That class does not override
     * equals, so keys from different nodes with equal type and mode are unequal.
     */
    public class ViewKey
    {
        private int type;
        private int mode;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOwner().hashCode();
            result = prime * result + mode;
            result = prime * result + type;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            ViewKey other = (ViewKey) obj;
            if (!getOwner().equals(other.getOwner())) return false;
            if (mode != other.mode) return false;
            if (type != other.type) return false;
            return true;
        }

        private DocumentItem2 getOwner() {
            return DocumentItem2.this;
        }
    }

    /**
     * Fixed-label source whose data is its label and whose kind is always 1; its ViewKey is built
     * on first getKey and then reused.
     */
    class TextSource implements Source
    {
        private String title;
        private int type;
        private int mode;
        private ViewKey key = null;

        public TextSource(String i_title,int i_type,int i_mode)
        {
            title = i_title;
            type = i_type;
            mode = i_mode;
        }

        public Object getKey()
        {
            if(key==null)
            {
                key = new ViewKey();
                key.type = type;
                key.mode = mode;
            }
            return key;
        }

        public Object getData()
        {
            return getText();
        }

        public String getText()
        {
            return title;
        }

        public int getKind()
        {
            return 1;
        }
    }

    /**
     * Source backed by a DocumentItem; its key uses the node's mimeType as name and storedName as
     * path.
     */
    class NodeSource implements Source
    {
        private DocumentItem node;
        private String title;
        private int kind;
        private boolean custom = false,expanded;
        private ResourceKey key = null;

        /**
         * Plain node source: kind 1, not custom, label taken from the node's displayName.
         */
        private NodeSource(DocumentItem i_node)
        {
            node = i_node;
            kind = 1;
        }

        private NodeSource(DocumentItem i_node, String i_title,int i_kind,boolean i_expanded)
        {
            node = i_node;
            kind = i_kind;
            title = i_title;
            custom = true;
            expanded = i_expanded;
        }

        /**
         * Same rule as DocumentSource.getKey: a plain source always gets a cached key, while a
         * custom one gets one only when expanded and otherwise null.
         */
        public Object getKey()
        {
            if(key!=null)
                return key;

            if(!custom)
            {
                key = new ResourceKey();
                key.name = node.mimeType;
                key.path = node.storedName;
                return key;
            }
            else
                if(expanded)
                {
                    key = new ResourceKey();
                    key.name = node.mimeType;
                    key.path = node.storedName;
                    return key;
                }
            /* custom but not expanded: no key */
            return null;
        }

        public Object getData()
        {
            return node.getUrl();
        }

        public String getText()
        {
            if(custom)
            {
                if(!expanded)
                    return "  "+title;

                return title;
            }
            else
                return node.displayName;
        }

        public int getKind()
        {
            return kind;
        }
    }

    /**
     * Holds resource data
     *
     */
    interface Source
    {
        /**
         * Key for this item
         */
        Object getKey();

        /**
         * Data held by this item
         */
        Object getData();

        /**
         * Label text
         */
        String getText();

        int getKind();
    }

    /**
     * Turns a key into an image. A ResourceKey is resolved to a file through ResourceLoader, read
     * fully into memory and converted with createImage. A ViewKey is handed to loadIcon with its
     * type and mode. Any other key, including null, gives null.
     */
    public static final Image loadImage(Object key, DocumentViewer run, Color color, String location)
    {
        Image supportImage = null;
        if(key instanceof ResourceKey)
        {
            ResourceKey rk = (ResourceKey) key;

            String filename = ResourceLoader.findResource(run,location,rk.name,rk.path, 1,false);

            if(filename!=null && FileHandle.exists(filename,location))
            {
                FileHandle fHandle = null;
                try
                {
                    // If the handle cannot be opened, null is returned at once and nothing else is
                    // read.
                    fHandle = new FileHandle(filename, false, false, 0, true, location);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }

                int gifSize = 0;
                try
                {
                    // If the length cannot be read, gifSize stays 0, the read loop is skipped and
                    // createImage receives an empty array.
                    gifSize = (int)fHandle.length();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                byte[] gifData = new byte[gifSize];

                SourceInputStream in = new SourceInputStream(fHandle);

                try
                {
                    // read may return fewer bytes than asked, so this loops until the array is
                    // full or read reports nothing more. For example, a 1000-byte file read as 600
                    // and then 400 bytes ends with off at 1000.
                    int off = 0;
                    while(off < gifData.length)
                    {
                        int n = in.read(gifData, off, gifData.length - off);
                        if(n <= 0)
                            break;
                        off += n;
                    }
                }
                catch (IOException e1)
                {
                    // A read error is only logged; the partly filled array still goes on to
                    // createImage.
                    jiLogManager.handleException(location,e1);
                }
                finally
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {

                    }
                }

                try
                {
                    // waitForImage runs only when an image was created; any exception here is
                    // logged and the result forced to null.
                    supportImage = ResourceLoader.createImage(run, color, location, gifData);

                    if(supportImage!=null)
                    {
                        ComponentUtils.waitForImage(run, supportImage);
                    }
                }
                catch (Exception e)
                {
                    jiLogManager.handleException(location,e);
                    supportImage = null;
                }
            }
        }
        else if(key instanceof ViewKey)
        {
            ViewKey vk = (ViewKey)key;

            try {
                supportImage = ResourceLoader.loadIcon(vk.type, vk.mode, 0, 15, 14, run, null,null,location);

            } catch (Exception e) {
                jiLogManager.handleException(location,e);
            }
        }

        return supportImage;
    }

    /**
     * Constructors are private; create builds roots, and the add and clone methods build children.
     */
    private DocumentItem2(String i_title, Object i_data,String i_nicename,String i_location)
    {
        source = new DocumentSource(i_data, i_title,i_nicename,i_location);
    }

    private DocumentItem2(Source i_source)
    {
        source = i_source;
    }

    /**
     * Always answers the root's handler, so a handler is only ever stored on the root.
     */
    public ToggleHandler getHandler()
    {
        if(parent!=null)
            return parent.getHandler();

        return handler;
    }

    public String getText()
    {
        if(source!=null)
            return source.getText();

        return null;
    }

    /*
     * Remove item and all its children
     */
    public void removeChild(DocumentItem2 i_item)
    {
        // Only direct children are removed. The handler is told before reset, so during the
        // callback the removed item still has its parent and children.
        if(children.contains(i_item))
        {
            children.remove(i_item);

            getHandler().nodeRemoved(this,i_item);
            i_item.reset();
        }
    }

    public Vector getItems()
    {
        return children;
    }

    public int count()
    {
        return children.size();
    }

    public String toString()
    {
        return getText();
    }

    /**
     * Builds a parentless root around a DocumentSource; setup then stores the settings, title and
     * handler on it directly.
     */
    public static final DocumentItem2 create(String title,Object url,String filename,String location, DocumentViewer i_settings, String i_title, ToggleHandler i_handler)
    {
        DocumentItem2 item = new DocumentItem2(title, url, filename,location);
        item.setup(i_settings,i_title,i_handler);

        return item;
    }

    /**
     * On a child this forwards up the chain, so the values always land on the root.
     */
    private void setup(DocumentViewer i_settings, String i_title, ToggleHandler i_handler)
    {
        if(parent==null)
        {
            settings = i_settings;
            title = i_title;
            handler = i_handler;
        }
        else
            parent.setup(i_settings,i_title,i_handler);
    }

    public DocumentItem2 addExpandedFolder()
    {
        // Label text uses this node's own title field, which is set only on the root and is null
        // elsewhere. The item is forced ready before it has children.
        TextSource ts = new TextSource(Messages.getMessage(315,title), 2, 16);
        DocumentItem2 item = new DocumentItem2(ts);
        item.setChildrenForced();

        addChild(item);
        return item;
    }

    public DocumentItem2 addItem()
    {
        // Not forced, so isReady stays false until a child is added.
        TextSource ts = new TextSource(Messages.getMessage(1384,title), 2, 15);
        DocumentItem2 item = new DocumentItem2(ts);

        addChild(item);
        return item;
    }

    public DocumentItem2 addNamedFolder(String i_title)
    {
        TextSource ts = new TextSource(i_title, 2, 17);
        DocumentItem2 item = new DocumentItem2(ts);
        item.setChildrenForced();

        addChild(item);
        return item;
    }

    private void addChild(DocumentItem2 i_item)
    {
        //link to this node so the child uses the
        //handler and settings of the root
        i_item.parent = this;
        children.add(i_item);
    }

    /**
     * Wraps the DocumentItem in a plain NodeSource, so the child is labeled with the node's
     * displayName and has kind 1.
     */
    public DocumentItem2 addNode(DocumentItem i_source)
    {
        NodeSource src = new NodeSource(i_source);
        DocumentItem2 item = new DocumentItem2(src);
        addChild(item);

        return item;
    }

    /**
     * Adds a child, not a sibling, whose source copies this node's data, name and location (or
     * node) but takes the given title, kind and expanded state. Only DocumentSource and NodeSource
     * are copied; for any other source the new item has a null source.
     */
    public DocumentItem2 cloneNode(String i_title, Object i_data,String i_filename,String i_path,int i_filter,boolean i_expanded)
    {
        Source src = (Source) getSource();
        Source newSrc = null;
        DocumentSource ds;
        NodeSource ns;

        /* Copy the source with the given title, kind and expansion state */
        if(src instanceof DocumentSource)
        {
            ds = (DocumentSource)src;
            newSrc = new DocumentSource(ds.data,i_filter,i_title, null,ds.name,ds.location, i_expanded);
        }
        else
            if(src instanceof NodeSource)
            {
                ns = (NodeSource)src;
                newSrc = new NodeSource(ns.node,i_title, i_filter,i_expanded);
            }

        DocumentItem2 item = new DocumentItem2(newSrc);
        item.setChildrenForced();
        addChild(item);
        return item;
    }

    public void setChildrenForced()
    {
        childrenForced = true;
    }

    public boolean isReady()
    {
        return children.size()>0 || childrenForced;
    }

    public Object getSource()
    {
        return source;
    }

    /**
     * May be null for a forced or custom source that is not expanded, as well as for a node
     * without a source.
     */
    public final Object getValue()
    {
        if(source!=null)
            return source.getKey();

        return null;
    }

    /**
     * Depth-first: each child is reset before the list is cleared, and the parent link is dropped.
     * After this, children is null, so a second reset skips the loop.
     */
    public void reset()
    {
        if(children!=null)
        {
            Enumeration items = children.elements();
            while(items.hasMoreElements())
            {
                ((DocumentItem2)items.nextElement()).reset();
            }
            children.clear();
        }
        children = null;
        parent = null;
        settings = null;
        title = null;
    }
}
