// Stand-in of the host server's library: an error a service reports with its own code.
package ischool.dsa.exception;

import ischool.dsa.interfaces.DocumentService;

public class DSAServiceException extends RuntimeException {

	private final String serviceName;
	private final String code;

	public DSAServiceException(String serviceName, String code, String message, Throwable cause) {
		super(message, cause);
		this.serviceName = serviceName;
		this.code = code;
	}

	public DSAServiceException(DocumentService service, String code, String message) {
		this(service.getClass().getName(), code, message, null);
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getCode() {
		return code;
	}
}
