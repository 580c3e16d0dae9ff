// Stand-in of the host server's library: an XML document worked on from its base element.
package ischool.dsa.utility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHelper {

	private final Element base;

	public XmlHelper(String rootName) {
		this(XmlUtil.createElement(rootName));
	}

	public XmlHelper(Element base) {
		this.base = base;
	}

	/** The root element of the XML; IllegalArgumentException when it doesn't parse. */
	public static Element parseXml(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}

	/** The elements at that path under the base element. */
	public List<Element> getElements(String path) {
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, base, XPathConstants.NODESET);
			List<Element> elements = new ArrayList<Element>();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element)
					elements.add((Element) nodes.item(i));
			}
			return elements;
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}

	/** Copies the element into the base's document and appends it to the base. */
	public Element addElement(Element elm) {
		return (Element) base.appendChild(base.getOwnerDocument().importNode(elm, true));
	}

	public Element getBaseXml() {
		return base;
	}
}
