/*
 * Builds two Derby databases from the same DDL, one as source and one as mirror, and registers a
 * JDBC subscription over them in the control database. It then checks what SimpleParserInfo builds
 * for a filter on the mirror's T1. Setup writes each SQL script to a temp file and runs it through
 * DerbyDriver.main. It refreshes the metadata cache before looking up the mirror table, and both
 * tests share the resulting t1.
 */
package com.ibm.db2ess.lf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.mobileservices.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: lf.SimpleParserInfo on a JDBC subscription's mirror table; a malformed filter gives the parser's error. */
public class SimpleParserInfoTest {
	/**
	 * Set once by createDbs from the refreshed cache, and used by both tests as the table each
	 * filter is parsed against.
	 */
	static MirrorTableInfo t1;

	/**
	 * Writes the script as UTF-8 to a new temp file and passes the database name and file path to
	 * DerbyDriver.main, which runs the script.
	 */
	static void run(String db, String sql) throws Exception {
		File f = File.createTempFile("ddl", ".sql");
		Files.write(f.toPath(), sql.getBytes("UTF-8"));
		COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {db, f.getPath()});
	}

	@BeforeClass
	public static void createDbs() throws Exception {
		TestSupport.controlDb();
		// The same DDL runs on both databases, so the subscribed tables exist with matching
		// columns at source and mirror.
		String ddl = "CREATE TABLE NURSE.T1(ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20));\n"
				+ "CREATE TABLE NURSE.T2(ID INT NOT NULL PRIMARY KEY, OWNER VARCHAR(20));\n";
		run("SPISRC", ddl);
		run("SPIMIRR", ddl);
		// The JDBC_SUBSCRIPTIONS row is filled by a SELECT that finds the rows just inserted by
		// name and URL, because their ids come from GENERATE_UNIQUE and are not known here.
		StringBuilder s = new StringBuilder(
			"INSERT INTO DSY.JDBC_MASTER(ID, DATABASE, DRIVER, USERID, PASSWORD) VALUES(DSY.GENERATE_UNIQUE(), 'jdbc:db2:SPISRC', 'COM.ibm.db2.jdbc.app.DB2Driver', 'nurse', 'pw');\n"
			+ "INSERT INTO DSY.JDBC_MIRROR(ID, DATABASE, DRIVER, USERID, PASSWORD) VALUES(DSY.GENERATE_UNIQUE(), 'jdbc:db2:SPIMIRR', 'COM.ibm.db2.jdbc.app.DB2Driver', 'nurse', 'pw');\n"
			+ "INSERT INTO DSY.SUBSCRIPTIONS(ID, NAME, ADAPTER_ID) VALUES(DSY.GENERATE_UNIQUE(), 'SPI_LF', X'00000000000000000000000002');\n"
			+ "INSERT INTO DSY.JDBC_SUBSCRIPTIONS(SUBSCRIPTION_ID, JDBC_MASTER_ID, JDBC_MIRROR_ID) SELECT S.ID, M.ID, R.ID FROM DSY.SUBSCRIPTIONS S, DSY.JDBC_MASTER M, DSY.JDBC_MIRROR R"
			+ " WHERE S.NAME='SPI_LF' AND M.DATABASE='jdbc:db2:SPISRC' AND R.DATABASE='jdbc:db2:SPIMIRR';\n");
		// Each entry is a table and its non-key column. For each one the loop appends a
		// REPL_SUB_TABLES row and two RDB_SUB_COLUMNS rows, ID marked as key and the other column
		// plain; for T1 these are ID and NAME.
		String[][] tables = {{"T1", "NAME"}, {"T2", "OWNER"}};
		for (int i = 0; i < tables.length; i++) {
			// sub finds the subscription id by name, and sel finds this table's REPL_SUB_TABLES
			// id, so the column inserts must follow the table insert in the script.
			String t = tables[i][0], sub = " FROM DSY.SUBSCRIPTIONS WHERE NAME='SPI_LF'",
				sel = " FROM DSY.REPL_SUB_TABLES WHERE TARGET_TABLE='" + t + "' AND SUBSCRIPTION_ID=(SELECT ID" + sub + ");\n";
			s.append("INSERT INTO DSY.REPL_SUB_TABLES(ID, SUBSCRIPTION_ID, SOURCE_SCHEMA, SOURCE_TABLE, TARGET_SCHEMA, TARGET_TABLE)"
				+ " SELECT DSY.GENERATE_UNIQUE(), ID, 'NURSE', '" + t + "', 'NURSE', '" + t + "'" + sub + ";\n");
			s.append("INSERT INTO DSY.RDB_SUB_COLUMNS(ID, REPL_SUB_TABLE_ID, SOURCE, TARGET, \"KEY\") SELECT DSY.GENERATE_UNIQUE(), ID, 'ID', 'ID', 'Y'" + sel);
			s.append("INSERT INTO DSY.RDB_SUB_COLUMNS(ID, REPL_SUB_TABLE_ID, SOURCE, TARGET) SELECT DSY.GENERATE_UNIQUE(), ID, '"
				+ tables[i][1] + "', '" + tables[i][1] + "'" + sel);
		}
		run("DSYCTLDB", s.toString());
		// The rows were written straight to the control DB, so the cache must be refreshed before
		// getMirrorByName can see the new mirror.
		MetaData.updateCacheIfNotUptoDate();
		t1 = MetaData.getMirrorByName("jdbc:db2:SPIMIRR").getTable("NURSE", "T1").cloneToMirror();
	}

	@Test
	public void matrixListsDomainThenLookupColumns() throws Exception {
		// The filter's subquery brings in NURSE.T2 besides the filtered table.
		String[][] m = SimpleParserInfo.getInstance(t1, "T1.ID IN (SELECT T2.ID FROM NURSE.T2 T2 WHERE T2.OWNER = 'nurse1')")
			.getTableColumnMatrix();
		// Row 0 is the filtered table with the column the filter uses. Row 1 is the subquery's
		// table with OWNER and then ID, in that order.
		assertArrayEquals(new String[] {"NURSE.T1", "ID"}, m[0]);
		assertArrayEquals(new String[] {"NURSE.T2", "OWNER", "ID"}, m[1]);
	}

	@Test
	public void malformedFilterGivesParserError() throws Exception {
		try {
			// The two parentheses are never closed, so getInstance must throw rather than return.
			SimpleParserInfo.getInstance(t1, "T1.ID = ((");
			fail();
		} catch (SQLException e) {
			// The message must carry the DSYD029W prefix and the parser's Unbalanced text; the
			// full message doubles as the failure text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("DSYD029W") && e.getMessage().contains("Unbalanced"));
		}
	}
}
