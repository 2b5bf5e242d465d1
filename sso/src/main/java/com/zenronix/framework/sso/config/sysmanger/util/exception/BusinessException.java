/*
 * Unchecked exception that carries the numeric code and message of a Code constant. The cause-only
 * constructor keeps the cause's message and leaves the code at 0.
 */
package com.zenronix.framework.sso.config.sysmanger.util.exception;

import com.zenronix.framework.sso.config.sysmanger.util.request.Code;

public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = -1782613582285314414L;

    private long code;

    public long getCode() {
        return code;
    }

    public BusinessException(Code code){
        super(code.getMessage());
        this.code = code.getCode();
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

    public BusinessException(Code code, Throwable cause) {
        super(code.getMessage(), cause);
        this.code = code.getCode();
    }

}
