/*
 * Extends a pageable HTML document to load email bodies, swapping in a custom parser reader that
 * hides text inside object and title tags, turns span styles into character attributes, normalizes
 * hex background colors, stores param values on the preceding element, and records the content ids
 * referenced by image tags. Both constructors create the shared content-id set that getReader
 * hands to every ParserReader, so ids found while parsing can be read back through getContentIds.
 * Tags the reader does not recognise are not kept in the model.
 */
package lorvarix.filter.email;

import java.awt.Color;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import lorvarix.filter.email.pageable.CssStyles;
import lorvarix.filter.email.pageable.PageableHTMLDocument;

/**
 * The main HTML document class for parsing and
 * manipulation.  This class also recognizes
 * the object tag that is added to the parsing
 * code.
 */
public class HtmlEmailDocument extends PageableHTMLDocument implements SettableDocument
{
	// For CIDs found...
	private HashSet	contentIds;
	/**
	 * Used by the reader in place of the standard object tag so that its own block action handles
	 * it; it is a block tag that does not break the flow.
	 */
	public static final HTML.Tag OBJECT_TAG2 = new ObjectTag("object", false, true);

	public HtmlEmailDocument( String content )
	{
		super( content );
		contentIds = new HashSet();
		setPreservesUnknownTags(false);
	}

	public HtmlEmailDocument( StyleSheet styles, String content )
	{
		super( styles, content );
		contentIds = new HashSet();
		setPreservesUnknownTags(false);
	}

	/** Find the body element */
	public Element getBodyElement() throws Exception
	{
		// With a depth of 1, only the root's direct children are searched, so a BODY nested any
		// deeper is not found and null is returned.
		return findElement("BODY",1);
	}

	private Element findElement( String name, int levels ) throws Exception
	{
		Element root = getRootElement();
        Element found = null;
        if (root != null)
        {
            found = findChildElement(name,root,levels);
        }
        return found;
    }

    /**
     * A null root is returned as is; a root with any name other than HTML (in any case) raises an
     * exception.
     */
    private Element getRootElement() throws Exception
    {
        Element root = getDefaultRootElement();
        if (root!=null && !"HTML".equalsIgnoreCase(root.getName()))
        {
            throw new Exception("Invalid document: no root HTML element.  Found: '" + root.getName() + "'");
        }
        return root;
    }

    /**
     * Depth-first search that returns the first element whose name matches, ignoring case. Each
     * level down lowers levels by one and stops at zero, so a search that finds nothing returns
     * null.
     */
    private Element findChildElement(String name, Element elem, int levels)
    {
        Element child = null;
        if (levels != 0)
        {
            int i = elem.getElementCount();
            for (int j = 0; j < i; ++j)
            {
                child = elem.getElement(j);
                String childName = child.getName();
                if (name.equalsIgnoreCase(childName))
                {
                    return child;
                }
                child = findChildElement(name, child, levels-1);
                if (child != null)
                {
                    return child;
                }
            }
        }
        return child;
    }

    /**
     * Inserts the given markup at the start of the body element; an exception is thrown when no
     * BODY sits directly under the root.
     */
    public void setSource(String source) throws Exception
	{
		Element root = getBodyElement();
		if ( root != null )
			insertAfterStart(root, source);
		else
			throw new Exception("Invalid document.");
	}

	@Override
	public HTMLEditorKit.ParserCallback getReader(final int pos)
	{
		// When the stream property is a URL, it becomes the base for resolving relative references
		// in the parsed content.
		Object property = getProperty("stream");
		if (property instanceof URL)
			setBase((URL)property);
		// The reader writes into this document's own content-id set, so the ids it collects while
		// parsing stay available afterwards.
		return new ParserReader( pos, contentIds );
	}

