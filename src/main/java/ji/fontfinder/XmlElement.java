/*
 * Wraps a DOM element with the few lookups needed to read the font configuration. parse builds a
 * namespace-aware document from a stream, with external entities and DTD loading switched off, and
 * returns its root. getChildElements searches all descendants by tag, findChild only direct
 * children, and getAttributeValue reads one attribute, optionally trimmed.
 */
package ji.fontfinder;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlElement {

	private final Element element;


	private XmlElement(Element e) {
		this.element = e;

	}


	public static XmlElement parse(InputStream ins) {
		Document document = null;
		XmlElement dom = null;
		// Null input and parse failures both return null rather than throwing.
		if (ins == null) {
			System.out.println("Nothing to parse");
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(ins);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Element root = document.getDocumentElement();


		dom = new XmlElement(root);

		return dom;
	}


	public String getAttributeValue(String namespace, String name, boolean trim) {
		String value = null;
		try {
			if (namespace != null) {
				value = element.getAttributeNS(namespace, name);
			} else {
				// Under DOM a missing attribute gives an empty string, not null.
				value = element.getAttribute(name);
			}
			if (value != null && trim) {
				value = value.trim();
			}
		} catch (Exception e) {
			value = null;
		}
		return value;
	}


	public XmlElement[] getChildElements(String namespace, String name) {
		XmlElement[] newEls;
		// A null namespace or name becomes the "*" wildcard, which matches any namespace or tag.
		if (namespace == null) {
			namespace = "*";
		}
		if (name == null) {
			name = "*";
		}
		// Matches come back at any depth in document order, not only direct children.
		NodeList nodeList = element.getElementsByTagNameNS(namespace, name);
		if (nodeList == null || nodeList.getLength() == 0) {
			newEls = new XmlElement[0];
		} else {
			newEls = new XmlElement[nodeList.getLength()];
			Element e;
			for (int cnt = 0; cnt < nodeList.getLength(); cnt++) {
				e = (Element) nodeList.item(cnt);
				newEls[cnt] = new XmlElement(e);
			}
		}
		return newEls;
	}


	public XmlElement findChild(String namespace, String name) {
		Node child;
		XmlElement newEl = null;

		child = element.getFirstChild();
		while (child != null) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element candidate = (Element) child;
				// getLocalName is filled in because parse builds a namespace-aware document.
				String key = candidate.getLocalName().trim();
				String childNamespace = candidate.getNamespaceURI();
				if (childNamespace != null) {
					childNamespace.trim();
				}
				// A null name or namespace matches anything; the first matching direct child is
				// returned, or null if none.
				if ((name == null || name.equals(key)) && (namespace == null || namespace.equals(childNamespace))) {
					newEl = new XmlElement(candidate);
					break;
				}
			}
			child = child.getNextSibling();
		}
		return newEl;
	}


}
