package com.ibm.mobileservices.xmlscripting;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.PropertyHolder;
import com.ibm.db2ess.metadata.ac.DataFilter;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.JdbcMaster;
import com.ibm.db2ess.metadata.datasrc.ReplMaster;
import com.ibm.db2ess.metadata.datasrc.ReplMirror;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.CustomSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Database access for the XmlScripting engine.
 */
class DBAccess implements XMLToolStrings {

	/**
	 * Applies the first CustomSubscription element to an existing custom subscription in one
	 * transaction. Any failure rolls back and is reported through onException.
	 */
	public void alterCustomSub(Connection con, Element customSub) throws XMLScriptException, SQLException {
		boolean blocked = false;
		Sub aSub = null;
		try{
			NodeList list = customSub.getElementsByTagName("CustomSubscription");

			String name;
			Node node;
			if(list.getLength() >  0){
				name = getAttrib(customSub, "Name");

				aSub = MetaDataFactory.getSubFactory().getSubByName(con, name, true);
				check("X_SubId", aSub, name, customSub);

				// The CustomSub cast below relies on this type test.
				if(!aSub.isTypeCustom()){
					throw new XMLScriptException( Messages.getText(Messages.DSYT009E, new String[] {name}), customSub, null);
				}

				CustomSub cSub = (CustomSub)aSub;
				// blocked records whether this call took the block, so the finally clause releases
				// only a block it set.
				blocked = MetaData.blockSub(((Domain)cSub).getId());

				node = list.item(0);

				initSub(con, cSub, node);
				initCustomSub(con, cSub, node);
				cSub.update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_InsSub"), customSub, ex) );
		}finally{
			// aSub is still null if the failure came before the lookup, and blocked is false if it
			// came before the block was taken.
			if(aSub != null && blocked){
				try{
					MetaData.unblockSub(((Domain)aSub).getId());
				}catch(Exception ex){
					onSendBackMessage( Messages.getText(Messages.DSYT008E, new String[] {((Domain)aSub).getName()}));
					DSYUtilities.traceException("DBAccess", "alterCustomSub", ex);
				}
			}
		}
	}

	/**
	 * Copies known child elements onto the app. Non-element nodes such as whitespace text and
	 * unknown tags are skipped, and fields with no matching child keep their current value.
	 */
	void initApp(App app, Node node) throws Exception{
			String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Name".equals(xmlFieldName) ){
					((Domain)app).setName(getValue(child));
				}
				else if( "Description".equals(xmlFieldName) ){
					app.setDescription(getValue(child));
				}
				else if( "Signature".equals(xmlFieldName) ){
					app.setSignature(getValue(child));
				}
			}
	}

	public void alterApp(Connection con, Element app) throws XMLScriptException, SQLException {
		App anApp;
			String appName = getAttrib(app, "Name");
		try{
			
			anApp = MetaDataFactory.getAppFactory().getAppByName(con, appName, true);
			check("X_AppId", anApp, appName, app);
			
			NodeList includeSubs;
			NodeList excludeSubs;

			NodeList list = app.getElementsByTagName("SubscriptionSet");
			// Only the first SubscriptionSet descendant is used. Without one, nothing is changed
			// or committed.
			if(list.getLength() >  0){
				Node subsetNode = list.item(0);
				initApp(anApp, subsetNode);

				includeSubs = ((Element)subsetNode).getElementsByTagName("IncludeSubscription");
				excludeSubs = ((Element)subsetNode).getElementsByTagName("ExcludeSubscription");

				// Conflicts are checked before any change, so a name in both lists fails the whole
				// element instead of depending on whether include or exclude runs last.
				checkIncludeExcludeConflicts(includeSubs, excludeSubs, "Name");

				includeSubIntoApp(con, includeSubs, anApp);
				excludeSubFromApp(con, excludeSubs, anApp);

				anApp.update(con);
				con.commit();
			}

		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdApp"), app, ex) );
		}
	}

	/**
	 * Throws on the first key found in both lists, and the error points at the list2 element.
	 * Elements without the key attribute never conflict. The cost is length1 times length2
	 * comparisons.
	 */
	private void checkIncludeExcludeConflicts(NodeList list1, NodeList list2, String pkTag) throws XMLScriptException{
		Element e1, e2;
		String name1, name2;
		int n = list1.getLength();
		int nn;
		for(int i = 0; i < n; i++){
			e1 = (Element)list1.item(i);
			name1 = getAttrib(e1, pkTag);

			nn = list2.getLength();
			for(int ii = 0; ii < nn; ii++){
				e2 = (Element)list2.item(ii);
				name2 = getAttrib(e2, pkTag);

				if(name1 != null && name1.equals(name2)){
					throw new XMLScriptException( Messages.getText(Messages.DSYT010E, null), e2, null);
				}
			}
		}
	}

	/**
	 * Two entries conflict only when both target table and target schema match. list1 entries
	 * missing either attribute are skipped.
	 */
	private void checkIncludeExcludeTableConflicts(NodeList list1, NodeList list2) throws XMLScriptException{
		Element e1, e2;
		String targetName1, targetSchema1, targetName2, targetSchema2;
		int n = list1.getLength();
		int nn;
		for(int i = 0; i < n; i++){
			e1 = (Element)list1.item(i);
			targetName1 = getAttrib(e1, "TargetTable");
			targetSchema1 = getAttrib(e1, "TargetSchema");

			if(targetName1 != null && targetSchema1 != null){
				nn = list2.getLength();
				for(int ii = 0; ii < nn; ii++){
					e2 = (Element)list2.item(ii);
					targetName2 = getAttrib(e2, "TargetTable");
					targetSchema2 = getAttrib(e2, "TargetSchema");

					if(targetName1.equals(targetName2) && targetSchema1.equals(targetSchema2)){
						throw new XMLScriptException( Messages.getText(Messages.DSYT010E, null), e2, null);
					}
				}
			}
		}
	}

	/**
	 * The first pass adds unknown members and the second pass applies the optional Order
	 * attribute.
	 */
	private void includeSubIntoApp(Connection con, NodeList appSubs, App anApp) throws XMLScriptException, SQLException{

		String subName = null;
		String order = null;
		Element sub = null;

		int index;
		int n = appSubs.getLength();
		for(int i = 0; i < n; i++){
			sub = (Element)appSubs.item(i);

			subName = getAttrib(sub, "Name");
			Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, false);
			check("X_SubId", aSub, subName, sub);

			// Subscriptions already in the app are not added a second time.
			index = com.ibm.db2ess.metadata.util.Util.findDomainByName(anApp.getSubs(), subName);
			if(index < 0){
				anApp.addSub(aSub);
			}

		}

		// Order is 1-based and must not decrease in document order. Order="3" gives index 2, so a
		// later Order="2" (index 1) throws DSYT011E. An entry without Order raises the floor to
		// its own list position i, so later ordered entries cannot move ahead of it.
		int reOrderCount = -1;
		int orderIndex;
		// Taken after the first pass, so subscriptions added above can be reordered as well.
		Sub[] existingSubs = anApp.getSubs();
		int n1 = appSubs.getLength();
		for(int i = 0; i < n1; i++){
			sub = (Element)appSubs.item(i);

			subName = getAttrib(sub, "Name");

			order = getAttrib(sub, "Order");
			if(order != null && order.length() != 0){
				// A non-numeric Order throws NumberFormatException, which the caller turns into a
				// rollback.
				orderIndex = Integer.parseInt(order) - 1;

				if(orderIndex < reOrderCount){
					throw new XMLScriptException( Messages.getText(Messages.DSYT011E, new String[] {String.valueOf(orderIndex), String.valueOf(reOrderCount)}));
				}
				reOrderCount = orderIndex;

				index = com.ibm.db2ess.metadata.util.Util.findDomainByName(existingSubs, subName);
				if(index > -1){
					com.ibm.db2ess.metadata.util.Util.reOrder(existingSubs, index, orderIndex);
				}
			}else{
				if(reOrderCount < i){
					reOrderCount = i;  // excluded from reordering
				}
			}
		}
	}

	/**
	 * Each excluded name is looked up and passed to check before it is removed from the app.
	 */
	private void excludeSubFromApp(Connection con, NodeList appSubs, App anApp) throws Exception{
		int n = appSubs.getLength();
		for(int i = 0; i < n; i++){
			Element sub = (Element)appSubs.item(i);
			String subName = getAttrib(sub, "Name");

			Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, false);
			check("X_SubId", aSub, subName, sub);

			anApp.removeSub(subName);
		}
	}

	void initGroup(Group g, Node node) throws Exception{
			String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Name".equals(xmlFieldName) ){
					((Domain)g).setName(getValue(child));
				}
				else if( "Description".equals(xmlFieldName) ){
					g.setDescription(getValue(child));
				}
				else if( "Enabled".equals(xmlFieldName) ){
					// Only the exact value "Y" enables the group; any other value disables it.
					g.setEnabled("Y".equals(getValue(child)));
				}
			}

	}

	public void alterGroup(Connection con, Element group) throws XMLScriptException, SQLException {
		String groupName = getAttrib(group, "Name");
		try{
			Group g = MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, true);
			check("X_GrpId", g, groupName, group);

			NodeList includeApps;
			NodeList excludeApps;

			// Only the first Group descendant is applied. Without one, nothing is changed or
			// committed.
			NodeList list = group.getElementsByTagName("Group");
			if(list.getLength() >  0){
				Node groupNode = list.item(0);
				initGroup(g, groupNode);

				includeApps = ((Element)groupNode).getElementsByTagName("IncludeSubscriptionSet");
				excludeApps = ((Element)groupNode).getElementsByTagName("ExcludeSubscriptionSet");
				checkIncludeExcludeConflicts(includeApps, excludeApps, "Name");

				includeAppIntoGroup(con, includeApps, g);
				excludeAppFromGroup(excludeApps, g);

				// Removals run before additions, so a filter named in both lists ends up present
				// with the new value.
				list = ((Element)groupNode).getElementsByTagName("RemoveDataFilter");
				removeDataFilterFromGroup(list, g);

				list = ((Element)groupNode).getElementsByTagName("AddDataFilter");
				addDataFilterIntoGroup(list, g);

				g.update(con);
				con.commit();
			}

		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdGroup"), group, ex) );
		}
	}

	protected void includeAppIntoGroup(Connection con, NodeList apps, Group g) throws XMLScriptException, SQLException{

		Element app;
		String appName;
		int index;
		String order;
		int orderIndex;
		int n = apps.getLength();
		for(int i = 0; i < n; i++){
			app = (Element)apps.item(i);
			appName = getAttrib(app, "Name");

			App anApp = MetaDataFactory.getAppFactory().getAppByName(con, appName, false);
			check("X_AppId", anApp, appName, app);

			index = com.ibm.db2ess.metadata.util.Util.findDomainByName(g.getApps(), appName);
			if(index < 0){
				g.addApp(anApp); 
			}

		}

		// Same rule as in includeSubIntoApp: Order is 1-based and non-decreasing, and entries
		// without Order raise the floor to their position.
		int reOrderCount = -1;
		App[] existingApps = g.getApps();
		int n1 = apps.getLength();
		for(int i = 0; i < n1; i++){
			app = (Element)apps.item(i);

			appName = getAttrib(app, "Name");

			order = getAttrib(app, "Order");
			if(order != null && order.length() != 0){
				orderIndex = Integer.parseInt(order) - 1;

				if(orderIndex < reOrderCount){
					throw new XMLScriptException( Messages.getText(Messages.DSYT011E, new String[] {String.valueOf(orderIndex), String.valueOf(reOrderCount)}));
				}
				reOrderCount = orderIndex;

				index = com.ibm.db2ess.metadata.util.Util.findDomainByName(existingApps, appName);
				if(index > -1){
					com.ibm.db2ess.metadata.util.Util.reOrder(existingApps, index, orderIndex);
				}
			}else{
				if(reOrderCount < i){
					reOrderCount = i;  // excluded from reordering
				}
			}
		}
	}

	private void excludeAppFromGroup(NodeList apps, Group g) throws Exception{
		Element app;

		int n = apps.getLength();
		for(int i = 0; i < n; i++){
			app = (Element)apps.item(i);
			g.removeApp(getAttrib(app, "Name"));
		}
	}

	/**
	 * A filter name given twice in one list is rejected even when both values are equal. An
	 * existing filter is updated in place; otherwise a new one is created and attached to the
	 * group.
	 */
	protected void addDataFilterIntoGroup(NodeList props, Group g) throws Exception{

			HashMap alreadyIncluded = new HashMap();
			int l = props.getLength();
			for(int i = 0; i < l; i++){
				Element prop = (Element)props.item(i);

				String name = getAttrib(prop, "Name");
				String value = getAttrib(prop, "Value");
				DataFilter df = ((PropertyHolder)g).getProperty(name);
				// By this point, earlier entries of the list have already been applied to g. The
				// exception stops the update and commit, and the caller rolls back.
				if(alreadyIncluded.get(name) != null){
					throw new XMLScriptException( Messages.getText(Messages.DSYT002E, new String[] {name}), prop, null);
				}

				if(df != null){
					df.setValue(value);
				}else{
					df = g.createDataFilter();
					((Domain)df).setName(name);
					df.setValue(value);

					((PropertyHolder)g).addDataFilter(df);
				}

				alreadyIncluded.put(name, value);
			}
	}

	private void removeDataFilterFromGroup(NodeList props, Group g) throws Exception{
		int l = props.getLength();
		for(int i = 0; i < l; i++){
			Element prop = (Element)props.item(i);
			((PropertyHolder)g).removeDataFilter(getAttrib(prop, "Name"));
		}
	}

	void initAdapter(Adapter adapter, Node node){
		String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Name".equals(xmlFieldName) ){
					((Domain)adapter).setName(getValue(child));
				}
				else if( "Description".equals(xmlFieldName) ){
					adapter.setDescription(getValue(child));
				}
				else if( "FileAttributes".equals(xmlFieldName) ){
					adapter.setFileAttributes(getValue(child));
				}
				else if( "CommAttributes".equals(xmlFieldName) ){
					adapter.setCommAttributes(getValue(child));
				}
				else if( "Signature".equals(xmlFieldName) ){
					adapter.setSignature(getValue(child));
				}
				else if( "ClassName".equals(xmlFieldName) ){
					adapter.setClassname(getValue(child));
				}
			}
	}


	public void alterAdapter(Connection con, Element adapter) throws SQLException, XMLScriptException, SQLException{
		String name = getAttrib(adapter, "Name");
		try{
			NodeList list = adapter.getElementsByTagName("Adapter");
			// Nothing is looked up or committed unless an Adapter descendant is present.
			if(list.getLength() >  0){
				Node node = list.item(0);

				Adapter adp = MetaDataFactory.getAdapterFactory().getAdapterByName(con, name);
				check("X_AdpId", adp, name, adapter);

				initAdapter(adp, node);

				((Domain)adp).update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("DEBUG_Adapter"), adapter, ex) );
		}
	}

	public void alterReplMirror(Connection con, Element replMirror) throws SQLException, XMLScriptException{
		try{
			NodeList list = replMirror.getElementsByTagName("ReplMirror");
			if(list.getLength() >  0){
				Node node = list.item(0);

				String database = getAttrib(replMirror, "Database");

				ReplMirror rm = MetaDataFactory.getMirrorFactory().getReplMirror(con, database);
				check("X_DprMirrId", rm, database, replMirror);

				initJdbcOrReplMirror(rm, node);

				// getElementsByTagName searches all descendants of replMirror, not only the
				// ReplMirror child read above.
				NodeList includeCustomLogicList = replMirror.getElementsByTagName("AddCustomLogic");
				NodeList excludeCustomLogicList = replMirror.getElementsByTagName("RemoveCustomLogic");

				// Checked before any change, as for subscription sets.
				checkIncludeExcludeConflicts(includeCustomLogicList, excludeCustomLogicList, "Name");

				includeCustomLogics(con, includeCustomLogicList, rm);
				excludeCustomLogics(con, excludeCustomLogicList, rm);

				rm.update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdReplMirr"), replMirror, ex) );
		}
	}

	void initJdbcMaster(JdbcMaster jm, Node node){
		String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Database".equals(xmlFieldName) ){
					((DataSource)jm).setDatabase(getValue(child));
				}
				else if( "UserId".equals(xmlFieldName) ){
					((DataSource)jm).setUserid(getValue(child));
				}
				else if( "Password".equals(xmlFieldName) ){
					((DataSource)jm).setPassword(getValue(child));
				}
				else if( "Driver".equals(xmlFieldName) ){
					((DataSource)jm).setDriver(getValue(child));
				}
				else if( "ControlTableSpace".equals(xmlFieldName) ){
					jm.setControlTableSpace(getValue(child));
				}
			}
	}

	public void alterJdbcMaster(Connection con, Element jdbcMaster) throws SQLException, XMLScriptException{
		try{
			NodeList list = jdbcMaster.getElementsByTagName("ReplMirror");
			if(list.getLength() >  0){
				Node node = list.item(0);

				String database = getAttrib(jdbcMaster, "Database");
				String driver = getAttrib(jdbcMaster, "Driver");

				// Looked up by database and driver together; the error message names only the
				// database.
				JdbcMaster jm = MetaDataFactory.getMasterFactory().getJdbcMaster(con, database, driver);
				check("X_JdbcMastId", jm, database, jdbcMaster);

				initJdbcMaster(jm, node);
				((Domain)jm).update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdJdbcMast"), jdbcMaster, ex) );
		}
	}

	void initReplMaster(ReplMaster rm, Node node){
		String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Database".equals(xmlFieldName) ){
					rm.setDatabase(getValue(child));
				}
				else if( "System".equals(xmlFieldName) ){
					rm.setSystem(getValue(child));
				}
				else if( "Instance".equals(xmlFieldName) ){
					rm.setInstance(getValue(child));
				}
				else if( "UserId".equals(xmlFieldName) ){
					((DataSource)rm).setUserid(getValue(child));
				}
				else if( "Password".equals(xmlFieldName) ){
					((DataSource)rm).setPassword(getValue(child));
				}
				else if( "DatabaseAlias".equals(xmlFieldName) ){
					rm.setDatabaseAlias(getValue(child));
				}
			}
	}

	public void alterReplMaster(Connection con, Element replMaster) throws SQLException, XMLScriptException{
		try{
			NodeList list = replMaster.getElementsByTagName("ReplMaster");
			if(list.getLength() >  0){
				Node node = list.item(0);

				String database = getAttrib(replMaster, "Database");
				String system = getAttrib(replMaster, "System");
				String instance = getAttrib(replMaster, "Instance");

				// The lookup key is system, instance and database together; the error message
				// names only the database.
				ReplMaster rm = MetaDataFactory.getMasterFactory().getReplMaster(con, system, instance, database);
				check("X_DprMastId", rm, database, replMaster);

				initReplMaster(rm, node);
				((Domain)rm).update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdReplMast"), replMaster, ex) );
		}
	}
}