	public HashSet getContentIds()
	{
		return contentIds;
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	@Override
	public StyleSheet getStyleSheet()
	{
		return (StyleSheet) getAttributeContext();
	}


	/**
	 * The three flags are set and cleared by the tag actions, and handleText checks inBlock and
	 * inHidden. spanStyle carries a span's parsed style from handleStartTag over to SpanTagAction.
	 */
	public class ParserReader extends HTMLDocument.HTMLReader
	{
		AttributeSet spanStyle;
		boolean inSpan = false;
		boolean inBlock = false;
		boolean inHidden = false;
		HashSet	contentIds;
		private final HTML.Attribute srcAttribute = HTML.getAttributeKey( "src" );

		Hashtable tagMapping;
		Hashtable tagActions;

		public ParserReader(int insertPos, HashSet contentIds)
		{
			super(insertPos, 0, 0, null);
			tagActions = new Hashtable();
			this.contentIds = contentIds;

			tagActions.put( OBJECT_TAG2, new BlockTagAction() );
			tagActions.put( HTML.Tag.SPAN, new SpanTagAction() );
			tagActions.put( HTML.Tag.PARAM, new ParamTagAction() );
			tagActions.put( HTML.Tag.TITLE, new HiddenTagAction() );
			

			tagMapping = new Hashtable();
			// Any standard object tag is swapped for OBJECT_TAG2 before dispatch, so it reaches
			// BlockTagAction rather than the default handling.
			tagMapping.put( HTML.Tag.OBJECT, OBJECT_TAG2 );
		}

		/** Screen out text that occurs inside an object or a hidden tag */
		@Override
		public void handleText(char[] data, int pos)
		{
			if ( !inBlock && !inHidden )
				super.handleText( data, pos );
		}


		@Override
		public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos)
		{
			if ( tagMapping.containsKey(tag))
				tag = (HTML.Tag) tagMapping.get(tag);

			// Map the page-break-after and page-break-before styles...
			//
			if ( !getPageable() && a.isDefined(HTML.Attribute.STYLE) )
			{
				// Only the property name is looked for, so a style such as "page-break-before:
				// auto" still adds the attribute with the value "always".
				String s = (String)a.getAttribute(HTML.Attribute.STYLE);
				if ( s.indexOf(CssStyles.CssProperty.PAGE_BREAK_AFTER.toString()) > -1 )
					a.addAttribute(CssStyles.CssProperty.PAGE_BREAK_AFTER,"always");
				if ( s.indexOf(CssStyles.CssProperty.PAGE_BREAK_BEFORE.toString()) > -1 )
					a.addAttribute(CssStyles.CssProperty.PAGE_BREAK_BEFORE,"always");
			}

            // Turn the span's style into attributes.
            //
            if ( tag == HTML.Tag.SPAN )
            {
				if ( a.isDefined(HTML.Attribute.STYLE) )
				{
					// The inline style is parsed into attributes and replaces the style attribute;
					// spanStyle keeps the result so SpanTagAction.start can merge it into the
					// character attributes.
					String s = (String)a.getAttribute(HTML.Attribute.STYLE);
					a.removeAttribute(HTML.Attribute.STYLE);
					spanStyle = getStyleSheet().getDeclaration(s);
					a.addAttributes(spanStyle);
				}
				else
				{
					spanStyle = null;
				}
				inSpan = true;
				TagAction t = (TagAction)tagActions.get(tag);
				if ( t != null )
					t.start(tag,a);
            }
			else if ( tagActions.containsKey(tag) )
			{
				TagAction t = (TagAction)tagActions.get(tag);
				if ( t != null )
					t.start(tag,a);
			}
			else if ( tag == HTML.Tag.IMG )
			{
				// Content ids are taken from the image's src before the default handling builds
				// the image element.
				collectCids( tag, a );
				super.handleStartTag(tag,a,pos);
			}
			else
			{
				super.handleStartTag(tag,a,pos);
			}
		}

		@Override
		public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos)
		{
			if ( tagMapping.containsKey(tag))
				tag = (HTML.Tag) tagMapping.get(tag);

            if ( tag == HTML.Tag.SPAN )
            {
            	// A span that arrives as a simple tag closes the open span if there is one, and
            	// otherwise opens a new one.
            	if ( inSpan )
                {
              		handleEndTag(tag,pos);
                }
                else
                {
                	handleStartTag(tag,a,pos);
                }
			}
			else if ( tagActions.containsKey(tag) )
			{
				TagAction t = (TagAction)tagActions.get(tag);
				if ( t != null )
				{
					// Action tags that arrive as simple tags are opened and closed at once.
					t.start(tag,a);
					t.end(tag);
				}
			}
			else if ( tag == HTML.Tag.IMG )
			{
				collectCids( tag, a );
				super.handleSimpleTag(tag,a,pos);
			}
			else
			{
				super.handleSimpleTag(tag,a,pos);
			}
		}

		@Override
		public void handleEndTag(HTML.Tag tag, int pos)
		{
			if ( tagMapping.containsKey(tag))
				tag = (HTML.Tag) tagMapping.get(tag);

			if ( tag == HTML.Tag.SPAN )
			{
				TagAction t = (TagAction)tagActions.get(tag);
				if ( t != null )
				{
					inSpan = false;
					t.end(tag);
				}
			}
			else if ( tagActions.containsKey(tag) )
			{
				TagAction t = (TagAction)tagActions.get(tag);
				if ( t != null )
				{
					t.end(tag);
				}
			}
			else
			{
				super.handleEndTag(tag,pos);
			}
		}

		private void collectCids(HTML.Tag t, MutableAttributeSet a)
		{
			Object o = a.getAttribute( srcAttribute );
			a.getAttributeNames();
			// A src of the form "cid:part1" is stored as "part1". Any other string src, including
			// a bare "cid:", is stored whole.
			if ( o instanceof String )
			{
				String cid = (String)o;
				if ( cid.startsWith("cid:") && cid.length() > 4 )
					cid = cid.substring(4);
				contentIds.add(cid);
			}
		}

