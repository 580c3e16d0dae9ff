// Stand-in of the host server's library: helpers on DOM elements.
package ischool.dsa.utility;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil {

	/** The root element of a new document. */
	public static Element createElement(String name) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			return (Element) doc.appendChild(doc.createElement(name));
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static Element addElement(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	public static Element addElement(Element parent, String name, String text) {
		Element elm = addElement(parent, name);
		elm.setTextContent(text);
		return elm;
	}

	/** The text of the first child element of that name; "" when there is none. */
	public static String getElementText(Element elm, String name) {
		for (Node node = elm.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name))
				return node.getTextContent();
		}
		return "";
	}

	/** The first child element; null for a null element or when there is none. */
	public static Element selectFirstElement(Element elm) {
		for (Node node = elm == null ? null : elm.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element)
				return (Element) node;
		}
		return null;
	}
}
