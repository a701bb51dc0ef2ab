/*
 * Holds one subscription: its name, assigned id, adapter target, sync mode, bit flags, operation,
 * directory settings and an optional list of table metadata. A null name marks a config
 * subscription, and the target, getSubsType, getAdapterName and getRealName all branch on that
 * choice. Custom serialization writes a version number and then a fixed field sequence; the
 * directory, JDBC URL and operation are not written and come back null.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/* Serializable subscription holding its name, id, adapter target,
 sync mode, flags and the metadata of its tables.
 */

public class ISyncSubscriptionImpl implements ISyncSubscription, Serializable {

	// begin class versioning
	private static final int CLASS_VERSION = 2;
	private int version = 2;
	private static final long serialVersionUID = -6635797640163243602L;

    protected int subType = 0;
    protected String subName;
	protected String id; 
    protected String target;
	protected String subsTargetDir;
	private String jdbcUrl;

	public Vector tables;

	public ISyncSubscriptionImpl()  {
	}
	private int syncMode;
	private int flags; 
	private String operation;


	/**
	 * Only this constructor sets sync mode 2; the three-argument one leaves it at 0.
	 */
	public ISyncSubscriptionImpl(String name,String assignedId) {	
		doConstructor(name,assignedId);
		syncMode =  2;
	}
	
	private final void doConstructor(String name, String assignedId) {
		subName = name;	
		id = assignedId;

		// a subscription without a name is a config subscription
		if (name == null) {
			target = "ConfigAdapter";
		} else {
			target =	"rdbadapter";
		}
	}
	
	/**
	 * A null tabVec leaves tables null until addTableMetaData creates the vector.
	 */
	public ISyncSubscriptionImpl(String name,String assignedId,Vector tabVec) {
		doConstructor(name,assignedId);
		if ( tabVec != null) { 
			this.tables = tabVec;
		}
	}


	public String getName() { return subName;}
	public String getRealName() {
		if (subName == null) return  "configentry";
		return subName; 
	}
	public String getId() { return id; 	}
	public String getTarget() {return target;}

	public String getAdapterName() { 
		if (subName == null) return "CONFIG"; 
		return null; 
	} 

	/**
	 * Returns the first table whose name matches ignoring case, or null when none match or no list
	 * exists.
	 */
	public TableMetaData getTableMetaDataByName(String tabName) {
		
		for (int t=0; tables!=null && t < tables.size(); t++) {
			TableMetaData rs = (TableMetaData)tables.elementAt(t);
			if ((rs.getTableName().equalsIgnoreCase(tabName) ))
				return rs;	
		}
		return null;
	}

	public void addTableMetaData(TableMetaData rs) {
		if (tables == null) {
			tables = new Vector();
		}
		tables.addElement(rs);
	}

	/**
	 * Returns 1 with no table list; otherwise the share of tables before tmd, e.g. tmd at index 2
	 * of 4 tables gives 0.5.
	 */
	public double tablePercentComplete(TableMetaData tmd) {
		int index = 0;
		if (tables == null) {
			return 1;
		} 
		for (int t=0; tables!=null && t < tables.size(); t++) {
			TableMetaData rs = (TableMetaData)tables.elementAt(t);
			// Compares by reference; if tmd is absent, index stays 0 and the result is 0.
			if (rs == tmd) {
				index = t;
				break;
			}
		}
		// fraction of tables before the given one
		return (index  /(double)tables.size());
	}

	public Vector getTableMetaDataVector() {
		return tables;
	}
	public void setTableMetaDataVector(Vector t) {
		tables = t;
	}
 protected SimpleDateFormat formatter = null;	
	public String toString() {
		// With debugging on, each table line is prefixed by a timestamp and the DSYC000I tag;
		// otherwise only the name is returned, which may be null.
		if (DB2jDebug.DB2j_DEBUG) {
			if (formatter == null) {
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			}
	    String dt = formatter.format (new Date())
			+ " DSYC000I: ";
	    String s = "sub=" + subName + " mode=" + syncMode
		+ " id=" + id + " target=" + target;
	    	if (operation != null) {
	    		s = s + " op=" +  operation;
	    	}
	    	if (flags != 0) {
	    		s = s + " flags=" + flags;
	    	}
	    if (tables != null) {
				s = s + "\n" + dt + "\ttables=";
					for (int t= 0; t < tables.size();t++) {
						TableMetaData rs = (TableMetaData)tables.elementAt(t); 
						s = s +"\n" +dt + "\t\t"+ rs.toString();
					}
	    }
			return s;
		} else {
			return subName;
		}
}
	public int getSubsType() {
		// 100 for a config subscription, 102 for any other target.
		if (target.equals("ConfigAdapter")) {
			return  100;
		} else {
			return  102;
		}
	}

	public void setSubscriptionType (int type) {
		subType = type;
	}
	public int getSubscriptionType() {
		return subType;
	}

	public String  getSubscriptionDir() {
		return subsTargetDir;
	}

	public void setSubscriptionDir(String d)  {
		subsTargetDir = d;
	}
	public String getSubsDirJdbcUrl() {
		return jdbcUrl;
	}

	public void setSubsDirJdbcUrl(String j) {
	jdbcUrl = j;
	}
	public void setSyncMode(int m) { syncMode = m;}
	public int getSyncMode() { return syncMode;}

	public void setOperation(String o){ operation = o;}
	public String getOperation() { return operation;}
	
	public void setFlags(int f) { flags = f;}
	
		public void setFlag(int f) { flags |= f;}
		public void clearFlag(int f) { flags &= ~f;}
		/**
		 * True only when every bit of f is set: with flags 5, flagIsSet(3) is false since 5 & 3 is
		 * 1.
		 */
		public boolean flagIsSet(int f) { return (flags & f) == f;}


		/**
		 * Field order must match readObject; flags come last, so readObject can leave them out for
		 * version 1 streams.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeInt(version);
			out.writeInt(subType);
			out.writeInt(syncMode);
			out.writeObject(subName);
			out.writeObject(id);
			out.writeObject(target);
			out.writeObject(tables);
			out.writeInt(flags);
			}
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// Field initializers do not run on deserialization, so version is reset here and
			// t_version is then reused for the stream's version.
			int t_version = 2;
			version = t_version;
			t_version = in.readInt();
			subType = in.readInt();
			syncMode = in.readInt();
			subName = (String)in.readObject();
			id = (String)in.readObject();
			target = (String)in.readObject();
			tables = (Vector)in.readObject();
			// flags were added in class version 2
			if (t_version > 1) { flags = in.readInt();}
		}
}
