/*
 * Routing data source whose lookup key is the calling thread's DbContextHolder key, read each time
 * a connection is requested.
 */
package com.zenronix.framework.osgi.dao;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 按当前线程的数据源键选择目标数据源
 * 
 *
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		return DbContextHolder.getDsKey();
	}
}
