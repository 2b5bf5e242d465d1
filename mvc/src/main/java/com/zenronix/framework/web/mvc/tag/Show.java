/*
 * A JSP tag that prints one escaped text field from a backend service's result: the first row
 * whose text field is not null. Unlike Options, it caches the raw service content rather than
 * rendered markup. As a result, a cached result is still rendered by outContent on every use. On a
 * miss, doEndTag gets the proxy from the IContext in the ServletContext, invokes it with
 * buildRequest, and caches the content when a cache name is set.
 */
package com.zenronix.framework.web.mvc.tag;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

/**
 * 输出查询结果中第一个非空的显示字段值.<br>
 * <p>
 * proxy id规范: com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy.Show<br>
 *
 */
public class Show extends AbstractBodyTagSupport{
	//代理类缺省ID
	static final String _PROXY_ID = IServiceProviderProxy.class.getName() + ".Show";
	//NameSpace URI
	static final String NAMESPACE_URI = "http://www.zenronix.com/xmlns/crm2/schema/Options";
	//默认构造函数
	public Show() {
		setProxyId(_PROXY_ID);
		setNamespaceURI(NAMESPACE_URI);
	}
	
	@Override
	public int doEndTag() throws JspException {
		//1.检查缓存
		Object result = null;
		StringBuilder cacheKey = null;
		// Without a cache name, cacheKey stays null and the later putCache is skipped.
		if (getCacheName() != null){
			//构造可Hash的键
			cacheKey = buildCacheKey();
			//尝试从缓存中获取
			result = getCache(getCacheName(),cacheKey);
		}
		//2.调用服务构建消息
		if (result == null){
			//尝试从ServletContext中获取IContext
			IContext context = (IContext)pageContext.getServletContext().getAttribute(IContext.class.getName());
			//获取Proxy
			IServiceProviderProxy proxy = (IServiceProviderProxy)context.getBean(getProxyId());
			//构造请求数据
			Request request = buildRequest();
			//调用后台服务
			Response response =  proxy.invoke(getExportMethodName(), request);
			// A null service result looks the same as a cache miss, so it leads to a service call
			// on every request.
			result = response.getServiceContent(getService());
			//保存缓存
			if (cacheKey != null){
				putCache(getCacheName(),cacheKey, result);
			}
		}
		try {
			outContent(result);
		}catch (IOException e) {
			throw new JspException(e);
		}
		return(EVAL_PAGE);
	}
	
	/**
	 * Nothing is printed when the result is null, when no row has a non-null text field, or when a
	 * single Map lacks it; rows [{name=null},{name=B}] print "B".
	 */
	private void outContent(Object result) throws IOException{
		StringBuilder outBuff = new StringBuilder();
		Object selectList = result;
		if (selectList != null){
			if ( ! (selectList instanceof Map) ){
				//列表多行, 只输出第一个非空值
				List<Map> selectMaps = (List<Map>)selectList;
				// The loop returns after the first printed value, so later rows are never read.
				for(Map map : selectMaps){
					Object obj = map.get(getTextField());
					if(obj == null){
						continue;
					}
					outBuff.append(escapeHtml(map.get(getTextField())));
					pageContext.getOut().print(outBuff.toString());
					return;
				}
			}else {
				//只有一行
				Object obj = ((Map)selectList).get(getTextField());
				if(obj == null){
					return;
				}
				outBuff.append(escapeHtml(((Map)selectList).get(getTextField())));
				pageContext.getOut().print(outBuff.toString());
			}
		}
	}
	
	/**
	 * Same escaping as in Options, needed here because that copy is private: null becomes "null"
	 * and the five special characters become entities.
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
	
	/**
	 * With no cacheKey attribute the key is made of service, dsKey and parameters.
	 */
	private StringBuilder buildCacheKey() {
		//构造请求数据
		StringBuilder outBuff = new StringBuilder();
		if (getCacheKey() != null){
			outBuff.append(getCacheKey());
			return outBuff;
		}
		// Without a class-name prefix, this key never equals a computed Options key, which begins
		// with one.
		outBuff.append("service=").append(getService()).append(", dsKey=").append(getDsKey()).append(", params=").append(getParameters());
		return outBuff;
	}
}
