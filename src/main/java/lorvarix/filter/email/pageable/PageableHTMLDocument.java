package lorvarix.filter.email.pageable;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import lorvarix.filter.email.pageable.CssStyles.CssProperty;
import app.document.DocumentParameters;
import valritor.logging.jiLogManager;

public class PageableHTMLDocument extends HTMLDocument
{
	/**
	 * Block tag that does not cause a break. The reader maps HTML.Tag.OBJECT to this tag so object
	 * content goes to ObjectBlockAction instead of the default handling.
	 */
	public static final HTML.Tag OBJECT_TAG = new ObjectTag("object", false,true);

	private boolean pageable;
	private final boolean legacyMode = false;

	private static final Class htmlDocumentClass = HTMLDocument.class;
	private static final Class cssClass = CSS.class;
	private static Method removeElementsMethod;

	/**
	 * Looks up HTMLDocument's non-public removeElements(Element, int, int) and makes it
	 * accessible. On any failure the error goes to the log manager and the field stays null.
	 */
	static
	{
		try
		{
			removeElementsMethod = htmlDocumentClass.getDeclaredMethod("removeElements", Element.class, int.class,
					int.class);
			removeElementsMethod.setAccessible(true);
		}
		catch (Throwable ex)
		{
			jiLogManager.handleException("", ex);
		}
	}

	public PageableHTMLDocument(final String baseUrl)
	{
		this(new GapContent(BUFFER_SIZE_DEFAULT), new PageableStyleSheet(), baseUrl);
	}

	public PageableHTMLDocument(StyleSheet styles, final String baseUrl)
	{
		this(new GapContent(BUFFER_SIZE_DEFAULT), styles, baseUrl);
	}

	public PageableHTMLDocument(AbstractDocument.Content content, StyleSheet styles, final String baseUrl)
	{
		super(content, styles);
		// The pageable flag is read from the base URL. When it is not set, the "i18n" property is
		// set to TRUE.
		setPageable(DocumentParameters.isFlagSet(baseUrl, DocumentParameters.PAGEABLE_FLAG));
		
		if(getPageable() == false)
			putProperty("i18n", Boolean.TRUE);
	}

	/**
	 * Replace the default {@link javax.swing.text.html.HTMLDocument.BlockElement BlockElement} with
	 * {@link PageableBlockElement PageableBlockElement}.
	 */
	protected Element createBranchElement(Element parent, AttributeSet a)
	{
		// Pageable documents keep the standard block element. Only non-pageable documents get
		// PageableBlockElement.
		if(getPageable() == true)
			return super.createBranchElement(parent, a);
		
		return new PageableBlockElement(parent, a);
	}

	/**
	 * Get a reader for the parser to use. The base URL is taken
	 * from the stream associated with the Document.
	 */
	public HTMLEditorKit.ParserCallback getReader(int pos)
	{
		Object desc = getProperty(Document.StreamDescriptionProperty);
		// The base is changed only when the stream description is a URL; otherwise the current
		// base is kept.
		if (desc instanceof URL)
			setBase((URL) desc);

		return new PageableHTMLReader(pos);
	}

	/**
	 * A customized HTML reader that handle "OBJECT" and "SPAN"
	 * tags.
	 */
	public class PageableHTMLReader extends HTMLDocument.HTMLReader
	{
		AttributeSet spanStyle;
		Hashtable tagRemap;
		Hashtable tagActions;

		boolean inSpan = false;
		boolean suppressText = false;

		public PageableHTMLReader(int offset)
		{
			this(offset, 0, 0, null, true, false, true);
		}

		public PageableHTMLReader(int offset, int popDepth, int pushDepth, HTML.Tag insertTag, boolean insertInsertTag,
				boolean insertAfterImplied, boolean wantsTrailingNewline)
		{
			super(offset, 0, 0, null);
			
			// Tags found in tagActions are handled here and never reach the superclass handlers.
			// tagRemap is applied first so that OBJECT resolves to OBJECT_TAG.
			tagActions = new Hashtable();
			tagActions.put(OBJECT_TAG, new ObjectBlockAction());
			tagActions.put(HTML.Tag.SPAN, new CharacterStyleAction());
			tagActions.put(HTML.Tag.PARAM, new ParamAction());

			tagRemap = new Hashtable();
			tagRemap.put(HTML.Tag.OBJECT, PageableHTMLDocument.OBJECT_TAG);
		}

		public void handleText(char[] data, int pos)
		{
			if (suppressText == false)
			{
				super.handleText(data, pos);
			}
		}

