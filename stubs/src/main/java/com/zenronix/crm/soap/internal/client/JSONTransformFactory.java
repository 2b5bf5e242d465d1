// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.soap.internal.client;

import com.alibaba.fastjson.JSONObject;
import com.zenronix.crm.soap.internal.ContractJson;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.soap.client.SOAPTransform;
import com.zenronix.crm.spec.soap.exceptions.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the reply JSON into a Response.
 */
public class JSONTransformFactory {

	public static class SoapInputFactoryImp implements SOAPTransform {

		/**
		 * Accepts the reply with or without its ContractRoot wrapper, with SOO inside SvcCont or
		 * beside TcpCont. Each SOO element becomes an SVCInfo of the row: PubInfo from PUB_RES,
		 * the other entries as content. Null text gives null.
		 */
		@Override
		public Response transform(String json, short isOrder) {
			boolean ordered = isOrder == 1;
			JSONObject root = ContractJson.parse(json, ordered);
			if (root == null) {
				return null;
			}
			JSONObject body = ContractJson.body(root);
			JSONObject tcpCont = body.getJSONObject(ContractJson.TCP_CONT);
			if (tcpCont == null) {
				tcpCont = body;
			}
			Response response = new Response();
			response.setActionCode(tcpCont.getString("ActionCode"));
			response.setServiceCode(tcpCont.getString("ServiceCode"));
			response.setSrcSysID(tcpCont.getString("SrcSysID"));
			response.setRspTime(tcpCont.getString("RspTime"));
			response.setResCode(tcpCont.getString("ResCode"));
			response.setResDesc(tcpCont.getString("ResDesc"));
			JSONObject rsp = tcpCont.getJSONObject("Response");
			String resType = rsp == null ? null : rsp.getString("RspType");
			response.setResType(resType != null ? resType : tcpCont.getString("ResType"));

			List row = new ArrayList();
			for (Object element : ContractJson.soo(body)) {
				if (element instanceof Map) {
					row.add(ContractJson.svcInfo((Map) element, ContractJson.PUB_RES, ordered));
				}
			}
			response.setRow(row);
			return response;
		}

		/** Keeps the entries in their order. */
		@Override
		public Response transform(String json) {
			return transform(json, (short) 1);
		}

		/** Reads the stream to its end as UTF-8. */
		@Override
		public Response transform(InputStream in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			try {
				int n;
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
				}
			} catch (IOException e) {
				throw new ParseException(e);
			}
			return transform(new String(out.toByteArray(), StandardCharsets.UTF_8));
		}
	}
}
