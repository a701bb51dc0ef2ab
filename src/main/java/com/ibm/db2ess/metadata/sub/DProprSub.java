package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.ReplMaster;
import com.ibm.db2ess.metadata.factory.ColumnFactory;
import com.ibm.db2ess.metadata.factory.IndexFactory;
import com.ibm.db2ess.metadata.factory.TableFactory;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * See RDbSub
 */

public class DProprSub extends RDbSub implements DB2DbInfo
{

	private final static String CLASSNAME = "DProprSub";

	protected String  applyQualifier_ = "";         //the qualifier that the DPROPR user would like the Apply program to use
    protected boolean mirrorOnly_;                  //specifies if the subscription set for the rep2target table should have MIRRORONLY = Y or N
    
	// The following constants specify the DPROPR_<type> table columns and spec.
	// information that  are needed along with columns defined in BRS_<type> table
	// ("subscription_id", "repl_master_id", "repl_mirror_id").
	// Merge these columns and set up a appropriate PreparedStatements and
	// resultset to insert and lookup rows from DB.
	static final String DPROPRSUB_COLUMNS =
	                        // (subscription_id, repl_master_id, repl_mirror_id,
	          	            //  target_database, apply_qualifier, mirror_only)
	                            " rs.repl_master_id, rs.repl_mirror_id, "+
	                            "rs.target_database as repl_target_db, "+
	                            "rs.apply_qualifier as repl_apply_qualifier, "+
	                            "rs.mirror_only ";
	/**
	 * Must equal the number of expressions in DPROPRSUB_COLUMNS; construct reads exactly these
	 * five.
	 */
	static final int DPROPRSUB_COLUMN_COUNT = 5;

	// Prepared statements also for table dsy.repl_subscriptions
	static final String SQL_INSERT_DPROPRSUB =
		                "insert into dsy.repl_subscriptions"+
		                "(subscription_id, "+
		                 "repl_master_id, repl_mirror_id, "+
		                 "target_database, apply_qualifier, mirror_only)"+
		                " values(?,?,?,?,?,?)";
	static final String SQL_UPDATE_DPROPRSUB =
	                    "update dsy.repl_subscriptions set "+
	                        "repl_master_id=?, repl_mirror_id=?, "+
	                        "target_database=?, apply_qualifier=?, mirror_only=? "+
	                    "where subscription_id=?";

	static final String ADD_TAG_START="<AddDproprSubscription>";

	static final String ADD_TAG_END ="</AddDproprSubscription>";

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
		
	/**
	 * Reads the replication specific columns that follow the RDbSub columns.
	 * */
	public void construct ( ResultSet rs,
							int startcol ) throws SQLException 
	{
		super.construct( rs, startcol );
		
		// Reads columns 11 to 15 whatever startcol is passed, so the query must put the ten RDbSub
		// columns first and then the five DPROPRSUB_COLUMNS in that order.
		int startIdx = 11; //hardcoded, since we have 10 cols from RDb table.
		masterId_ 		 = rs.getBytes( startIdx++ );
		mirrorId_         = rs.getBytes( startIdx++ );
		targetDatabase_   = rs.getString( startIdx++ );
		applyQualifier_       = StrUtil.trim( rs.getString( startIdx++ ) );
		// Only an exact "Y" gives true; null, "N", lowercase "y" or any other value all read as
		// false.
		mirrorOnly_       = "Y".equals( rs.getString( startIdx++ ));
		
		Debug.ASSERT(true);
	}

	public Object getGUI()
	{
		return super.getGUI();
	}

	public void insert(Connection conn) throws SQLException
	{
		// The parent's row is written first; the replication row below shares the same byteId_ as
		// its subscription_id.
		super.insert( conn );

		// now insert replication specific columns...
		PreparedStatement ps = null;
		try
		{
			ps =  conn.prepareStatement( SQL_INSERT_DPROPRSUB );
			ps.setBytes(1,  byteId_ );
			ps.setBytes(2,  masterId_ );
			ps.setBytes(3,  mirrorId_ );
			ps.setString(4, targetDatabase_ );
			ps.setString(5, applyQualifier_ );
			// Stored as "Y"/"N", the form construct maps back to a boolean.
			ps.setString(6, mirrorOnly_ ? "Y" : "N");
			ps.executeUpdate();
		}
		finally
		{
			Util.close( ps );
		}
	}

	public void update(Connection conn) throws SQLException
	{
		super.update( conn );

		// update replication specific columns...
		PreparedStatement ps = null;
		try
		{
			ps =  conn.prepareStatement( SQL_UPDATE_DPROPRSUB );
			ps.setBytes(1,  masterId_ );
			ps.setBytes(2,  mirrorId_ );
			ps.setString(3, targetDatabase_ );
			ps.setString(4, applyQualifier_ );
			ps.setString(5, mirrorOnly_ ? "Y" : "N");
			// The id is the last parameter because it binds the where clause; the other positions
			// follow the column order of SQL_UPDATE_DPROPRSUB.
			ps.setBytes(6,  byteId_ );
			ps.executeUpdate();
		}
		finally
		{
			Util.close( ps );
		}
	}

