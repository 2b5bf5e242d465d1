/*
 * Declares the data-access calls the ORM layer offers. Each call takes a dsKey ahead of the usual
 * iBATIS arguments, so the caller names which data source the statement runs against. The set
 * mirrors the query, insert, update, delete and execute calls of Spring's SqlMapClientTemplate,
 * and all of them report failures as Spring DataAccessException.
 */
package com.zenronix.framework.osgi.dao.ibatis;

import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientCallback;

/**
 * ORM能操作的接口方法
 * 
 *
 */
public interface SqlMapClientOperations {

	/**
	 * Returns the single mapped result of the statement, run without a parameter; statementName is
	 * the id of a mapped statement in the iBATIS configuration.
	 */
	public Object queryForObject(String dsKey, String statementName) throws DataAccessException;

	public Object queryForObject(String dsKey, String statementName, Object parameterObject) throws DataAccessException;

	public Object queryForObject(String dsKey, String statementName, Object parameterObject, Object resultObject) throws DataAccessException;

	public List queryForList(String dsKey, String statementName) throws DataAccessException;

	public List queryForList(String dsKey, String statementName, Object parameterObject) throws DataAccessException;

	/**
	 * skipResults is how many leading rows to drop and maxResults caps how many rows come back, so
	 * skip 20 with max 10 yields rows 21 to 30.
	 */
	public List queryForList(String dsKey, String statementName, int skipResults, int maxResults) throws DataAccessException;

	public List queryForList(String dsKey, String statementName, Object parameterObject, int skipResults, int maxResults) throws DataAccessException;

	public void queryWithRowHandler(String dsKey, String statementName, RowHandler rowHandler) throws DataAccessException;

	public void queryWithRowHandler(String dsKey, String statementName, Object parameterObject, RowHandler rowHandler) throws DataAccessException;

	/**
	 * Builds a map keyed by each result row's keyProperty; the five-argument form stores each
	 * row's valueProperty as the value instead of the whole row.
	 */
	public Map queryForMap(String dsKey, String statementName, Object parameterObject, String keyProperty) throws DataAccessException;

	public Map queryForMap(String dsKey, String statementName, Object parameterObject, String keyProperty, String valueProperty) throws DataAccessException;

	public Object insert(String dsKey, String statementName) throws DataAccessException;

	public Object insert(String dsKey, String statementName, Object parameterObject) throws DataAccessException;

	public int update(String dsKey, String statementName) throws DataAccessException;

	public int update(String dsKey, String statementName, Object parameterObject) throws DataAccessException;

	/**
	 * The requiredRowsAffected variants return nothing, because a row count other than the
	 * required one is raised as a DataAccessException instead of being returned.
	 */
	public void update(String dsKey, String statementName, Object parameterObject, int requiredRowsAffected) throws DataAccessException;

	public int delete(String dsKey, String statementName) throws DataAccessException;

	public int delete(String dsKey, String statementName, Object parameterObject) throws DataAccessException;

	public void delete(String dsKey, String statementName, Object parameterObject, int requiredRowsAffected) throws DataAccessException;

	/**
	 * Hands the callback an iBATIS executor for custom work under the chosen dsKey and returns
	 * whatever the callback returns.
	 */
	public <T> T execute(String dsKey, SqlMapClientCallback<T> callback) throws DataAccessException;

}
