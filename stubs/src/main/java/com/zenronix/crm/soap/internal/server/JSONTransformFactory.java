// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.soap.internal.server;

import com.alibaba.fastjson.JSONObject;
import com.zenronix.crm.soap.internal.ContractJson;
import com.zenronix.crm.spec.soap.server.SOAPTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the request JSON on the serving side.
 */
public class JSONTransformFactory {
	public static SOAPTransform newFactory() {
		return new SoapInputFactoryImp();
	}

	static class SoapInputFactoryImp implements SOAPTransform {
		/**
		 * "TcpCont" gives the header Map (empty where there is none), "SOO" the List of SVCInfo:
		 * PubInfo from PUB_REQ, the other entries as content, in their order. The operation does
		 * not show in the JSON form.
		 */
		@Override
		public Map transform(String operation, String json) {
			JSONObject root = ContractJson.parse(json, true);
			Map result = new HashMap();
			Map tcpCont = root == null ? null : ContractJson.body(root).getJSONObject(ContractJson.TCP_CONT);
			result.put(ContractJson.TCP_CONT, tcpCont == null ? new LinkedHashMap() : tcpCont);
			List soo = new ArrayList();
			if (root != null) {
				for (Object element : ContractJson.soo(ContractJson.body(root))) {
					if (element instanceof Map) {
						soo.add(ContractJson.svcInfo((Map) element, ContractJson.PUB_REQ, true));
					}
				}
			}
			result.put(ContractJson.SOO, soo);
			return result;
		}
	}
}
