/*
 * JSP tag that renders HTML option elements from an iBATIS query and caches the rendered text per
 * tag instance. doEndTag first looks for cached text under the cache key. On a miss it fetches the
 * SqlMapClientOperations bean and runs statementName against dsKey, with or without a parameter
 * map. It then writes an optional empty option and one option per row, prints the text and caches
 * it. The cache key includes initValue, so pages selecting different values keep separate entries.
 */
package com.zenronix.framework.web.mvc.tag;

import com.zenronix.framework.osgi.commons.lang.StringUtils;
import com.zenronix.framework.osgi.dao.ibatis.SqlMapClientOperations;
import com.zenronix.framework.web.mvc.context.IContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.springframework.web.util.HtmlUtils;

public class IbatisOptions extends BodyTagSupport {
	public static final String DEFAULT_PARAMETER_SPLIT_QUOTE = "|";
	public static final String EQUAL_QUOTE = "=";
	private static final String DEFAULT_TEXT_FIELD = "TEXT";
	private static final String DEFAULT_VALUE_FIELD = "CODE";
	private String service;
	private String dsKey;
	private String parameters;
	private String split = DEFAULT_PARAMETER_SPLIT_QUOTE;
	private String cacheKey;
	private String cacheName;
	private String textField = DEFAULT_TEXT_FIELD;
	private String valueField = DEFAULT_VALUE_FIELD;
	
	private String statementName;
	
	/**
	 * Bean id looked up in the IContext to get the query client; defaults to ibatisTemplate.
	 */
	private String ibatisTemplateId = "ibatisTemplate";
	
	/**
	 * When set, a leading option with an empty value and this text, unescaped, comes before the
	 * rows.
	 */
	private String emptyText;
	/**
	 * Value whose matching row gets the selected attribute.
	 */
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

	private SqlMapClientOperations ibatisClient;
	private static final String OPTION_TAG_START = "<option";
	private static final String OPTION_TAG_START_V = "<option value=\"";
	private static final String DOUBLE_QUOTE = "\"";
	private static final String OPTION_TAG_START_SELECTED = " selected ";
	private static final String OPTION_TAG_START_END = ">";
	private static final String OPTION_TAG_END = "</option>";

	public int doEndTag() throws JspException {
		StringBuilder outBuff = null;
		StringBuilder cacheKey = null;
		// Caching applies only when cacheName is set, although the name itself is not part of the
		// key.
		if (getCacheName() != null) {
			cacheKey = buildCacheKey();
			outBuff = (StringBuilder)getCache(getCacheName(), cacheKey);
		}
		JspWriter jspWriter = pageContext.getOut();
		// On a hit the cached text is printed and no query runs.
		if(outBuff != null){
			try {
				jspWriter.print(outBuff.toString());
				return EVAL_PAGE;
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		// The client is looked up once and kept in the field for later calls on this instance.
		if(ibatisClient== null){
			IContext context = (IContext)pageContext.getServletContext().getAttribute(IContext.class.getName());
			ibatisClient = (SqlMapClientOperations)context.getBean(ibatisTemplateId);
		}
		List<Map> selectList = null; 
		// Without parameters the statement runs with no parameter object.
		if(getParameters() != null && getParameters().length() > 0){
			Map QRY_REQ = new HashMap(); 
			// A repeated name keeps its last value, since later puts overwrite earlier ones.
			String[] pairs=StringUtils.split(getParameters(),getSplit());
			for(String pair:pairs){
				// Pairs are name=value; the value runs to the end of the pair, a pair without "=" has "".
				String[] keyValue=pair.split(EQUAL_QUOTE, 2);
				QRY_REQ.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			selectList = ibatisClient.queryForList(getDsKey(), getStatementName(),QRY_REQ);
		}else{
			selectList = ibatisClient.queryForList(getDsKey(), getStatementName());
		}
		// Example: emptyText --, initValue 1 and row {CODE=1, TEXT=A} give <option
		// value="">--</option><option value="1" selected >A</option>.
		outBuff = new StringBuilder();
		if(emptyText!=null){
			outBuff.append(OPTION_TAG_START_V).append(DOUBLE_QUOTE);
			outBuff.append(OPTION_TAG_START_END).append(emptyText).append(OPTION_TAG_END);
		}
		
		// A null query result leaves only the empty option, if there is one.
		if (selectList != null) {
			for (Map map : selectList) {
				// Values and text are HTML-escaped, and a missing key prints "null".
				outBuff.append(OPTION_TAG_START_V).append(HtmlUtils.htmlEscape(String.valueOf(map.get(getValueField())))).append(DOUBLE_QUOTE);
				
				// The match compares initValue with the column's text, so a numeric column matches too.
				if(initValue!=null && initValue.equals(String.valueOf(map.get(getValueField())))){
					outBuff.append(OPTION_TAG_START_SELECTED);
				}
				outBuff.append(OPTION_TAG_START_END).append(HtmlUtils.htmlEscape(String.valueOf(map.get(getTextField())))).append(OPTION_TAG_END);
			}
		}
		try {
			jspWriter.print(outBuff.toString());
			// The text is cached only after printing succeeds, so an IOException leaves the cache
			// unchanged.
			if (cacheKey != null) {
				putCache(getCacheName(), cacheKey, outBuff);
			}
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}
	
	private StringBuilder buildCacheKey() {
		StringBuilder outBuff = new StringBuilder();
		if (getCacheKey() != null) {
			outBuff.append(getCacheKey());
			return outBuff;
		}
		// Without a cacheKey attribute, statement S, dsKey D, initValue 1 and no parameters give
		// "com.zenronix.crm.web.tag.Options: service=S, dsKey=D, initValue=1, params=null".
		outBuff.append("com.zenronix.crm.web.tag.Options: service=").append(getStatementName());
		outBuff.append(", dsKey=").append(getDsKey());
		outBuff.append(", initValue=").append(initValue).append(", params=").append(
				getParameters());
		return outBuff;
	}


	public String getDsKey() {
		return dsKey;
	}

	public void setDsKey(String dsKey) {
		this.dsKey = dsKey;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public String getTextField() {
		return textField;
	}

	public void setTextField(String textField) {
		this.textField = textField;
	}

	public String getValueField() {
		return valueField;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}
	
	public String getStatementName() {
		return statementName;
	}

	public void setStatementName(String statementName) {
		this.statementName = statementName;
	}
	
	
	/**
	 * Per-instance cache of rendered text keyed by the key's text; putCache ignores cacheName.
	 */
	Map tmp = new HashMap();

	public void putCache(String cacheName, StringBuilder key, Object value) {
		tmp.put(key.toString(), value);
	}

	@SuppressWarnings("unchecked")
	public <T> T getCache(String cacheName, StringBuilder key) {
		return (T)tmp.get(key.toString());
	}

	public String getIbatisTemplateId() {
		return ibatisTemplateId;
	}

	public void setIbatisTemplateId(String ibatisTemplateId) {
		this.ibatisTemplateId = ibatisTemplateId;
	}

	
}
