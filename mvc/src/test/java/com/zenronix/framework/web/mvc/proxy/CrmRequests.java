package com.zenronix.framework.web.mvc.proxy;

import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.SVCInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Requests and addresses shared by the proxy tests.
 */
public final class CrmRequests {
	private CrmRequests() {
	}

	/** A request of one SOO element of the given TYPE holding CUST_NAME = name. */
	public static Request request(String type, String name) {
		PubInfo pub = new PubInfo();
		pub.setType(type);
		pub.setSooId("1");
		SVCInfo svc = new SVCInfo();
		svc.setPubInfo(pub);
		svc.setContent(new HashMap<String, Object>());
		svc.getContent().put("CUST_NAME", name);
		Request request = new Request();
		request.setInfoContents(new ArrayList<Object>(List.of(svc)));
		return request;
	}

	/** The SOO array of request(type, name) as JSON text. */
	public static String soo(String type, String name) {
		// The type and name are pasted in unescaped, so they must not hold quotes or backslashes.
		// The JSON matches the content of request(type, name).
		return "[{\"PUB_REQ\":{\"TYPE\":\"" + type + "\"},\"CUST_NAME\":\"" + name + "\"}]";
	}

	/** A loopback address nothing listens on. */
	public static InetSocketAddress closedAddress() throws IOException {
		// The port the OS picked is released when the socket closes, so a connect attempt to it is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return new InetSocketAddress("127.0.0.1", socket.getLocalPort());
		}
	}
}
