/*
 * Servlet filter base that lets a request continue down the chain only when
 * HttpSessionUtil.valideLogin finds a live session. Otherwise it hands the request to the
 * subclass's loginFailure, which decides whether and how to respond.
 */
package com.zenronix.framework.web.mvc.sna;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public abstract class SSOSNAFilter implements Filter {
	
	public void destroy() {
		
	}
	
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
		// The cast assumes an HTTP request; other request types raise ClassCastException.
		boolean isLogined = HttpSessionUtil.valideLogin((HttpServletRequest)req);
		if(isLogined) {
			filterChain.doFilter(req, res);
		} else {
			loginFailure(req, res, filterChain);
		}
	}
	
	public abstract void loginFailure(ServletRequest req, ServletResponse res, FilterChain filterChain) ;

	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
