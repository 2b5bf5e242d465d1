/*
 * Serializes a Response to UTF-8 JSON with Jackson's streaming generator. newFactory returns a
 * SoapOutputFactoryImp, which implements SOAPWriter. writer emits a "TcpCont" header object,
 * holding only non-empty header fields plus RspTime, followed by a "SOO" array of the response
 * rows. writerServiceContent emits ResCode, ResDesc and ResType followed by an "infoContent"
 * array. Rows may be Maps, SVCInfo objects or strings, and nested maps and lists recurse through
 * writeMap and writeArray. Any failure is wrapped in a ParseException, and the generator is closed
 * in a finally block.
 */
package com.zenronix.framework.web.mvc.utils;

import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.domain.SVCInfo;
import com.zenronix.crm.spec.soap.exceptions.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.FactoryConfigurationError;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

public class JSONWriterFactory {
	/**
	 * Each call returns a new writer instance.
	 */
	public static SOAPWriter newFactory() throws FactoryConfigurationError {
		return new SoapOutputFactoryImp();
	}
	
	static class SoapOutputFactoryImp implements SOAPWriter{
		static String reg = "[\n-\r]";
		boolean supportReuseInstance = true;
		
		@Override
		public void writerServiceContent(Response in, OutputStream out)
				throws ParseException {
			JsonFactory f = new JsonFactory();
			JsonGenerator jg = null;
			try {
				// With Jackson's default settings, closing this generator in the finally block
				// also closes out.
				jg = f.createJsonGenerator(out, JsonEncoding.UTF8);
				
				jg.writeStartObject();
				
				// These three fields are written unconditionally, unlike writer, which skips empty
				// header fields.
				jg.writeStringField("ResCode", in.getResCode());
				jg.writeStringField("ResDesc", in.getResDesc());
				jg.writeStringField("ResType", in.getResType());
				if (in.getRow() != null && in.getRow().size() > 0) {
					List list = in.getRow();
					if (list != null && list.size() > 0) {
						jg.writeArrayFieldStart("infoContent");
						// Here SVCInfo rows go through writeArray2, which writes only their
						// content via writeMap2 and no PUB_RES.
						writeArray2(list,jg);
						jg.writeEndArray();
					}
				}
				jg.writeEndObject();
			} catch (Throwable e) {
				throw new ParseException(e);
			} finally {
				if (jg != null) {
					try {
						jg.close();
					} catch (IOException e) {}
				}
			}
			
		}

