/*
 * Looks up one row of the list table by the requested Name, parses the XML stored in its content
 * column, and returns a Response root that holds the XML found as text inside each Configuration
 * element. When the request's Surround value is not empty, each text is wrapped in an element of
 * that name before parsing, so several top-level elements can form one document. A missing row
 * gives an empty Response. Other failures roll back and are rethrown as a service exception, and
 * the connection is closed either way.
 */
package ischool.uds.helperservice;

import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

public class ConfigurationParser extends DocumentService {

	public static final String DateTimePattern = "yyyy/MM/dd HH:mm";

	public void execute() {
		Connection conn = null;
		try {
			// create connection
			conn = this.newDefaultConnection();
			conn.setAutoCommit(false);
			String itemName =XmlUtil.getElementText(request.getContent(), "Name");
			String xmlquery = "select content as \"XmlData\" from list where name=?";
			String xmlstringpath="Configuration";
			String surroundroot=XmlUtil.getElementText(request.getContent(), "Surround");
			String rsprootname="Response";			
			
			PreparedStatement cmd=conn.prepareStatement(xmlquery);
			cmd.setString(1, itemName);
			ResultSet result =cmd.executeQuery();			
			XmlHelper xmlresult=new XmlHelper(rsprootname);
			if(result.next())
			{
				XmlHelper xmldata=new XmlHelper(XmlHelper.parseXml(result.getString("XmlData")));
				//將每個 Configuration 的文字內容解析為 XML 後加入 Response(xmlresult)，無法解析者略過
				for(Element each:xmldata.getElements(xmlstringpath))
				{
					// An empty Surround parses each text as it stands, so that text must already
					// be one well-formed element.
					if(surroundroot.equalsIgnoreCase(""))
					{
						try
						{
							Element eachconf=XmlHelper.parseXml(each.getTextContent());
						xmlresult.addElement(eachconf);
						}
						catch(Exception ex)
						{
							
						}						
					}
					else
					{
						try
						{
						// For Surround "Item" and text "<a/><b/>", the string parsed is
						// "<Item><a/><b/></Item>".
						Element eachconf=XmlHelper.parseXml(("<"+surroundroot+">"+each.getTextContent())+"</"+surroundroot+">");
						xmlresult.addElement(eachconf);	
						}
						catch(Exception ex)
						{
								
						}
					}					
				}
			}
			response.setContent(xmlresult.getBaseXml());
			cmd.close();
			conn.commit();
		} catch (DSAServiceException ex) {
			ConnectionUtil.rollback(conn);
			throw ex;
		} catch (Exception ex) {
			ConnectionUtil.rollback(conn);
			throw new DSAServiceException(this.getClass().getName(),"3", ex.getMessage(), ex);
		} finally {
			ConnectionUtil.closeConnection(conn);
		}		
	}
	
}
