/*
 * Unchecked exception that the request methods throw, wrapping a cause or a message.
 */
package com.zenronix.framework.web.rest;

public class InvokeException extends RuntimeException{
    public InvokeException(Throwable cause) {
        super(cause);
    }

    public InvokeException(String cause) {
        super(cause);
    }
}
