/*
 * Records one mirror-table replication as a server event. The constructor reads the mirror's
 * database name, the database name of the mirror's master if there is one, and the table name. It
 * also passes on the dependent event, task id, type and a construction timestamp. toString appends
 * MirrorDB, SourceDB and MirrorTableName elements after the base event's XML, in that order.
 */
package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.mobileservices.admin.server.events.SyncServerEvent;
import com.ibm.mobileservices.admin.server.events.SyncServerEventImpl;

/**
 * An event for a mirror table replication.
 */
public class ReplEvent extends SyncServerEventImpl
{
	//------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------

	// Fields
	// ---------------------------------------------------------------------------------------
	private String mirrorDatabase = null;      // the mirror db name
	private String sourceDatabase = null;      // the source db name
	private String tableName      = null;      // the mirror table name


	//------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------

	// Public Operations
	// ---------------------------------------------------------------------------------------
	public ReplEvent(int taskType, SyncServerEvent depends, Mirror mirror, String tableName, String id)
	{
		// A mirror may have no master; in that case the source database stays null.
		Master master = mirror.getMaster();
		
		// The mirror is cast to DataSource to read its database name, so the object passed in must
		// be a DataSource at runtime.
		String mirName = ((DataSource)mirror).getDatabase();
		// A null source database is appended by StringBuffer as the text null, giving
		// <SourceDB>null</SourceDB>.
		String srcName = (master == null) ? null : ((DataSource)master).getDatabase();

		// Passes the related event to the base class unchanged; it may be null.
		this.setDepends(depends);
		this.setTaskID(id);
		this.setTimeStamp(System.currentTimeMillis());
		this.setType(taskType);
		
		this.setMirrorDatabase(mirName);
		this.setSourceDatabase(srcName);
		this.setMirrorTableName(tableName);
	}

    public String getMirrorDatabase()
    {
        return this.mirrorDatabase;
    }    

    public String getMirrorTableName()
    {
        return this.tableName;
    }    

    public String getSourceDatabase()
    {
        return this.sourceDatabase;
    }    

    public void setMirrorDatabase(String name)
    {
		this.mirrorDatabase = name;
    }    

    public void setMirrorTableName(String name)
    {
		this.tableName = name;
    }    

    public void setSourceDatabase(String name)
    {
		this.sourceDatabase = name;
    }    

	/**
	 * Values are appended as is, with no escaping of XML characters in database or table names.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());

		sb.append("<MirrorDB>");
		sb.append(this.getMirrorDatabase());
		sb.append("</MirrorDB>");

		sb.append("<SourceDB>");
		sb.append(this.getSourceDatabase());
		sb.append("</SourceDB>");

		sb.append("<MirrorTableName>");
		sb.append(this.getMirrorTableName());
		sb.append("</MirrorTableName>");

		return sb.toString();
	}

}