		public void handleStartTag(HTML.Tag t, MutableAttributeSet attr, int pos)
		{
			if (tagRemap.containsKey(t))
			{
				t = (HTML.Tag) tagRemap.get(t);
			}

			// Handle page-break-before and page-break-after styles explicitly
			if(attr.isDefined(HTML.Attribute.STYLE) == true)
			{
				String styles = (String)attr.getAttribute(HTML.Attribute.STYLE);
				// Only the property name is matched in the raw style text, so whatever value is
				// given, the attribute is recorded as "always".
				if(styles.indexOf(CssProperty.PAGE_BREAK_AFTER.toString()) > -1)
					attr.addAttribute(CssProperty.PAGE_BREAK_AFTER, "always");
				if(styles.indexOf(CssProperty.PAGE_BREAK_BEFORE.toString()) > -1)
					attr.addAttribute(CssProperty.PAGE_BREAK_BEFORE, "always");
			}

			
			if (t == HTML.Tag.SPAN)
			{
				// The style text is parsed into a declaration and merged back into the attributes.
				// spanStyle is kept for CharacterStyleAction.start, which runs next. A span with
				// no style clears it so an earlier span's style does not carry over.
				if(attr.isDefined(HTML.Attribute.STYLE) == true)
				{
					String styleText = (String) attr.getAttribute(HTML.Attribute.STYLE);
					attr.removeAttribute(HTML.Attribute.STYLE);
					spanStyle = getStyleSheet().getDeclaration(styleText);
					attr.addAttributes(spanStyle);
				}
				else
				{
					spanStyle = null;
				}

				// A single flag, not a depth count, so any span end clears it.
				inSpan = true;
				TagAction action = (TagAction) tagActions.get(t);
				if (action != null)
					action.start(t, attr);
			}
			else
			{
				if (tagActions.containsKey(t))
				{
					TagAction action = (TagAction) tagActions.get(t);
					if (action != null)
						action.start(t, attr);
				}
				else
					super.handleStartTag(t, attr, pos);
			}
		}

		public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)
		{
			if (tagRemap.containsKey(t))
			{
				t = (HTML.Tag) tagRemap.get(t);
			}

			if (t == HTML.Tag.SPAN)
			{
				// A self-closed span closes an open span; otherwise it opens one.
				if (inSpan)
					handleEndTag(t, pos);
				else
					handleStartTag(t, a, pos);
			}
			else
			{
				if (tagActions.containsKey(t))
				{
					TagAction action = (TagAction) tagActions.get(t);
					if (action != null)
					{
						// Simple tags with a local action get start and end back to back. For
						// OBJECT_TAG this sets and then clears suppressText.
						action.start(t, a);
						action.end(t);
					}
				}
				else
					super.handleSimpleTag(t, a, pos);
			}
		}

		public void handleEndTag(HTML.Tag t, int pos)
		{
			if (tagRemap.containsKey(t))
			{
				t = (HTML.Tag) tagRemap.get(t);
			}

			if (t == HTML.Tag.SPAN)
			{
				TagAction action = (TagAction) tagActions.get(t);
				if (action != null)
				{
					// SPAN is always registered in the constructor, so this branch always runs for
					// a span end.
					inSpan = false;
					action.end(t);
				}
			}
			else
			{
				if (tagActions.containsKey(t))
				{
					TagAction action = (TagAction) tagActions.get(t);
					if (action != null)
						action.end(t);
				}
				else
					super.handleEndTag(t, pos);
			}
		}

		/**
		 * The following block action is invoked when an object block is
		 * started and ended. Text that may exist between the start and
		 * end of the tag is suppressed.
		 *
		 **/
		public class ObjectBlockAction extends BlockAction
		{
			public void start(HTML.Tag t, MutableAttributeSet attr)
			{
				// A single flag: the first object end turns text back on, even inside another
				// object.
				suppressText = true;
				super.start(t, attr);
			}
			public void end(HTML.Tag t)
			{
				suppressText = false;
				super.end(t);
			}
		}

		/**
		 * The following character action is invoked when a span
		 * tag is started and ended. It replaces SpanAction.
		 *
		 **/
		class CharacterStyleAction extends CharacterAction
		{
			public void start(HTML.Tag t, MutableAttributeSet attr)
			{
				// The style is pushed before charAttr is changed so that end() can pop back to the
				// previous run.
				pushCharacterStyle();
				if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED))
				{
					attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
				}
				charAttr.addAttribute(t, attr.copyAttributes());

				// apply inline styles as we parse
				if (spanStyle != null)
					charAttr.addAttributes(spanStyle);
			
