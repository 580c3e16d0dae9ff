// Stand-in of the host server's library: the base of every service, holding what the host hands it.
package ischool.dsa.interfaces;

import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class DocumentService {

	public Request request;
	public final Response response = new Response();
	public final Map<String, Element> resources = new HashMap<String, Element>();

	/** A connection to the URL in DEFAULT_DB_URL, or null when none can be had. */
	public Connection newDefaultConnection() {
		try {
			return DriverManager.getConnection(System.getenv("DEFAULT_DB_URL"));
		} catch (SQLException ex) {
			return null;
		}
	}

	public static class Request {
		private final Element body;

		public Request(Element body) {
			this.body = body;
		}

		public Element getBody() {
			return body;
		}

		/** The request's root: the first child element of the body. */
		public Element getContent() {
			return XmlUtil.selectFirstElement(body);
		}
	}

	public static class Response {
		private Element content;

		public Element getContent() {
			return content;
		}

		public void setContent(Element content) {
			this.content = content;
		}
	}
}
