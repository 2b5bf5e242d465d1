// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.soap.internal.client;

import com.zenronix.crm.soap.internal.ContractJson;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.soap.client.SOAPWriter;
import com.zenronix.crm.spec.soap.exceptions.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the request JSON: {"TcpCont":{..},"SvcCont":{"SOO":[..]}}.
 */
public class JSONWriterFactory {
	public static SOAPWriter newFactory() {
		return new SoapOutputFactoryImp();
	}

	static class SoapOutputFactoryImp implements SOAPWriter {
		/**
		 * The operation does not show in the JSON form; an SVCInfo element gives PUB_REQ from its
		 * PubInfo and its content beside it, a Map element is written as it is.
		 */
		@Override
		public void writer(String operation, Request request, OutputStream out, String charsetName) {
			Map<String, Object> tcpCont = new LinkedHashMap<String, Object>();
			tcpCont.put("ServiceCode", request.getServiceCode());
			tcpCont.put("ServiceContractVer", request.getServiceContractVer());
			tcpCont.put("ActionCode", request.getActionCode());
			tcpCont.put("TransactionID", request.getTransactionID());
			tcpCont.put("ServiceLevel", request.getServiceLevel());
			tcpCont.put("SrcOrgID", request.getSrcOrgID());
			tcpCont.put("SrcSysID", request.getSrcSysID());
			tcpCont.put("SrcSysSign", request.getSrcSysSign());
			tcpCont.put("DstOrgID", request.getDstOrgID());
			tcpCont.put("DstSysID", request.getDstSysID());
			tcpCont.put("ReqTime", request.getReqTime());

			List soo = new ArrayList();
			if (request.getInfoContents() != null) {
				for (Object element : request.getInfoContents()) {
					soo.add(ContractJson.plain(element));
				}
			}
			Map<String, Object> svcCont = new LinkedHashMap<String, Object>();
			svcCont.put(ContractJson.SOO, soo);

			Map<String, Object> root = new LinkedHashMap<String, Object>();
			root.put(ContractJson.TCP_CONT, tcpCont);
			root.put(ContractJson.SVC_CONT, svcCont);

			Charset charset = charsetName == null || charsetName.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
			try {
				out.write(ContractJson.write(root).getBytes(charset));
				out.flush();
			} catch (IOException e) {
				throw new ParseException(e);
			}
		}
	}
}