				// The span tag entry is removed after the inline styles are merged, so only the
				// style attributes stay on the text run.
				if (charAttr.isDefined(HTML.Tag.SPAN))
				{
					charAttr.removeAttribute(HTML.Tag.SPAN);
				}
			}
		
			public void end(HTML.Tag t)
			{
				popCharacterStyle();
			}
		}

		/**
		 * We use the following 'special' action to intercept the
		 * "param" tags during the parse. The default behaviour
		 * is to add a 'param' tag to the document. Our behaviour
		 * is to add 'name' and 'value' to the element above.
		 *
		 **/
		class ParamAction extends SpecialAction
		{
			public void start(HTML.Tag t, MutableAttributeSet attr)
			{
				if (t == HTML.Tag.PARAM)
				{
					addParamAttribute(attr);
				}
				else
					super.start(t, attr);
			}

			public void end(HTML.Tag t)
			{
				// Ending a PARAM does nothing, because start added nothing to the document.
				if (t == HTML.Tag.PARAM)
				{
				}
				else
					super.end(t);
			}

			void addParamAttribute(AttributeSet attr)
			{
				String name = (String) attr.getAttribute(HTML.Attribute.NAME);
				String value = (String) attr.getAttribute(HTML.Attribute.VALUE);

				if ((name != null) && (value != null))
				{
					// The value goes onto the most recently queued element spec, normally the
					// enclosing object. The key is prefixed, so name "src" becomes "param:src".
					// The buffer must not be empty, and its attributes must be mutable.
					MutableAttributeSet a = (MutableAttributeSet) parseBuffer.lastElement().getAttributes();
					a.addAttribute("param:" + name, value);
				}
			}
		}
	}

	/**
	 * We override BlockElement so that the non-inline custom CSS properties are moved to extra
	 * attributes so they can be used by the view.  
	 *
	 */
	public class PageableBlockElement extends BlockElement
	{
		protected SimpleAttributeSet extraAttributes;

		public PageableBlockElement(Element parent, AttributeSet a)
		{
			super(parent, a);

			// Non-inline CssProperty keys are moved into extraAttributes and removed from the
			// passed set, which is changed in place and must be mutable. extraAttributes stays
			// null when no such key is present. The names are read from a copy, as the loop
			// removes from the set.
			Enumeration keys = a.copyAttributes().getAttributeNames();
			while (keys.hasMoreElements())
			{
				Object key = keys.nextElement(); 

				if (key instanceof CssProperty && ((CssProperty) key).isInline() == false)
				{
					if (extraAttributes == null)
					{
						extraAttributes = new SimpleAttributeSet();
					}
					extraAttributes.addAttribute(key, a.getAttribute(key));

					// remove them from current attributes
					((MutableAttributeSet) a).removeAttribute(key);
				}
			}
		}

		public AttributeSet getExtraAttributes()
		{
			return extraAttributes;
		}
	}

	/**
	 * Units are tried in the order pt, px, %, and the first match wins; text after the unit is
	 * ignored. For example, "12pt" gives 12, "10px" gives 13.0, "50%" gives 0.5 and "7" gives 7.
	 * Text with no unit that does not parse gives 0. A bad number before a unit throws
	 * NumberFormatException.
	 */
	public static double parseLength(String length)
	{
		double multiplier = 0;
		String theRest= length;
		String units[] = {"pt","px","%"};
		double factor[] = {1,1.3,0.01};
		int matchPos=-1;
		boolean haveUnits=false;
		
		for (int i=0;matchPos<0&&i<units.length;i++)
		{
			matchPos=theRest.indexOf(units[i]);
			if (matchPos>-1)
			{
				theRest=theRest.substring(0,matchPos);
				multiplier = Double.valueOf(theRest) * factor[i];
				haveUnits=true;
			}
		}
		
		if (!haveUnits)
		{
			try
			{
				multiplier=Double.valueOf(length);
			}
			catch (NumberFormatException nfe)
			{
				multiplier=0;
			}
		}
		return multiplier;
	}


	/**
	 * This is just a marker subclass to ensure we can identify our tags.
	 *
	 */
	public static class ObjectTag extends HTML.Tag
	{
		/**
		 * Create a new ObjectTag
		 */
		public ObjectTag(String id, boolean causesBreak,
				boolean blockTag)
		{
			// HTML.Tag's three-argument constructor is protected, so a subclass is needed to
			// create a new tag.
			super(id, causesBreak, blockTag);
		}
	}
	
	/**
	 * @return the pageable
	 */
	public boolean getPageable() {
		return pageable;
	}

	/**
	 * @param pageable the pageable to set
	 */
	public void setPageable(boolean pageable) {
		this.pageable = pageable;
	}
	
}
