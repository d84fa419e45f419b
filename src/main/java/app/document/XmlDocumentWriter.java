package app.document;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

import app.document.DocumentConfig.Option;

/**
 * Writes a config as an XML element, to be placed inside a larger document such as a burn
 * request, so no XML declaration is written. The element is named getRootElementName() and holds
 * one parameter element for every changed option that is not a group member, in registration
 * order, the same selection as describeChanges:
 *
 * <pre>
 * &lt;documentConfig product="..."&gt;
 *   &lt;parameter name="annotationTextLimit"&gt;40&lt;/parameter&gt;
 * &lt;/documentConfig&gt;
 * </pre>
 */
public class XmlDocumentWriter {
	private final Writer writer;
	private final String product;

	/**
	 * The text goes out in the named character encoding.
	 */
	public XmlDocumentWriter(OutputStream stream, String product, String encoding) throws IOException {
		this.writer = new OutputStreamWriter(stream, encoding);
		this.product = product;
	}

	public void writeDocument(DocumentConfig config) throws IOException {
		writer.write("<" + DocumentConfig.getRootElementName());
		if (product != null) {
			writer.write(" product=\"" + escape(product) + "\"");
		}
		writer.write(">\n");
		for (Enumeration i = DocumentConfig.allOptions.elements(); i.hasMoreElements();) {
			Option option = (Option) i.nextElement();
			if (!option.isGroupMember() && option.isChanged(config)) {
				for (Enumeration e = option.enumerate(config); e.hasMoreElements();) {
					Option element = (Option) e.nextElement();
					Object value = element.currentValue(config);
					writer.write("  <parameter name=\"" + escape(element.getName()) + "\">"
							+ escape(value == null ? "" : value.toString()) + "</parameter>\n");
				}
			}
		}
		writer.write("</" + DocumentConfig.getRootElementName() + ">\n");
	}

	public void flush() throws IOException {
		writer.flush();
	}

	private static String escape(String text) {
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '&':
				buffer.append("&amp;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			default:
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
