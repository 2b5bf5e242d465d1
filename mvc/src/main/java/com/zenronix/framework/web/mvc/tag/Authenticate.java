/*
 * JSP tag that shows or hides its body depending on whether code appears in a service result.
 * doStartTag takes the result from the cache or from the service proxy bean and checks the
 * valueField of each returned map against code. It optionally inverts the outcome with reversed,
 * then includes or skips the body.
 */
package com.zenronix.framework.web.mvc.tag;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

public class Authenticate extends AbstractBodyTagSupport{

	/**
	 * Default proxy bean id: the IServiceProviderProxy class name followed by ".Authenticate".
	 */
	static final String _PROXY_ID = IServiceProviderProxy.class.getName()
			+ ".Authenticate";

	static final String NAMESPACE_URI = "http://www.zenronix.com/xmlns/crm2/schema/Authenticate";

	private String code;

	private boolean reversed;

	public Authenticate(){
		setProxyId(_PROXY_ID);
		setNamespaceURI(NAMESPACE_URI);
	}
	
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public int doStartTag() throws JspException {
		Object selectList = null;
		StringBuilder cacheKey = null;
		// The cache key is the cacheKey attribute, or else service, dsKey and parameters.
		if(getCacheName() != null){
			cacheKey = buildCacheKey();
			selectList = getCache(getCacheName(), cacheKey);
		}
		// A null result is also stored in the cache but reads back as null, so in that case the
		// service is called again on every use.
		if(selectList == null){
			IContext context = (IContext)pageContext.getServletContext().getAttribute(IContext.class.getName());
			IServiceProviderProxy proxy = (IServiceProviderProxy)context.getBean(
					getProxyId());
			Request request=buildRequest();
			// exportMethodName, not service, is the name passed to the proxy; service only selects
			// the content in the response.
			Response response = proxy.invoke(getExportMethodName(), request);
			selectList = response.getServiceContent(getService());
			if(cacheKey != null){
				putCache(getCacheName(), cacheKey, selectList);
			}			
		}
		boolean isRender = false;
		if (selectList != null) {
			// The result is either a single Map or a List of Maps; String.valueOf makes a numeric
			// 5 match code "5", and a missing key matches only "null".
			if(!(selectList instanceof Map)){
				List<Map> selectMaps = (List<Map>)selectList; 
				for(Map map : selectMaps){
					if(code.equals(String.valueOf(map.get(getValueField())))){
						isRender = true;
						break;
					}
				}
			}else{
				if(code.equals(String.valueOf(((Map)selectList).get(getValueField())))){
					isRender = true;
				}
			}
		}
		// With reversed the body shows when code is not found, including when there is no result
		// at all.
		if(reversed){
			isRender = !isRender; 
		}
		if(isRender){
			return EVAL_BODY_INCLUDE;
		}else{
			return SKIP_BODY;			
		}
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}
	
	/**
	 * Without a cacheKey attribute, service Q, no dsKey and parameters a=1 give "service=Q,
	 * dsKey=null, params=a=1".
	 */
	private StringBuilder buildCacheKey(){
		StringBuilder outBuff = new StringBuilder(); 
		if(getCacheKey() != null){
			outBuff.append(getCacheKey());
			return outBuff;
		}
		outBuff.append("service=").append(getService()).append(", dsKey=").append(getDsKey()).append(", params=").append(getParameters());
		return outBuff;
	}
}
