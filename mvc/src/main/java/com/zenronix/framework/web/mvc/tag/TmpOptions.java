/*
 * A variant of Options that builds its own service request, putting each parameter pair directly
 * into the SVC content map next to a PUB_REQ map. doEndTag repeats the parent's flow: cached
 * markup first, then proxy call, option rendering and caching. It reads emptyText and initValue
 * through getters because those fields are private in Options. The cache key comes from the
 * inherited buildCacheKey. The request gets "invoke" as its default operation, a random action
 * code, "CRM" as source system and dsKey as source organisation.
 */
package com.zenronix.framework.web.mvc.tag;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.osgi.commons.lang.StringUtils;
import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * 生成下拉列表, 参数直接放入请求的SVC内容中.<br>
 * <br>
 * proxy id规范: com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy.Options<br>
 */

public class TmpOptions extends Options{

	/**
	 * The buildRequest call inside this method dispatches to the override below, so the service
	 * receives the flattened SVC content.
	 */
	@Override
	public int doEndTag() throws JspException {
		//1.检查缓存
		StringBuilder outBuff = null;
		StringBuilder cacheKey = null;
		if (getCacheName() != null){
			//构造可Hash的键
			cacheKey = buildCacheKey();
			//尝试从缓存中获取
			outBuff = (StringBuilder)getCache(getCacheName(),cacheKey);
		}
		//内容写出器
    	JspWriter jspWriter = pageContext.getOut();
		if (outBuff != null){//直接从缓存中输出
			try {
				jspWriter.print(outBuff.toString());
				return(EVAL_PAGE);
			}catch (IOException e) {
				throw new JspException(e);
			}
		}
		//2.调用服务构建消息
		//尝试从ServletContext中获取IContext
		IContext context = (IContext)pageContext.getServletContext().getAttribute(IContext.class.getName());
		//获取Proxy
		IServiceProviderProxy proxy = (IServiceProviderProxy)context.getBean(getProxyId());
		//构造请求数据
		Request request = buildRequest();
		//调用后台服务
		Response response =  proxy.invoke(getExportMethodName(), request);
		Object selectList = response.getServiceContent(getService());
		//构造下拉列表
		outBuff = new StringBuilder();
		// The getters are used because emptyText and initValue are private to Options.
		if (getEmptyText() != null){
			outBuff.append(OPTION_TAG_START_V).append(DOUBLE_QUOTE);
			outBuff.append(OPTION_TAG_START_END).append(getEmptyText()).append(OPTION_TAG_END);
		}
		if (selectList != null){
			if ( !(selectList instanceof Map) ){
				//列表多行
				List<Map> selectMaps = (List<Map>)selectList;
				for(Map map : selectMaps){
					outBuff.append(OPTION_TAG_START_V).append(escapeHtml(map.get(getValueField()))).append(DOUBLE_QUOTE);
					if ((getInitValue() != null) && (getInitValue().equals( String.valueOf(map.get(getValueField()))) )) {
						outBuff.append(OPTION_TAG_START_SELECTED);
					}
					outBuff.append(OPTION_TAG_START_END).append(escapeHtml(map.get(getTextField()))).append(OPTION_TAG_END);
				}
			}else {
				//只有一行
				outBuff.append(OPTION_TAG_START_V).append(escapeHtml(((Map)selectList).get(getValueField()))).append(DOUBLE_QUOTE);
				if ((getInitValue() != null) && (getInitValue().equals( String.valueOf(((Map)selectList).get(getValueField()))) )) {
					outBuff.append(OPTION_TAG_START_SELECTED);
				}
				outBuff.append(OPTION_TAG_START_END).append(escapeHtml(((Map)selectList).get(getTextField()))).append(OPTION_TAG_END);
			}
		}
		//输出最终结果
		try {
			jspWriter.print(outBuff.toString());
			if (cacheKey != null){
				putCache(getCacheName(),cacheKey, outBuff);
			}
			return(EVAL_PAGE);
		}catch (IOException e) {
			throw new JspException(e);
		}
	}
	
	/**
	 * The request holds one SVC content map: {PUB_REQ={SVC_CONT_VER=1.0, TYPE=service}} plus the
	 * parameter pairs at the same level.
	 */
	@Override
	public Request buildRequest(){
		Map pubInfo = new HashMap();
		pubInfo.put("SVC_CONT_VER","1.0");
		pubInfo.put("TYPE",getService());
		//构造SVC内容
		Map svcInfo = new HashMap();
		svcInfo.put("PUB_REQ",pubInfo);
		Map QRY_REQ = null;
		// A null or empty parameter string adds no pairs, leaving only PUB_REQ.
		if ((getParameters() != null) && (getParameters().length() > 0)) {
			QRY_REQ = new HashMap();
			// Each piece has the form key=value, split at its first "=": "a=b=c" gives a→"b=c",
			// "a=" and "a" give a→"". For example "id=1;x=2" with a ";" separator gives id→1 and x→2.
			String[] pairs = StringUtils.split(getParameters(),getSplit());
			for(String pair : pairs){
				String[] keyValue = pair.split("=", 2);
				// A later duplicate key overwrites an earlier one, so "a=1;a=2" with ";" gives
				// a→"2"; a key named PUB_REQ would replace the pub map.
				svcInfo.put(keyValue[0],keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		

		List contents = new ArrayList();
		contents.add(svcInfo);
		
		Request request = new Request();
		request.setNamespaceURI(getNamespaceURI());
		// A null operation falls back to "invoke".
		if (getOperation() == null) {
			request.setOperation("invoke");
		}else{
			request.setOperation(getOperation());
		}
		// A fresh random UUID is used on every call, so no two requests share an action code.
		request.setActionCode(UUID.randomUUID().toString().intern());
		request.setSrcSysID("CRM");
		// The tag's dsKey is sent as the source organisation id.
		request.setSrcOrgID(getDsKey());
		request.setInfoContents(contents);
		return request;
	}
	
	/**
	 * A separate copy is needed because Options' escapeHtml is private; null becomes "null" and
	 * the five special characters become entities.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
