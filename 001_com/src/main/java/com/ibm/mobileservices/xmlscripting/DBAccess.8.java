package com.ibm.mobileservices.xmlscripting;
import com.ibm.db2ess.metadata.CustomLogic;
import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.PropertyHolder;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfoDomino;
import com.ibm.db2ess.metadata.datasrc.RDbIndexInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.datasrc.TableItem;
import com.ibm.db2ess.metadata.exceptions.ColumnDoesNotExistException;
import com.ibm.db2ess.metadata.factory.DeviceFactory;
import com.ibm.db2ess.metadata.factory.IndexFactory;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.IServerGroup;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DBAccess implements XMLToolStrings {
    /**
     * Parses a SubTable node of a subscription and stuffs the information
     * into an RDbTableInfo object fresh out of factory.
     */
    void initTable(Connection con,RDbTableInfo rdbTable,
                   RDbSub rdbSub,IdentifierStringHandler identifierHandler,
                   Element table) 
            throws XMLScriptException
    {
        // Data lives in the child elements of the SubTable node. Unknown element names are ignored
        // and text nodes are skipped. A repeated element overwrites the earlier value.
        String sourceId;
        NodeList items = table.getChildNodes();
        
        ((SubTable)rdbTable).setSubId(((Domain)rdbSub).getByteId());
        ((SubTable)rdbTable).setParentSub(rdbSub);
        rdbTable.setDbInfo(rdbSub);
        
        int n = items.getLength();
        
        for (int i = 0; i < n; i++)
        {
            final Node aNode = items.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String name = aNode.getNodeName();
            final int order;
            String jf;
            
            if ("TargetSchema".equals(name))
                ((SubTable)rdbTable).setTargetSchema(getValue(aNode));
            else if ("TargetTable".equals(name))
                ((SubTable)rdbTable).setTargetTable(getValue(aNode));
            else if ("SourceSchema".equals(name)) 
            {
                // Escapes are undone before quotes are stripped, so an escaped quote inside the
                // name survives unQuote.
                sourceId = getValue(aNode);
                sourceId = identifierHandler.unescape(sourceId);
                ((SubTable)rdbTable).setSourceSchema(
                    com.ibm.db2ess.metadata.util.Util.unQuote(sourceId));
            }
            else if ("SourceTable".equals(name)) 
            {
                sourceId = getValue(aNode);
                sourceId = identifierHandler.unescape(sourceId);
                ((SubTable)rdbTable).setSourceTable(
                    com.ibm.db2ess.metadata.util.Util.unQuote(sourceId));
            }
            else if ("DeleteAuth".equals(name))
                ((SubTable)rdbTable).setDeleteAuth("Y".equals(getValue(aNode)));
            else if ("InsertAuth".equals(name))
                ((SubTable)rdbTable).setInsertAuth("Y".equals(getValue(aNode)));
            else if ("UpdateAuth".equals(name))
                ((SubTable)rdbTable).setUpdateAuth("Y".equals(getValue(aNode)));
            else if ("WhereClauseMirrorToMobile".equals(name))
                ((SubTable)rdbTable).setWhereClauseMirrorToTarget(getValue(aNode));
            else if ("SelectAuth".equals(name))
                ((SubTable)rdbTable).setSelectAuth("Y".equals(getValue(aNode)));
            else if ("WhereClauseMasterToMirror".equals(name))
                ((SubTable)rdbTable).setWhereClauseMasterToMirror(getValue(aNode));
            else if ("Encrypt".equals(name))
                ((SubTable)rdbTable).setEncrypt("Y".equals(getValue(aNode)));
            else if ("TableSpace".equals(name))
                ((SubTable)rdbTable).setMirrorTableSpace(getValue(aNode));
            else if ("Order".equals(name))
            {
                // The script's Order is 1-based and is stored 0-based, so <Order>3</Order> becomes
                // 2. A table with no id takes that value directly. A table that has an id gets it
                // shifted one step past its current order. An equal order leaves it unchanged.
                order = getValueAsInt(aNode) - 1;
                if (((Domain)rdbTable).getId() == null)
                    ((SubTable)rdbTable).setOrder(order);
                else if (((SubTable)rdbTable).getOrder() > order)
                    ((SubTable)rdbTable).setOrder(order-1);
                else if (((SubTable)rdbTable).getOrder() < order)
                    ((SubTable)rdbTable).setOrder(order+1);
            }
            else if ("JoinFilter".equals(name))
            {
                // Only Y, N and G are accepted, mapped to join filter 1, 0 and 2. For upload-type
                // subscriptions the element is ignored, and an informational message is sent only
                // when a value is present.
                jf = getValue(aNode); // valid values are Y, N and G
                if (!((Sub)rdbSub).isTypeUpload())
                {
                    // A missing value is not skipped for non-upload subscriptions. It becomes the
                    // text "null", fails the Y/N/G test and is reported in the DSYT018E error.
                    if (jf == null)
                        jf = "null"; // for error message
                    if (jf.equals("Y"))
                        ((SubTable)rdbTable).setJoinFilter(1);
                    else if (jf.equals("N"))
                        ((SubTable)rdbTable).setJoinFilter(0);
                    else if (jf.equals("G"))
                        ((SubTable)rdbTable).setJoinFilter(2);
                    else
                        throw new XMLScriptException(
                            Messages.getText(Messages.DSYT018E,new String[]{jf}),
                            table,null);
                }
                else if (jf != null)
                {
                    onSendBackMessage(Messages.getText(Messages.DSYT019I,null));
                }
            }
            else if ("SourceTableSpace".equals(name))
            {
                // A source table space is accepted only when the table data source's database
                // string contains lowercase "db2". The match is case-sensitive, and any other
                // database makes the script fail.
                if (rdbSub.getTableDataSource().getDatabase().indexOf("db2") > -1)
                    ((SubTable)rdbTable).setSourceTableSpace(getValue(aNode));
                else
                    throw new XMLScriptException(
                        Messages.getText(Messages.DSYT027E),
                        table,null);
            }
        }
    }

    /**
     * Returns only the number of indexes added to the table. Mirror-only indexes are not counted.
     */
    int includeIndexes(Connection con,
                       NodeList indices,
                       RDbTableInfo rdbTable,
                       IndexFactory indexFactory,
                       List mirrorOnlyIndexes)
        throws XMLScriptException
    {
        Element index = null;
        RDbIndexInfo rdbIndex;
        int k, n, num = 0;

        k = 0;
        n = indices.getLength();
        while (k < n) {
            index = (Element)indices.item(k++);
            String name = getAttrib(index,"Name","");
            String mirrorOnly = getXMLAttrib(index,"MirrorOnly","FALSE");
            // A mirror-only index skips the duplicate check, so it may share a name with an
            // existing table index.
            if ("TRUE".equalsIgnoreCase(mirrorOnly)) {
                rdbIndex = null; // mirror only indexes are not checked against the table's indexes
            } else {
                rdbIndex = rdbTable.getIndex(name);
            }
            // A non-mirror index whose name already exists on the table aborts the whole include.
            // Indexes added earlier in the loop remain on the table.
            if (rdbIndex != null) 
            {
                throw new XMLScriptAlreadyExistsException(
                        StrUtil.getTextMessage("X_IndEx",name),index,null);
            }
            rdbIndex = indexFactory.createIndex();
            initIndex(con,index,rdbIndex);
            ((TableItem)rdbIndex).setTable(rdbTable);
            if ("TRUE".equalsIgnoreCase(mirrorOnly)) {
                // Without a list to collect them, a mirror-only index is still built but then
                // discarded, with an informational message.
                if (mirrorOnlyIndexes != null) {
                    mirrorOnlyIndexes.add(rdbIndex);
                    Debug.print("Included Mirror Only Index: "+name);
                } else {
                    onSendBackMessage(Messages.getText(Messages.DSYT020I,new String[]{name}));
                }
            } else {
                rdbTable.addIndex(rdbIndex);
                num++;
                Debug.print("Included Index: "+name);
            }
        }
        return num;
    }

    /**
     * Names not found on the table are ignored with a debug message. The return value counts only
     * indexes actually removed.
     */
    int excludeIndexes(Connection con,
                       NodeList indices,
                       RDbTableInfo rdbTable)
    {
        Element index = null;
        int k, n, num = 0;

        k = 0;
        n = indices.getLength();
        while (k < n) {
            index = (Element)indices.item(k++);
            String name = getAttrib(index,"Name","");
            RDbIndexInfo rdbIndex = rdbTable.getIndex(name);
            if (rdbIndex != null) 
            {
                rdbTable.removeIndex(name);
                num++;
                Debug.print("Excluded Index: "+name);
            }
            else
            {
                Debug.print("Index was not found in table " + rdbTable.getName() + 
                            ". Ignoring request to remove it.");
            }
        }
        return num;
    }

    /**
     * A holder keeps at most one custom logic per policy type. An existing entry of that type is
     * updated in place, otherwise a new one is created.
     */
    void includeCustomLogics(Connection con,
                         NodeList clList,
                         CustomLogicHolder clHolder)
            throws SQLException, XMLScriptException {
        String typeName = "";
        CustomLogic customLogic;
        Element cl = null;
        int typeIndex;
        int k, n;
        
        k = 0;
        n = clList.getLength();
        while (k < n)
        {
            cl = (Element)clList.item(k++);
            
            typeName = getAttrib(cl,"PolicyType");
            typeIndex = CustomLogic.getTypeIndexFromFriendlyTypeName(typeName);
            
            customLogic = clHolder.getCustomLogicByType(typeIndex);
            
            if (customLogic != null) {
                // update
                customLogic.setClassName(getAttrib(cl,"ClassName"));
                customLogic.setType(typeIndex);
                customLogic.setEnabled("Y".equals(getAttrib(cl,"Enabled")));
                
                Debug.print("Updated Custom Logic: "+((Domain)customLogic).getName());
            }
            else {
                // insert
                customLogic = new CustomLogic();
                // The parent is set before the logic is added to the holder.
                customLogic.setParent(clHolder);
                customLogic.setClassName(getAttrib(cl,"ClassName"));
                customLogic.setType(typeIndex);
                customLogic.setEnabled("Y".equals(getAttrib(cl,"Enabled")));

                clHolder.addCustomLogic(customLogic);
                
                Debug.print("Inserted Custom Logic: "+((Domain)customLogic).getName());
            }
        }
    }

    /**
     * Types not present in the holder are ignored with a debug message, not an error.
     */
    void excludeCustomLogics(Connection con,
                         NodeList clList,
                         CustomLogicHolder clHolder)
            throws SQLException, XMLScriptException {
        String typeName = "";
        CustomLogic customLogic;
        Element cl = null;
        int typeIndex;
        int k, n;
        
        k = 0;
        n = clList.getLength();
        while (k < n)
        {
            cl = (Element)clList.item(k++);
            
            typeName = getAttrib(cl,"PolicyType");
            typeIndex = CustomLogic.getTypeIndexFromFriendlyTypeName(typeName);
            
            customLogic = clHolder.getCustomLogicByType(typeIndex);
            
            if (customLogic != null) {
                // exclude
                clHolder.removeCustomLogicByType(typeIndex);
                
                Debug.print("Removed Custom Logic: "+((Domain)customLogic).getName() +
                            " from " + ((Domain)clHolder).getName());
            }
            else {
                // customLogic == null, so report the requested type instead
                Debug.print("Custom Logic " + typeName +
                            " is not found in " + ((Domain)clHolder).getName() +
                            ". Ignoring request to remove Custom Logic.");
            }
        }
    }

    void initIndex(Connection con,
                   Element index,
                   RDbIndexInfo rdbIndex)
    {
        NodeList items = index.getChildNodes();

        int n = items.getLength();
        for (int i = 0; i < n; i++) {
            final Node aNode = items.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE)
               continue;
            final String name = aNode.getNodeName();
            if ("Name".equals(name))
                rdbIndex.setName(getValue(aNode));
            else if ("ColNames".equals(name))
                rdbIndex.setColNames(getValue(aNode));
        }
    }

    void initColumn(Connection con,Element col,RDbColumnInfo rdbCol) 
            throws XMLScriptException 
    {
        NodeList items = col.getChildNodes();
        int n = items.getLength();
        for (int i = 0; i < n; i++)
        {
            final Node aNode = items.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            final String name = aNode.getNodeName();
            final boolean key;
            
            if ("TargetColumn".equals(name))
                rdbCol.setTargetName(getValue(aNode));
            else if ("Subscribe".equals(name))
                rdbCol.setSubscribe("Y".equals(getValue(aNode)));
            else if ("Replicate".equals(name))
                rdbCol.setReplicate("Y".equals(getValue(aNode)));
            else if ("Key".equals(name))
            {
                // Any value other than "Y" clears the target key. "Y" is accepted only for a
                // column that is already a primary key, or for a Domino column, and then nothing
                // is changed.
                key = "Y".equals(getValue(aNode));
                if (!key)
                {
                    rdbCol.setTargetKey(key);
                }
                else
                {
                    if (rdbCol.isPrimaryKey() || rdbCol instanceof RDbColumnInfoDomino)
                    {
                        // already a key column: nothing to set
                    }
                    else
                    {
                        throw new XMLScriptException(
                            "Column " + rdbCol.getName() + " is not part of a primary key, " +
                            "but the script specifies that it is.",
                            col,null);
                    }
                }
            }
            else if ("Constrnt".equals(name))
            {
                rdbCol.setConstraint(getValue(aNode));
            }
            else if ("ColumnDataFilter".equals(name))
            {
                rdbCol.setDatafilter(getValue(aNode));
            }
        }
    }

    /**
     * The SourceColumn attribute is compared with each column's target name, but removal uses the
     * column's own name. There is no break, so every column with that target name is removed and
     * counted.
     */
    int excludeColumnsFromTable(Connection con,
                                NodeList excludeCols,
                                RDbTableInfo rdbTable)
    {
        int numCols = 0;
        int k, n;
        k = 0;
        n = excludeCols.getLength();
        while (k < n) 
        {
            Element col = (Element)excludeCols.item(k++);
            String sourceColumn = getAttrib(col, "SourceColumn","");

            RDbColumnInfo[] columns = rdbTable.getColumns();
            for (int i = 0, nn = columns.length; i < nn; i++)
            {
                RDbColumnInfo rdbCol = columns[i];
                if (rdbCol.getTargetName().equals(sourceColumn)) {
                    rdbTable.removeCol(rdbCol.getName());
                    onSendBackMessage(
                        Messages.getText(Messages.DSYT021I,
                                         new String[]{sourceColumn,
                                               ((SubTable)(rdbTable)).getFullTargetTableName()}));
                    numCols++;
                }
            }
        }
        return numCols;
    }
    
    //
    // Initialize columns to be included in the subscription.
    int includeColumnsIntoTable(Connection con,
                                NodeList includeCols,
                                RDbTableInfo rdbTable,
                                IdentifierStringHandler identifierHandler)
        throws ColumnDoesNotExistException, XMLScriptException
    {
        RDbColumnInfo rdbCol;
        // The column list is taken once, before any include is processed.
        RDbColumnInfo[] existingCols = rdbTable.getColumns();
        Element col = null;
        int numCols = 0, k = 0, j = 0, n = 0;

        k = 0;
        n = includeCols.getLength();
        while (k < n) {
            col = (Element)includeCols.item(k);
            String sourceColumn = getAttrib(col,"SourceColumn");
            sourceColumn = identifierHandler.unescape(sourceColumn);
            // Every included column must already exist in the source table. The first missing one
            // aborts the include with ColumnDoesNotExistException.
            rdbCol = rdbTable.getColumn(sourceColumn);
            if (rdbCol == null) 
            {
                throw new ColumnDoesNotExistException(
                        StrUtil.getTextMessage("X_ColNtExst",sourceColumn,
                                               ((SubTable)rdbTable).getFullSourceTableName()));
            } 
            // to figure out if a new column is being mapped in
            if (j < existingCols.length) 
            {
                if (!existingCols[j].getName().equals(sourceColumn))
                {
                    // need to check if the source column in question is being mapped into the 
                    // target table
                    boolean found = false;
                    for (int jj = 0; jj < includeCols.getLength(); jj++) 
                    {
                        Element aColumnNode = (Element)includeCols.item(jj);
                        String name = identifierHandler.unescape(getAttrib(aColumnNode, "SourceColumn", ""));
                        if (name.equals(existingCols[j].getName())) 
                        {
                            found = true;
                            break;
                        }
                    }
                    
                    if (!found) 
                    {
                        // column does not exist in target table referred to in XML Script.
                        onSendBackMessage(
                            Messages.getText(Messages.DSYT023E,
                                             new String[] {existingCols[j].getName()}));
                    }
                    j++;
                }
                else 
                {
                   // source column in question is being mapped into the target table
                   onSendBackMessage(
                       Messages.getText(Messages.DSYT022I,
                                        new String[]{sourceColumn}));
                }
            }  
            // Flags are applied first so the subscribe and replicate checks below see the script's
            // values.
            initColumn(con,col,rdbCol);
            // subscribed columns must be replicated
            if (rdbCol.isSubscribe()) 
            {
                if (!rdbCol.isReplicate()) 
                {
                    rdbCol.setReplicate(true);
                    DSYUtilities.traceInfo("DBAccess", "includeColumnsIntoTable",
                                           "Ignoring replicate=false for subscribed column " +
                                           sourceColumn);
                    onSendBackMessage("Ignoring replicate=false for subscribed column " +
                                      sourceColumn +
                                      ". Subscribed columns must be replicated.");
                }
            }  
            else if (!rdbCol.isReplicate()) 
            {
                onSendBackMessage(
                    Messages.getText(Messages.DSYT023E,
                                     new String[] {sourceColumn}));

                // if not replicated, then the column must be nullable, or have a default value.
                if (!rdbCol.isNullable() && rdbCol.getDefaultValue() == null) 
                {
                    throw new XMLScriptException("Column " + rdbCol.getName() +
                                                    " is not nullable. " +
                                                    "It must either be replicated or must have a default value. " +
                                                    "No default value is specified in source database for this column.",
                                                    col, null);
                }
                onSendBackMessage("Column " + rdbCol.getName() +
                                    " is nullable, but not replicated. While inserting records from " +
                                    "mirror to source, default value of " +
                                    rdbCol.getDefaultValue() +
                                    " will be used for this column.");
            }
            numCols++;
            Debug.print("Initiliazed Column: "+rdbCol.getName());
            k++;
            j++;
        }

        // Need to check for columns that were not mentioned in the XML Script and issue a warning
        // Do this only if tracing is turned on so that it does not occur every time
        if (DSYUtilities.tracingInfo())
        {
            for (int i = 0; i < existingCols.length; i++) 
            {
                rdbCol = existingCols[i];
                if (rdbCol.getTargetName() == null || rdbCol.getTargetName().length() == 0)
                {
                    DSYUtilities.traceInfo("DBAccess", "includeColumnsIntoTable",
                                           "Warning: Source column " +
                                           rdbCol.getName() +
                                           " was not mentioned in XML script. " +
                                           "Using source column name as target name in mirror database.");
                }
            }
        }

        return numCols;
    }




    /***********
     * Exceptions
     ***********/
    static class DatabaseSchemaException extends XMLScriptException {
        DatabaseSchemaException(String msg, Node node) {
            super(msg, node, null);
        }
    }

    static class NoPrimaryKeyException extends DatabaseSchemaException {
        NoPrimaryKeyException(String msg, Node node) {
            super(msg,node);
        }
    }

    /**
     * A missing adapter is passed to onException unchanged, while any other failure is wrapped in
     * an X_RmAdapt error. The transaction is rolled back first in both cases.
     */
    public void dropAdapter(Connection con,Element adapter) 
        throws XMLScriptException, SQLException 
    {
        try 
        {
            String name = getAttrib(adapter,"Name");
            Adapter adp = MetaDataFactory.getAdapterFactory().getAdapterByName(con, name);
            check("X_AdpId",adp,name,adapter);
            ((Domain)adp).delete(con);
            con.commit();
        } 
        catch (XMLScriptItemDoesNotExistException ex) 
        {
            con.rollback();
            onException(ex);
        } 
        catch (Exception ex) 
        {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_RmAdapt"),adapter,ex));
        }
    }

    /**
     * Creates and initializes a new ac.Client and inserts
     * it into the database.
     */
    public Client insertClient(final Connection con, Element client) 
        throws XMLScriptException, SQLException {
        try 
        {
            final Client c = MetaDataFactory.getClientFactory().createClient();
            initClient(con,c,client);
            
            // getElementsByTagName searches all descendants of the client element, not only direct
            // children.
            NodeList props = client.getElementsByTagName("OverrideDataFilter");
            addDataFilterIntoClient(props,c);

            NodeList devices = client.getElementsByTagName("AddDevice");
            DeviceFactory deviceFactory = MetaDataFactory.getDeviceFactory();
            int deviceCount = devices.getLength();
            List list = new ArrayList(deviceCount);
            // Devices are built in script order and attached as one list. Nothing is written until
            // the client insert below, so all changes commit together.
            for (int i = 0; i < deviceCount; i++)
            {
                Node device = devices.item(i);
                final Device d = deviceFactory.createDevice();
                d.setId(getAttrib(device,"Id"));
                d.setType(Device.getDeviceTypeNumber(getAttrib(device,"Type")));
                d.setEnabled("Y".equals(getAttrib(device,"Enabled")));
                list.add(d);
            }
            c.setDevices(list);
            
            ((PropertyHolder)c).insert(con);
            con.commit();
            return c;
        } catch (SQLException ex) {
            con.rollback();
            // SQL error code -803 is reported as the client already existing. Other SQL errors are
            // reported as a failed insert.
            if (ex.getErrorCode() == -803) {
                String msg = StrUtil.getTextMessage("X_UserEx");
                onException(new XMLScriptAlreadyExistsException(msg,client,ex));
            } else {
                String msg = StrUtil.getTextMessage("X_InsUser");
                onException(new XMLScriptException(msg,client,ex));
            }
        } catch (Exception ex) {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_InsUser"),client,ex));
        }
        // Reached only when onException returns instead of throwing. The caller then receives
        // null, and the transaction has already been rolled back.
        return null;
    }

    /**
     * @param server An XML "AddServer" node.
     */
    private void insertServer(final Connection con, Element server) 
        throws XMLScriptException 
    {
        try {
            IServerGroup sg = ServerGroupFactory.getServerGroup();
            String ip = getAttrib(server, "HostIP");
            String port = getAttrib(server, "Port");
            String name = getAttrib(server, "Name");
            
            Vector existing = sg.getAllServers();
           
            // Duplicates are detected by server name only. A matching host and port under a
            // different name is added.
            for (int i = 0; i < existing.size(); i++)
            {
                ISyncServer aServer = (ISyncServer)existing.elementAt(i);
                if (aServer.getName().equals(name))
                {
                    onException(
                        new XMLScriptAlreadyExistsException(
                            StrUtil.getTextMessage("X_ServerEx"),
                            server,null));
                    return;
                }
            }
            
            // Port and Status must parse as integers. A parse failure ends up in the catch below
            // and is wrapped with an empty message. Omitted ReplEnabled, Status and Blocked
            // default to Y, 0 and N.
            sg.addServer(
                name,
                ip,
                Integer.parseInt(port),
                getAttrib(server, "Description"),
                true,
                DSYUtilities.isY(getAttrib(server, "ReplEnabled", "Y")),
                Integer.parseInt(getAttrib(server, "Status", String.valueOf(0))),
                DSYUtilities.isY(getAttrib(server, "Blocked", "N")));

        } catch (Exception ex) {
            throw new XMLScriptException("", server, ex);
        }
    }

}
