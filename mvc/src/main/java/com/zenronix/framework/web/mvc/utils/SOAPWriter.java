/*
 * Two ways to write a Response onto an output stream, each reporting failure as ParseException;
 * JSONWriterFactory's implementation writes JSON for both.
 */
package com.zenronix.framework.web.mvc.utils;

import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.soap.exceptions.ParseException;

import java.io.OutputStream;

public interface SOAPWriter {
	void writerServiceContent(Response in, OutputStream out) throws ParseException;
    void writer(Response in, OutputStream out) throws ParseException;
}