		/**
		 * Empty Maps are skipped; any element that is neither a Map nor an SVCInfo is cast to
		 * String, so another type ends in a ParseException from the caller's catch.
		 */
		private void writeArray2(List<Map> list, JsonGenerator jg)  throws JsonGenerationException, IOException {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof Map) {
					if (((Map)obj).size() > 0) {
						jg.writeStartObject();
						writeMap((Map)obj,jg);
						jg.writeEndObject();
					}
				}else if (obj instanceof SVCInfo) {
					writeSVC2((SVCInfo)obj,jg);
				}else{
					jg.writeString((String)obj);
				}
			}
		}
		
		

		public SoapOutputFactoryImp() {
			super();
		}

		@Override
		public void writer(Response in, OutputStream out) throws ParseException {
			JsonFactory f = new JsonFactory();
			JsonGenerator jg = null;
			try {
				jg = f.createJsonGenerator(out, JsonEncoding.UTF8);

				jg.writeStartObject();
				jg.writeObjectFieldStart("TcpCont");
				if (in.getServiceCode() != null && !"".equals(in.getServiceCode())) {
					jg.writeStringField("ServiceCode", in.getServiceCode());
				}
				if (in.getActionCode() != null && !"".equals(in.getActionCode())) {
					jg.writeStringField("ActionCode", in.getActionCode());
				}
				if (in.getSrcSysID() != null && !"".equals(in.getSrcSysID())) {
					jg.writeStringField("SrcSysID", in.getSrcSysID());
				}
				// RspTime is always written, as the text of getRspTime(), while the other header
				// fields appear only when non-empty.
				jg.writeStringField("RspTime", String.valueOf(in.getRspTime()));

				if (in.getResCode() != null && !"".equals(in.getResCode())) {
					jg.writeStringField("ResCode", in.getResCode());
				}
				
				if (in.getResDesc() != null && !"".equals(in.getResDesc())) {
					jg.writeStringField("ResDesc", in.getResDesc());
				}
				jg.writeEndObject();
				//定义结果中内容
				if (in.getRow() != null && in.getRow().size() > 0) {
					List list = in.getRow();
					if (list != null && list.size() > 0) {
						// The SOO array is left out entirely when there are no rows.
						jg.writeArrayFieldStart("SOO");
						writeArray(list,jg);
						jg.writeEndArray();
					}
				}
				jg.writeEndObject();
			} catch (Throwable e) {
				throw new ParseException(e);
			} finally {
				if (jg != null) {
					try {
						jg.close();
					} catch (IOException e) {}
				}
			}
		}

		private void writeArray(List<Map> list, JsonGenerator jg)  throws JsonGenerationException, IOException {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof Map) {
					if (((Map)obj).size() > 0) {
						jg.writeStartObject();
						writeMap((Map)obj,jg);
						jg.writeEndObject();
					}
				}else if (obj instanceof SVCInfo) {
					// Unlike writeArray2, each SVCInfo here gets its own object, holding PUB_RES
					// and its content.
					jg.writeStartObject();
					writeSVC((SVCInfo)obj,jg);
					jg.writeEndObject();
				}else{
					jg.writeString((String)obj);
				}
			}
		}

		

		private void writeSVC2(SVCInfo svcInfo, JsonGenerator jg) throws JsonGenerationException, IOException {
			Map obj = svcInfo.getContent();
			if (obj != null && obj.size() > 0) {
				writeMap2(obj,jg);
			}
		}
		
		/**
		 * Writes into an object already opened by the caller: non-empty pub fields go under
		 * PUB_RES, with svc_cont_id renamed SOO_ID. Then the content entries follow as siblings; a
		 * pub with code "0" and content {A=1} gives "PUB_RES":{"CODE":"0"},"A":"1".
		 */
		private void writeSVC(SVCInfo svcInfo, JsonGenerator jg) throws JsonGenerationException, IOException {
			PubInfo pubInfo = svcInfo.getPub_info();
			if (pubInfo != null) {
				jg.writeObjectFieldStart("PUB_RES");
				String svc_cont_id = pubInfo.getSvc_cont_id();
				String result = pubInfo.getResult();
				String code = pubInfo.getCode();
				String desc = pubInfo.getDesc();
				String type = pubInfo.getType();
				String countTotal = pubInfo.getSvc_count_total();
				if (svc_cont_id != null && !"".equals(svc_cont_id)) {
					jg.writeStringField("SOO_ID", svc_cont_id);
				}
				if (result != null && !"".equals(result)) {
					jg.writeStringField("RESULT", result);
				}
				if (code != null && !"".equals(code)) {
					jg.writeStringField("CODE", code);
				}
				if (desc != null && !"".equals(desc)) {
					jg.writeStringField("DESC", desc);
				}
				if (type != null && !"".equals(type)) {
					jg.writeStringField("TYPE", type);
				}
				if (countTotal != null && !"".equals(countTotal)) {
					jg.writeStringField("SVC_COUNT_TOTAL", countTotal);
				}
				jg.writeEndObject();
			}
			Map obj = svcInfo.getContent();
			if (obj != null && obj.size() > 0) {
				writeMap(obj,jg);
			}
		}
		
		
		/**
		 * All scalar entries are grouped into one object, written where the first scalar stands;
		 * null values are left out of it. Maps and lists are written in their own places.
		 */
		private void writeMap2(Map map,JsonGenerator jg) throws JsonGenerationException, IOException{
			Set<Map.Entry> entrys = map.entrySet();
			// Only scalar entries increment i, so only the first scalar opens the grouped object.
			int i = 0;
			for(Map.Entry entry: entrys){
				if (entry.getValue() instanceof Map) {
					// Nested maps and lists are written without keys, which is valid only because
					// writeMap2 is reached inside an array via writeArray2.
					jg.writeStartObject();
					if (((Map)entry.getValue()).size() > 0) {
						writeMap((Map)entry.getValue(),jg);
					}
					jg.writeEndObject();
				}else if (entry.getValue() instanceof List) {
					if (((List)entry.getValue()).size() > 0) {
						writeArray((List)entry.getValue(),jg);
					}
				}else if (i++ == 0) {
					jg.writeStartObject();
					for(Map.Entry scalar: entrys){
						Object v = scalar.getValue();
						if (v != null && !(v instanceof Map) && !(v instanceof List)) {
							jg.writeStringField((String)scalar.getKey(), v.toString());
						}
					}
					jg.writeEndObject();
				}
			}
		}
		
		
		
		/**
		 * Writes entries as fields of the current object: empty maps and lists and null values are
		 * left out, and other scalars become strings, so {n=5, m={}} gives "n":"5".
		 */
		private void writeMap(Map map,JsonGenerator jg) throws JsonGenerationException, IOException{
			
			
			Set<Map.Entry> entrys = map.entrySet();
			for(Map.Entry entry: entrys){
				if (entry.getValue() instanceof Map) {
					if (((Map)entry.getValue()).size() > 0) {
						// Keys are cast to String, so a map with non-String keys ends in a
						// ParseException.
						jg.writeObjectFieldStart((String)entry.getKey());
						writeMap((Map)entry.getValue(),jg);
						jg.writeEndObject();
					}
				}else if (entry.getValue() instanceof List) {
					if (((List)entry.getValue()).size() > 0) {
						jg.writeArrayFieldStart((String)entry.getKey());
						writeArray((List)entry.getValue(),jg);
						jg.writeEndArray();
					}
				}else if (entry.getValue() instanceof SVCInfo) {
					SVCInfo svcInfo = (SVCInfo)entry.getValue();
					// The entry's key is not written; the SVCInfo's PUB_RES and content merge into
					// the current object.
					writeSVC(svcInfo,jg);
				}else{
					Object v = entry.getValue();
					if ((v != null)) {
						jg.writeStringField((String)entry.getKey(), entry.getValue().toString());
					}
				}
			}
		}
	}
	
}
