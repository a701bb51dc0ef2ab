/*
 * Models an application as a named, described group of subscriptions. The application row lives in
 * dsy.applications, and each subscription's membership and position lives in dsy.application_subs.
 * The superclass drives load, insert, update and delete through the statement builders here, which
 * key rows by the binary id when it is set and otherwise by name. Membership is held either as
 * resolved Sub objects in subs_ or, after a lazy load, as hex id strings in subIds_; getSubs turns
 * pending ids into objects, and clearing subIds_ marks subs_ as current. insert and update then
 * write the link rows, and getAddXML and getDropXML emit the XML form.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.DataLevelProvider;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.SyncDomain;
import com.ibm.db2ess.metadata.exceptions.ApplicationAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.ApplicationDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends SyncDomain {
    
    private static final String CLASSNAME = "App";
        
	protected String description_ = "";
	protected String signature_= "";
	/**
	 * Resolved member subscriptions in list order; setSubs keeps it non-null by using the shared
	 * empty array when there are none.
	 */
	protected Sub[] subs_ = Util.EMPTY_SUB_ARRAY;
	/**
	 * Hex id strings awaiting resolution; while non-null they take precedence over subs_ in
	 * getSubCount and getSubs, and null means subs_ is current.
	 */
	protected List subIds_;
	
        // SQL statements for App Subscriptions
        final static String SQL_LOAD_APP_SUBS =
		"select subscription_id, order from dsy.application_subs where application_id=? order by order"; 
	/**
	 * The order column takes the zero-based position of a subscription in the list, so reading
	 * back ordered by it restores list order.
	 */
	public final static String SQL_INSERT_APP_SUB = 
		"insert into dsy.application_subs(application_id, subscription_id, order) values(?,?,?)";
	public final static String SQL_REMOVE_APP_SUB = 
		"delete from dsy.application_subs where application_id=? and subscription_id=?"; 
	public final static String SQL_UPDATE_APP_SUB = 
		"update dsy.application_subs set order=? where application_id=? and subscription_id=?";

	// App SQL statements
	final static String SQL_DELETE_APP_BY_ID =
		"delete from dsy.applications where id=?";	
	final static String SQL_DELETE_APP_BY_NAME =
		"delete from dsy.applications where name=?";	
	final static String SQL_INSERT_APP =
		"insert into dsy.applications(id, name, description) values(GENERATE_UNIQUE(),?,?)";
	final static String SQL_LOAD_APP_ID =
		"select id from dsy.applications where name=? fetch first row only for read only";
	/**
	 * construct reads these three columns by position 1 to 3, so their order here must match it.
	 */
	final static String APP_COLUMNS = 
		" a.id, a.name, a.description ";
	final static int APP_COLUMN_COUNT = 3;
		
	final static String SQL_LOAD_APP_BY_NAME =
		"select " + APP_COLUMNS + " from dsy.applications a where a.name=? fetch first row only for read only";
	final static String SQL_LOAD_APP_BY_ID =
		"select " + APP_COLUMNS + " from dsy.applications a where a.id=? fetch first row only for read only";
	final static String SQL_UPDATE_APP = 
		"update dsy.applications set name=?, description=? where id=?";
	//end App SQL statements

	/**
	 * XML element tags.
	 */
	final static String ADD_TAG_START = "<AddSubscriptionSet>";
	final static String ADD_TAG_END = "</AddSubscriptionSet>";
	final static String RM_TAG_START = "<RemoveSubscriptionSet>";
	final static String RM_TAG_END = "</RemoveSubscriptionSet>";
	
	/**
	 * Pairs each member subscription's id with its data level; exposed through
	 * getChildDataLevelSQL.
	 */
	final static String SQL_LOAD_SUBS_DATA_LEVELS_BY_APP =
		"select s.id, s.data_level from dsy.subscriptions s, dsy.application_subs sa where sa.application_id=? and sa.subscription_id=s.id";

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	App() {}

	/**
	 * Counts pending ids without resolving them, so it can exceed getSubs().length when an id no
	 * longer resolves to a subscription.
	 */
	public int getSubCount() {
		if (subIds_ != null) {
			return subIds_.size();
		}
		return subs_.length;
	}
	
	/**
	 * Each pending id is looked up through MetaData.getSubById and ids that return null are
	 * dropped. Any lookup failure is traced and rethrown unchecked. setSubs then stores the result
	 * and clears subIds_, so later calls return subs_ directly.
	 */
	public Sub[] getSubs() {
		// resolve lazily loaded subscription ids into subscriptions
		if (subIds_ != null) {
			ArrayList L = new ArrayList(subIds_.size());
			int n = subIds_.size();
			for (int i=0; i < n; ++i) {
				try {
					Sub aSub = MetaData.getSubById((String ) subIds_.get(i));
					if (aSub != null) {
						L.add(aSub);
					}
				} catch (Exception ex) {
					DSYUtilities.traceException(CLASSNAME, "getSubs", ex);
					throw new RuntimeException(ex);
				}
			}
			setSubs(L);
		}
		
		return subs_;
	}

	/**
	 * Clears pending ids first so this list replaces them; null or empty input gives the shared
	 * empty array.
	 */
	public void setSubs(List subs) {
		subIds_= null;
		if (subs==null || subs.size()==0)
			subs_ = Util.EMPTY_SUB_ARRAY;
		else {
			Sub[] temp = new Sub[subs.size()];
			subs_ = (Sub[]) subs.toArray(temp);
		}
	}

	/**
	 * Reads id bytes, name and description from columns 1 to 3 in APP_COLUMNS order, and also
	 * keeps the id as hex text for lookups by string.
	 */
	public void construct(ResultSet rs, int offset) throws SQLException {
		byteId_ = rs.getBytes( 1 );
		id_ = DSYUtilities.toHex(byteId_);
		name_ = rs.getString( 2 );				
		description_ = rs.getString( 3 );				
		Debug.ASSERT(true);
	}

	public Object getGUI() {
		return MetaDataFactory.getGUIFactory().getAppGUI();
	}

    /**
     * Returns false without touching subscriptions when super.load returns false; otherwise
     * resolves the subscriptions eagerly.
     */
    public boolean load(Connection conn) throws SQLException
    {
		if (!super.load(conn))
            return false;
        loadSubs(conn, true);
        return true;
    }
	
	/**
	 * With populate true, each linked id is resolved on this connection and missing subscriptions
	 * are skipped; with false, only hex ids are stored for getSubs to resolve later. Rows arrive
	 * in stored order either way, and byteId_ must already be set.
	 */
	public void loadSubs(Connection conn, boolean populate) throws SQLException {
		PreparedStatement pStmt = null;
		ResultSet subRS = null;
		try {
			pStmt = conn.prepareStatement(SQL_LOAD_APP_SUBS);
			pStmt.setBytes(1, byteId_);
			subRS = pStmt.executeQuery();
			ArrayList subscriptions = new ArrayList();
			if (populate) {
				while (subRS.next()) {
					Sub sub = MetaData.getSubById(conn, DSYUtilities.toHex(subRS.getBytes(1)));
					if (sub != null) {
						subscriptions.add(sub);
					}
				}
				setSubs(subscriptions);
			} 
			else {
				while (subRS.next()) {
					subscriptions.add(DSYUtilities.toHex(subRS.getBytes(1)));
				}
				setSubIds(subscriptions);
			}			
		}
		finally {
			Util.close(subRS);
			Util.close(pStmt);
		}
	}
	
	/**
	 * Loads just the application row, leaving subs_ and subIds_ as they were.
	 */
	public boolean loadAppOnly(Connection con) throws SQLException {
		return super.load(con);
	}

	/**
	 * Writes the application row, then links each element of subs_ with its array index as the
	 * order.
	 */
	public void insert(Connection conn) throws SQLException {
		super.insert(conn);

		// Associate the subscriptions to the AppSet
		associateSubs(conn, Arrays.asList(subs_));
	}

	/**
	 * Inserts one link row per subscription, with order set to its index in the given list. For
	 * the added-only list built by update these indices are provisional, and updateSubsOrdering
	 * overwrites them afterwards.
	 */
	private void associateSubs(Connection conn, List subscriptions) throws SQLException
	{
		Debug.print("Adding Subs to SubSet: " + getName());
		Debug.print(subscriptions.toString());
		
		int n = subscriptions.size();
		if (n > 0) {
			PreparedStatement pStmt = null;
			try {
				pStmt = conn.prepareStatement(SQL_INSERT_APP_SUB);
				for (int i= 0; i < n; ++i) {
					pStmt.setBytes(1, byteId_);
					pStmt.setBytes(2, ((Sub) subscriptions.get(i)).getByteId());
					pStmt.setInt(3, i); 
					pStmt.executeUpdate();
				}
			} finally {
				Util.close(pStmt);
			}
		}
	}

	/**
	 * Deletes the link row of each given subscription, matched by this app's id and the
	 * subscription's id; an empty list issues no statement.
	 */
	private void disassociateSubs(Connection conn, List subscriptions) throws SQLException
	{
		Debug.print("Removing Subs of SubSet: " + getName());
		Debug.print(subscriptions.toString());
		
		int n = subscriptions.size();
		if (n > 0) {
			PreparedStatement pStmt = null;
			try {
				pStmt = conn.prepareStatement(SQL_REMOVE_APP_SUB);
				for (int i= 0; i < n; ++i) {
					pStmt.setBytes(1, byteId_);
					pStmt.setBytes(2, ((Sub) subscriptions.get(i)).getByteId());
					pStmt.executeUpdate();
				}
			} finally {
				Util.close(pStmt);
			}
		}
	}

	/**
	 * Sets order to each subscription's index in the list, e.g. [A,B,C] gets 0,1,2; update
	 * statements only change existing rows, so links missing from the table are not created.
	 */
	private void updateSubsOrdering(Connection conn, List subscriptions) throws SQLException
	{
		Debug.print("Updating Subs of SubSet: " + getName());
		Debug.print(subscriptions.toString());
		
		int n = subscriptions.size();
		if (n > 0) {
			PreparedStatement pStmt = null;
			try {
				pStmt = conn.prepareStatement(SQL_UPDATE_APP_SUB);
				for (int i= 0; i < n; ++i) {
					pStmt.setInt(1, i); 
					pStmt.setBytes(2, byteId_);
					pStmt.setBytes(3, ((Sub) subscriptions.get(i)).getByteId());
					pStmt.executeUpdate();
				}
			} finally {
				Util.close(pStmt);
			}
		}
	}

	/**
	 * Fetches the stored application before super.update, so the old membership reflects the
	 * database rather than this object's edits. Only the differences are then written, comparing
	 * subscriptions by name. Example: old [A,B] and new [B,C] link C, unlink A, then set order B=0
	 * and C=1.
	 */
	public void update(Connection conn) throws SQLException {
		Debug.print("Updating SubSet: " + getName());
		
		// Get the current List of Subs from the database
		App oldApp = MetaDataFactory.getAppFactory().getAppById(conn, id_, true);
        
		// Call super class update
		super.update(conn);
        
		List addedSubs = Util.diff(getSubs(), oldApp.getSubs(), Domain.comparatorByName);
		List removedSubs = Util.diff(oldApp.getSubs(), getSubs(), Domain.comparatorByName);
		// Associate new Subs
		associateSubs(conn, addedSubs);
		// Disassociate removed Subs
		disassociateSubs(conn, removedSubs);
		// Update the ordering of the Subs
		updateSubsOrdering(conn, Arrays.asList(getSubs()));
	}
	
	/**
	 * Deletes by binary id when known, otherwise by name; getLoadStmt picks its query the same
	 * way.
	 */
	protected PreparedStatement getDeleteStmt(Connection con) throws SQLException {
		if (byteId_!= null) {
			PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_APP_BY_ID);
			pStmt.setBytes(1, byteId_);
			return pStmt;
		} else {
			PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_APP_BY_NAME);
			pStmt.setString(1, name_);
			return pStmt;
		}
	}
	
	/**
	 * The database generates the id with GENERATE_UNIQUE, so only name and description are bound
	 * and byteId_ is not filled by this statement.
	 */
	protected PreparedStatement getInsertStmt(Connection con) throws SQLException {
		PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_APP);
		pStmt.setString(1, name_);
		pStmt.setString(2, description_);
		return pStmt;
	}
		
	/**
	 * Looks up the id by name, which is how a caller can learn the id generated at insert.
	 */
	protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException {
		PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_APP_ID);
		pStmt.setString(1, name_);
		return pStmt;
	}
	
	protected PreparedStatement getLoadStmt(Connection con) throws SQLException {
		if (byteId_!= null) {
			PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_APP_BY_ID);
			pStmt.setBytes(1, byteId_);
			return pStmt;
		} else {
			PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_APP_BY_NAME);
			pStmt.setString(1, name_);
			return pStmt;
		}
	}
	
	/**
	 * Binds name and description ahead of the id, matching the parameter order of SQL_UPDATE_APP.
	 */
	protected PreparedStatement getUpdateStmt(Connection con) throws SQLException {
		PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_APP);
		pStmt.setString(1, name_);
		pStmt.setString(2, description_);
		pStmt.setBytes(3, byteId_);
		return pStmt;
	}
	
	/**
	 * Writes the open tag on a new line at indent and Name and Description at indent+1. Each
	 * element of subs_ then gets an IncludeSubscription element at indent+1 with its Name at
	 * indent+2, and the close tag returns to indent. For example, indent 1 puts the subscription
	 * names three xmlspace units deep.
	 */
	public void getAddXML(StringBuffer buff, int indent) {
		char[] space = Util.repeat(indent, Util.xmlspace);
		
		// open tag:  ex: <AddSubscriptionSet
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_START);

		char[] space2 = Util.repeat(indent+1, Util.xmlspace);
		
		// Name and Description attributes
		XMLUtil.addAttrib(buff, "Name", name_, space2);
		XMLUtil.addAttrib(buff, "Description", description_, space2);

		// <IncludeSubscription> tags
		char[] space3 = Util.repeat(indent+2, Util.xmlspace);		
		for (int i=0; i < subs_.length; i++) {
			buff.append(Util.CRLF);
			buff.append(space2);
			buff.append('<');
			buff.append("IncludeSubscription");
			buff.append('>');
			XMLUtil.addAttrib(buff, "Name", subs_[i].getName(), space3);
			buff.append(Util.CRLF);
			buff.append(space2);
			buff.append("<");
			buff.append("/");
			buff.append("IncludeSubscription");
			buff.append('>');
		}
		
		// close tag: ex: </AddSubscriptionSet>
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_END);
	}
	
	/**
	 * Emits only the Name attribute between the tags.
	 */
	public void getDropXML(StringBuffer buff, int indent) {
		char[] space = Util.repeat(indent, Util.xmlspace);
		
		// open tag: ex: <RemoveSubscriptionSet
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_START);

		// only the Name attribute for drop
		XMLUtil.addAttrib(buff, "Name", name_, Util.repeat(indent+1, Util.xmlspace));
		// close tag: ex: </RemoveSubscriptionSet>
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_END);
	}

	/**
	 * @return The description
	 */
	
	public String getDescription() {
		return description_;
	}
	
	/**
	 * @param description The description to set
	 */
	
	public void setDescription(String description) {
		description_ =StrUtil.trim(description);
	}
	
	/**
	 * @return The unique signature 
	 */
	
	public String getSignature() {
		return signature_;
	}

	/**
	 * @param signature The signature to set
	 */
	public void setSignature(String signature) {
		signature_ = StrUtil.trim(signature);
	}
	
	public void addSub(Sub sub){
		if (sub==null)
			return;
		// A null argument is ignored. Pending ids are resolved first, so they are kept.
		subs_ = (Sub[]) Util.grow(getSubs(), sub); 
		// Clearing subIds_ keeps a later getSubs from replacing the grown array with a fresh
		// resolution.
		subIds_= null;
	}
	/**
	 * @param subName The name of the subscription to remove
	 */
	public void removeSub(String subName) {
		// Null names are ignored; the name is matched against subs_ and the index found is passed
		// to removeSub(int).
		if (subName != null) {
			removeSub(Util.findDomainByName(subs_, subName));
		}		
	}

	/**
	 * Clears pending ids so the shortened subs_ is what getSubs returns.
	 */
	public void removeSub(int index){
		subs_=(Sub[]) Util.remove(subs_, index);
		subIds_= null;
	}

	public List getSubIds() {
		return subIds_;
	}

	/**
	 * Stores the list as given; getSubs later resolves it and discards it.
	 */
	public void setSubIds(List subIds) {
		subIds_ = subIds;
	}
	
	public String getChildDataLevelSQL() { return SQL_LOAD_SUBS_DATA_LEVELS_BY_APP; }
	/**
	 * Subscriptions serve as the data level providers, so this resolves any pending ids.
	 */
	public DataLevelProvider[] getDataLevelProviders() { return getSubs(); }

	/**
	 * This method and the next wrap the given SQLException together with this application in
	 * application-specific exception types.
	 */
	public SQLException createAlreadyExistsException(SQLException e)
	{
		return new ApplicationAlreadyExistsException(this, e);
	}

    @Override
    public SQLException createDoesNotExistException(SQLException e) 
    {
        return new ApplicationDoesNotExistException(this, e);
    }

    
	public static final String copyrightNotice =
	 "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
	 + "     All Rights Reserved.  US Government Users Restricted Rights - Use, "
	 + "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
