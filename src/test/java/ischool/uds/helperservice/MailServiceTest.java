/*
 * Sends mail through MailService.sendmail to a GreenMail SMTP server on the test port 3025 and
 * reads what it received. SMTP settings come in the resources either as an SmtpConfiguration
 * element or as SQL in SmtpConfigurationSql whose row gives host, port, account and password. Each
 * test gets a fresh server, started before it and stopped after, so it sees only its own messages.
 */
package ischool.uds.helperservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import host.ServiceRunner;
import ischool.dsa.exception.DSAServiceException;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailServiceTest {

	/**
	 * The query selects constants only, so it needs no table; appending where false to it yields
	 * no row.
	 */
	private static final String SMTP_SQL = "select 'localhost' as host, '3025' as port, 'user@localhost' as account, 'secret' as password";

	private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);

	@Before
	public void startSmtpServer() {
		// The account and password match those sent in both forms of settings, so SMTP login
		// succeeds.
		greenMail.setUser("user@localhost", "user@localhost", "secret");
		greenMail.start();
	}

	@After
	public void stopSmtpServer() {
		greenMail.stop();
	}

	/**
	 * Callers pass HTML escaped with &lt; so HtmlContent holds it as text, not as child elements;
	 * the result is the node name of the response root.
	 */
	private static String sendmail(String html, String resources) throws Exception {
		String request = "<Request><Receiver>user@localhost</Receiver><Subject>Hello</Subject>"
				+ "<TextContent>Plain body</TextContent><HtmlContent>" + html + "</HtmlContent></Request>";
		return ServiceRunner.run(MailService.class.getName(), "sendmail", request, "<Resources>" + resources + "</Resources>").getNodeName();
	}

	private MimeMessage received() {
		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		return messages[0];
	}

	@Test
	public void sendsPlainTextThroughSmtpConfiguration() throws Exception {
		// A whitespace-only HtmlContent is expected to give a text/plain message carrying
		// TextContent.
		assertEquals("Success", sendmail(" ", "<SmtpConfiguration><Smtp><Host>localhost</Host><Port>3025</Port>"
				+ "<Account>user@localhost</Account><Password>secret</Password></Smtp></SmtpConfiguration>"));
		MimeMessage message = received();
		assertEquals("Hello", message.getSubject());
		assertEquals("user@localhost", message.getFrom()[0].toString());
		assertTrue(message.getContentType().startsWith("text/plain"));
		assertEquals("Plain body", message.getContent());
	}

	@Test
	public void sendsHtmlThroughSmtpConfigurationSql() throws Exception {
		assertEquals("Success", sendmail("&lt;b&gt;你好&lt;/b&gt;", "<SmtpConfigurationSql>" + SMTP_SQL + "</SmtpConfigurationSql>"));
		MimeMessage message = received();
		assertEquals("Hello", message.getSubject());
		assertEquals("text/html;charset=UTF-8", message.getContentType());
		assertEquals("<b>你好</b>", message.getContent());
	}

	@Test
	public void sqlSettingsWithNoRowGiveCode001() throws Exception {
		try {
			sendmail("", "<SmtpConfigurationSql>" + SMTP_SQL + " where false</SmtpConfigurationSql>");
			fail();
		} catch (DSAServiceException ex) {
			assertEquals("001", ex.getCode());
		}
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
