/*
 * Subclasses HttpClientWrap, adding only its own logger and inheriting all behavior.
 */
package com.zenronix.framework.web.rest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientAvroWrap extends HttpClientWrap {

	private static final Logger logger = LoggerFactory.getLogger(HttpClientAvroWrap.class);
}
