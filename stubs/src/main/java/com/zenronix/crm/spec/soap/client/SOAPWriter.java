// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.soap.client;

import com.zenronix.crm.spec.domain.Request;

import java.io.OutputStream;

/**
 * Writes a request for an operation to a stream.
 */
public interface SOAPWriter {
	/**
	 * @param charsetName the body's charset; null or empty for UTF-8
	 */
	void writer(String operation, Request request, OutputStream out, String charsetName);
}