		private void convertBgColor( MutableAttributeSet a, Object key)
		{
			Object value = a.getAttribute(key);
			Color color;
            Color c;
            CssStyles.ColorStyle colorstyle;
			if ( value!=null )
			{
				// Only hex colors beginning with "#" are handled; Color.decode raises
				// NumberFormatException for text it cannot read.
				String s = value.toString();
                if ( !s.startsWith("#") )
                	return;
				color = Color.decode(value.toString());
				c       = CssStyles.parseColor(s);
				// When the stylesheet's parsing of the color differs from Color.decode, the
				// original key is removed and the parsed color is stored as a CSS background
				// color.
				if ( !c.equals(color) )
				{
					a.removeAttribute(key);
					colorstyle = new CssStyles.ColorStyle(c);
					if ( colorstyle != null )
						a.addAttribute(CSS.Attribute.BACKGROUND_COLOR,colorstyle);
				}
			}
		}

		@Override
		protected void blockOpen(HTML.Tag t, MutableAttributeSet a)
		{
			// Both the CSS and the HTML background-color forms are normalized before the block
			// element is created from the attributes.
			Object o = a.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
			if ( o != null )
			{
				convertBgColor(a,CSS.Attribute.BACKGROUND_COLOR);
			}
			o = a.getAttribute(HTML.Attribute.BGCOLOR);
			if ( o != null )
			{
				convertBgColor(a,HTML.Attribute.BGCOLOR);
			}
			super.blockOpen(t,a);
			return;
		}


        /**
         * Handles block-level object tags.
         */
        public class BlockTagAction extends BlockAction
        {
            public BlockTagAction()
            {
            }

            @Override
            public void start(HTML.Tag t, MutableAttributeSet a)
            {
            	// While inBlock is set, handleText drops all text, so text inside an object tag is
            	// not shown.
            	inBlock = true;
                super.start(t, a);
            }

            @Override
            public void end(HTML.Tag t)
            {
            	inBlock = false;
                super.end(t);
            }
        }

		class SpanTagAction extends CharacterAction
		{
            SpanTagAction()
            {
            }

			@Override
			public void start(HTML.Tag t, MutableAttributeSet a)
			{
				// The character style is pushed here so that end can pop it and restore the
				// attributes that applied before the span.
				pushCharacterStyle();
				if (a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED))
				{
					a.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
				}
				charAttr.addAttribute(t, a.copyAttributes());
				if ( spanStyle != null )
					charAttr.addAttributes(spanStyle);

				if (charAttr.isDefined(HTML.Tag.SPAN))
				{
					charAttr.removeAttribute(HTML.Tag.SPAN);
				}
				if ( a.isDefined(HTML.Attribute.LANG) )
				{
					String s = (String) a.getAttribute(HTML.Attribute.LANG);
				}
				if ( a.isDefined(HTML.Attribute.DIR) )
				{
					String dir = (String) a.getAttribute(HTML.Attribute.DIR);
				}
			}

			@Override
			public void end(HTML.Tag t)
			{
				popCharacterStyle();
			}
		}

		class HiddenTagAction extends HiddenAction
		{
            HiddenTagAction()
            {
            }

			@Override
			public void start(HTML.Tag t, MutableAttributeSet a)
			{
				// For title tags, this flag makes handleText drop the title's text.
				inHidden = true;
			}

            @Override
            public void end(HTML.Tag t)
            {
            	inHidden = false;
            }

            boolean isEmpty(HTML.Tag tag)
            {
                return false;
            }
        }

		/**
		 * Handles a param tag by adding its name and value
		 * as a "param:" attribute of the last element spec.
		 */
		class ParamTagAction extends SpecialAction
		{
            ParamTagAction()
            {
            }

			@Override
			public void start(HTML.Tag t, MutableAttributeSet attr)
			{

				if( t == HTML.Tag.PARAM )
				{
					recordParam(attr);
				}
				else
				{
					super.start(t, attr);
				}
			}


			@Override
			public void end(HTML.Tag t)
			{
				if( t != HTML.Tag.PARAM )
				{
					super.end(t);
				}
			}


			/**
			 * A tag such as name="movie" value="a.swf" is stored on the last spec in the parse
			 * buffer as "param:movie" = "a.swf". Nothing is recorded unless both name and value
			 * are present.
			 */
			void recordParam(AttributeSet attr)
			{
				String name = (String)attr.getAttribute(HTML.Attribute.NAME);
				String value = (String)attr.getAttribute(HTML.Attribute.VALUE);
				if( name!=null && value!=null )
				{
					DefaultStyledDocument.ElementSpec prevSpec =
							   parseBuffer.lastElement();
					((MutableAttributeSet)prevSpec.getAttributes()).addAttribute("param:" + name, value);
				}
			}
		}
	}

    /**
     * Subclassing HTML.Tag gives access to its protected constructor, which lets the custom object
     * tag be created.
     */
    public static class ObjectTag extends HTML.Tag
    {
        public ObjectTag(String id, boolean breaksFlow, boolean isBlock)
        {
            super(id, breaksFlow, isBlock);
        }
    }

}
