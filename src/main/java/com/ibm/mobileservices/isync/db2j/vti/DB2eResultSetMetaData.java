/*
 * Wraps a driver's ResultSetMetaData so that, unless the cs8 flag is set, every non-binary column
 * is reported as LONG VARCHAR, while the binary family (BINARY, VARBINARY, LONGVARBINARY, BLOB)
 * keeps its real type. Each type-sensitive method reads the underlying column type first and
 * switches on it. Most other descriptive calls delegate straight to the wrapped object. The result
 * is always reported as read-only, and several optional queries throw SQLException.
 */
package com.ibm.mobileservices.isync.db2j.vti;

import java.io.DataInputStream;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DB2eResultSetMetaData
	implements ResultSetMetaData
{
    
	public DB2eResultSetMetaData(ResultSetMetaData rsmd, boolean isCs8)
	{
		realRSMD = rsmd;
		cs8 = isCs8;
	}


	public int getColumnType(int columnIndex)
		throws SQLException
	{
		int type =  realRSMD.getColumnType(columnIndex);
		//don't allow DB2 short types to be held as longvar on cs8
		if (cs8) return type;
		// Binary types pass through unchanged; any other type, e.g. INTEGER (4), comes back as -1,
		// the value of java.sql.Types.LONGVARCHAR.
		switch(type)
		{
	case java.sql.Types.BINARY:
	case java.sql.Types.VARBINARY:
	case java.sql.Types.LONGVARBINARY:
	case java.sql.Types.BLOB:
		return type;
	default: 
		return -1;
		}
	}

    public String getColumnTypeName(int columnIndex)
    throws SQLException
	{
		//don't allow DB2 short types to be held as longvar on cs8
		if (cs8) return realRSMD.getColumnTypeName(columnIndex);
		
		// The type is read only after the cs8 check; binary columns keep the driver's name, and
		// all others get the name matching the -1 returned by getColumnType.
		int type =  realRSMD.getColumnType(columnIndex);
		switch(type)
		{
	case java.sql.Types.BINARY:
	case java.sql.Types.VARBINARY:
	case java.sql.Types.LONGVARBINARY:
	case java.sql.Types.BLOB:
		return realRSMD.getColumnTypeName(columnIndex);
	default:
		return "LONG VARCHAR";
		}
	}

   public int getPrecision(int columnIndex)
   	throws SQLException
	{
		// There is no cs8 check here, so non-binary columns report Integer.MAX_VALUE precision
		// even when cs8 is true.
		int type =  realRSMD.getColumnType(columnIndex);
		switch(type)
		{
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.BLOB:
				return realRSMD.getPrecision(columnIndex);
			default:
				return Integer.MAX_VALUE;
		}
	}

    /**
     * Always true, in step with isWritable and isDefinitelyWritable always returning false.
     */
    public boolean isReadOnly(int column)
    	throws SQLException
	{ return true; }

    public String getTableName(int columnIndex)
    	throws SQLException
	{
		return realRSMD.getTableName(columnIndex);
	}
    
    public String getSchemaName(int columnIndex)
    	throws SQLException
	{ 
		return realRSMD.getSchemaName(columnIndex);
	}
	
	public int getColumnCount()
		throws SQLException
	{
		return realRSMD.getColumnCount();
	}

	public int isNullable(int col)
		throws SQLException
	{
		return realRSMD.isNullable(col);
	}

	public String getColumnName(int col)
		throws SQLException
	{
		return realRSMD.getColumnName(col);
	}

	public String getColumnLabel(int col)
		throws SQLException
	{
		return realRSMD.getColumnLabel(col);
	}

	public int getColumnDisplaySize(int col)
		throws SQLException
	{
		return realRSMD.getColumnDisplaySize(col);
	}

	public int getScale(int col)
		throws SQLException
	{
		return realRSMD.getScale(col);
	}

	public boolean isSigned(int col)
		throws SQLException
	{
		return realRSMD.isSigned(col);
	}

	public boolean isCurrency(int col)
		throws SQLException
	{
		return realRSMD.isCurrency(col);
	}

    
    /**
     * This and the other unsupported queries below always throw SQLException, with the method name
     * as the message.
     */
    public boolean isAutoIncrement(int column)
    	throws SQLException
	{ throw new SQLException("isAutoIncrement"); } 

    public boolean isCaseSensitive(int column)
    	throws SQLException
	{ throw new SQLException("isCaseSensitive"); } 
    
    public boolean isSearchable(int column)
    	throws SQLException
	{ throw new SQLException("isSearchable"); } 
    
    public String getCatalogName(int column)
    	throws SQLException
	{
		throw new SQLException("getCatalogName");
	}
    
    public boolean isWritable(int column)
    	throws SQLException
	{ return false; }
    
    public boolean isDefinitelyWritable(int column)
    	throws SQLException
	{ return false; }
    public String getColumnClassName(int column)
    	throws SQLException
	{ throw new SQLException("getColumnClassName"); }

    private static final String copyrightNotice = "(c) Copyright Example Corp. 2001-2003. All Rights Reserved.";
    /**
     * Source for every delegated call; set once in the constructor and assumed non-null by all
     * type checks.
     */
    ResultSetMetaData realRSMD;
    DataInputStream din;
    int datalen;
    /**
     * When true, getColumnType and getColumnTypeName report the driver's values unchanged.
     */
    private boolean cs8;

    /**
     * Wrapper unwrapping is not supported; both methods throw instead of returning the wrapped
     * metadata.
     */
    public <T> T unwrap(Class<T> p1) throws SQLException
    	{ throw new SQLException("unwrap"); }
    public boolean isWrapperFor(Class<?> p1) throws SQLException
    	{ throw new SQLException("isWrapperFor"); }
}
