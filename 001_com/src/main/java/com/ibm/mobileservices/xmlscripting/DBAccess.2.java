package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.PropertyHolder;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.DataFilter;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies an XML action script to the metadata database over one connection. Each action is
 * dispatched by element name.
 */
class DBAccess implements XMLToolStrings {
	
    /**
     * Optional. When it is null, no progress or unknown-tag messages are sent.
     */
    ProgressListener progressListener;
    
	/**
	 * Applies an XML Document containing a list of actions and performs
	 * them.
	 * 
	 * @param aDoc The XML Document to apply to the DB.
	 * 
	 * @throws XMLScriptException Contains an error message if some error was encountered.
	 */
	public void applyXML(Document aDoc) throws XMLScriptException {
		String action = null;
		Node anActionNode = null;
		//Get the list of nodes.
		NodeList roots = aDoc.getElementsByTagName("Root");
		// Only the first Root element is used. Any further Root elements are ignored.
		if (roots == null || roots.getLength() == 0)
			throw new XMLScriptException(StrUtil.getTextMessage("X_NoElem", "Root"));
		Element root = (Element)roots.item(0);
		// normalize merges adjacent text nodes, leaving each value in a single text node.
		root.normalize();
		NodeList verbs = root.getChildNodes();
		int i, count = verbs.getLength();
		//Open a connection without auto-commit
		Connection con = null;
		try{
			con = MetaDataFactory.getConnection();
			// Each action is committed or rolled back on its own, so a failing action undoes only
			// its uncommitted work and earlier actions stay applied. For example, alterClient
			// commits after its update succeeds.
			con.setAutoCommit(false);
		}catch(Exception ex){
			// On a failed open, con may still be null and is passed to release unchanged. The
			// cause travels inside the exception, which carries an empty message.
			MetaDataFactory.release(con);
			throw new XMLScriptException("", ex);
		}
		//Start applying changes
        boolean traceInfo = DSYUtilities.tracingInfo();
		try {
            for(i=0; i<count; ++i){
                anActionNode = verbs.item(i);
                // Whitespace and other non-element children between actions are skipped, but they
                // still count toward the progress total.
                if(anActionNode.getNodeType() != Node.ELEMENT_NODE) continue;
                try{
                    action = anActionNode.getNodeName();
                    if(progressListener != null){
                        String msg = DOMUtil.makeMessageAboutNode(action, anActionNode, false);
                        // The percentage is reported before the action runs and is based on all
                        // child nodes, text nodes included. With 10 children, index 4 reports 40.
                        // The loop never reports 100.
                        progressListener.onProgress(((double)i)/count * 100, msg);
                    }
                    // subscribers
                    if(action.equals("AddUser")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Client");
                        insertClient(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddJdbcSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertJdbcSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddUploadSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertUploadSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddDproprSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertReplSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddFileSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertFileSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddCustomSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertCustomSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddSubscriptionSet")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Application");
                        insertApplication(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Group");
                        insertGroup(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddServer")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Server");
                        insertServer(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddAdapter")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Adapter");
                        insertAdapter(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddJdbcMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Jdbc Master");
                        insertJdbcMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddReplMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Dpropr Master");
                        insertReplMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddJdbcMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Jdbc Mirror");
                        insertJdbcMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddReplMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Dpropr Mirror");
                        insertReplMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("ResetUser")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Resetting Devices for Client");
                        resetDevicesForClient(con, (Element)anActionNode);
                    }
                    else if(action.equals("ResetGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Resetting Devices for Client");
                        // ResetGroup and ResetAll receive the plain Node, while the other handlers
                        // receive it cast to Element.
                        resetDevicesForGroup(con, anActionNode);
                    }
                    else if(action.equals("ResetAll")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Resetting Devices for Client");
                        resetDevicesForAll(con, anActionNode);
                    }
                    else if(action.equals("RemoveUser")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Client");
                        dropClient(con, (Element)anActionNode);
                    }
                    // subscriptions
                    else if(action.equals("RemoveSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        dropSubscription(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveSubscriptionSet")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Application");
                        dropApp(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Group");
                        dropGroup(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveServer")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Server");
                        dropServer(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveAdapter")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Adapter");
                        dropAdapter(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveJdbcMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Jdbc Master");
                        dropJdbcMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveReplMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Dpropr Master");
                        dropReplMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveJdbcMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Jdbc Mirror");
                        dropJdbcMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveReplMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Dpropr Mirror");
                        dropReplMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterUser")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Client");
                        alterClient(con, (Element)anActionNode);
                    }
                    // subscriptions
                    else if(action.equals("AlterJdbcSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterJdbcSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterUploadSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterUploadSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterDproprSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterReplSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterFileSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterFileSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterCustomSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                    }
                    else if(action.equals("AlterSubscriptionSet")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Application");
                        alterApp(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Groups");
                        alterGroup(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterAdapter")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Adapter");
                        alterAdapter(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterJdbcMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Jdbc Master");
                        alterJdbcMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterReplMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Dpropr Master");
                        alterReplMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterJdbcMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Jdbc Mirror");
                        alterJdbcMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterReplMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Dpropr Mirror");
                        alterReplMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("BlockSubscription")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Blocking Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        blockSub(con, (Element) anActionNode);
                    }
                    else if(action.equals("UnblockSubscription")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Unblocking Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        unBlockSub(con, (Element) anActionNode);
                    }
                    else{
                        // An unknown element name is reported to the listener and traced. It does
                        // not stop the script or roll anything back.
                        if(progressListener != null)
                            progressListener.onSendBackMessage("Unknown tag: " + action);
                        if (traceInfo) {
                            DSYUtilities.traceInfo(getClass().getName(), "applyXML", "ERROR: Unknown tag: " + action);
                        }
                    }
                } catch(XMLScriptException ex){
                    //Log the error and continue
                    try {con.rollback();} catch (SQLException rollbackEx) {}
                    onException(ex);
                } catch(SQLException sqlEx){
                    //Log the error and continue
                    try {con.rollback();} catch (SQLException rollbackEx) {}
                    // A SQLException escaping a handler is wrapped with the action name and its
                    // node, so the report shows which element failed.
                    onException(new XMLScriptException(StrUtil.getTextMessage("X_Err", action), anActionNode, sqlEx));
                }
            }// for loop
            // This trace runs after every action has been tried, whether or not some failed.
            if (traceInfo)
                DSYUtilities.traceInfo(getClass().getName(), "applyXML", "Done applying XML.");
        }
        finally
        {
            //Release the connection.
            MetaDataFactory.release(con);
        }
	}
        
	/**
	 * This method initializes the Client Object with the data
	 * contained in updatesNode. This method is used for Add and Alter.
	 * 
	 * @param con Connection
	 * @param c The Client object to initialize.
	 * @param updatesNode The Node to use for initialization.
	 */
	void initClient(Connection con, Client c, Node updatesNode) 
		throws SQLException, XMLScriptItemDoesNotExistException {
		String xmlFieldName = null;
				
		Node aNode;
		NodeList items = updatesNode.getChildNodes();
		int i, count = items.getLength();
		for(i = 0; i < count; i++){
			aNode = items.item(i);
			// Only element children are read. Element names not listed below are ignored without
			// error.
			if(aNode.getNodeType() != Node.ELEMENT_NODE) continue;
			xmlFieldName = aNode.getNodeName();
			if("Name".equals(xmlFieldName)) {
				((Domain)c).setName(getValue(aNode));		
			}
			// Get the Group.
			else if("UserGroup".equals(xmlFieldName)) {
				String groupName = getValue(aNode);
				// A UserGroup element without a value clears the client's group. A named group
				// that does not exist makes check throw.
				if (groupName != null){
					//Throws an exception if group does not exist.
					Group group = MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, false);
					// check throws when group is null, so loadProps is never called on a missing
					// group.
					check("X_GrpId", group, groupName, aNode);
					// The group's properties are loaded here because addDataFilterIntoClient later
					// validates override names against c.getGroup().
					group.loadProps(con);
					c.setGroup(group);
				}else{
					c.setGroup(null);
				}
			}
			else if("Description".equals(xmlFieldName)) {
				c.setDescription(getValue(aNode));
			}
			else if("Password".equals(xmlFieldName)) {
				c.setPassword(getValue(aNode));
			}	
		}
	}
	
	// Alter Client.
	public Client alterClient(Connection con, Element client) throws XMLScriptException, SQLException {
		// The name comes from the Name attribute of the AlterUser element itself, not from the
		// User child.
		String clientName = getAttrib(client, "Name");
		Client c = MetaDataFactory.getClientFactory().getClientByName(con, clientName, true);
		try {
			NodeList list = client.getElementsByTagName("User");
			// Without a User child element nothing is changed, and the client is returned as
			// looked up, even if it was not found.
			if(list.getLength() > 0) {
				// check is reached only when a User element exists, so a missing client is
				// reported only when there are changes to apply.
				check("X_UsrId", c, clientName, client);
                Node updatesNode = list.item(0);
                // initClient runs before the data filter changes, so a UserGroup change is already
                // in place when override names are checked against the client's group.
                initClient(con, c, updatesNode);
                // Removals are applied before overrides. A filter that is both removed and
                // overridden in the same User element ends up as a new client-level filter with
                // the override value.
                list = ((Element)updatesNode).getElementsByTagName("RemoveDataFilter");
                removeDataFilterFromClient(list, c);
                list = ((Element)updatesNode).getElementsByTagName("OverrideDataFilter");
                addDataFilterIntoClient(list, c);
				c.update(con);
                con.commit();
			}
		} catch (XMLScriptItemDoesNotExistException ex) {
            // Errors are rolled back and reported through onException rather than rethrown, so
            // applyXML goes on with the next action. The client object is still returned.
            con.rollback();
			onException(ex);
		} catch(Exception ex) {
            con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("DEBUG_Updating user."), client, ex));
		}
		return c;
	}
	
    /**
     * Adds or updates client-level data filters from the OverrideDataFilter elements. The first
     * invalid entry throws, and no later entries in the list are processed.
     */
    protected void addDataFilterIntoClient(NodeList props, Client c) throws Exception{
        String name, value;
        Node prop;
        //Prevent duplicate entries while parsing the XML
        HashMap alreadyIncluded = new HashMap();
        // n is read once. The list comes from getElementsByTagName, so it holds only element nodes
        // and needs no type check.
        for(int i=0, n=props.getLength(); i<n; ++i){
            prop = props.item(i);
            name = getAttrib(prop, "Name");
            value = getAttrib(prop, "Value");
            // The same property name may appear only once among the OverrideDataFilter elements of
            // one request. A repeat fails the whole alter before update is called.
            if(alreadyIncluded.get(name) != null)
                throw new XMLScriptException(Messages.getText(Messages.DSYT002E, new String[]{name}), prop, null);
            //The property must exist in the client's group
            if(((PropertyHolder)c.getGroup()).getProperty(name) == null)
                throw new XMLScriptException(Messages.getText(Messages.DSYT001E,
                                             new String[] {((Domain)c).getName(), name, ((Domain)c.getGroup()).getName()}));

            DataFilter df = ((PropertyHolder)c).getProperty(name);
            //Check if a filter exists at the client level (type 1)
            if( df != null && df.getType() == 1){
                df.setValue(value);
            }
            else{
                df = c.createDataFilter();
                ((Domain)df).setName(name);
                df.setValue(getAttrib(prop, "Value"));
                c.addDataFilter(df);
            }
            // Names are recorded only after they pass validation, so the duplicate check covers
            // only entries that were accepted.
            alreadyIncluded.put(name, value);
        }
    }

    /**
     * Removes client data filters by name, in document order.
     */
    protected void removeDataFilterFromClient( NodeList props, Client c) throws Exception{
        Node prop;
        for(int i=0, n=props.getLength(); i<n; ++i){
            prop = props.item(i) ;
            // Each RemoveDataFilter element is identified only by its Name attribute.
            c.removeDataFilter( getAttrib(prop, "Name"));
        }
    }
    
    /**
     * @param con Connection
     * @param jSub The JdbcSub object to initialize.
     * @param updatesNode The XML Node to use for initialization.
     */
    void initJdbcSub(Connection con, JdbcSub jSub, Node updatesNode) 
        throws XMLScriptItemDoesNotExistException, SQLException{
        
        String database = null , driver = null, xmlFieldName = null;
        Master m;
        Mirror mir;
        
        Node aNode;
        NodeList items = updatesNode.getChildNodes();
        int i, count = items.getLength();
        // Unrecognised child elements are ignored. Only MasterDb, MirrorDb and TargetDb change the
        // subscription.
        for(i = 0; i < count; i++){
            aNode = items.item(i);
            if(aNode.getNodeType() != Node.ELEMENT_NODE) continue;
            xmlFieldName = aNode.getNodeName();
            if("MasterDb".equals(xmlFieldName)){ 
                database = getValue(aNode);
                // The driver comes from an attribute on the enclosing subscription element, not on
                // MasterDb. Both MasterDb and MirrorDb read their own driver attribute from that
                // same parent.
                driver = getAttrib(updatesNode, "MasterDriver");
                m = MetaDataFactory.getMasterFactory().getJdbcMaster(con, database, driver);
                // check must come before the getId call on the next line, because m is null when
                // no master matches the database and driver pair.
                check("X_JdbcMastId", m , new Object[]{database, driver}, updatesNode);
                // The master found by name and driver is fetched again by id through MetaData.
                // applyXML calls updateCacheIfNotUptoDate before every subscription action, so
                // this lookup reads a refreshed cache.
                m = MetaData.getMasterById(con, ((Domain)m).getId());
                ((RDbSub)jSub).setMaster(m);
            }
            else if("MirrorDb".equals(xmlFieldName)){ 
                database = getValue(aNode);
                driver = getAttrib(updatesNode, "MirrorDriver");
                mir = MetaDataFactory.getMirrorFactory().getJdbcMirror(con, database, driver);
                check("X_JdbcMirrId", mir , new Object[]{database, driver}, updatesNode);
                // As with the master, the mirror is fetched again by id after its existence is
                // checked, so getId is never called on a missing mirror.
                mir = MetaData.getMirrorById(con, ((Domain)mir).getId());
                ((RDbSub)jSub).setMirror(mir);
            }
            else if("TargetDb".equals(xmlFieldName))
                ((RDbSub)jSub).setTargetDatabase(getValue(aNode));
        }
    }
}
