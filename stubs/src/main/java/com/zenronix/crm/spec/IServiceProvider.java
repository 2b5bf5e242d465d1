// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;

/**
 * A service that answers a Request with a Response.
 */
public interface IServiceProvider {
	Response invoke(Request request);
}
