/*
 * Sends one e-mail described by the request body over SMTP and answers with an empty Success
 * element. sendmail reads Receiver, Subject, TextContent and HtmlContent from the body's first
 * element and gets host, port, account and password from readSmtpConfig. With these it builds an
 * authenticated STARTTLS session whose sender is the account. The SMTP settings come from the
 * SmtpConfiguration resource when it has a child element, and otherwise from the first row of the
 * query in SmtpConfigurationSql, run on the service's database connection. Failures roll back that
 * connection and surface as service or server exceptions, and the connection is closed in every
 * case.
 */
package ischool.uds.helperservice;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.StringHelper;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;
import ischool.udt.IDMLEngine;
import ischool.udt.physical.DMLEngine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.w3c.dom.Element;

/**寄信服務
 *
 */
public class MailService extends DocumentService {

	public void sendmail()
	{
		Connection conn = this.newDefaultConnection();
		Element reqBody = this.request.getBody();
		Element bodyRoot = XmlUtil.selectFirstElement(reqBody);
		
		// The connection is checked before any SMTP setting is read, so a missing connection is
		// reported as a connection error and no mail work starts.
		if(conn == null)
		{
			throw new DSAServerException(DSStatus.ConnectionError("Unable to get database connection, may be excessive client."));
		}
		
		try {
			
			Map<String, String> smtp_config = readSmtpConfig(conn);
			String receiver = XmlUtil.getElementText(bodyRoot, "Receiver");
			String subject = XmlUtil.getElementText(bodyRoot, "Subject");
			String textContent = XmlUtil.getElementText(bodyRoot, "TextContent");
			String htmlContent = XmlUtil.getElementText(bodyRoot, "HtmlContent");
			
			String host = smtp_config.get("host");
			String port = smtp_config.get("port");
			String account = smtp_config.get("account");
			String password = smtp_config.get("password");
			
			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.port", port);
			Session session = Session.getInstance(props,
					  new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(account, password);
						}
					  });

			 Message message = new MimeMessage(session);
			 message.setFrom(new InternetAddress(account));
			 // InternetAddress.parse accepts a comma-separated list, so Receiver can hold several
			 // addresses, and each becomes a To recipient.
			 message.setRecipients(Message.RecipientType.TO,
								InternetAddress.parse(receiver));
			 message.setSubject(subject);
			 // A blank or missing HtmlContent sends TextContent as plain text; otherwise the HTML
			 // is sent as UTF-8 and TextContent is not used.
			 if(StringHelper.isNullOrWhiteSpace(htmlContent))
				 message.setText(textContent);
			 else
				 message.setContent(htmlContent, "text/html;charset=UTF-8");
				 
			 Transport transport = session.getTransport("smtp");
			 // Integer.valueOf throws NumberFormatException for a missing or non-numeric port,
			 // which the generic catch turns into a server exception.
			 transport.connect(host, Integer.valueOf(port), account, password);
			 try
			 {
				 Transport.send(message);
			 }
			 finally
			 {
				 // Closing in finally releases the connected transport even when sending throws.
				 transport.close();
			 }
			 
			 response.setContent(XmlHelper.parseXml("<Success/>"));
		 }
		 catch (DSAServiceException ex)
		 {
			 ConnectionUtil.rollback(conn);
			 throw ex;
		 }
		 catch (Exception ex)
	     {
			 ConnectionUtil.rollback(conn);
	         throw new DSAServerException(DSStatus.ServiceExecutionError(), ex);
	     }
		 finally
		 {
	         ConnectionUtil.closeConnection(conn);
		 }	
	}
	

	/**
	 * Returns a map keyed host, port, account and password. selectFirstElement picks the
	 * resource's first child element, and a null result switches to the SQL path.
	 */
	private Map<String, String> readSmtpConfig(Connection conn) throws SQLException{
		HashMap<String, String> config=new HashMap<String,String>();
		Element smtp_config=this.resources.get("SmtpConfiguration");
		smtp_config=XmlUtil.selectFirstElement(smtp_config);
		if(smtp_config!=null){
			config.put("host", XmlUtil.getElementText(smtp_config, "Host"));
			config.put("port", XmlUtil.getElementText(smtp_config, "Port"));
			config.put("account", XmlUtil.getElementText(smtp_config, "Account"));
			config.put("password", XmlUtil.getElementText(smtp_config, "Password"));
		}else{
			// The SQL text is passed through the engine's replaceSQL before it runs. Its result
			// columns must be named host, port, account and password, and only the first row is
			// used.
			smtp_config=this.resources.get("SmtpConfigurationSql");
			IDMLEngine engine=new DMLEngine(conn);
			Statement cmd=conn.createStatement();
			ResultSet result=cmd.executeQuery(engine.replaceSQL(smtp_config.getTextContent()));
			if(result.next()){
				config.put("host", result.getString("host"));
				config.put("port", result.getString("port"));
				config.put("account", result.getString("account"));
				config.put("password", result.getString("password"));
			}else{
				// With no row, the statement is closed and error 001 is raised, so sendmail stops
				// before any mail is built.
				cmd.close();
				throw new DSAServiceException(this,"001","讀取 SMTP 設定錯誤，資料表中無資料。");
			}
			result.close();
			cmd.close();
		}
		return config;
	}
}
