package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMaster;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDProprMirror;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * DB2 form of RDbInfo: it exposes the superclass tables as DB2TableInfo wrappers and writes the
 * password file for an apply qualifier.
 */
public class DB2DbInfo extends RDbInfo {
    /** the tables vector as DB2TableInfo instead of RDbTableInfo */
    private Vector tablesAsDB2TableInfo = new Vector();
    public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    public DB2DbInfo(Subscription aSubscription){
        super(aSubscription);
    }


    /**
     * clone a DB2DbInfo instance as a separate DB2DbInfo instance.
     * Returns a second copy of the RDbInfo instance, with the same table references.
     */
    public DB2DbInfo cloneDB2DbInfo() {

        RDbInfo rdbinfo = cloneRDbInfo();

        DB2DbInfo db2dbinfo = new DB2DbInfo();

        db2dbinfo.setSubscription(getSubscription());

        db2dbinfo.setTables(rdbinfo.getTables());

        db2dbinfo.setCachedValid(getCachedValid());
        // Called for its side effect of rebuilding this instance's wrapper vector when the table
        // count has changed; the result is discarded.
        getTables();

        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(
                this.getClass().getName(),
                "cloneDB2DbInfo",
                "new cloned instance: " + db2dbinfo + "; old: " + this);
        }
        return db2dbinfo;
    }

    
    /**
     * Used by cloneDB2DbInfo, which sets the subscription, tables and cached flag afterwards.
     */
    private DB2DbInfo() {
        super();
        
    }
	/**
     * get the class that handles the receiving side of replication
     * 
     * @return 
     */
    public String getReplicationEngineClassName() {
        return "com.ibm.mobileservices.adapter.rdb.DProprReplicationEngine";
    }


	public String getApply_qualifier() {
		return getSubscription().getObjectAsDPropr().getApply_qualifier();
	}



	/**
	 * gets the apply qualifier names from the DSY.repl_subscriptions table
 	 */
	public Vector getApply_qualifiers() {
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(), "getApply_qualifiers", null);
		}
		Vector v = new Vector();
		DSYDatabase db = DSYDatabase.getSingleInstance();
		DSYDatabaseObject mdobj = null;
		try {
			// Distinct qualifiers for rows whose repl_mirror_id matches this subscription's mirror
			// id. Values are trimmed and nulls are kept as null elements. On an exception,
			// whatever was collected so far is returned, possibly empty.
			String sql = "select distinct apply_qualifier from dsy.repl_subscriptions "
					+ DSYUtilities.whereId(
							"repl_mirror_id",
							getSubscription().getObjectAsDPropr()
									.getMirrorAs().getId(), false);
			mdobj = DSYDatabase.getSingleInstance().execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					String rs1 = rs.getString(1);
					if (rs1 != null)
						rs1 = rs1.trim();
					v.addElement(rs1);
				}
			}
			db.close(mdobj);
		} catch (Exception e) {
			if (DSYUtilities.tracingException()) {
				DSYUtilities.traceException(this.getClass().getName(), "getApply_qualifiers",
						e);
			}
		}
		db.close(mdobj);
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(), "getApply_qualifiers",
					new Object[] { v });
		}
		return v;
	}

	public String getCSDbInstanceName() {
		return "DB2";
	}

	/**
	 * generate the dpropr password file for the apply qualifier of this subscription.
	 * @return String - the filepath to the generated password file or null if an error occurred
	 */
	public String generateDPROPRPasswordFile() {

		// Null unless a DPropr subscription with a non-empty apply qualifier is present.
		if ((getSubscription() != null)
				&& (getSubscription().isTypeDPropr())) {
			SubscriptionDPropr st = getSubscription().getObjectAsDPropr();

			if ((st == null) || (st.getApply_qualifier() == null)
					|| (st.getApply_qualifier().length() == 0)) {
				return null;
			}
			return generateDPROPRPasswordFile(st.getApply_qualifier());
		}
		return null;
	}
	
	/**
	 * generate the dpropr password file for the given apply qualifier.
	 * @return String - the filepath to the generated password file or null if an error occurred
	 */
	public String generateDPROPRPasswordFile(String apply_qualifier) {
		if ((apply_qualifier == null) || (apply_qualifier.equals(""))) {
			return null;
		}
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(getClass().getName(), "generateDPROPRPasswordFile",
					new Object[] { apply_qualifier });
		}
		// The file covers every DPropr subscription sharing the qualifier, not only this one.
		Vector subscriptions = new Vector();
		DSYDatabase db = DSYDatabase.getSingleInstance();
		DSYDatabaseObject mdobj = null;
		try {
			// get ALL the subscription names which are associated with a
			// particular APPLY_QUALIFIER
			String sql = "select SUBSCRIPTION_ID from DSY.repl_subscriptions where (apply_qualifier = "
					+ SubscriptionDPropr
							.getSQLApply_qualifier(apply_qualifier) + ')';

			mdobj = DSYDatabase.getSingleInstance().execute(sql);
			ResultSet rs = mdobj.getResultSet();
			Vector v = new Vector();
			if (rs != null) {
				while (rs.next()) {
					String rs1 = rs.getString(1);
					if (rs1 != null)
						rs1 = rs1.trim();
					v.addElement(rs1);
				}
			}
			db.close(mdobj);

			// now get the corresponding (saved) subscription objects for these
			// subscriptions
			// notice: some subscriptions may have been deleted: if getSubscription returns null, they will be excluded from the collection.
			for (int i = 0; i < v.size(); i++) {
				String sid = (String) v.elementAt(i);
				Subscription newSubscription = db.getSubscription(sid);
				if (newSubscription != null && newSubscription.isTypeDPropr()) {
					// consider this subscription
					subscriptions.addElement(newSubscription);
				}
			}
		} catch (Exception e) {
			db.close(mdobj);
			if (DSYUtilities.tracingException()) {
				DSYUtilities.traceException(this.getClass().getName(),
						"generateDPROPRPasswordFile", e);
			}
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(getClass().getName(), "generateDPROPRPasswordFile",
						new Object[] { "null" });
			}
			return null;
		}
		db.close(mdobj);

		String text = "";
		// process all subscriptions
		// if a server has already been added to the string, don't add it again                                
		String line;
		Subscription s;
		SubscriptionDProprMaster master;
		SubscriptionDProprMirror mirror;
		int size = subscriptions.size();
		for (int i = 0; i < size; i++) {
			s = (Subscription) subscriptions.elementAt(i);
			master = s.getObjectAsDPropr().getMasterAs();
			// The master prefers its database alias; a null or empty alias falls back to the
			// database name. The mirror always uses its database name.
			if (master.getDatabasealias() != null
					&& master.getDatabasealias().length() > 0) {
				line = "SERVER=" + master.getDatabasealias() + " USER="
						+ master.getUserid() + " PWD=" + master.getPassword()
						+ "\n";
				// Duplicates are detected by exact line text, so the same server with a different
				// user or password gets a second line. Two subscriptions sharing master SAMPLE
				// with equal credentials produce one SERVER=SAMPLE line.
				if (text.indexOf(line) < 0) {
					text = text + line;
				}
			} else {
				line = "SERVER=" + master.getDatabase() + " USER="
						+ master.getUserid() + " PWD=" + master.getPassword()
						+ "\n";
				if (text.indexOf(line) < 0) {
					text = text + line;
				}
			}
			mirror = s.getObjectAsDPropr().getMirrorAs();
			line = "SERVER=" + mirror.getDatabase() + " USER="
					+ mirror.getUserid() + " PWD=" + mirror.getPassword()
					+ "\n";
			if (text.indexOf(line) < 0) {
				text = text + line;
			}
		}
		// Ends with a blank line; with no subscriptions the file is only "\n".
		text = text + "\n";
		// For example, qualifier "aq1" gives "AQ1.PWD", relative to the working directory. An
		// existing file is overwritten.
		String filename = (apply_qualifier + ".PWD").toUpperCase();

		FileOutputStream fos = null;
		try {
			File file = new File(filename);
			fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);

			// writeBytes keeps only the low eight bits of each char, one byte per character.
			dos.writeBytes(text);
			dos.close();
			fos.close();
		} catch (Exception e) {
			if (DSYUtilities.tracingException()) {
				DSYUtilities.traceException(this.getClass().getName(),
						"generateDPROPRPasswordFile", e);
			}
			if (DSYUtilities.tracingExit()) {
				DSYUtilities.traceExit(getClass().getName(), "generateDPROPRPasswordFile",
						new Object[] { "null" });
			}
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(getClass().getName(), "generateDPROPRPasswordFile",
					new Object[] { filename });
		}
		return filename;
	}

	public Vector getTablesAsDB2DbInfo() {
			
		// Same result as getTables; the elements are DB2TableInfo.
		return getTables();
	}

	/**
	 *  getTables method generates new DB2TableInfo objects when the table count changed
	 */
	public Vector getTables() {
	
		// ask superclass for the table information
		Vector v = super.getTables();
		// Null if this runs before this class's field initializers, as during the superclass
		// constructor.
		if (tablesAsDB2TableInfo == null) {
			tablesAsDB2TableInfo = new Vector();
		}

		// create DB2TableInfo objects
		if (v.size() != tablesAsDB2TableInfo.size()) {
			tablesAsDB2TableInfo = new Vector();
			for (int i = 0; i < v.size(); i++) {
				RDbTableInfo rdbTableInfo = (RDbTableInfo) v.elementAt(i);
				DB2TableInfo db2TableInfo =
					new DB2TableInfo(this, rdbTableInfo);
				tablesAsDB2TableInfo.addElement(db2TableInfo);
			}
		}
		return tablesAsDB2TableInfo;
	}

}
