/*
 * Runs each SqlMapClientOperations call against a chosen data source. It stores dsKey in
 * DbContextHolder, delegates to an injected Spring SqlMapClientTemplate, then clears the key in a
 * finally block whether the call returns or throws. Every method follows that same set, delegate
 * and clear order, so the choice of data source stays apart from the statement work.
 * setSqlMapClientTemplate must run before any operation, and destroy drops the template, so
 * operations belong between those two calls.
 */
package com.zenronix.framework.osgi.dao.ibatis;

import com.ibatis.sqlmap.client.event.RowHandler;
import com.zenronix.framework.osgi.dao.DbContextHolder;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientCallback;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * 执行器将切面和业务分开
 * 
 *
 */
public class SqlMapClientTemplateDirector implements SqlMapClientOperations {

	/**
	 * Package-private and mutable, set by setSqlMapClientTemplate; no operation checks it for null
	 * before delegating.
	 */
	SqlMapClientTemplate sqlMapClientTemplate;

	/**
	 * Lifecycle hook that does no work; the template arrives through its setter instead.
	 */
	public void initialize() {

	}

	/**
	 * Releases the reference to the template; any operation called afterwards has no template to
	 * delegate to.
	 */
	public void destroy() {
		sqlMapClientTemplate = null;
	}

	/**
	 * Setter injection point; the given template does the real statement execution for every
	 * method below.
	 */
	public void setSqlMapClientTemplate(SqlMapClientTemplate sqlMapClientTemplate) {
		this.sqlMapClientTemplate = sqlMapClientTemplate;
	}

	@Override
	public Object queryForObject(String dsKey, String statementName) throws DataAccessException {
		// Set before delegating, so anything that consults DbContextHolder while the statement
		// runs sees this dsKey.
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.queryForObject(statementName);
		} finally {
			// Clearing in finally removes the key even when the statement fails, so a later call
			// that sets no key does not inherit this one.
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public Object queryForObject(String dsKey, String statementName, Object parameterObject) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.queryForObject(statementName, parameterObject);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public Object queryForObject(String dsKey, String statementName, Object parameterObject, Object resultObject) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.queryForObject(statementName, parameterObject, resultObject);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public List queryForList(String dsKey, String statementName) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.queryForList(statementName);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public List queryForList(String dsKey, String statementName, Object parameterObject) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.queryForList(statementName, parameterObject);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public List queryForList(String dsKey, String statementName, int skipResults, int maxResults) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			// Paging without a parameter object; for example, skipResults 0 and maxResults 50
			// returns at most the first 50 rows.
			return sqlMapClientTemplate.queryForList(statementName, skipResults, maxResults);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public List queryForList(String dsKey, String statementName, Object parameterObject, int skipResults, int maxResults) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.queryForList(statementName, parameterObject, skipResults, maxResults);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public void queryWithRowHandler(String dsKey, String statementName, RowHandler rowHandler) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			sqlMapClientTemplate.queryWithRowHandler(statementName, rowHandler);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public void queryWithRowHandler(String dsKey, String statementName, Object parameterObject, RowHandler rowHandler) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			sqlMapClientTemplate.queryWithRowHandler(statementName, parameterObject, rowHandler);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public Map queryForMap(String dsKey, String statementName, Object parameterObject, String keyProperty) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			// Each row is indexed by its keyProperty value; a map holds one value per key, so rows
			// sharing a key leave only one entry.
			return sqlMapClientTemplate.queryForMap(statementName, parameterObject, keyProperty);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public Map queryForMap(String dsKey, String statementName, Object parameterObject, String keyProperty, String valueProperty) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.queryForMap(statementName, parameterObject, keyProperty, valueProperty);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public Object insert(String dsKey, String statementName) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.insert(statementName);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public Object insert(String dsKey, String statementName, Object parameterObject) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.insert(statementName, parameterObject);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public int update(String dsKey, String statementName) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.update(statementName);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public int update(String dsKey, String statementName, Object parameterObject) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.update(statementName, parameterObject);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public void update(String dsKey, String statementName, Object parameterObject, int requiredRowsAffected) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			// Spring's template compares the affected row count with requiredRowsAffected and
			// throws when they differ, for example 0 rows against 1 required; the finally still
			// clears the key.
			sqlMapClientTemplate.update(statementName, parameterObject, requiredRowsAffected);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public int delete(String dsKey, String statementName) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.delete(statementName);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public int delete(String dsKey, String statementName, Object parameterObject) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			return sqlMapClientTemplate.delete(statementName, parameterObject);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public void delete(String dsKey, String statementName, Object parameterObject, int requiredRowsAffected) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			sqlMapClientTemplate.delete(statementName, parameterObject, requiredRowsAffected);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}

	@Override
	public <T> T execute(String dsKey, SqlMapClientCallback<T> callback) throws DataAccessException {
		DbContextHolder.setDsKey(dsKey);
		try {
			// The key stays set for the whole callback, so every statement the callback runs falls
			// within the same dsKey scope.
			return sqlMapClientTemplate.execute(callback);
		} finally {
			DbContextHolder.clearDsKey();
		}
	}
}
