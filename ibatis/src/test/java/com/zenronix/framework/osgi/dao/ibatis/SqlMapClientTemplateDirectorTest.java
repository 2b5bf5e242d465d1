/*
 * Tests SqlMapClientTemplateDirector over a routing data source that maps key "a" and key "b" to
 * separate in-memory H2 databases. It checks reads, writes, required-row-count failures and
 * callbacks, and that the thread's key is cleared afterwards.
 */
package com.zenronix.framework.osgi.dao.ibatis;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.framework.osgi.dao.DbContextHolder;
import com.zenronix.framework.osgi.dao.DynamicDataSource;

import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

class SqlMapClientTemplateDirectorTest {

	SqlMapClientTemplateDirector director = new SqlMapClientTemplateDirector();

	@BeforeEach
	void setUp() throws Exception {
		DynamicDataSource routing = new DynamicDataSource();
		// Database a gets rows apple, pear and plum, and database b gets oak and elm; db splices
		// each rows text into one multi-row INSERT.
		routing.setTargetDataSources(Map.<Object, Object>of("a", db("a", "'apple'), (2, 'pear'), (3, 'plum'"), "b", db("b", "'oak'), (2, 'elm'")));
		// afterPropertiesSet resolves the target map and must run before any connection is routed.
		routing.afterPropertiesSet();
		SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
		factory.setConfigLocation(new ClassPathResource("sql-map-config.xml"));
		factory.setDataSource(routing);
		// The SqlMapClient is built from sql-map-config.xml over the routing source, so every
		// statement is sent by key.
		factory.afterPropertiesSet();
		director.setSqlMapClientTemplate(new SqlMapClientTemplate(factory.getObject()));
	}

	static JdbcDataSource db(String name, String rows) {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps a named in-memory database alive after its last connection
		// closes, so the rows outlive this JdbcTemplate.
		ds.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		// The database persists across tests in the JVM, so the table is dropped and refilled for
		// each test. For "a" the insert becomes (1, 'apple'), (2, 'pear'), (3, 'plum').
		new JdbcTemplate(ds).batchUpdate("DROP TABLE IF EXISTS item", "CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20))",
				"INSERT INTO item VALUES (1, " + rows + ")");
		return ds;
	}

	@Test
	void sameQueryReadsTheDatabaseOfEachKey() {
		// The same statement returns different rows depending on the key.
		assertEquals(List.of("apple", "pear", "plum"), director.queryForList("a", "Item.names"));
		assertEquals(List.of("oak", "elm"), director.queryForList("b", "Item.names"));
	}

	@Test
	void writesOnlyTheKeysDatabase() {
		// The update changes both rows of b and leaves a as it was.
		assertEquals(2, director.update("b", "Item.upper"));
		assertEquals(List.of("apple", "pear", "plum"), director.queryForList("a", "Item.names"));
	}

	@Test
	void wrongRequiredRowCountThrowsAndClearsTheKey() {
		// No row has id 9, so 0 rows change where 1 is required, and the call throws.
		assertThrows(JdbcUpdateAffectedIncorrectNumberOfRowsException.class,
				() -> director.update("a", "Item.rename", Map.of("id", 9, "name", "fig"), 1));
		// The key is cleared even when the call fails.
		assertNull(DbContextHolder.getDsKey());
		// The delete again changes a row count other than the one required, so it throws and the
		// key is cleared.
		assertThrows(JdbcUpdateAffectedIncorrectNumberOfRowsException.class, () -> director.delete("a", "Item.remove", 1, 2));
		assertNull(DbContextHolder.getDsKey());
	}

	@Test
	void callbackRunsOnTheKeysDatabase() {
		// The callback runs with key b in force, so its query reads b's rows.
		assertEquals(List.of("oak", "elm"), director.execute("b", executor -> executor.queryForList("Item.names")));
		assertNull(DbContextHolder.getDsKey());
	}
}