	/**
	 * Returns xml representation of the DProprSub
	 *
	 *  along with the xml info coming from the parent classes DSubscription and RDbSub.
	 *
	 * <AddDproprSubscription MasterSystem="..." MasterInstance="..." MasterDb="..."
	 * 		MirrorDb="..." ApplyQualifier="...">
	 *    <Table ...>
	 *       ...
	 *    </Table>
	 *	      ...
	 *	  </AddDproprSubscription>
	 */
	public void getAddXML( StringBuffer buff, int indent )
	{
		char[] space = Util.repeat(indent, Util.xmlspace);

		buff.append( Util.CRLF );
		buff.append( space ).append( DProprSub.ADD_TAG_START );

		// Common subscription attributes come before the master, mirror and qualifier attributes,
		// and the tables come after them.
		appendCommonSubXML( buff, indent+1 );
		char[] space2 = Util.repeat(indent+1, Util.xmlspace);

		// Assumes the master of this subscription type is always a ReplMaster; any other master
		// throws ClassCastException here.
		ReplMaster rm = (ReplMaster) master_;
		XMLUtil.addAttrib( buff, "MasterSystem", rm.getSystem(), space2 );
		XMLUtil.addAttrib( buff, "MasterInstance", rm.getInstance(), space2 );
		XMLUtil.addAttrib( buff, "MasterDb", rm.getDatabase(), space2 );
		XMLUtil.addAttrib( buff, "MirrorDb", mirror_.getDatabase(), space2 );
		XMLUtil.addAttrib( buff, "ApplyQualifier", applyQualifier_, space2 );

		appendTablesXML( buff, indent+1 );
		buff.append( Util.CRLF );
		buff.append( space ).append(DProprSub.ADD_TAG_END);
	}

	/**
	 * This method returns that the this subscription type relates to DProp/R
	 */
	public boolean isTypeDPropR()
	{
    	return true;
	}

	/**
	 * @return String apply_qualifier
	 */
	public String getApplyQualifier()
	{
		// Trimmed again on read, so callers always get the trimmed form even if the field was set
		// in another way.
		return StrUtil.trim(applyQualifier_);
	}

	/**
	 * @return boolean mirrorOnly
	 */
	public boolean isMirrorOnly() 
	{
		return mirrorOnly_;
	}

	/**
	 * @param String apply_qualifier
	 */
	public void setApplyQualifier(String apply_qualifier)
	{
		this.applyQualifier_ =StrUtil.trim(apply_qualifier);
	}


	/**
	 * @param boolean mirrorOnly
	 */
	public void setMirrorOnly(boolean mirrorOnly) 
	{
		mirrorOnly_ = mirrorOnly;
	}

    public String getReplicationEngineClassName()
    {
		return "com.ibm.db2ess.repl.DProprReplicationEngine";
    }

	/**
	 * @see com.ibm.db2ess.metadata.Subscription#getType
	 */
	public int getType()
	{
        // Matches the type number passed to MetaData.getSubs(2) in this class.
        return 2;
	}

	/**
	 * Returns the table factory mentioned in the master
	 * @return the table factory of this subscription
	 */
	public TableFactory getTableFactory()
	{
		// The master serves as the table, column and index factory.
		return getMaster();
	}

	/**
	 * Returns the column factory mentioned in the master
	 * @return the column factory of this subscription
	 */
	public ColumnFactory getColumnFactory()
	{
		return getMaster();
	}

	/**
	 * Returns the index factory mentioned in the master
	 * @return the index factory of this subscription
	 */
	public IndexFactory getIndexFactory()
	{
		return getMaster();
	}

	/**
	 * Returns the data source in which one will find tables for this
	 * subscription
	 * @return the data source in which one will find tables for this
	 * subscription
	 */
	public DataSource getTableDataSource()
	{
		// Tables and connection details for this subscription come from the mirror, not the
		// master.
		return getMirror();
	}

	/**
	 * Returns the name of the database in which one can find the tables
	 * for this subscription.
	 * */
	public String getDatabaseName()
	{
		return getMirror().getDatabaseName();
	}

	/**
	 * Returns the JDBC driver to use when connecting via JDBC to this database
	 * server.
	 * */
	public String getDriver()
	{
		return getMirror().getDriver();
	}

	public String getPassword()
	{
		return getMirror().getPassword();
    }

	public RDbSub getSub()
	{
		return this;
	}

	public int getSyncWindow()
	{
		return getMirror().getSyncWindow();
	}

