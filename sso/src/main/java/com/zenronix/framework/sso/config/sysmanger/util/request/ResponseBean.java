/*
 * Serializable response envelope: the payload sits in data, and the outcome sits in a nested Meta
 * holding a success flag, an optional numeric code, a message and an exception class name. Callers
 * build it through the static success and failure factories, each of which picks a private
 * constructor. The public no-arg constructor and the setters allow building or filling it field by
 * field.
 */
package com.zenronix.framework.sso.config.sysmanger.util.request;

import java.io.Serializable;

public class ResponseBean implements Serializable {

    private static final long serialVersionUID = -4733160359151067869L;

    public ResponseBean(){
    }

    public static <T> ResponseBean success(T data) {
        return new ResponseBean(data);
    }

    /**
     * The overload is chosen by static type. success("done") binds here, so a String argument
     * becomes the message and data stays null. To return a String as data, use success(message,
     * data).
     */
    public static <T> ResponseBean success(String message) {
        return new ResponseBean(message, true);
    }

    public static <T> ResponseBean success(String message, T data) {
        return new ResponseBean(message, true, data);
    }

    /**
     * The code is turned into text through Code.getMessage. A code with no matching Code constant
     * therefore throws BusinessException while the response is being built.
     */
    public static <T> ResponseBean failure(Long code) {
        return new ResponseBean(code);
    }

    public static <T> ResponseBean failure(String message) {
        return new ResponseBean(message, false);
    }

    /**
     * Records only the exception's class name, not its message or stack trace. e must not be null,
     * because Meta calls getClass on it.
     */
    public static <T> ResponseBean failure(String message, Exception e) {
        return new ResponseBean(message, false, e);
    }

    private <T> ResponseBean(T data) {
        this.data = data;
        // Data responses carry no code or message, only success = true.
        this.meta = new Meta(true);
    }

    private ResponseBean(Long code) {
        this.meta = new Meta(code, Code.getMessage(code), false);
    }

    private ResponseBean(String message, boolean success) {
        this.meta = new Meta(message, success);
    }

    private <T> ResponseBean(String message, boolean success, T data) {
        this.meta = new Meta(message, success);
        this.data = data;
    }

    private ResponseBean(String message, boolean success, Exception e) {
        this.meta = new Meta(message, success, e);
    }

    private Object data;

    private Meta meta;

    public Object getData() {
        return data;
    }

    public <T> void setData(T data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Status block of the response. code stays null unless the response was built from a Code
     * value, and exceptionClass stays null unless an exception was supplied.
     */
    public static class Meta {
        private Long code;
        private String message;
        private boolean success;
        private String exceptionClass;

        public Meta(){
        }

        public Meta(boolean success) {
            this.success = success;
        }

        public Meta(String message, boolean success) {
            this.message = message;
            this.success = success;
        }

        public Meta(Long code, String message, boolean success) {
            this.code = code;
            this.message = message;
            this.success = success;
        }

        public Meta(Long code, String message, boolean success, Exception e) {
            this.code = code;
            this.message = message;
            this.success = success;
            this.exceptionClass = e.getClass().getName();
        }

        public Meta(String message, boolean success, Exception e) {
            this.message = message;
            this.success = success;
            this.exceptionClass = e.getClass().getName();
        }

        public Long getCode() {
            return code;
        }

        public void setCode(Long code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getExceptionClass() {
            return exceptionClass;
        }

        public void setExceptionClass(String exceptionClass) {
            this.exceptionClass = exceptionClass;
        }
    }
}
