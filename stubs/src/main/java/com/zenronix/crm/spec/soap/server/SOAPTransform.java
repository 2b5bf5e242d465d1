// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.soap.server;

import java.util.Map;

/**
 * Reads a request on the serving side: "TcpCont" gives the header Map, "SOO" the List of SVCInfo.
 */
public interface SOAPTransform {
	Map transform(String operation, String json);
}
