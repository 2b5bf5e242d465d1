/*
 * A JSP tag that renders HTML option elements from a backend service's result. doEndTag first
 * checks a named cache for the finished markup, and a hit is printed without calling the service.
 * On a miss it gets the IContext from the ServletContext, takes the proxy bean by proxy id and
 * invokes the export method with the request from buildRequest. Each result row then becomes an
 * option whose value and text are passed through escapeHtml. The markup is printed and stored in
 * the cache under the key from buildCacheKey; the cache is used only when a cache name is set.
 */
package com.zenronix.framework.web.mvc.tag;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * 生成下拉列表.<br>
 * <br>
 * proxy id规范: com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy.Options<br>
 */
public class Options extends AbstractBodyTagSupport{
	//代理类缺省ID
	static final String _PROXY_ID = IServiceProviderProxy.class.getName() + ".Options";
	//NameSpace URI
	static final String NAMESPACE_URI = "http://www.zenronix.com/xmlns/crm2/schema/Options";
	//默认构造函数
	public Options() {
		// The container runs the constructor before any attribute setters, so a tag attribute can
		// still replace this default proxy id and namespace.
		setProxyId(_PROXY_ID);
		setNamespaceURI(NAMESPACE_URI);
	}
	//默认提示内容
	private String emptyText;
	//默认选中值
	private String initValue;
	public String getEmptyText() {
		return emptyText;
	}
	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}
	public String getInitValue() {
		return initValue;
	}
	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}
	@Override
	public int doEndTag() throws JspException {
		//1.检查缓存
		StringBuilder outBuff = null;
		StringBuilder cacheKey = null;
		// With no cache name, cacheKey stays null, which also skips the putCache call after
		// printing.
		if (getCacheName() != null){
			//构造可Hash的键
			cacheKey = buildCacheKey();
			//尝试从缓存中获取
			outBuff = (StringBuilder)getCache(getCacheName(),cacheKey);
		}
		//内容写出器
    	JspWriter jspWriter = pageContext.getOut();
		// A hit already holds the empty-text option and any "selected" mark, which is why
		// buildCacheKey puts initValue into the computed key.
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
		// The content is either a List of row Maps, a single Map for one row, or null, which
		// renders no data rows.
		Object selectList = response.getServiceContent(getService());
		//构造下拉列表
		outBuff = new StringBuilder();
		// The prompt option gets an empty value: emptyText "Please select" gives <option
		// value="">Please select</option>.
		if (emptyText != null){
			outBuff.append(OPTION_TAG_START_V).append(DOUBLE_QUOTE);
			outBuff.append(OPTION_TAG_START_END).append(emptyText).append(OPTION_TAG_END);
		}
		if (selectList != null){
			// Any result that is not a Map is cast to a List of Maps, so the service must return
			// one of those two shapes.
			if ( ! (selectList instanceof Map) ){
				//列表多行
				List<Map> selectMaps = (List<Map>)selectList;
				for(Map map : selectMaps){
					// Row {id=3, name=A&B} with value field id and text field name gives <option
					// value="3">A&amp;B</option>; a missing field prints as "null".
					outBuff.append(OPTION_TAG_START_V).append(escapeHtml(map.get(getValueField()))).append(DOUBLE_QUOTE);
					// The match compares initValue with the value's text, so a number such as an id
					// matches too.
					if ((initValue != null) && (initValue.equals( String.valueOf(map.get(getValueField()))) )) {
						outBuff.append(OPTION_TAG_START_SELECTED);
					}
					outBuff.append(OPTION_TAG_START_END).append(escapeHtml(map.get(getTextField()))).append(OPTION_TAG_END);
				}
			}else {
				//只有一行
				outBuff.append(OPTION_TAG_START_V).append(escapeHtml(((Map)selectList).get(getValueField()))).append(DOUBLE_QUOTE);
				if ((initValue != null) && (initValue.equals( String.valueOf(((Map)selectList).get(getValueField()))) )) {
					outBuff.append(OPTION_TAG_START_SELECTED);
				}
				outBuff.append(OPTION_TAG_START_END).append(escapeHtml(((Map)selectList).get(getTextField()))).append(OPTION_TAG_END);
			}
		}
		//输出最终结果
		try {
			jspWriter.print(outBuff.toString());
			// The markup is cached only after it printed without an IOException.
			if (cacheKey != null){
				putCache(getCacheName(),cacheKey, outBuff);
			}
			return(EVAL_PAGE);
		}catch (IOException e) {
			throw new JspException(e);
		}
	}
	
	/**
	 * 构造Hash键
	 * @return
	 */
	protected StringBuilder buildCacheKey(){
		//构造请求数据
		StringBuilder outBuff = new StringBuilder();
		// An explicit cacheKey replaces the computed key entirely, so it must itself tell apart
		// pages that differ in initValue or parameters.
		if (getCacheKey() != null){
			outBuff.append(getCacheKey());
			return outBuff;
		}
		// Example key: "com.zenronix.crm.web.tag.Options: service=S, dsKey=D, initValue=1,
		// params=a=1".
		outBuff.append("com.zenronix.crm.web.tag.Options: service=").append(getService()).append(", dsKey=").append(getDsKey()).append(", initValue=").append(initValue).append(", params=").append(getParameters());
		return outBuff;
	}
	
	/**
	 * String.valueOf turns null into "null"; the five HTML-special characters become entities, so
	 * "a<b" becomes "a&lt;b".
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
	
	//输出部分
	static final String OPTION_TAG_START = "<option";
	/**
	 * An option is assembled as OPTION_TAG_START_V, the value, DOUBLE_QUOTE, optionally " selected
	 * ", then ">", the text and OPTION_TAG_END.
	 */
	static final String OPTION_TAG_START_V = "<option value=\"";
	static final String DOUBLE_QUOTE = "\"";
	static final String OPTION_TAG_START_SELECTED = " selected ";
	static final String OPTION_TAG_START_END = ">";
	static final String OPTION_TAG_END  = "</option>";
}
