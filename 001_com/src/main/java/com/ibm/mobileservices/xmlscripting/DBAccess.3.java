package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbIndexInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.exceptions.CannotBlockSubscriptionException;
import com.ibm.db2ess.metadata.exceptions.ColumnAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.DomainSQLException;
import com.ibm.db2ess.metadata.exceptions.IndexAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableAlreadyExistsException;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.sub.UploadSub;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DBAccess implements XMLToolStrings
{
    public void alterJdbcSub(Connection con, Element jdbcSub)
        throws XMLScriptException, SQLException
    {
        String subName = getAttrib(jdbcSub, "Name");
        Connection mastCon = null;
        Connection mirrCon = null;
        DSYDatabase masterDb = null;
        DSYDatabase mirrorDb = null;
        try {
            NodeList list = jdbcSub.getElementsByTagName("JdbcSubscription");
            // Without a JdbcSubscription child nothing is changed or committed, and no connections
            // are taken.
            if (list.getLength() != 0) {
                Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, true);
                check("X_SubId", aSub, subName, jdbcSub);
                if (!aSub.isTypeJdbc()) throw new XMLScriptException(Messages.getText(Messages.DSYT003E, new String[] { subName }));
                JdbcSub jSub = (JdbcSub)aSub; 
                // Captured before initSub and initJdbcSub run, so the mirror database and driver
                // can be compared afterwards to decide whether a full edit is needed.
                String oldMirrorDb = ((DataSource)((RDbSub)jSub).getMirror()).getDatabase();
                String oldMirrorDriver = ((DataSource)((RDbSub)jSub).getMirror()).getDriver();
                Element updatesNode = (Element)list.item(0);
                initSub(con, jSub, updatesNode);
                initJdbcSub(con, jSub, updatesNode);
                // A missing Replicate attribute counts as TRUE; any value other than TRUE, in any
                // case, makes the subscription block until replicated.
                String replicateAttr = getXMLAttrib(jdbcSub, "Replicate", "TRUE");
                if ("TRUE".equalsIgnoreCase(replicateAttr)) {
                    jSub.setBlockUntilReplicate(false);  // Replicate = TRUE
                } else {
                    jSub.setBlockUntilReplicate(true);
                }
                Master master = (Master)((RDbSub)jSub).getMaster(); //Locate the Master database
                Mirror mirror = (Mirror)((RDbSub)jSub).getMirror(); //Locate the Mirror database
                //pre-fetch the connections
                masterDb = checkMasterConnectionForSub(master, ((Domain)jSub).getName());
                mirrorDb = checkMirrorConnectionForSub(mirror, ((Domain)jSub).getName());
                NodeList includeTables = updatesNode.getElementsByTagName("AddTable");
                NodeList excludeTables = updatesNode.getElementsByTagName("RemoveTable");
                NodeList alterTables   = updatesNode.getElementsByTagName("AlterTable");
                checkIncludeExcludeTableConflicts(includeTables, excludeTables);
                
                List mirrorIndexesToCreate = new ArrayList();
                boolean tablesChanged = false;
                // Tags are applied in the order RemoveTable, AlterTable, AddTable, and any of them
                // forces a full edit below.
                if (excludeTables.getLength() > 0) {
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo("DBAccess", "alterJdbcSub", "Applying " + excludeTables.getLength() + " " + "RemoveTable" + " tags.");
                    excludeTablesFromSub(con, excludeTables, jSub);
                    tablesChanged = true;
                }
                if (alterTables.getLength() > 0) {
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo("DBAccess", "alterJdbcSub", "Applying " + alterTables.getLength() + " " + "AlterTable" + " tags.");
                    initTables(con, alterTables, jdbcSub, jSub, mirrorIndexesToCreate, 2);
                    tablesChanged = true;
                }
                if (includeTables.getLength() > 0) {
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo("DBAccess", "alterJdbcSub", "Applying " + includeTables.getLength() + " " + "AddTable" + " tags.");
                    initTables(con, includeTables, jdbcSub, jSub, mirrorIndexesToCreate, 0);
                    tablesChanged = true;
                }
                boolean mirrorChanged = !(oldMirrorDb.equals(((DataSource)((RDbSub)jSub).getMirror()).getDatabase()) &&
                                          oldMirrorDriver.equals(((DataSource)((RDbSub)jSub).getMirror()).getDriver()));
                if (!tablesChanged && !mirrorChanged) { //Nothing has changed in terms of tables, columns or mirror db detail so save the subscription only - no edit needed.
                    onSendBackMessage(Messages.getText(Messages.DSYT024I, new String[] { jSub.getName() }));
                    // The subscription must be blocked and its thread quiesced before the update,
                    // otherwise the save is refused with CannotBlockSubscriptionException.
                    if (!MetaData.blockSub(jSub.getId())) throw new CannotBlockSubscriptionException(jSub);
                    if (!BlockMechanism.getSingleInstance(false).isSubscriptionThreadQuiesced(jSub.getId())) throw new CannotBlockSubscriptionException(jSub);
                    jSub.update(con);
                    con.commit();
                    // Unblocking runs only after the commit, and a failure here is traced and not
                    // rethrown, so the saved change stands.
                    if (!jSub.isBlock()) {
                        try {
                            onSendBackMessage(Messages.getText(Messages.DSYT025I, new String[] { jSub.getName() }));
                            MetaData.unblockSub(jSub.getId());
                        }
                        catch (Exception f) {
                            DSYUtilities.traceException("DBAccess", "edit", f);
                        }
                    }
                } else {
                    jSub.edit(con, new ProgressMonitor());
                }
                // Mirror-only indexes are created on their own connection and committed
                // separately, so con.rollback in the handlers below does not undo them.
                mirrCon = mirrorDb.getConnection();
                createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
                mirrCon.commit();
            }
        }
        catch (IndexAlreadyExistsException ix) {
            con.rollback();
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_IndEx", ((DomainSQLException)ix).getDomain().getName()), jdbcSub, ix));
        }
        catch (TableAlreadyExistsException tx) {
            con.rollback();
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_TblEx", ((DomainSQLException)tx).getDomain().getName()), jdbcSub, tx));
        }
        catch (ColumnAlreadyExistsException ax) {
            con.rollback();
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_ColEx", ((DomainSQLException)ax).getDomain().getName()), jdbcSub, ax));
        }
        catch (SubscriptionAlreadyExistsException sx) {
            con.rollback();
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_SubEx"), jdbcSub, sx));
        }
        catch (XMLScriptAlreadyExistsException xx) {
            con.rollback();
            onException(xx);
        }
        catch (SQLException sx) {
            con.rollback();
            // DB2 reports a duplicate key as -803, which is treated here as the subscription
            // already existing.
            if (sx.getErrorCode() == -803) {
                onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_SubEx"), jdbcSub, sx));
            } else {
                onException(new XMLScriptException(StrUtil.getTextMessage("X_AltSub"), jdbcSub, sx));
            }
        }
        catch (DatabaseSchemaException sx) {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"), jdbcSub, sx));
        }
        catch (Exception x) {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_AltSub"), jdbcSub, x));
        }
        finally {
            if (mirrorDb != null) mirrorDb.release(mirrCon);
            if (masterDb != null) masterDb.release(mastCon);
        }
    }
    
    protected void createIndexesInMirrorDb(Connection mirrCon, List mirrorOnlyIndexes)
        throws SQLException, XMLScriptException
    {
        // An empty list creates no statement and touches nothing.
        int count = mirrorOnlyIndexes.size();
        if (count > 0) {
            Statement stmt = null; // For mirror-only indexes only.
            try {
                stmt = mirrCon.createStatement();
                for (int i = 0; i < count; i++) {
                    RDbIndexInfo index = (RDbIndexInfo)mirrorOnlyIndexes.get(i);
                    try {
                        // Each index failure goes to onException; the loop continues with the next
                        // index only if that call returns.
                        stmt.executeUpdate(index.getCreateIndexMirrorSQL());
                    }
                    catch (SQLException f) {
                        onException(
                            new XMLScriptException(
                                Messages.getText(Messages.DSYT004E, new String[] { 
                                    index.getName(), 
                                    index.getTable() != null ? ((SubTable)index.getTable()).getFullTargetTableName() : "null"
                                }),
                                f));
                    }
                }
            }
            finally {
                // Closed even when onException throws out of the loop.
                com.ibm.db2ess.metadata.util.Util.close(stmt);
            }
        }
    }

    void initUploadSub(Connection con, UploadSub uSub, Node updatesNode)
        throws Exception
    {
        NodeList items = updatesNode.getChildNodes();
        String xmlFieldName;
        Node aNode;
        for (int i = 0, n = items.getLength(); i < n; i++) {
            aNode = items.item(i);
            // Only element children are read; text and comment nodes are skipped.
            if (aNode.getNodeType() != Node.ELEMENT_NODE) continue;
            xmlFieldName = aNode.getNodeName();
            // A later MasterDb element replaces the master set by an earlier one.
            if ("MasterDb".equals(xmlFieldName)) {
                String database = getValue(aNode);
                // The driver comes from the MasterDriver attribute of the UploadSubscription node,
                // not from the MasterDb element.
                String driver = getAttrib(updatesNode, "MasterDriver");
                Master m = MetaDataFactory.getMasterFactory().getJdbcMaster(con, database, driver);
                // Validated before it is assigned, so the subscription never gets a master that
                // was not found.
                check("X_JdbcMastId", m, new Object[] { database, driver }, updatesNode);
                ((RDbSub)uSub).setMaster(m);
            }
        }
    }

    public void alterUploadSub(Connection con, Element uploadSub)
        throws XMLScriptException, SQLException
    {
        String subName = getAttrib(uploadSub, "Name");
        try {
            Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, true);
            check("X_SubId", aSub, subName, uploadSub);
            if (!aSub.isTypeUpload()) throw new XMLScriptException(Messages.getText(Messages.DSYT005E, new String[] { subName }));
            UploadSub uSub = (UploadSub)aSub; 
            // Applied before the UploadSubscription child is checked, but without that child
            // nothing is committed.
            initSub(con, uSub, uploadSub);
            NodeList list = uploadSub.getElementsByTagName("UploadSubscription");
            if (list.getLength() > 0) {
                Node updatesNode = list.item(0);
                initUploadSub(con, uSub, updatesNode);
                // Looked up from the whole uploadSub element, so matching tags anywhere below it
                // are counted.
                NodeList includeTables = uploadSub.getElementsByTagName("AddTable");
                NodeList excludeTables = uploadSub.getElementsByTagName("RemoveTable");
                NodeList alterTables   = uploadSub.getElementsByTagName("AlterTable");
                checkIncludeExcludeTableConflicts(includeTables, excludeTables);
                if (excludeTables.getLength() > 0) excludeTablesFromSub(con, excludeTables, uSub);
                // Upload subscriptions have no mirror, so no index list is collected.
                if (alterTables.getLength() > 0) initTables(con, alterTables, uploadSub, uSub, null, 2);
                if (includeTables.getLength() > 0) initTables(con, includeTables, uploadSub, uSub, null, 0);
                //verify the col datatypes here!  This requires a connection per-subscription.
                Master master = (Master)((RDbSub)uSub).getMaster();
                DSYDatabase masterDb = checkMasterConnectionForSub(master, ((Domain)uSub).getName());
                Connection masterCon = null;
                try {
                    // The master connection is held only while column data types are checked and
                    // is released even if the check fails.
                    masterCon = masterDb.getConnection();
                    verifyColDataTypes(masterCon, ((DataSource)master).getDriver(),
                            Arrays.asList(((RDbSub)uSub).getTables()));
                }
                finally {
                    masterDb.release(masterCon);
                }
                ((JdbcSub)uSub).update(con);
                con.commit();
            }
        }
        catch (XMLScriptItemDoesNotExistException x) {
            con.rollback();
            onException(x);
        }
        catch (Exception x) {
            con.rollback();
            onException(new XMLScriptException("X_AltSub", uploadSub, x));
        }
    }


    /**
     * Routes metadata progress callbacks to this DBAccess; a non-XMLScriptException is wrapped
     * with an empty message.
     */
    class ProgressMonitor implements com.ibm.db2ess.metadata.util.ProgressListener
    {
        public void onException(Exception x) throws Exception
        {
            if (x instanceof XMLScriptException) {
                DBAccess.this.onException((XMLScriptException)x);
            } else {
                DBAccess.this.onException(new XMLScriptException("", x));
            }
        }
        public void onProgress(double percentProgress, String progressDescription)
        {
            DBAccess.this.onProgress(percentProgress, progressDescription);
        }
        public void onSendBackMessage(String progressDescription)
        {
            DBAccess.this.onSendBackMessage(progressDescription);
        }
    }

    /**
     * Carries no cause; alterJdbcSub reports it as the master not matching.
     */
    static class DatabaseSchemaException extends XMLScriptException
    {
        DatabaseSchemaException(String msg, Node node)
        {
            super(msg, node, null);
        }
    }
}
