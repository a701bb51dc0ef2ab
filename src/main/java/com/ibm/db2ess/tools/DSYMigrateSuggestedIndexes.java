package com.ibm.db2ess.tools;

import com.ibm.db2ess.lf.SimpleParserInfo;
import com.ibm.db2ess.lf.SimpleParserInterface;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSuggestedIndexInstance;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import navigator.NavStringPool;

/**
 * DSYMigrateSuggestedIndexes
 * this migration tool generates suggested indexes for existing JDBC 
 * subscriptions 
 * 
 * @see SubscriptionRDbSuggestedIndexInstance
 */
public class DSYMigrateSuggestedIndexes {

    private static String CLASSNAME = "DSYMigrateSuggestedIndexes";

    public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

    /**
     * main
     * @param args - any value that is not null means the tool is run from a command line
     */
    public static void main(String[] args) {
    	// Totals suggested indexes over all mirrors; a zero total at the end triggers the "none
    	// found" message.
    	int siCount = 0;
    	// A null args means GUI mode: progress is not printed, the result message goes to a
    	// dialog, and the JVM is not exited.
    	boolean print = null != args; // we're on the command line if args has a value
        try {
            // refresh on-demand object model
            MetaData.updateCacheIfNotUptoDate();
            // work on every mirror database
            List allMirrorDBs = MetaData.getMirrors(); // get mirror databases
            if (print)
            System.out.println("\n" + CLASSNAME + " - migration tool to add suggested indexes to existing JDBC subscriptions\n");
            // Each mirror collects its own vector and gets its own dialog, so indexes from
            // different mirrors are never shown together.
            for (int mi = 0; mi < allMirrorDBs.size(); mi++) {
                Mirror mirror = (Mirror) allMirrorDBs.get(mi);
                if (print)
	            System.out.print("Mirror database: " + ((DataSource) mirror).getName() + "; ");
                // get mirror database
                DSYDatabase mirrorDb = DSYDatabase.getMirrorDatabase(((DataSource) mirror).getName());
                // get all subscriptions from the mirror database
                RDbSub[] subscriptions = ((DataSource) mirror).getSubs();
                // collect suggested indexes into a vector
                Vector sis = new Vector();
                if (print) {
	                System.out.print(subscriptions.length + " subscription");
	                if (subscriptions.length != 1) System.out.print("s");
	                System.out.println(" found");
                }
                // loop through all subscriptions and examine each table's filter clause
                // if the filter clause is defined then use it to draw up a suggested index
                // add the suggested index to the vector defined above
                for (int s = 0; s < subscriptions.length; s++) {
                    RDbSub db2essSub = subscriptions[s];
                    // Only JDBC subscriptions that are not upload subscriptions get suggested
                    // indexes; all others are skipped silently.
                    if (db2essSub.isTypeJdbc() && !db2essSub.isTypeUpload()) {
                        if (print)
	                    System.out.println("...processing subscription " + ((Domain) db2essSub).getName());
                        // get all RDbTableInfo for the subscription
                        RDbTableInfo[] tables = db2essSub.getTables();
                        for (int i = 0; i < tables.length; i++) {
                            RDbTableInfo rst = tables[i];
                            // get the filter clause (where clause mapping point to point)
                            String filter = ((SubTable) rst).getWhereClauseMirrorToTarget();
                            // if the filter clause is defined (non-null)
                            if (null != filter && !filter.trim().equals("")) {
                                // attempt to draw up a suggested index (only applies to jdbc subscriptions)
                                try {
                                       // use matrix table and column info built off of the where clause
                                       // to determine which tables/columns to build suggested indexes for
                                    	if (DSYUtilities.tracingInfo())
                                    		 DSYUtilities.traceInfo(CLASSNAME,"main suggestedIndex","mirror="+((DataSource) mirror).getName());

                                       // The subscription table is looked up on the mirror by its
                                       // full target name and cloned to mirror form before
                                       // parsing, so filter columns resolve against the mirror
                                       // table.
                                       MirrorTableInfo mti = ((DataSource) mirror).getTable(((SubTable)rst).getFullTargetTableName()).cloneToMirror();
                                       if (DSYUtilities.tracingInfo())
                                       		DSYUtilities.traceInfo(CLASSNAME,"main suggestedIndex","calling SimpleParserInfo.getInstance("+((SubTable)mti).getFullTargetTableName()+","+filter+")");
                                       SimpleParserInterface spi = SimpleParserInfo.getInstance(mti, filter);
                                       if (DSYUtilities.tracingInfo())
                                       	DSYUtilities.traceInfo(CLASSNAME,"main suggestedIndex","return  simpleParserInterface="+spi);
                                       // Each row names a table in element 0 and that table's
                                       // filter columns in the rest; a row such as {"S.T","A","B"}
                                       // yields one index candidate on A and B of S.T.
                                       String [][] m = spi.getTableColumnMatrix();
                                       for (int t=0; t < m.length; t++) {
                                       	MirrorTableInfo mti_ =  ((DataSource) mirror).getTable(m[t][0]).cloneToMirror();
                                       	if (DSYUtilities.tracingInfo())
                                       		DSYUtilities.traceInfo(CLASSNAME,"main suggestedIndex","matrix table="+mti_);
                                       	Vector columns = new Vector();
                                       	// Starts at 1 because element 0 holds the table name.
                                       	for (int c=1; c < m[t].length; c++) {
                                       		// Column names with no case-insensitive match are
                                       		// dropped, so a row whose columns all fail to match
                                       		// produces no index.
                                       		RDbColumnInfo c_ = ((RDbTableInfo)mti_).getColumnByTargetNameIgnoreCase(m[t][c]);
                                       		if (null != c_) columns.add(c_);
                                       	}
                                       	if (DSYUtilities.tracingInfo())
                                       		DSYUtilities.traceInfo(CLASSNAME,"main suggestedIndex","matrix columns="+columns.toString());
                                       	// createSuggestedIndex may return null; only non-null
                                       	// results are collected.
                                       	if (columns.size() > 0) {
                                      		SubscriptionRDbSuggestedIndexInstance si = SubscriptionRDbSuggestedIndexInstance.createSuggestedIndex(mirrorDb,((SubTable)mti_).getTargetSchema(),((SubTable)mti_).getTargetTable(),columns);
                                      		// if suggested index is defined (non-null)
                                      		if (null != si) sis.addElement(si);
                                       	}
                                       }
                                } catch (SQLException se) {
                                    // print a trace exception
                                    if (DSYUtilities.tracingException()) {
                                    	// The failure is confined to this table's filter; the loop
                                    	// goes on with the next table and subscription.
                                    	DSYUtilities.traceException(CLASSNAME, "main sqlException", se);
                                    }
                                }
                            }
                        }
                    }
                }
                // trace the collected suggested indexes
                if (DSYUtilities.tracingInfo())
                	DSYUtilities.traceInfo(CLASSNAME, "main suggestedIndex", "suggestedIndexes=" + sis);
                // Counted before the dialog, so the total reflects indexes found, not what the
                // user accepts.
                siCount += sis.size();
                // display suggested indexes vector to user
                if (sis.size() > 0) {
                    if (print) {
                        System.out.print("...displaying suggested indexes dialog with " + sis.size() + " suggested indexe");
    	                if (sis.size() != 1) System.out.print("s");
    	                System.out.println("");
                    }    
	            // A fresh instance with no parent window shows only this mirror's indexes.
	            SubscriptionRDbSuggestedIndexInstance foosi = new SubscriptionRDbSuggestedIndexInstance();
	            foosi.displaySuggestedIndexesDialog(null, mirrorDb, sis);
                }
            }
        } catch (SQLException exc) {
            // print a trace exception
            if (DSYUtilities.tracingException()) {
                // An SQLException outside the per-table block ends work on all remaining mirrors,
                // but the summary below still runs.
                DSYUtilities.traceException(CLASSNAME, "main sqlException", exc);
            }
        }
        // Also reached after that abort, so a failure before any index was found shows the "none
        // found" message.
        if (0 == siCount) { // if no suggested indexes found display info message
        	String message = DSYStringPool.get(443);
        	if (print)
        		System.out.println(message);
        	else javax.swing.JOptionPane.showMessageDialog(DSYUtilGUI.getJFrame(),message,NavStringPool.get(237),javax.swing.JOptionPane.INFORMATION_MESSAGE);
        }
        // Exits with 0 in command-line mode, even after a trapped SQLException.
        if (null != args) System.exit(0);
    }
}
