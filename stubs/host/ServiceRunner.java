// The host server's part, done by a stand-in: creates the service, hands it the request and
// resources, calls the method by name and prints the response content.
package host;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class ServiceRunner {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: <service class> <method> [request.xml] [resources.xml]");
			System.exit(2);
		}
		String request = args.length > 2 ? Files.readString(Path.of(args[2])) : null;
		String resources = args.length > 3 ? Files.readString(Path.of(args[3])) : null;
		try {
			System.out.println(toXml(run(args[0], args[1], request, resources)));
		} catch (DSAServiceException ex) {
			System.err.println("DSAServiceException " + ex.getCode() + " (" + ex.getServiceName() + "): " + ex.getMessage());
			System.exit(1);
		} catch (DSAServerException ex) {
			System.err.println("DSAServerException " + ex.getStatus().getCode() + ": " + ex.getMessage()
					+ (ex.getCause() == null ? "" : " (" + ex.getCause() + ")"));
			System.exit(1);
		}
	}

	/** Runs the method of the service on the request and resources (XML, or null) and gives the response content. */
	public static Element run(String serviceClass, String method, String request, String resources) throws Exception {
		DocumentService service = (DocumentService) Class.forName(serviceClass).getDeclaredConstructor().newInstance();
		Element body = XmlUtil.createElement("Body");
		if (request != null)
			new XmlHelper(body).addElement(XmlHelper.parseXml(request));
		service.request = new DocumentService.Request(body);
		if (resources != null) {
			for (Element each : new XmlHelper(XmlHelper.parseXml(resources)).getElements("*"))
				service.resources.put(each.getNodeName(), each);
		}
		try {
			service.getClass().getMethod(method).invoke(service);
		} catch (InvocationTargetException ex) {
			throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : ex;
		}
		return service.response.getContent();
	}

	public static String toXml(Element elm) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(elm), new StreamResult(out));
		return out.toString().trim();
	}
}
