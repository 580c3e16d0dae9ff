// Stand-in of the host server's library: an error of the server, with its status.
package ischool.dsa.exception;

import ischool.dsa.utility.DSStatus;

public class DSAServerException extends RuntimeException {

	private final DSStatus status;

	public DSAServerException(DSStatus status) {
		this(status, null);
	}

	public DSAServerException(DSStatus status, Throwable cause) {
		super(status.getMessage(), cause);
		this.status = status;
	}

	public DSStatus getStatus() {
		return status;
	}
}
