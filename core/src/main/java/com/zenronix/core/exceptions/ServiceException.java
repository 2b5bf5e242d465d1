/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.zenronix.core.exceptions;

/**
 * 业务异常.
 *
 */
public class ServiceException extends RuntimeException
{

    private static final long serialVersionUID = 1L;

    public ServiceException(String message)
    {
        super(message);
    }

}
