// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.soap.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.SVCInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON shapes shared by the client and server sides of the contract.
 */
public final class ContractJson {
	public static final String CONTRACT_ROOT = "ContractRoot";
	public static final String TCP_CONT = "TcpCont";
	public static final String SVC_CONT = "SvcCont";
	public static final String SOO = "SOO";
	public static final String PUB_REQ = "PUB_REQ";
	public static final String PUB_RES = "PUB_RES";

	private ContractJson() {
	}

	/** Parses a JSON object, keeping its entries in order when ordered; null for null text. */
	public static JSONObject parse(String json, boolean ordered) {
		if (json == null) {
			return null;
		}
		return ordered ? JSON.parseObject(json, Feature.OrderedField) : JSON.parseObject(json);
	}

	/** The body inside an optional ContractRoot wrapper. */
	public static JSONObject body(JSONObject root) {
		JSONObject inner = root.getJSONObject(CONTRACT_ROOT);
		return inner == null ? root : inner;
	}

	/** The SOO list: inside SvcCont, or beside TcpCont; an empty list where there is none. */
	public static List soo(JSONObject body) {
		JSONObject svcCont = body.getJSONObject(SVC_CONT);
		JSONArray soo = svcCont != null ? svcCont.getJSONArray(SOO) : null;
		if (soo == null) {
			soo = body.getJSONArray(SOO);
		}
		return soo == null ? new ArrayList() : soo;
	}

	/** One SOO element as an SVCInfo: PubInfo from the pubKey entry, the other entries as content. */
	public static SVCInfo svcInfo(Map element, String pubKey, boolean ordered) {
		Map content = ordered ? new LinkedHashMap() : new HashMap();
		PubInfo pubInfo = null;
		for (Object o : element.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			if (pubKey.equals(entry.getKey()) && entry.getValue() instanceof Map) {
				pubInfo = pubInfo((Map) entry.getValue());
			} else {
				content.put(entry.getKey(), entry.getValue());
			}
		}
		SVCInfo svcInfo = new SVCInfo();
		svcInfo.setPub_info(pubInfo);
		svcInfo.setContent(content);
		return svcInfo;
	}

	/** A PUB_REQ or PUB_RES map as a PubInfo. */
	public static PubInfo pubInfo(Map pub) {
		PubInfo p = new PubInfo();
		p.setType(text(pub.get("TYPE")));
		p.setSvc_cont_ver(text(pub.get("SVC_CONT_VER")));
		p.setSvc_cont_id(text(pub.get("SOO_ID")));
		Object field = pub.get("FIELD");
		if (field instanceof List) {
			p.setField((List) field);
		}
		p.setPage_index(text(pub.get("PAGE_INDEX")));
		p.setPage_size(text(pub.get("PAGE_SIZE")));
		p.setType_cd(text(pub.get("TYPE_CD")));
		p.setParam_cd(text(pub.get("PARAM_CD")));
		p.setParam_value(text(pub.get("PARAM_VALUE")));
		p.setResult(text(pub.get("RESULT")));
		p.setCode(text(pub.get("CODE")));
		p.setDesc(text(pub.get("DESC")));
		p.setSvc_count_total(text(pub.get("SVC_COUNT_TOTAL")));
		return p;
	}

	/** The PUB_REQ map of a PubInfo, unset fields left out. */
	public static Map<String, Object> pubReq(PubInfo p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		put(m, "TYPE", p.getType());
		put(m, "SVC_CONT_VER", p.getSvc_cont_ver());
		put(m, "SOO_ID", p.getSvc_cont_id());
		put(m, "FIELD", p.getField());
		put(m, "PAGE_INDEX", p.getPage_index());
		put(m, "PAGE_SIZE", p.getPage_size());
		put(m, "TYPE_CD", p.getType_cd());
		put(m, "PARAM_CD", p.getParam_cd());
		put(m, "PARAM_VALUE", p.getParam_value());
		return m;
	}

	/** A request SOO element for an SVCInfo: PUB_REQ from its PubInfo, then its content entries. */
	public static Map<String, Object> element(SVCInfo svc) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (svc.getPub_info() != null) {
			m.put(PUB_REQ, pubReq(svc.getPub_info()));
		}
		if (svc.getContent() != null) {
			for (Object o : svc.getContent().entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				m.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
			}
		}
		return m;
	}

	/** A value made of maps, lists and scalars only (an SVCInfo becomes its element map). */
	public static Object plain(Object value) {
		if (value instanceof SVCInfo) {
			return element((SVCInfo) value);
		}
		if (value instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Object o : ((Map) value).entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				m.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
			}
			return m;
		}
		if (value instanceof List) {
			List l = new ArrayList();
			for (Object o : (List) value) {
				l.add(plain(o));
			}
			return l;
		}
		return value;
	}

	/** JSON text of maps, lists and scalars; null values left out. */
	public static String write(Object value) {
		return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
	}

	private static void put(Map<String, Object> m, String key, Object value) {
		if (value != null) {
			m.put(key, value);
		}
	}

	private static String text(Object value) {
		return value == null ? null : String.valueOf(value);
	}
}
