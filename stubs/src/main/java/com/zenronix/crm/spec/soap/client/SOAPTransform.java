// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.soap.client;

import com.zenronix.crm.spec.domain.Response;

import java.io.InputStream;

/**
 * Reads a reply into a Response.
 */
public interface SOAPTransform {
	/**
	 * @param isOrder 1 keeps the entries in their order, 0 need not
	 */
	Response transform(String json, short isOrder);

	Response transform(String json);

	Response transform(InputStream in);
}
