/*
 * Bundles what is needed to read one table's rows from a stream: the schema, table name, column
 * metadata, input stream with its byte length, driver and a hash code string. The hash code string
 * can key it in VtiArgTable, and package code records the row count.
 */
package com.ibm.mobileservices.isync.db2j.vti;

import com.ibm.mobileservices.isync.shared.JavaCommonISync;

import java.io.DataInputStream;
import java.sql.ResultSetMetaData;

public class VtiArgs {
	DataInputStream din;
	int datalen;
	String schema;
	String tableName;
	ResultSetMetaData rsmd;
	JavaCommonISync driver;
	String hashCode;
	private int rowCount;

	public VtiArgs(String schema, String tableName, ResultSetMetaData rsmd,
			DataInputStream din, int datalen, JavaCommonISync driver,
			String hashCode) {
		this.schema = schema;
		this.tableName = tableName;
		this.rsmd = rsmd;
		this.din = din;
		this.datalen = datalen;
		this.driver = driver;
		this.hashCode = hashCode;
	}

	public String toString() {
		String s = tableName + " len " + datalen + " din " + din;
		return s;
	}

	/**
	 * The row count is 0 until package code sets it.
	 */
	void setRowCount(int r) {
		this.rowCount = r;
	}
	
	public int getRowCount() {
		return rowCount;
	}

}