	public String getUserid()
	{
		return getMirror().getUserid();
	}

	public boolean isMirror()
	{
		return true;
	}

	/** Returns all distinct apply qualifiers used by DPROPR subscriptions
	 *  on this mirror, as a List of String
	*/
	public List getApply_qualifiers ()
		throws SQLException
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry("DProprSub","getApply_qualifiers",null);

		String mirrId = getSub().getMirror().getId();
		List subs = MetaData.getSubs(2);
		// The keys remove duplicate qualifiers; the stored sub is never used. The returned order
		// follows HashMap key order and is not stable.
		HashMap distinctApplyQualifiers = new HashMap();
		for( int i=0; i<subs.size(); i++ )
		{
			// Every subscription of type 2 is assumed to be a DProprSub.
			DProprSub sub = (DProprSub)subs.get( i );
			if( mirrId.equals(sub.getMirror().getId()) )
			{
				String aq = sub.getApplyQualifier();
				if (aq!=null)
					distinctApplyQualifiers.put(aq,sub);
			}
		}
		return new ArrayList(distinctApplyQualifiers.keySet());
	}


	public String getCSDbInstanceName()
	{
		return "DB2";	// hard coded
	}

	//	Generates the password file needed by the Apply Program

	public String generateDPROPRPasswordFile() 
		throws SQLException, FileNotFoundException, IOException
	{
		if(getSub()==null)
			return null;

		DProprSub st = (DProprSub)this.getSub();

		// A null or empty qualifier returns null and writes no file.
		if(st==null || st.getApplyQualifier()==null || st.getApplyQualifier().length()==0)
			return null;
		
		return generateDPROPRPasswordFile( st.getApplyQualifier() );
	}

	public String generateDPROPRPasswordFile(String apply_qualifier) 
		throws SQLException, FileNotFoundException, IOException
	{
		// No file is written for a null or empty qualifier.
		if(apply_qualifier==null || apply_qualifier.equals(""))
			return null;
		
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry("DProprSub",
							   "generateDPROPRPasswordFile",
							   new Object[] {apply_qualifier});

		List dproprSubs = MetaData.getSubs(2);
		int n = dproprSubs.size();
		List wantedSubs = new ArrayList(n);
		DProprSub sub;
		for (int i=0; i<n; ++i)
		{
			sub = (DProprSub) dproprSubs.get(i);
			// The match is exact and case sensitive against the trimmed stored qualifier, so "
			// AQ1" or "aq1" will not match "AQ1".
			if (apply_qualifier.equals(sub.getApplyQualifier()))
				wantedSubs.add(sub);
		}
		dproprSubs = null;

		// Now, fill the file and write it to disk...
		String text = "";
		int size = wantedSubs.size();
		for (int i=0; i<size; ++i)
		{
			sub = (DProprSub) wantedSubs.get(i);

			ReplMaster master = (ReplMaster) sub.getMaster();
			// The indexOf check keeps each SERVER/USER/PWD line only once, so two subscriptions on
			// the same master write one line.
			String line = "SERVER="+master.getDatabase()+
							                " USER="+master.getUserid()+
							                " PWD="+master.getPassword()+"\n";
			if(text.indexOf(line)<0)
			{
				text+=line;
			}
			// An alias adds a second line with the same credentials under the alias name.
			if(master.getDatabaseAlias()!=null && master.getDatabaseAlias().length()>0)
			{
				line = "SERVER="+master.getDatabaseAlias()+
							 " USER="+master.getUserid()+
							 " PWD="+master.getPassword()+"\n";
				if(text.indexOf(line)<0)
				{
					text+=line;
				}
			}

			Mirror mirror = sub.getMirror();
			line = "SERVER="+mirror.getDatabase()+
							                " USER="+mirror.getUserid()+
							                " PWD="+mirror.getPassword()+"\n";
			if(text.indexOf(line)<0)
			{
				text+=line;
			}
		}
		// The file always ends with a blank line, even when no subscription matched.
		text+="\n";
		// Upper-cased and relative to the working directory, e.g. "aq1" gives "AQ1.PWD". An
		// existing file of that name is overwritten.
		String filename = (apply_qualifier+".PWD").toUpperCase();
		FileOutputStream  fos = null;
		DataOutputStream dos = null;
		try
		{
			File filePWD = new File(filename);
			fos = new FileOutputStream (filePWD);
			dos = new DataOutputStream(fos);
			// writeBytes keeps only the low byte of each char, so non-ASCII characters in names or
			// passwords are altered.
			dos.writeBytes(text);
		}
		finally
		{
			// The data stream is closed before the file stream it wraps.
			Util.close(dos);
			Util.close(fos);
		}
		
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit("DProprSub",
							   "generateDPROPRPasswordFile",
							   new Object[] {filename});
		return filename;
	}

}
