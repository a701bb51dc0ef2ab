package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustom;
import com.ibm.mobileservices.admin.subscription.file.SubscriptionFile;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import java.sql.ResultSet;
import java.util.Vector;

public class DSYDatabase implements ConnectionFactory {

	private static String CLASSNAME = "DSYDatabase";

    private boolean supportsCachingSubscription = true;

	private static DSYCacheManager cacheManager;

	public Subscription getSubscriptionByName(Client c,String name) {
		if (c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionByName","client is null");
			return null;
		}
		if (name == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionByName","name is null");
			return null;
		}
		Vector v = getSubscriptions(c);
		for (int i=0;i<v.size();i++) {
			Subscription s = (Subscription)(v.elementAt(i));
			if (name.equals(s.getName()))
				return s;
		}
		return null;
	}
	/**
	 * Safe way to reference subscription as custom.
	 */
	public SubscriptionCustom getSubscriptionCustom(Subscription s) {
		if (s == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionCustom","subscription is null");			
			return null;
		}
		if (!s.isTypeCustom()) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionCustom","subscription not type custom");
			return null;
		}
		return s.getObjectAsCustom();
	}
	/**
	 * Safe way to reference subscription as jdbc.
	 */
	public SubscriptionJdbc getSubscriptionJdbc(Subscription s) {
		if (s == null) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionJdbc","subscription is null");
			return null;
		}
		if (!s.isTypeJdbc()) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionJdbc","subscription not type jdbc");
			return null;
		}
		return s.getObjectAsJdbc();
	}
	/**
	 * Safe way to reference subscription as dpropr
	 */
	public SubscriptionDPropr getSubscriptionDPropr(Subscription s) {
		if (s == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionDPropr","subscription is null");
			return null;
		}
		if (!s.isTypeDPropr()) {
			if (DSYUtilities.tracingError())
				DSYUtilities.traceError(CLASSNAME,"getSubscriptionDPropr","subscription not type dpropr");
			return null;
		}
		return s.getObjectAsDPropr();		
	}
	public Subscription getSubscriptionByName(String name) {
		if (name == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionByName","name is null");
			return null;			
		}
		if (supportsCachingSubscription) {
			Subscription sub = cacheManager.getSubscriptionByName(null,name);
			if (sub == null) {
				sub = cacheManager.loadSubByName(null,name);
			}						
			return sub;
		} else {
			return runGetSubscription("NAME=" + Subscription.getSQLName(name));
		}	
	}
	public boolean hasNewChanges(Subscription s) {
		if (s == null || s.getId() == null)
			return false;
		Subscription newsub = runGetSubscription("dsy.subscriptions.timestamp > " + s.getSQLTimestamp());
		if (newsub != null)
			return true;
		return false;
	}
	/**
	 * Retrieves the subscriptions that meet the criteria outlined in the
	 * where clause. If more then one sub is retrieved then null is returned.
	 * @param whereClause - additional criteria to accept or reject the results
	 * @return subscription object
	 */
	private Subscription runGetSubscription(String whereClause) {
		Vector v = runGetSubscriptions(whereClause);
		if (v != null && v.size() == 1)
			return (Subscription)(v.elementAt(0));
		if (DSYUtilities.tracingWarning())
			DSYUtilities.traceWarning(CLASSNAME,"runGetSubscription","no subscription found");
		return null;
	}
	/**
	 * Retrieves the subscriptions that meet the criteria outlined in the
	 * where clause.
	 * @param whereClause - additional criteria to accept or reject the results
	 * @return vector of subscription objects
	 */
	private synchronized Vector runGetSubscriptions(String whereClause) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"runGetSubscriptions",new Object[] {whereClause});
		/*
		 * Vector to track the ids of subs loaded from the database rather than the cache.
		 */
		Vector subIdsToCache = new Vector();
		
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			String sql = "SELECT ID,NAME,DESCRIPTION,ADAPTER_ID,TIMESTAMP,ENCRYPTION_LEVEL,BLOCK,DEVICE_TYPES,BLOCK_UNTIL_REPLICATE FROM DSY.SUBSCRIPTIONS";
			if (whereClause != null)
				sql += " WHERE " + whereClause;
			mdobj = execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					Subscription s = new Subscription();
					String id = rs.getString(1);
					if (id != null)
						id = id.trim();
					Subscription cachedSub = cacheManager.isSubscriptionCached(id);
					if (cachedSub != null) {
						s = cachedSub;
						if (DSYUtilities.tracingInfo())
							DSYUtilities.traceInfo(CLASSNAME,"runGetSubscriptions","using cached subscription " + s);						
					} else {	
						String name = rs.getString(2);
						if (name != null)
							name = name.trim();
						String description = rs.getString(3);
						if (description != null)
							description = description.trim();
						String adapterId = rs.getString(4);
						if (adapterId != null)
							adapterId = adapterId.trim();
						String timestamp = rs.getString(5);
						if (timestamp != null)
							timestamp = timestamp.trim();
						String encryptionLevel = rs.getString(6);
						if (encryptionLevel != null)
							encryptionLevel = encryptionLevel.trim();
						if (encryptionLevel == null || encryptionLevel.length() == 0)
							encryptionLevel = String.valueOf(0);
						String block = rs.getString(7);
						if (block != null)
							block = block.trim();
						/*
						 * device types
						 */
						String deviceTypes = rs.getString(8);
						if (deviceTypes != null)
							deviceTypes = deviceTypes.trim();
						/*
						 * block until replicate
						 */
						String blockUntilReplicate = rs.getString(9);
						if (blockUntilReplicate != null)
							blockUntilReplicate = blockUntilReplicate.trim();
						s.setId(id);
						s.setName(name);
						s.setDescription(description);
						s.setAdapter_id(adapterId);
						s.setTimestamp(timestamp);
						s.setEncryptionLevel(Integer.parseInt(encryptionLevel));
						s.setBlock(block);
						s.setDevice_types(deviceTypes);
						s.setBlockUntilReplicate(blockUntilReplicate);
						subIdsToCache.addElement(id);
					}					
					v.addElement(s);
				}
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"runGetSubscriptions",e);
		}
		close(mdobj);
		/*
		 * Set the adapters and subscription objects for new subs.
		 */
		for (int i=0;i<v.size();i++) {
			Subscription s = (Subscription) v.elementAt(i);
			if (subIdsToCache.contains(s.getId())) {
				s.setAdapter(getAdapter(s.getAdapter_id()));
				refreshSubscriptionObject(s);
				/*
				 * Add to the subscription cache
				 */
				if (getSupportsCachingSubscription()) {
                    if (DSYUtilities.tracingInfo())
                        DSYUtilities.traceInfo(CLASSNAME, "runGetSubscriptions", "caching subscription " + s);					
					s.setCachedValid(true);					
					cacheManager.cacheSubscription(s);
				}
			}
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"runGetSubscriptions",new Object[] {DSYUtilities.toString(v)});		
		return v;		
	}
	/**
	 * Updates the subscription object based on the type and id of the subscription passed.
	 */
	public void refreshSubscriptionObject(Subscription s) {
		if (s.isTypeJdbc())
			runSetSubscriptionJdbc(s);			
		else if (s.isTypeFile())
			runSetSubscriptionFile(s);
		else if (s.isTypeDPropr())
			runSetSubscriptionDPropr(s);
		else if (s.isTypeCustom())
			runSetSubscriptionCustom(s);
	}
	/**
	 * Used to get all subscriptions for a client and group that are associated with adapters which match the
	 * passed signature.
	 * @param c - client object
	 * @param signature - signature of adapter associated to subscription
	 * @return vector of subscription objects
	 */
	private Vector getSubscriptionsAll(Client c,String signature) {
		if (c == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionsAll","client is null");
			return new Vector();
		}
		Vector apps;
		if (!isLDAPSupported()) {
			Group clientGroup = c.getGroup();
			if (clientGroup == null) {
				if (DSYUtilities.tracingWarning())
					DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionsAll","group is null");
				return new Vector();
			}
			apps = clientGroup.getApplications();
			if (apps == null) {
				if (DSYUtilities.tracingWarning())
					DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionsAll","applications is null");
				return new Vector();
			}
		} else {
			apps = WPSLDAPServices.getSingleInstance().getApplications(c);
		}
		Vector v = new Vector();
		int nApps = apps.size();
		for (int i=0;i<nApps;i++) {
			Application a = (Application)(apps.elementAt(i));
			Vector subs = getSubscriptionsAll(a,signature);
			int nSubs = subs.size();
			for (int j=0;j<nSubs;j++) {
				v.addElement(subs.elementAt(j));
			}
		}
		return v;
	}	
	/**
	 * Used to get all subscriptions for an application that are associated with adapters which match the
	 * passed signature.
	 * @param a - application object
	 * @param signature - signature of adapter associated to subscription
	 * @return vector of subscription objects
	 */
	private Vector getSubscriptionsAll(Application a,String signature) {
		if (a == null) {
			if (DSYUtilities.tracingWarning()) 
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionAll","application is null");
			return new Vector();
		}
		Vector appSubs = a.getSubscriptions();
		if (appSubs == null) {
			if (DSYUtilities.tracingWarning()) 
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptionAll","subscriptions is null");
			return new Vector();
		}
		Vector v = new Vector();
		for (int i=0,size=appSubs.size();i<size;i++) {
			Subscription s = (Subscription)(appSubs.elementAt(i));
			if (s != null && s.getAdapter_id() != null && 
					(s.getAdapter_id().equals("00000000000000000000000000") && signature.equals("DSYFILE")
							|| s.getAdapter_id().equals("00000000000000000000000002") && signature.equals("DSYJDBC")
							|| s.getAdapter_id().equals("00000000000000000000000001") && signature.equals("DSYDPROPR")
				)) {
				v.addElement(s);
			}
		}
		return v;
	}
	public boolean blockSubscription(Subscription s,boolean sw) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"blockSubscription",new Object[] {s,String.valueOf(sw)});
		String sql = "UPDATE DSY.SUBSCRIPTIONS SET BLOCK=" + Subscription.getSQLBlock(DSYUtilities.toYN(sw)) + " " + DSYUtilities.whereId(s.getId());
		boolean successful = false;
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = executeUpdate(sql);
			int count = mdobj.getUpdateCount();
			close(mdobj);			
			if (count == 1) { // Update successful then set the local record as well.
				s.setBlock(DSYUtilities.toYN(sw));
				successful = true;
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"blockSubscription",e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"blockSubscription",new Object[] {String.valueOf(successful)});
		return successful;
	}
	/**
	 * Determines whether a given subscription record is blocked.
	 * @param s Subscription to determine blocked status.
	 * @param refresh - whether to pull it from the db or not
	 * @return true if blocked else false
	 */
	public boolean isBlockingSubscription(Subscription s,boolean refresh) {
		if (s == null || s.getId() == null) {
			if (DSYUtilities.tracingWarning())
				DSYUtilities.traceWarning(CLASSNAME,"isBlockingSubscription","subscription or subscription id is null");
			return false;
		}
		if (refresh) {
			if (DSYUtilities.tracingEntry())
				DSYUtilities.traceEntry(CLASSNAME,"isBlockingSubscription",new Object[] {s});
			DSYDatabaseObject mdobj = null;
			try {
				String sql = "SELECT BLOCK FROM DSY.SUBSCRIPTIONS " + DSYUtilities.whereId("ID",s.getId(),false);
				mdobj = execute(sql);
				ResultSet rs = mdobj.getResultSet();
				if (rs != null && rs.next()) {
					s.setBlock(trim(rs.getString(1)));
				}
				close(mdobj);
			} catch (Exception e) {
				if (DSYUtilities.tracingException())
					DSYUtilities.traceException(CLASSNAME,"isBlockingSubscription",e);
			}
			close(mdobj);
			if (DSYUtilities.tracingExit())
				DSYUtilities.traceExit(CLASSNAME,"isBlockingSubscription",new Object[] {s.getBlock()});
		}
		return DSYUtilities.isY(s.getBlock());
	}
	/**
	 * Get all subscription ids.
	 * @return vector of subscription ids
	 */
	public Vector getAllSubscriptionIds() {
		return getAllSubscriptionIds(null);
	}
	/**
	 * Get all subscription ids that meet the where clause.
	 * @return vector of subscription ids
	 */
	public Vector getAllSubscriptionIds(String whereclause) {
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			String sql = "SELECT ID FROM DSY.SUBSCRIPTIONS";
			if (whereclause != null)
				sql += " WHERE " + whereclause;
			mdobj = execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					v.addElement(trim(rs.getString(1)));
				}
			}
			close(mdobj);
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"getAllSubscriptionIds",e);
		}
		close(mdobj);
		return v;
	}
	/**
	 * Returns a vector of all subscriptions held by the cache manager.
	 * @return Vector
	 */
	public Vector getSubscriptionsAll() {
		return cacheManager.getSubscriptions();
	}
	public Vector getSubscriptionFileAll(Application a) {
		return getSubscriptionsAll(a,"DSYFILE");
	}
	public Vector getSubscriptionFileAll() {
		if (supportsCachingSubscription) {
			return cacheManager.getSubscriptionsOfType("DSYFILE");
		} else 
			return runGetSubscriptions("adapter_id in (select " +
					"dsy.adapters.id from dsy.adapters where dsy.adapters.signature="
						+ DSYUtilities.quote("DSYFILE",false) + ")");
	}
	public Vector getSubscriptionFileAllDirty() {
		return runGetSubscriptionFile("DIRTY=" + SubscriptionFile.getSQLDirty("Y"));
	}
	/**
	 * Returns a vector of subscription objects that represent the
	 * file subscriptions that meet the where clause.
	 * @return Vector
	 */
	private Vector runGetSubscriptionFile(String whereClause) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"runGetSubscriptionFile",new Object[] {whereClause});
		Vector v = new Vector();
		DSYDatabaseObject mdobj = null;
		try {
			String sql = "SELECT SUBSCRIPTION_ID FROM DSY.FILE_SUBSCRIPTIONS";
			if (whereClause != null && whereClause.length() != 0)
				sql += " WHERE " + whereClause;
			mdobj = execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) v.addElement(trim(rs.getString(1)));
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"runGetSubscriptionFile",e);
		}
		close(mdobj);
		Vector subs = new Vector();
		for (int i=0;i<v.size();i++) {
			subs.addElement(getSubscription((String)(v.elementAt(i))));
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"runGetSubscriptionFile",new Object[] {DSYUtilities.toString(subs)});
		return subs;
	}
	/**
	 * Sets the file object of the passed subscription to the
	 * associated database value. 
	 * @param s Subscription to set with file data.
	 */
	private void runSetSubscriptionFile(Subscription s) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"runGetSubscriptionFile",new Object[] {s});
		SubscriptionFile sf = new SubscriptionFile();
		sf.setParent(s);
		DSYDatabaseObject mdobj = null;
		try {
			mdobj = execute("SELECT SOURCE,TARGET,DIRTY,REFRESH_TIMESTAMP FROM DSY.FILE_SUBSCRIPTIONS " + DSYUtilities.whereId("SUBSCRIPTION_ID",s.getId(),false));
			ResultSet rs = mdobj.getResultSet();
			if (rs != null && rs.next()) {
				sf.setSource(trim(rs.getString(1)));
				sf.setTarget(trim(rs.getString(2)));
				sf.setDirty(trim(rs.getString(3)));
				sf.setRefresh_timestamp(trim(rs.getString(4)));
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"runGetSubscriptionFile",e);
		}
		close(mdobj);
		s.setObject(sf);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"runGetSubscriptionFile",new Object[] {sf});
	}
	public boolean isSubscriptionFileDirty(Subscription s) {
		if (s != null && s.isTypeFile() && s.getObjectAsFile() != null)
			return s.getObjectAsFile().isDirty();
		return false;
	}
	/**
	 * Sets the subsription file dirty field.
	 * @param s Subsription to set dirty field.
	 * @param dirty true or false to where to set field.
	 * @return true if success or false if unsuccessful (such as bad subscription, db issue)
	 */
	public boolean setSubscriptionFileDirty(Subscription s,boolean dirty) {
		if (s == null)
			return false;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"setSubscriptionFileDirty",new Object[] {s,String.valueOf(dirty)});
		DSYDatabaseObject mdobj = null;
		boolean successful = false;
		try {
			mdobj = executeUpdate("UPDATE DSY.FILE_SUBSCRIPTIONS SET DIRTY=" + SubscriptionFile.getSQLDirty(DSYUtilities.toYN(dirty)) + " WHERE SUBSCRIPTION_ID=" + s.getSQLId());
			if (mdobj.getUpdateCount() == 1)
				successful = true;
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"setSubscriptionFileDirty",e);
		}
		close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"setSubscriptionFileDirty",new Object[] {String.valueOf(successful)});
		return successful;
	}
	/**
	 * Get all relational database subscriptions for a vector of subscriptions.
	 * @param subs Vector of subs to evaluate
	 * @return vector of jdbc/dpropr subscriptions
	 */
	private Vector getRDbSubscriptions(Vector subs) {
		Vector rdbsubs = new Vector();
		for (int i=0;i<subs.size();i++) {
			Subscription sub = (Subscription)(subs.elementAt(i));
			if (sub.isTypeRDb())
				rdbsubs.addElement(sub);
		}
		return rdbsubs;
	}
}
