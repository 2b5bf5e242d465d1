/*
 * Answers invoke calls with a generated JSON response instead of a remote call. invokePub writes a
 * fixed success header and one SOO entry per SVCInfo. invoke then parses that text into a Response
 * with jsonTools and passes is_order to the transform.
 */
package com.zenronix.framework.web.mvc.proxy.test;

import com.zenronix.crm.soap.internal.client.JSONTransformFactory;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.domain.SVCInfo;
import com.zenronix.crm.spec.soap.client.SOAPTransform;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;
import com.zenronix.osgi.transport.tuxedo.core.TuxedoPoolConnector;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestProxy extends AbsTestProxy implements IServiceProviderProxy  {
	private static final Logger logger = LoggerFactory.getLogger(TestProxy.class);
	
	private SOAPTransform jsonTools = new JSONTransformFactory.SoapInputFactoryImp();
	
	/**
	 * Passed to jsonTools.transform by invoke; the field is public, so it can be set directly as
	 * well as through setIs_order.
	 */
	public short is_order = 1;
	
	
	@Override
	public short getIs_order() {
		return is_order;
	}


	@Override
	public void setIs_order(short is_order) {
		this.is_order = is_order;
	}
	

	public void setTuxedoPoolConnector(TuxedoPoolConnector tuxedoPoolConnector) {
	}
	
	@Override
	public void setSOAPTransform(SOAPTransform jsonTools) {
		this.jsonTools  = jsonTools;
	}
	
	public String invokePub(String service, Request request) {
		StringBuilder jsonBuf = new StringBuilder();
		jsonBuf.append("{\"TcpCont\":{\"BusCode\":\"\",\"ServiceCode\":\"TUX_CRM_ODM_QUERYR\",\"ServiceContractVer\":\"null\",\"ActionCode\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"TransactionID\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"ServiceLevel\":\"1\",\"SrcOrgID\":\"\",\"SrcSysID\":\"null\",\"SrcSysSign\":\"\",\"DstOrgID\":\"\",\"ReqTime\":\"20110810151608\",\"RspTime\":\"20110810151609\",\"MonitorExt\":\"\",\"ResCode\": \"0\",\"ResDesc\": \"ok\",\"Response\":{\"RspCode\":\"0000\",\"RspDesc\":\"ok\",\"RspType\":\"0\"}},\"SvcCont\":{\"SOO\":[ ");

		// A null contents list throws NullPointerException in the loop; the first entry gets no
		// comma and each later entry gets a leading one.
		List<SVCInfo> soo = request.getInfoContents();
		int flg = 0;
		for (SVCInfo svc : soo) {
			if (flg == 0) {
				flg = 1;
			} else {
				jsonBuf.append(",");
			}
			String type = svc.getPubInfo().getType();
			invokePub(type, jsonBuf);
		}
		jsonBuf.append("]}}");
		
		return jsonBuf.toString();
	}

	

	@Override
	public Response invoke(String service, Request request) {
		Response response = new Response();
		// initRequest runs before the action code is read, so the response carries the request's
		// action code as it stands after that call.
		initRequest(request);
		response.setActionCode(request.getActionCode());
        response.setResCode("000");
        response.setResDesc("\u8c03\u7528\u670d\u52a1\u9519\u8bef(cause:return result is null)");
        response.setResType("1");
		String json = invokePub(service,request);
		try {
			// On success the transformed Response replaces the prepared one; any Throwable is
			// logged with the raw JSON and rethrown as InvokeException.
			response = jsonTools.transform(json,is_order);
		} catch (Throwable t) {
			logger.error("call service failured.", t);
			logger.error(json);
			throw new InvokeException(t);
		}
		json = null;
		return response;
		
	}
	

	@Override
	public void destroy() {

	}

}
