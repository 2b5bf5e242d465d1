/*
 * Unchecked exception that wraps either a cause or a message text.
 */
package com.zenronix.framework.web.mvc.core;

public class InvokeException extends RuntimeException {
	public InvokeException(Throwable cause) {
		super(cause);
	}

	public InvokeException(String cause) {
		super(cause);
	}
}
