/*
 * Models one column of a replicated subscription table, joining the source column's metadata
 * (type, length, scale, default, nullability, key sequence) with its replication settings (target
 * name, subscribe, replicate, target key, constraint, data filter). Metadata comes from a JDBC
 * column metadata row through constructFromMetaData and init. Replication settings come from a
 * dsy.rdb_sub_columns row through construct. The TableItem base gets the load, insert, update and
 * delete statements for that table from the get*Stmt methods. getCreateColumnSQL turns the
 * metadata into a column definition whose name, default and clauses depend on the mapping type,
 * while getAddXML and getDropXML write XML fragments for the same column.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.exceptions.ColumnAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.ColumnDoesNotExistException;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class RDbColumnInfo extends TableItem
{
    private static final String        CLASSNAME = "RDbColumnInfo";

	// if targetName is null then name and targetName are the same
	protected String targetName_;
	protected boolean targetKey_;
	protected boolean replicate_;
	protected boolean subscribe_;
	protected String typeName_;
	protected int length_;
	protected int scale_;
	protected int charOctetLength_;
	protected boolean nullable_;
	/**
	 * A value above zero places the column in the primary key; isPrimaryKey tests exactly that.
	 */
	protected short keySeq_;
	protected short db2eType_;
	protected String db2eTypeName_;
	protected int db2eLength_;
	/**
	 * Never holds an empty string, because setDatafilter stores "" as null.
	 */
	protected String datafilter_;
	protected String constraint_;

	protected boolean origReplicate_ = false;
	protected boolean origSubscribe_ = false;
	protected short type_;
	/**
	 * Holds null, a String, or a BigDecimal for DECIMAL and NUMERIC columns, as converted by
	 * setDefaultValue.
	 */
	protected Object defaultValue_;
	/**
	 * When cleared through setIsTypeSupported or setType, replicate and subscribe are forced to
	 * false and setReplicate and setSubscribe keep them false.
	 */
	protected boolean typeSupported_ = true;

	public static final int MAX_DB2ECOLUMN_NAME_LENGTH = 18;
	// the values used to store the mapping type in RDbColumnInfo
	public static final int MAPPINGTYPE_SOURCE = 0;
	public static final int MAPPINGTYPE_MIRROR = 1;
	public static final int MAPPINGTYPE_TARGET = 2;
	/**
	 * Selects the column name, the default quoting and the NOT NULL and constraint clauses in
	 * getCreateColumnSQL.
	 */
	protected int mappingType_ = MAPPINGTYPE_SOURCE;
	protected String quotedSourceName_; // cache quoted name for efficiency

	/**
	 * Package-private, so instances are built inside this package and then filled by init,
	 * constructFromMetaData or construct.
	 */
	RDbColumnInfo()
	{

	}

	/**
	 * setType runs before setDefaultValue because the default is converted according to type_, so
	 * DECIMAL with "12.50" is stored as BigDecimal 12.50. A null aTypeName fails in setTypeName
	 * with a NullPointerException.
	 */
	public void init(
		String aName,
		short aType,
		String aTypeName,
		int aLength,
		int aScale,
		Object aDefaultValue,
		int aOctetLength,
		boolean aNullable)
	{
		setName(aName);
		setType(aType);
		setTypeName(aTypeName);
		setLength(aLength);
		setScale(aScale);
		setCharOctetLength(aOctetLength);
		setDefaultValue(aDefaultValue);
		setNullable(aNullable);
	}

	/**
	 * Only the filter and constraint are cleared; the replicate, subscribe and key flags also stay
	 * as they were.
	 */
	public void reset()
	{
		// the target name is kept
		setDatafilter(null);
		setConstraint(null);

	}
    
    /** 
     * setName - if adding the column then the name should be the name in the src table 
     * setName also sets up the quoted version of the name that is used 
     * frequently in several different places so we cache it for speed 
     * 
     * @param name
     */
	public void setName(String name)
	{
		name_ = name;
		// A null name yields the text "null" inside the quotes, and a name such as ORDERS becomes
		// "ORDERS" with double quotes.
		quotedSourceName_ = '"' + name + '"';
		resetDerivedFields();
	}

	public boolean isPrimaryKey()//recomputed in each call.
	{
		// A keySeq of 0 means the column is not a key, and 2 means it is the second primary key
		// column.
		return getKeySeq() > 0;
	}

	public String getCreateColumnSQL()
	{
		// Passing null makes the source name appear without a prefix.
		return getCreateColumnSQL(null);
	}
	/** Get the SQL used to create this column 
	 * @param prependString - prefix for the source column name
	 * @return the column definition, or an empty string if name or type name is missing
	 */
	public String getCreateColumnSQL(String prependString)
	{
		// Returns an empty string rather than a partial definition when the name or type name is
		// missing.
		if (getName() == null)
		{
			return "";
		} else if (getTypeName() == null)
		{
			return "";
		}
		if (prependString == null)
			prependString = "";

		// Target mapping uses the target name, which falls back to the source name when none is
		// set; source and mirror mappings use the optionally prefixed source name.
		String aName;
		// user has changed name of mirror column
		if (getMappingType() == MAPPINGTYPE_TARGET)
		{
			aName = getTargetName();

		}
		else
		{
			aName = getName(prependString);
		}

		// format of sql used to add columns -> colname typename [default "newData"]
		String aTypeName = getTypeName();
		short aType = getType();
		int aLength = getLength();
		String aDefaultValue = null;
		// For mirror and target mappings, a default of SYSDATE in any case becomes CURRENT plus
		// the type name, so a DATE column gets CURRENT DATE.
		if(getDefaultValue() != null)
		{
		    aDefaultValue = getDefaultValue().toString();
		    if (
		          (getMappingType() == MAPPINGTYPE_MIRROR ||
			       getMappingType() == MAPPINGTYPE_TARGET) &&
			       aDefaultValue.toUpperCase().equals("SYSDATE"))
			    aDefaultValue = "CURRENT " + aTypeName;
		    // Target defaults of quotable types are wrapped in single quotes unless they already
		    // begin or end with one, or they are date or time values beginning with CURRENT. For
		    // example, VARCHAR abc becomes 'abc', while TIMESTAMP CURRENT TIMESTAMP stays bare.
		    if (getMappingType() == MAPPINGTYPE_TARGET && isQuotable(aType)&&
				!aDefaultValue.startsWith("'") &&
				!aDefaultValue.endsWith("'") &&
				((!(aType == Types.DATE ||
					aType == Types.TIME ||
					aType == Types.TIMESTAMP)) ||
					(!aDefaultValue.toUpperCase().startsWith("CURRENT")))
				) // if target mapping and aType needs to be quoted & value not quoted
				aDefaultValue = '\''+ aDefaultValue+'\'';
                    }
		StringBuffer sql = new StringBuffer(128);
		sql.append(aName);
		sql.append(' ');
		// A "()" placeholder takes the length inside it, so "CHAR() FOR BIT DATA" with length 10
		// becomes "CHAR(10) FOR BIT DATA". A length of 0 leaves "()" empty.
		if (aTypeName.indexOf("()") > -1)
		{
			String len = "";
			if (aLength > 0)
				len = String.valueOf(aLength);
			int pos = aTypeName.indexOf("()");
			sql.append(aTypeName.substring(0, pos + 1));
			sql.append(len);
			sql.append(aTypeName.substring(pos + 1));
		}
		else
		{
			sql.append(aTypeName);
			// Lengthable types get "(length)", and scalable ones get "(length,scale)", so DECIMAL
			// with length 10 and scale 2 gives DECIMAL(10,2).
			if (aLength > 0 && isLengthable(aType, aTypeName))
			{
				sql.append('(');
				sql.append(String.valueOf(aLength));
				if (isScalable(aType))
				{
					sql.append(',');
					sql.append(String.valueOf(getScale()));
				}
				sql.append(')');
			}
			else
				if (getMappingType() == MAPPINGTYPE_SOURCE && type_ == Types.TIMESTAMP)
				{
					// Informix extended duration types, encoded in the length
					RDbTableInfo table = getTable();
					// Reached only for source TIMESTAMP columns with no length clause, and only
					// when the column is attached to a table whose parent subscription's data
					// source is an InformixJdbcMaster.
					if (table != null)
					{
						RDbSub aSub = table.getParentSub();
						if (aSub.getTableDataSource() instanceof InformixJdbcMaster)
						{
							// The stored length selects the qualifier text appended after the type
							// name; a length not listed appends nothing.
							switch (aLength)
							{
								case 1642 :
									sql.append(" HOUR TO SECOND ");
									break;
								case 2052 :
									sql.append(" YEAR TO DAY ");
									break;
								case 2413 :
									sql.append(" HOUR TO FRACTION ");
									break;
								case 3594 :
									sql.append(" YEAR TO SECOND ");
									break;
								case 3851 :
									sql.append(" YEAR TO FRACTION(1) ");
									break;
								case 4108 :
									sql.append(" YEAR TO FRACTION(2) ");
									break;
								case 4365 :
									sql.append(" YEAR TO FRACTION ");
									break;
								case 4622 :
									sql.append(" YEAR TO FRACTION(4) ");
									break;
								case 4879 :
									sql.append(" YEAR TO FRACTION(5) ");
									break;
								default :
									break;
							}
						}
					}
				}

		}
		// The default text is appended exactly as computed above, with no further escaping.
		if (aDefaultValue != null)
		{
			sql.append(" DEFAULT ");
			sql.append(aDefaultValue);
		}
		// source columns only get NOT NULL when they are part of the primary key
		if (!isNullable() && (getMappingType() != MAPPINGTYPE_SOURCE || isPrimaryKey()))
			sql.append(" NOT NULL");
		String cnst = getConstraint();
		// if target mapping then add constraints
		if (getMappingType() == MAPPINGTYPE_TARGET && cnst != null && cnst.length() > 0)
		{
			// Semicolons in the constraint are turned into spaces, so the appended text carries no
			// statement separator.
			sql.append(' ');
			sql.append(cnst.replace(';', ' '));
		}
		// For target mappings, the text "DEFAULT NULL" is stripped from the finished definition
		// with StrUtil.replace, including any that arrives inside the constraint.
		if(getMappingType() == MAPPINGTYPE_TARGET)
		    return
		    StrUtil.replace(sql.toString(),"DEFAULT NULL","");
		else
		    return sql.toString();
	}

	/** @return boolean isScalable says if type can have prec AND scale or just length
	 */
	public boolean isScalable(short aType)
	{
		// Only DECIMAL and NUMERIC take a scale, so only they produce a "(p,s)" clause.
		switch (aType)
		{
			case Types.DECIMAL : // NUMBER(p) & NUMBER(p,s)
			case Types.NUMERIC : // NUMERIC(p) & NUMERIC(p,s)
				return true;

			default :
				return false;
		}
	}
	/** isLengthable says if type can have length at all
	 */
	public boolean isLengthable(short aType, String typename)
	{
		// With a null type name, the name checks are skipped and the answer rests on the type code
		// alone.
		if (typename != null)
		{
			if (typename.equalsIgnoreCase("LONG VARCHAR FOR BIT DATA"))
				return false;
			// money must be handled before the switch because we are dealing with
			// Types.OTHER which has many types
			if(aType != 2001 && typename.toUpperCase().indexOf("MONEY") > -1)
			    return false;
		}
		switch (aType)
		{
			case Types.BINARY : // Fixed len binary
			case Types.CHAR : // Fixed len char
			case Types.DECIMAL : // NUMBER(p) & NUMBER(p,s)
			case Types.NUMERIC : // NUMERIC(p) & NUMERIC(p,s)
			case Types.NVARCHAR :
			case Types.ROWID :
			case Types.VARCHAR : // Var len char
			case Types.VARBINARY :
			case Types.BLOB :
			case Types.CLOB :
				return true;
			// Long types take a length only when named BLOB or CLOB, so LONGVARBINARY named BLOB
			// yields BLOB(n).
			case Types.LONGVARCHAR :
			case Types.LONGVARBINARY :
				if (typename != null
					&& (typename.equalsIgnoreCase("BLOB") || typename.equalsIgnoreCase("CLOB")))
				    return true;
				return false;
			default:
				return false;
		}
	}
	public boolean isQuotable()
	{
		return isQuotable(type_);
	}
	public boolean isQuotable(short aType)
	{
		// Character, binary and date or time types are quotable and numeric types are not, which
		// decides whether target defaults get single quotes.
		switch (aType)
		{
			case Types.BINARY :
			case Types.VARCHAR :
			case Types.VARBINARY :
			case Types.LONGVARCHAR :
			case Types.LONGVARBINARY :
			case Types.CHAR :
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
				return true;
			default :
				return false;
		}
	}
	public String toString()
	{
		// Identity-based on purpose and cheap to call; toStringVerbose gives the full state.
		return "RDbColumnInfo@" + Integer.toHexString(hashCode());
	}
	public String toStringVerbose()
	{
		// Calls getCreateColumnSQL, so for source TIMESTAMP columns it may read the table and its
		// parent subscription.
		return
			"name="
				+ getName()
				+ ", db2eName="
				+ getTargetName()
				+ ", defaultValue="
				+ getDefaultValue()
				+ ", isNullable="
				+ isNullable()
				+ ", isPrimaryKey="
				+ isPrimaryKey()
				+ ", subscribe="
				+ isSubscribe()
				+ ", replicate="
				+ isReplicate()
				+ ", id="
				+ getId()
				+ ", isDb2Key="
				+ isTargetKey()
				+ ", constraint="
				+ getConstraint()
				+ ", datafilter="
				+ getDatafilter()
				+ ", isTypeSupported: "
				+ isTypeSupported()
				+ " create SQL="
				+ getCreateColumnSQL();
	}
	public String getDetails()
	{
		// The fields are joined without separators, for example "typeName=CHARlength=10scale=0Char
		// Octet Length=10".
		return
			"typeName="
				+ typeName_
				+ "length="
				+ length_
				+ "scale="
				+ scale_
				+ "Char Octet Length="
				+ getCharOctetLength();
	}
	public String getName()
	{
		return getName(null);
	}

	/** getSrcName returns column name as in source DBMS
	 */ 
	public String getSrcName()
	{
		// Returns the stored name without any prefix, the same value as getName().
		return this.name_;
	}
    
    /**
     * getName - sometimes we need to prepend to make up names
     * @param prependCharacter string to be prepended
     * @return String if prependCharacter was null or empty we return what was set for name
     * otherwise the prependCharacter prepended to the name.
     */
	public String getName(String prependCharacter)
	{
		// A null or empty prefix, or a null name, returns name_ unchanged. With prefix X_, COL
		// becomes X_COL and "Col" in double quotes becomes "X_Col", keeping the prefix inside the
		// quotes.
		if (prependCharacter == null || prependCharacter.length() == 0 || name_ == null)
			return name_;
		// test for double quoted
		if (name_.startsWith("\"") && name_.endsWith("\"")){
			// keep the prefix inside the double quotes
			return "\"" + prependCharacter + name_.substring(1);
		} else {
			// no double quotes
			return prependCharacter + name_;
		}
	}
	// returns name that has been prepended, taking into account
	// that the name may be double quoted
	public String getDoubleQuotedName()
	{
		return getDoubleQuotedName(null);
	}
	public String getDoubleQuotedName(String prependCharacter)
	{
		// Adds no quoting of its own; the result carries double quotes only if name_ already had
		// them.
		return getName(prependCharacter);
	}

	public String getTargetName()
	{
		// A null target name means the target column has the source name.
		if (targetName_ == null)
			return getName();
		else
			return targetName_;
	}

	public void setTargetName(String param)
	{
		targetName_ = param;
		resetDerivedFields();
	}

	public void setKeySeq(int param)
	{
		// The int is narrowed to short, so values above 32767 wrap.
		keySeq_ = (short) param;
		resetDerivedFields();
	}

	/** setTargetKey - primary key columns are always target keys
	 */
	public void setTargetKey(boolean state)
	{
		// The primary key test reads keySeq_, so setKeySeq must run before this call for a key
		// column to be forced to true.
		if (isPrimaryKey())
			targetKey_ = true;
		else
			targetKey_ = state;
		resetDerivedFields();
	}

	public void setReplicate(boolean state)
	{
		// Replicate and subscribe are kept consistent: turning replicate off also clears
		// subscribe, and setSubscribe(true) turns replicate on. Each cascaded call finds the pair
		// already consistent, so the mutual calls stop after one step.
		replicate_ = state;
		if (!isTypeSupported())
		{
			replicate_ = false;
		}

		// a subscribed column must also be replicated
		if (!isReplicate() && isSubscribe())
			setSubscribe(false);
		resetDerivedFields();
	}

	public void setSubscribe(boolean state)
	{
		subscribe_ = state;
		if (!isTypeSupported())
		{
			subscribe_ = false;
		}

		// a subscribed column must also be replicated
		if (!isReplicate() && isSubscribe())
			setReplicate(true);
		resetDerivedFields();
	}

	public boolean requiresDatafilter(boolean isInsert)
	{
		return requiresDatafilter(isReplicate(), isSubscribe(), isInsert);
	}

	public boolean requiresDatafilter(boolean aIsReplicated, boolean aIsSubscribed, boolean isInsert)
	{
		// True only for a replicated, unsubscribed insert on a NOT NULL column with no default.
		// Such a column has no other value source, so a filter is required.
		return !aIsSubscribed && aIsReplicated && isInsert && !isNullable() && getDefaultValue() == null;
	}

	public boolean allowsDatafilter(boolean isInsert)
	{
		return allowsDatafilter(isReplicate(), isSubscribe(), isInsert);
	}

	public boolean allowsDatafilter(boolean aIsReplicated, boolean aIsSubscribed, boolean isInsert)
	{
		// The same test without the nullability and default checks, so any case that requires a
		// filter also allows one.
		return !aIsSubscribed && aIsReplicated && isInsert;
	}

	public String toCompareString()
	{
		// Covers only replication settings, not type metadata, so isChanged ignores type or length
		// changes. Null fields appear as "null".
		return
			name_
				+ ';'
				+ targetName_
				+ ';'
				+ targetKey_
				+ ';'
				+ replicate_
				+ ';'
				+ subscribe_
				+ ';'
				+ datafilter_
				+ ';'
				+ constraint_;
	}

	public String toReplicationCompareString()
	{
		// Only the source name and the replicate flag take part, each followed by a semicolon.
		return name_ + ';' + replicate_ + ';';
	}

	public boolean isChanged(RDbColumnInfo col)
	{
		// A null col causes a NullPointerException.
		return !(toCompareString().equals(col.toCompareString()));
	}

	public Object getDefaultValue()
	{
		return defaultValue_;
	}

	public void setDefaultValue(Object param)
	{
		// "NULL" in any case becomes null. For DECIMAL and NUMERIC, a blank string becomes null
		// and other strings are parsed with BigDecimal, which throws NumberFormatException on
		// non-numeric text. Date and time defaults get CURRENT_TIMESTAMP, CURRENT_TIME and
		// CURRENT_DATE rewritten with a space. type_ must already be set.
		if (param != null && param instanceof String)
		{
			if (((String) param).equalsIgnoreCase("NULL"))
			{
				param = null;
			}
			else
				if (type_ == Types.DECIMAL || type_ == Types.NUMERIC)
				{
					if (((String) param).trim().equals(""))
					{
						param = null;
					}
					else
					{
						param = new BigDecimal((String) param);
					}
				}
				else
					if (type_ == Types.DATE || type_ == Types.TIME || type_ == Types.TIMESTAMP)
					{
						if (((String) param).trim().equals(""))
						{
							param = null;
						}
						else
							if (((String) param).trim().equals("NULL"))
							{
								param = null;
							}
							else
								if (((String) param).indexOf("CURRENT_") > -1)
								{
									param = DSYUtilities.replace((String) param, "CURRENT_TIMESTAMP", "CURRENT TIMESTAMP");
									param = DSYUtilities.replace((String) param, "CURRENT_TIME", "CURRENT TIME");
									param = DSYUtilities.replace((String) param, "CURRENT_DATE", "CURRENT DATE");
								}
					}
		}
		defaultValue_ = param;
		resetDerivedFields();
	}

	public void setIsTypeSupported(boolean param)
	{
		// Unlike setTypeSupported, which only stores the flag, clearing support here also turns
		// replicate and subscribe off.
		typeSupported_ = param;
		if (!typeSupported_)
		{
			setReplicate(false);
			setSubscribe(false);
		}
		resetDerivedFields();
	}

	public short getType()
	{
		return type_;
	}

	public void setType(short param)
	{
		type_ = param;
		// An OTHER type code marks the column unsupported, which forces replicate and subscribe to
		// false.
		if (type_ == Types.OTHER)
			setIsTypeSupported(false);
		resetDerivedFields();

	}

	public void construct(ResultSet rs, int offset) throws SQLException
	{
		// Reads the seven columns of COLUMN_COLUMNS in order. Subscribe is set before replicate,
		// so a stored subscribe Y with replicate N first forces replicate on, then
		// setReplicate(false) clears both, leaving both false. The target key is forced only if
		// keySeq was set earlier.
		setName(StrUtil.trim(rs.getString(1)));
		setTargetName(StrUtil.trim(rs.getString(2)));
		setSubscribe("Y".equals(rs.getString(3)));
		setReplicate("Y".equals(rs.getString(4)));
		setTargetKey("Y".equals(rs.getString(5)));
		setConstraint(StrUtil.trim(rs.getString(6)));
		setDatafilter(StrUtil.trim(rs.getString(7)));
	}

	public void constructFromMetaData(ResultSet rs) throws SQLException
	{
		// The indexes follow the JDBC DatabaseMetaData.getColumns layout: COLUMN_NAME, DATA_TYPE,
		// TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS, COLUMN_DEF, CHAR_OCTET_LENGTH and IS_NULLABLE.
		// Only an exact YES counts as nullable, so an empty, unknown value yields not nullable.
		init(
			StrUtil.trim(rs.getString(4)),
			rs.getShort(5),
			StrUtil.trim(rs.getString(6)),
			rs.getInt(7),
			rs.getInt(9),
			StrUtil.trim(rs.getString(13)),
			rs.getInt(16),
			"YES".equals(StrUtil.trim(rs.getString(18))));

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CLASSNAME, "constructFromMetaData", "initialized column " + this);
	}

	// TableItem Implementation

	static final String SQL_DELETE_COLUMN_BY_ID = "delete from dsy.rdb_sub_columns where id=?";
	static final String SQL_DELETE_COLUMN_BY_TABLE_ID_AND_COL_TNAME =
		"delete from dsy.rdb_sub_columns where repl_sub_table_id=? and target=?";

	protected PreparedStatement getDeleteStmt(Connection con) throws SQLException
	{

		// a column can only be identified on a table
		if (byteId_ != null)
		{
			// With a known row id, that id alone identifies the row; otherwise the row is found by
			// table id plus the target name, which falls back to the source name.
			PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_COLUMN_BY_ID);
			pStmt.setBytes(1, byteId_);
			return pStmt;
		}
		else
		{
			PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_COLUMN_BY_TABLE_ID_AND_COL_TNAME);
			pStmt.setBytes(1, replSubTableId_);
			pStmt.setString(2, getTargetName());
			return pStmt;
		}
	}

	public Object getGUI()
	{
		return null;
	}

	/**
	 * The database generates the id with GENERATE_UNIQUE, leaving eight parameters bound in column
	 * order.
	 */
	static final String SQL_INSERT_COLUMN =
		"insert into dsy.rdb_sub_columns"
			+ "(id, repl_sub_table_id, source, target, subscribe, replicate, key, constrnt, datafilter)"
			+ " values("
			+ "GENERATE_UNIQUE(),"
			+ "?,?,?,?,?,?,?,?"
			+ ")";

	protected PreparedStatement getInsertStmt(Connection con) throws SQLException
	{
		PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_COLUMN);
		pStmt.setBytes(1, replSubTableId_);
		pStmt.setString(2, name_);
		// getTargetName stores the source name when no target is set, whereas the update statement
		// binds targetName_ directly, which may be null.
		pStmt.setString(3, getTargetName());
		pStmt.setString(4, subscribe_ ? "Y" : "N");
		pStmt.setString(5, replicate_ ? "Y" : "N");
		pStmt.setString(6, targetKey_ ? "Y" : "N");
		pStmt.setString(7, constraint_);
		pStmt.setString(8, datafilter_);
		return pStmt;
	}

	static final String SQL_LOAD_COLUMN_ID =
		"select"
			+ " id from dsy.rdb_sub_columns"
			+ " where repl_sub_table_id=? and target=? "
			+ " fetch first row only for read only";

	protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException
	{
		// Finds the id by table id and target name and takes the first matching row.
		PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_COLUMN_ID);
		pStmt.setBytes(1, replSubTableId_);
		pStmt.setString(2, getTargetName());
		return pStmt;
	}

	/**
	 * The order must match the positions 1 to 7 that construct reads, and COLUMN_COLUMN_COUNT
	 * counts these names.
	 */
	static final String COLUMN_COLUMNS = " co.source,co.target,co.subscribe,co.replicate,co.key,co.constrnt,co.datafilter ";
	static final int COLUMN_COLUMN_COUNT = 7;

	static final String SQL_LOAD_COLUMN_BY_ID =
		"select "
			+ COLUMN_COLUMNS
			+ " from dsy.rdb_sub_columns co where co.id=? "
			+ " fetch first row only for read only";
	static final String SQL_LOAD_COLUMN_BY_TABLE_ID_AND_TNAME =
		"select "
			+ COLUMN_COLUMNS
			+ " from dsy.rdb_sub_columns co where co.repl_sub_table_id=? and target=? "
			+ " fetch first row only for read only";

	protected PreparedStatement getLoadStmt(Connection con) throws SQLException
	{
		// a column can only be identified on a table
		if (byteId_ != null)
		{
			// Uses the same choice as the delete statement: the row id when known, otherwise table
			// id plus target name.
			PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_COLUMN_BY_ID);
			pStmt.setBytes(1, byteId_);
			return pStmt;
		}
		else
		{
			PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_COLUMN_BY_TABLE_ID_AND_TNAME);
			pStmt.setBytes(1, replSubTableId_);
			pStmt.setString(2, getTargetName());
			return pStmt;
		}
	}

	static final String SQL_UPDATE_COLUMN =
		"update dsy.rdb_sub_columns set repl_sub_table_id=?, source=?,target=?,subscribe=?,"
			+ "replicate=?,key=?,constrnt=?,datafilter=? where id=?";

	protected PreparedStatement getUpdateStmt(Connection con) throws SQLException
	{
		// Rewrites every stored setting of the row selected by byteId_, bound as parameter 9.
		PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_COLUMN);
		pStmt.setBytes(1, replSubTableId_);
		pStmt.setString(2, name_);
		pStmt.setString(3, targetName_);
		pStmt.setString(4, subscribe_ ? "Y" : "N");
		pStmt.setString(5, replicate_ ? "Y" : "N");
		pStmt.setString(6, targetKey_ ? "Y" : "N");
		pStmt.setString(7, constraint_);
		pStmt.setString(8, datafilter_);
		pStmt.setBytes(9, byteId_);
		return pStmt;
	}

	public int getCharOctetLength()
	{
		return charOctetLength_;
	}

	public String getConstraint()
	{
		return constraint_;
	}

	public String getDatafilter()
	{
		return datafilter_;
	}

	public boolean isTargetKey()
	{
		return targetKey_;
	}

	public int getDb2eLength()
	{
		return db2eLength_;
	}

	public short getDb2eType()
	{
		return db2eType_;
	}

	public String getDb2eTypeName()
	{
		return db2eTypeName_;
	}

	public short getKeySeq()
	{
		return keySeq_;
	}

	public int getLength()
	{
		return length_;
	}

	public boolean isNullable()
	{
		return nullable_;
	}

	public boolean isOrigReplicate()
	{
		return origReplicate_;
	}

	public boolean isOrigSubscribe()
	{
		return origSubscribe_;
	}

	public boolean isReplicate()
	{
		return replicate_;
	}

	public byte[] getReplSubTableId()
	{
		return replSubTableId_;
	}

	public int getScale()
	{
		return scale_;
	}

	public boolean isSubscribe()
	{
		return subscribe_;
	}

	public String getTypeName()
	{
		return typeName_;
	}

	public boolean isTypeSupported()
	{
		return typeSupported_;
	}

	public void setCharOctetLength(int charOctetLength)
	{
		charOctetLength_ = charOctetLength;
		resetDerivedFields();
	}

	public void setConstraint(String constraint)
	{
		constraint_ = constraint;
		resetDerivedFields();
	}

	/**
	 * @param datafilter an empty filter is stored as null
	 */
	public void setDatafilter(String datafilter)
	{
		datafilter_ = datafilter;
		// Storing "" as null makes an empty filter and a missing filter compare equal in
		// toCompareString.
		if (datafilter != null && datafilter.length() == 0)
			datafilter_ = null;
		resetDerivedFields();
	}

	public void setKeySeq(short keySeq)
	{
		keySeq_ = keySeq;
		resetDerivedFields();
	}

	public void setLength(int length)
	{
		length_ = length;
		resetDerivedFields();
	}

	public void setNullable(boolean nullable)
	{
		nullable_ = nullable;
		resetDerivedFields();
	}

	public void setOrigReplicate(boolean origReplicate)
	{
		origReplicate_ = origReplicate;
		resetDerivedFields();
	}

	public void setOrigSubscribe(boolean origSubscribe)
	{
		origSubscribe_ = origSubscribe;
		resetDerivedFields();
	}

	public void setReplSubTableId(byte[] replSubTableId)
	{
		replSubTableId_ = replSubTableId;
		resetDerivedFields();
	}

	public void setScale(int scale)
	{
		scale_ = scale;
		resetDerivedFields();
	}

	/**
	 * @param typeName the truncated name "double precis" is expanded
	 */
	public void setTypeName(String typeName)
	{
		// A null typeName throws a NullPointerException here.
		if (typeName.equalsIgnoreCase("double precis"))
			typeName = "double precision";
		typeName_ = typeName;
		resetDerivedFields();
	}

	public void setTypeSupported(boolean typeSupported)
	{
		typeSupported_ = typeSupported;
		resetDerivedFields();
	}

	public static final String copyrightNotice =
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	static final String ADD_TAG_START = "<AddColumn>";
	static final String ADD_TAG_END = "</AddColumn>";

	static final String RM_TAG_START = "<RemoveColumn>";
	static final String RM_TAG_END = "</RemoveColumn>";

	public void getAddXML(StringBuffer buff, int indent)
	{
		// nothing to add without a target name
		if (targetName_ == null || targetName_.length() == 0)
			return;

		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append(Util.CRLF).append(space).append(ADD_TAG_START);
		char[] space2 = Util.repeat(indent + 1, Util.xmlspace);

		// Attributes are indented one level deeper than the AddColumn tags, and the flags are
		// written as Y or N, as in the database.
		XMLUtil.addAttrib(buff, "SourceColumn", name_, space2);
		XMLUtil.addAttrib(buff, "TargetColumn", targetName_, space2);
		XMLUtil.addAttrib(buff, "Subscribe", subscribe_ ? "Y" : "N", space2);
		XMLUtil.addAttrib(buff, "Replicate", replicate_ ? "Y" : "N", space2);
		XMLUtil.addAttrib(buff, "Key", targetKey_ ? "Y" : "N", space2);
		XMLUtil.addAttrib(buff, "Constrnt", constraint_, space2);
		XMLUtil.addAttrib(buff, "ColumnDataFilter", datafilter_, space2);

		buff.append(Util.CRLF).append(space).append(ADD_TAG_END);
	}

	public void getDropXML(StringBuffer buff, int indent)
	{
		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append('\n').append(space).append(RM_TAG_START);

		// The name written is the unprefixed source name.
		XMLUtil.addAttrib(buff, "Name", getName(), Util.repeat(indent + 1, Util.xmlspace));
		buff.append('\n').append(space).append(RM_TAG_END);
	}

	/**
	 * @return String getQuotedSourceName returns quoted source name
	 */
	public String getQuotedSourceName()
	{
		// Cached by setName and never prefixed, so it always reflects the last name set.
		return quotedSourceName_;
	}

	public Object cloneIt()
	{
		RDbColumnInfo c = (RDbColumnInfo) super.cloneIt();
		// The copy is detached from its table, so getCreateColumnSQL on it skips the table and
		// data source lookup.
		c.table_ = null;
		return c;
	}

	public SQLException createAlreadyExistsException(SQLException e)
	{
		// Wraps the driver exception together with this column so callers can report which column
		// already exists.
		return new ColumnAlreadyExistsException(this, e);
	}

	public SQLException createDoesNotExistException(SQLException e)
	{
		return new ColumnDoesNotExistException(this, e);
	}
    
	/**
     * getMappingType - the value used to store the mapping type in RDbColumnInfo
     * (one of the MAPPINGTYPE_* constants)
	 * @return int
	 */
	public int getMappingType() {
		return mappingType_;
	}

	/**
	 * setMappingType - the value used to store the mapping type in RDbColumnInfo
	 * @param mappingType
	 */
	public void setMappingType(int mappingType) {
		// Unlike the other setters, this one does not call resetDerivedFields.
		mappingType_ = mappingType;
        
	}

}
