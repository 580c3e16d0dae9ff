/*
 * Checks ConfigurationParser.execute against rows written into the list table of the database at
 * DEFAULT_DB_URL before any test runs. Each test sends a Request holding Name, and optionally
 * Surround, and compares the element names in the response, joined by the names helper. The last
 * test also asks PostgreSQL whether a failed call left a session idle in transaction.
 */
package ischool.uds.helperservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import host.ServiceRunner;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.utility.XmlHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class ConfigurationParserTest {

	@BeforeClass
	public static void insertRow() throws Exception {
		// The upsert lets the tests run again on a database that already has these rows;
		// PostgreSQL needs a unique constraint on name for on conflict (name).
		try (Connection conn = DriverManager.getConnection(System.getenv("DEFAULT_DB_URL"));
				PreparedStatement cmd = conn.prepareStatement("insert into list (name, content) values (?, ?)"
						+ " on conflict (name) do update set content = excluded.content")) {
			cmd.setString(1, "ParserTest");
			// Four pieces, two escaped and two in CDATA: <A x="1"/> and <B><C/></B> parse alone,
			// <D> has no end tag and fails even when wrapped, and <E/><F/> has two roots, so the
			// tests expect E and F only once Surround wraps them.
			cmd.setString(2, "<List><Configuration>&lt;A x=\"1\"/&gt;</Configuration><Configuration>&lt;D&gt;</Configuration>"
					+ "<Configuration><![CDATA[<B><C/></B>]]></Configuration><Configuration><![CDATA[<E/><F/>]]></Configuration></List>");
			cmd.executeUpdate();
			cmd.setString(1, "NotXml");
			cmd.setString(2, "not xml");
			cmd.executeUpdate();
		}
	}

	private static Element execute(String request) throws Exception {
		return ServiceRunner.run(ConfigurationParser.class.getName(), "execute", "<Request>" + request + "</Request>", null);
	}

	private static String names(Element elm, String path) {
		StringBuilder names = new StringBuilder();
		for (Element each : new XmlHelper(elm).getElements(path))
			names.append(names.length() == 0 ? "" : ",").append(each.getNodeName());
		return names.toString();
	}

	@Test
	public void returnsEachPieceThatParsesAndSkipsTheRest() throws Exception {
		Element rsp = execute("<Name>ParserTest</Name>");
		assertEquals("Response", rsp.getNodeName());
		assertEquals("A,B", names(rsp, "*"));
		// The cast holds because the first child of the response is element A, with no text node
		// before it.
		assertEquals("1", ((Element) rsp.getFirstChild()).getAttribute("x"));
		assertEquals("C", names(rsp, "B/*"));
	}

	@Test
	public void surroundWrapsEachPiece() throws Exception {
		Element rsp = execute("<Name>ParserTest</Name><Surround>W</Surround>");
		assertEquals("W,W,W", names(rsp, "*"));
		assertEquals("A,B,E,F", names(rsp, "W/*"));
	}

	@Test
	public void unknownNameGivesAnEmptyResponse() throws Exception {
		Element rsp = execute("<Name>NoSuchName</Name>");
		assertEquals("Response", rsp.getNodeName());
		assertFalse(rsp.hasChildNodes());
	}

	@Test
	public void contentThatIsNotXmlGivesCode3AndLeavesNoTransactionOpen() throws Exception {
		try {
			execute("<Name>NotXml</Name>");
			fail();
		} catch (DSAServiceException ex) {
			assertEquals("3", ex.getCode());
		}
		try (Connection conn = DriverManager.getConnection(System.getenv("DEFAULT_DB_URL"));
				ResultSet result = conn.createStatement().executeQuery(
						"select count(*) from pg_stat_activity where state = 'idle in transaction'")) {
			result.next();
			// Every session on the server counts here, not just the service's, so a count of zero
			// shows the failing call left no transaction open.
			assertEquals(0, result.getInt(1));
		}
	}
}
