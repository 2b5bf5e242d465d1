/*
 * Turns a caller's JSON payload into a Request and answers it with a generated JSON response text
 * instead of a remote call. Each invoke wraps the payload as SvcCont.SOO inside a TcpCont header,
 * parses that envelope with requestTools and hands the resulting SOO list to invokePub. invokePub
 * writes a fixed success header, then one SOO entry per SVCInfo through the two-argument
 * invokePub. The two-argument invoke returns that text after filterResponseJson, while the
 * three-argument invoke parses it into a Response with jsonTools.
 */
package com.zenronix.framework.web.mvc.proxy.test;

import com.zenronix.crm.soap.internal.client.JSONTransformFactory;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.domain.SVCInfo;
import com.zenronix.crm.spec.soap.client.SOAPTransform;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.ISPExtProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestExtProxy extends AbsTestProxy implements ISPExtProxy  {
	private static final Logger logger = LoggerFactory.getLogger(TestExtProxy.class);
	
	/**
	 * Parses the generated response text into a Response in the three-argument invoke;
	 * setSOAPTransform replaces it.
	 */
	private SOAPTransform jsonTools = new JSONTransformFactory.SoapInputFactoryImp();
	
	/**
	 * Parses the request envelope built by both invoke methods into a Map, from which the SOO list
	 * is read.
	 */
	com.zenronix.crm.spec.soap.server.SOAPTransform requestTools = com.zenronix.crm.soap.internal.server.JSONTransformFactory.newFactory();
	
	@Override
	public void setSOAPTransform(SOAPTransform jsonTools) {
		this.jsonTools  = jsonTools;
	}

	@Override
	public String invoke(String service, String value) {
		// The payload is spliced in unescaped as the SOO value, so it must be well-formed JSON,
		// and a JSON array because the SOO entry is cast to List below; the capacity is only a
		// starting size.
		StringBuilder json = new StringBuilder(value.length()*3);
        // One UUID fills both ActionCode and TransactionID, so the two are always equal within a
        // request.
        String msgId = UUID.randomUUID().toString();
        json.append("{\"TcpCont\":{");
        json.append("\"ServiceCode\":").append("\"").append(getServiceCode()).append("\",");
        json.append("\"ServiceContractVer\":").append("\"").append(getServiceContractVer()).append("\",");
        json.append("\"ActionCode\":").append("\"").append(msgId);
        json.append("\"").append(",");
        json.append("\"TransactionID\":").append("\"").append(msgId).append("\"").append(",");
        json.append("\"ServiceLevel\":").append("\"").append("1").append("\"").append(",");
        json.append("\"SrcSysID\":").append("\"").append(getSrcSystem()).append("\"").append(",");
        // A new formatter is made on each call and yields 14 digits, year down to second, in the
        // JVM's default time zone.
        json.append("\"ReqTime\":").append("\"").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        json.append("\"").append("},");
        json.append("\"SvcCont\":{");
        json.append("\"SOO\":");
        json.append(value);
        json.append("}");

        json.append("}");
        
        Map reqMap = requestTools.transform("test", json.toString());
        // A missing SOO entry yields null here, and invokePub then throws NullPointerException
        // when it loops over the contents.
        List infoContents = (List)reqMap.get("SOO");
		Request req = new Request();
		req.setInfoContents(infoContents);
		String res = this.invokePub(service,req);
		// The text is returned after filterResponseJson, without being parsed into a Response.
		res = filterResponseJson(res);
		json = null;
		return res;
	}

	@Override
	public void destroy() {

	}
	@Override
	public Response invoke(String service, String version, String value) {
		StringBuilder json = new StringBuilder(value.length());
        String msgId = UUID.randomUUID().toString();
        json.append("{\"TcpCont\":{");
        json.append("\"ServiceCode\":").append("\"").append(getServiceCode()).append("\",");
        // Unlike the two-argument form, the contract version comes from the caller instead of
        // getServiceContractVer().
        json.append("\"ServiceContractVer\":").append("\"").append(version).append("\",");
        json.append("\"ActionCode\":").append("\"").append(msgId);
        json.append("\"").append(",");
        json.append("\"TransactionID\":").append("\"").append(msgId).append("\"").append(",");
        json.append("\"ServiceLevel\":").append("\"").append("1").append("\"").append(",");
        json.append("\"SrcSysID\":").append("\"").append(getSrcSystem()).append("\"").append(",");
        json.append("\"ReqTime\":").append("\"").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        json.append("\"").append("},");
        json.append("\"SvcCont\":{");
        json.append("\"SOO\":");
        json.append(value);
        json.append("}");

        json.append("}");
        
        Map reqMap = requestTools.transform("test", json.toString());
        List infoContents = (List)reqMap.get("SOO");
		Request req = new Request();
		req.setInfoContents(infoContents);
		String res = invokePub(service,req);
		Response response = null;
		try {
			// Any Throwable raised while parsing is logged together with the raw JSON and rethrown
			// wrapped in InvokeException.
			response = jsonTools.transform(res,getIsOrder());
		} catch (Throwable t) {
			logger.error("call service failured.", t);
			logger.error(res);
			throw new InvokeException(t);
		}
		json = null;
		return response;
		
	}
	public String invokePub(String service, Request request) {
		StringBuilder jsonBuf = new StringBuilder();
		// The header is fixed text with success codes (ResCode 0, RspCode 0000) that does not
		// depend on the request; only the SOO array varies.
		jsonBuf.append("{\"TcpCont\":{\"BusCode\":\"\",\"ServiceCode\":\"TUX_CRM_ODM_QUERYR\",\"ServiceContractVer\":\"null\",\"ActionCode\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"TransactionID\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"ServiceLevel\":\"1\",\"SrcOrgID\":\"\",\"SrcSysID\":\"null\",\"SrcSysSign\":\"\",\"DstOrgID\":\"\",\"ReqTime\":\"20110810151608\",\"RspTime\":\"20110810151609\",\"MonitorExt\":\"\",\"ResCode\": \"0\",\"ResDesc\": \"ok\",\"Response\":{\"RspCode\":\"0000\",\"RspDesc\":\"ok\",\"RspType\":\"0\"}},\"SvcCont\":{\"SOO\":[ ");

		List<SVCInfo> soo = request.getInfoContents();
		// flg puts a comma before every entry except the first: three services give "[ a,b,c]" and
		// an empty list gives "[ ]".
		int flg = 0;
		for (SVCInfo svc : soo) {
			if (flg == 0) {
				flg = 1;
			} else {
				jsonBuf.append(",");
			}
			// Each entry is chosen by the PubInfo type of its SVCInfo and written into the same
			// buffer.
			invokePub(svc.getPubInfo().getType(), jsonBuf);
		}
		jsonBuf.append("]}}");
		
		return jsonBuf.toString();
	}
	
	static final int DEFAULT_MAX_DATA_LENGTH = 2048;
}
