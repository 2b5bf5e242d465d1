// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.soap.exceptions;

/**
 * A request or reply that could not be written or read.
 */
public class ParseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ParseException(Throwable cause) {
		super(cause);
	}
}
