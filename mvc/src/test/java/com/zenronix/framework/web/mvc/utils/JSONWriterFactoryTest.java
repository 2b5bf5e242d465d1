/*
 * Checks the two JSON forms JSONWriterFactory writes for a Response. The full form has a TcpCont
 * header and an SOO list whose entries carry PUB_RES beside the content; the service-content form
 * has the result fields and an infoContent list. The second test puts plain values beside a list
 * in both key orders and checks that the text parses back with Response.parse4Json.
 */
package com.zenronix.framework.web.mvc.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.domain.SVCInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONWriterFactoryTest {

	@Test
	void aResponseInBothForms() throws Exception {
		PubInfo pub = new PubInfo();
		pub.setType("QRY_REGION");
		pub.setSvc_cont_id("8801");
		pub.setSvc_count_total("1");
		// LinkedHashMap keeps insertion order, which the exact string comparisons rely on.
		Map row = new LinkedHashMap();
		row.put("CODE", "551");
		row.put("TEXT", "合肥");
		Map content = new LinkedHashMap();
		content.put("ROWS", List.of(row));
		SVCInfo svc = new SVCInfo();
		svc.setPub_info(pub);
		svc.setContent(content);
		Response response = new Response();
		response.setServiceCode("S1");
		response.setActionCode("A1");
		response.setSrcSysID("CRM");
		response.setRspTime("20240101120000");
		response.setResCode("0");
		response.setResDesc("ok");
		response.setResType("0");
		response.setRow(List.of(svc));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JSONWriterFactory.newFactory().writer(response, out);
		// In the full form svc_cont_id is written as SOO_ID under PUB_RES, and TcpCont carries no
		// ResType.
		assertEquals("{\"TcpCont\":{\"ServiceCode\":\"S1\",\"ActionCode\":\"A1\",\"SrcSysID\":\"CRM\",\"RspTime\":\"20240101120000\",\"ResCode\":\"0\",\"ResDesc\":\"ok\"},"
				+ "\"SOO\":[{\"PUB_RES\":{\"SOO_ID\":\"8801\",\"TYPE\":\"QRY_REGION\",\"SVC_COUNT_TOTAL\":\"1\"},\"ROWS\":[{\"CODE\":\"551\",\"TEXT\":\"合肥\"}]}]}",
				out.toString(StandardCharsets.UTF_8));

		out.reset();
		// reset empties the buffer so the second form is compared alone; here the ROWS list is
		// unwrapped into infoContent.
		JSONWriterFactory.newFactory().writerServiceContent(response, out);
		assertEquals("{\"ResCode\":\"0\",\"ResDesc\":\"ok\",\"ResType\":\"0\",\"infoContent\":[{\"CODE\":\"551\",\"TEXT\":\"合肥\"}]}",
				out.toString(StandardCharsets.UTF_8));
	}

	/** Plain values beside a list, before or after it, make one object in the place of the first. */
	@Test
	void serviceContentWithPlainValuesBesideAList() throws Exception {
		String total = "{\"TOTAL\":\"2\"}", rows = "{\"ID\":\"1\"},{\"ID\":\"2\"}";
		for (boolean totalFirst : new boolean[] {true, false}) {
			Map content = new LinkedHashMap();
			// The number 2 is written as the string "2".
			content.put("TOTAL", 2);
			content.put("ROWS", List.of(Map.of("ID", "1"), Map.of("ID", "2")));
			if (!totalFirst) {
				// Removing and putting TOTAL again moves it after ROWS in the linked map.
				content.put("TOTAL", content.remove("TOTAL"));
			}
			SVCInfo svc = new SVCInfo();
			svc.setContent(content);
			Response response = new Response();
			response.setResCode("0");
			response.setRow(List.of(svc));

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JSONWriterFactory.newFactory().writerServiceContent(response, out);
			String json = out.toString(StandardCharsets.UTF_8);
			// ResDesc and ResType were never set, so they are written as null.
			assertEquals("{\"ResCode\":\"0\",\"ResDesc\":null,\"ResType\":null,\"infoContent\":["
					+ (totalFirst ? total + "," + rows : rows + "," + total) + "]}", json);
			// The written text parses back with its result code intact.
			assertEquals("0", Response.parse4Json(json, null).getResCode());
		}
	}
}
