/*
 * Maps each servlet's path info to that servlet. Both setters add into the same map, so a later
 * servlet with an equal path replaces the earlier one, and getServletMap hands out that live map
 * itself.
 */
package com.zenronix.framework.web.mvc.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块：按pathInfo保存多个servlet
 */
public class Module{
	/**
	 * 每一个pathInfo，对应于一个servlet
	 */
	private Map<String,Servlet> servletMap = new HashMap<String,Servlet>();
	
	public void setServlets(List<Servlet> servlets){
		for(Servlet s:servlets){
			this.servletMap.put(s.getPathInfo(), s);
		}
	}
	 
	public void setServletMap(Map<String,Servlet> servletMap){
		this.servletMap.putAll(servletMap);
	}
	
	public Servlet getServlet(String path){
		return this.servletMap.get(path);
	}
	
	public Map<String,Servlet> getServletMap(){
		return this.servletMap;
	}
}
