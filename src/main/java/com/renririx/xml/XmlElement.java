package com.renririx.xml;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An element of a namespace-aware XML document, parsed with the JDK's DOM parser.
 */
public class XmlElement {

	private final Element element;

	private XmlElement(Element element) {
		this.element = element;
	}

	/**
	 * Parses the stream and returns its root element, or null when the stream is not well-formed
	 * XML.
	 */
	public static XmlElement parse(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parse errors come back as the null result, not as console output.
			builder.setErrorHandler(new DefaultHandler());
			return new XmlElement(builder.parse(in).getDocumentElement());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The direct child elements with this namespace URI and local name, in document order. A null
	 * namespace matches elements in no namespace.
	 */
	public XmlElement[] getChildren(String namespace, String localName) {
		ArrayList list = new ArrayList();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && localName.equals(child.getLocalName())
					&& (namespace == null ? child.getNamespaceURI() == null : namespace.equals(child.getNamespaceURI()))) {
				list.add(new XmlElement((Element) child));
			}
		}
		return (XmlElement[]) list.toArray(new XmlElement[list.size()]);
	}

	/**
	 * The attribute's value. A null namespace means an attribute without a namespace, the usual
	 * case. A missing attribute gives null when nullIfMissing is set, "" otherwise.
	 */
	public String getAttribute(String namespace, String name, boolean nullIfMissing) {
		if (!element.hasAttributeNS(namespace, name)) {
			return nullIfMissing ? null : "";
		}
		return element.getAttributeNS(namespace, name);
	}
}
