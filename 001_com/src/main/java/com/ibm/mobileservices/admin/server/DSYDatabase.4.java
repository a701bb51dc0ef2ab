package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.admin.subscription.Subscription;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Class that manages accessing a database.
 * 
 */
public class DSYDatabase implements ConnectionFactory {
	private static String	CLASSNAME							= "DSYDatabase";

	/*
	 * Flag indicating whether this instance is running within the
	 * MobileServices Server JVM. When it is false, cache changes are also
	 * sent to all alive servers.
	 */
	protected static boolean runningInServer						= false;

	private ConnectionPool connectionPool;
	/**
	 * Nothing in this class sets it to false, so getApplication, getApplicationByName and
	 * getSubscription take the cache path.
	 */
	private boolean supportsCachingSubscription = true;
	/** Used for caching subscription, groups and applications.  This should be used only if supportsCachingSubscription is set to true. **/
	private static DSYCacheManager cacheManager; 
	
    /**
    Updates the enabled flag of the device; returns true if the update succeeded or false otherwise.
    @param Client c
    @param Device d
    @param boolean enabled
    @return boolean
    @see Device#setEnabled(String)
    */
    public boolean updateDeviceEnabled(final Client c,final Device d,boolean enabled){
		// Returns false without touching the database for a null client, a client with no devices
		// or one with no group id. The device is dereferenced without a check, so it must not be
		// null.
		if(c==null||
		   c.getDevices().size()==0||
		   c.getGroup_id()==null) {
			return false;
		}
		// Under LDAP the requested value is overridden, so devices are always stored as enabled
		// and passing false has no effect.
		if(isLDAPSupported()){
			enabled=true;
		}
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"updateDeviceEnabled",new Object[]{c,String.valueOf(enabled)});
		}
			        
		String sql="UPDATE DSY.DEVICES SET ENABLED="+Device.getSQLEnabled(DSYUtilities.toYN(enabled))+" WHERE (DSY.DEVICES.ID="+d.getSQLId()+')';
				        
       	DSYDatabaseObject mdobj=null;
		boolean successful=false;

		try{
       		mdobj=executeUpdate(sql);
       		// Exactly one updated row counts as success; an unknown id updates zero rows, returns
       		// false and leaves the Device untouched.
       		if(mdobj.getUpdateCount()==1){
       			successful=true;
       		}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"updateDeviceEnabled",e);
			}
		}
		close(mdobj);
	 
		// The in-memory device changes only after the database confirmed the row, keeping the two
		// in step.
		if(successful){
			d.setEnabled(DSYUtilities.toYN(enabled));
		}
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"updateDeviceEnabled",new Object[]{String.valueOf(successful)});
		}
	 	 
		return successful;
    }
    
    /**
    Returns true if version is updated on device or false otherwise.

    @param Client c
    @param Device d
    @param String version
    @return boolean
    */
    public boolean updateDeviceVersion(final Client c,final Device d,String version){
		// The device is dereferenced without a check, so it must not be null.
		if(c==null||!c.hasDevices()){
			return false;
		}
		
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"updateDeviceVersion",new Object[]{c,d,version});
		}
		        
		// Matching on TYPE as well means a device whose id matches but whose type differs is not
		// updated.
		String sql="UPDATE DSY.DEVICES SET VERSION="+Device.getSQLVersion(version)+
				   " WHERE (DSY.DEVICES.ID="+d.getSQLId()+
				   " AND DSY.DEVICES.TYPE="+d.getSQLType()+
				   ')';
		     
       	DSYDatabaseObject mdobj=null;
      					
		boolean successful=false;
		
		try{
       		mdobj=executeUpdate(sql);
       		if(mdobj.getUpdateCount()==1){
       			successful=true;
       		}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"updateDeviceVersion",e);
			}
		}
		close(mdobj);
				 
		if(successful){
			d.setVersion(version);
		}
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"updateDeviceVersion",new Object[]{String.valueOf(successful)});
		}
		 	     	 
		return successful;
    }
    
    /**
    Returns true if userid and password are verified or false otherwise.
    @param Client c        <br>
    @param String userid   <br>
    @param String password <br>
    @return boolean <br>
    */
    public boolean validate(final Client c,final String userid,String password){
		if(userid==null||c==null){
			return false;
		}
		// A null password and a null stored password both count as empty, so a client with no
		// stored password matches a null or empty password.
		if(password==null){
			password="";
		}
		String cpwd=c.getPassword();
		if(cpwd==null){
			cpwd="";
		}
	 
		// The name comparison is exact and case-sensitive; the client's name must not be null.
		if(!c.getName().equals(userid)){
			return false;
		}
		if(!cpwd.equals(password)){
			return false;
		}
		
		return true;
    }
               
    /**
    Retrieves an application using the application's unique id.
    @param String id <br>
    @return Application <br>
    */
    public Application getApplication(String id) {
    	if(id==null) {
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplication","id is null");
    		}
    		return null;
    	}
       
    	// With caching on, the database query below is not used; a cache miss falls back to the
    	// cache manager's own load, whose result, null included, is returned as is.
    	if(supportsCachingSubscription){
    		Application app = cacheManager.getApplication(null, id);
    		if(app== null){
    			app = cacheManager.loadAppById(null, id);
    		}
    		return app;
    	}
    	
    	//without caching, just fetch the app from the table
    	
    	return runGetApplication("ID="+Application.getSQLId(id));
    }
    
    /**
    Retrieves an application by application name.
    There is no guarantee that the application name will be unique.
    @param String name <br>
    @return Application <br>
    @see #getApplication(String)
    */
    public Application getApplicationByName(String name){
    	
		if(name==null) {
			if(DSYUtilities.tracingWarning()){
				DSYUtilities.traceWarning(CLASSNAME,"getApplicationByName","name is null");
			}
			return null;
		}
		
	    
    	if(supportsCachingSubscription){
    		Application app = cacheManager.getApplicationByName(null, name);
    		if(app==null){
    			app = cacheManager.loadAppByName(null, name);
    		}
    		return app;
    	}
	    // Names need not be unique; the first row found is returned.
	    return runGetApplication("NAME="+Application.getSQLName(name));
    }
    
    private Application runGetApplication(final String whereClause) {
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"runGetApplication",new Object[]{whereClause});
		}
		
		DSYDatabaseObject mdobj=null;
		Application a=null;
      
		try{
			String sql="SELECT ID,NAME,DESCRIPTION,SIGNATURE FROM DSY.APPLICATIONS";
			if(whereClause!=null){
				sql=sql+" WHERE "+whereClause;
			}
		           
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
		  
			// Only the first matching row is used, so a name shared by several applications yields
			// whichever row the database returns first, and a null where clause reads the whole
			// table but still returns one application.
			if(rs!=null&&rs.next()){
				a=new Application();
				a.setId(trim(rs.getString(1)));
				a.setName(trim(rs.getString(2)));
				a.setDescription(trim(rs.getString(3)));
				a.setSignature(trim(rs.getString(4)));
			}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"runGetApplication",e);
			}
		}
		close(mdobj);
	 
		if(a==null){
			if(DSYUtilities.tracingExit()){
				DSYUtilities.traceExit(CLASSNAME,"runGetApplication",new Object[]{"application is null"});
			}
			return null;
		}
	
		//get the list of subscriptions for this application...
		a.setSubscriptions(getSubscriptions(a));
		
	 	
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"runGetApplication",new Object[]{a});
		}
		
		return a;
    }
    
    /**
    Returns a vector of applications that exist for a specific client.
    @param Client c  <br>
    @return Vector <br>
    */
    public Vector getApplications(final Client c){
    	Vector v=new Vector();
    	
    	if(c==null){
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","client is null");
    		}
    		return v;
    	}
    	else if(c.getId()==null){
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","client id is null");
    		}
    		return v;
    	}
	
    	// Without LDAP the client's group decides; with LDAP the LDAP services answer instead.
    	if(!isLDAPSupported()){
    		return getApplications(c.getGroup());
    	}
    	return WPSLDAPServices.getSingleInstance().getApplications(c);
    }
    
    /**
    Returns a vector of applications that exist for a specific group.
    @param Group g  <br>
    @return Vector <br>
    @see Group#getApplications()
    */
    public Vector getApplications(final Group g){
		if(g==null){
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","group is null");
    		}
    		return new Vector();
    	}
		else if(g.getId()==null){
			if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getApplications","group id is null");
    		}
			return new Vector();
		}
	 	
		Vector groupApps=g.getApplications();
		// A non-empty list already held by the group is returned as the same Vector, not a copy; a
		// null or empty list sends every call to the database.
		if(groupApps!=null&&groupApps.size()>0){
			return groupApps;
		}
		Vector v=new Vector();
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"getApplications",new Object[]{g});
		}
		
		DSYDatabaseObject mdobj=null;
	  
		try{
			Vector appIds=new Vector();
	
			// Ordered by the ORDER column so applications come back in the group's configured
			// sequence.
			String sql="SELECT APPLICATION_ID FROM DSY.GROUP_APPLICATIONS "+DSYUtilities.whereId("GROUP_ID",g.getId(),false)+" order by order";
	    
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
	    
			if(rs!=null){
				while(rs.next()){
					appIds.addElement(trim(rs.getString(1)));
				}
			}
	
			// The result set is closed before the per-id lookups, each of which may run its own
			// query. The close after the catch runs again so the exception path is covered, so
			// close is given the same object twice, or null when execute threw.
			close(mdobj);
		 		 
			int size=appIds.size();
			for(int i=0;i<size;i++){
		
				String appId=(String)appIds.elementAt(i);
					  
				Application a=getApplication(appId);
				            	
				// Ids that no longer resolve to an application are skipped.
				if(a!=null) {
					v.addElement(a);
				}
			}     
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"getApplications",e);
			}
		}
		close(mdobj);
	
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"getApplications",new Object[]{DSYUtilities.toString(v)});
		}
		return v;
    }
    
    /**
     * Gives every APPLICATION_SUBS row whose order is 0 a position after the current maximum for
     * its application. Rows are collected and the result set closed before any update runs.
     * Because the maximum is read again for each update, orders 0, 0 and 3 in one application
     * become 4 and 5 for the two zero rows.
     */
    public void fixApplication_subs_Order(){
    	Vector v=new Vector();
       
    	DSYDatabaseObject mdobj=null;
		try{
			String sql="SELECT APPLICATION_ID,SUBSCRIPTION_ID FROM DSY.APPLICATION_SUBS where order = 0";
	     
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
     	
			if(rs!=null){
				while(rs.next()){
					v.addElement(new String[]{trim(rs.getString(1)),trim(rs.getString(2))});
				}
			}
		 
			close(mdobj);
		
			for(int i=0;i<v.size();i++){
				String[] array=(String[])v.elementAt(i);
				updateApplication_subs_Order(array[0],array[1]);
			}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"fixApplication_subs_Order",e);
			}
		}
		close(mdobj);
    }
    
    private void updateApplication_subs_Order(final String application_id,final String subscription_id){
		//select the largest order; then order the last one +1 ...
       	String sql="update dsy.application_subs set order = ((select max(order) from dsy.application_subs "+DSYUtilities.whereId("APPLICATION_ID",application_id,false)+")+1) "+
			   	   DSYUtilities.whereId("SUBSCRIPTION_ID",subscription_id,false);
    	DSYDatabaseObject mdobj=null;     
	
		try{
			mdobj=executeUpdate(sql);
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"updateApplication_subs_Order",e);
			}
		}
		close(mdobj);   
    }  
	
	private Subscription insertSubscription(
		 final String name,
		 final String description,
		 final String adapter_id,
		 final int encryption_level,
		 final String block,
		 final String device_types,
		 final String blockUntilReplicate){
		 	
		 if(DSYUtilities.tracingEntry()){
			 DSYUtilities.traceEntry(CLASSNAME,"insertSubscription",new Object[]{name,description,adapter_id,String.valueOf(encryption_level),block, device_types, blockUntilReplicate});
		 }	
        
        String sql="INSERT INTO DSY.SUBSCRIPTIONS(ID,NAME,DESCRIPTION,ADAPTER_ID,ENCRYPTION_LEVEL,BLOCK,DEVICE_TYPES,BLOCK_UNTIL_REPLICATE) VALUES("+
					DSYUtilities.generateUnique()+','+
					Subscription.getSQLName(name)+','+
					Subscription.getSQLDescription(description)+','+
					Subscription.getSQLAdapter_id(adapter_id)+','+
					Subscription.getSQLEncryption_level(encryption_level)+','+
					Subscription.getSQLBlock(block)+','+
					Subscription.getSQLDevice_types(device_types)+','+
					Subscription.getSQLBlockUntilReplicate(blockUntilReplicate)+
        			')';
       	
       	Subscription subscription=null;
		DSYDatabaseObject mdobj=null;
		
       	try{
       		mdobj=executeUpdate(sql);
			int count=mdobj.getUpdateCount();
			close(mdobj);
			// The new row is looked up again by name, since the generated id is not kept. Null is
			// returned when the insert does not touch exactly one row or throws.
			if(count==1){
				subscription=getSubscriptionByName(name);
			}
       	}
       	catch(Exception e){
       		if(DSYUtilities.tracingException()){
       			DSYUtilities.traceException(CLASSNAME,"insertSubscription",e);
       		}
       	}
       	close(mdobj);	    
	   	
	   	if(DSYUtilities.tracingExit()){
	  		DSYUtilities.traceExit(CLASSNAME,"insertSubscription",new Object[]{subscription});
	   	}  
	   	return subscription;
    }

    private boolean deleteSubscription(final Subscription subscription){
    	// A null subscription or id returns false without touching the database; success needs
    	// exactly one deleted row.
    	if(subscription==null || subscription.getId()==null) {
    		return false;
    	}
		
	 	if(DSYUtilities.tracingEntry()){
	 		DSYUtilities.traceEntry(CLASSNAME,"deleteSubscription",new Object[]{subscription});
	 	}
	 	String sql="DELETE FROM DSY.SUBSCRIPTIONS "+DSYUtilities.whereId(subscription.getId());
	 	
	 	boolean successful=false;
	 	DSYDatabaseObject mdobj=null;
	 	
		try{
			mdobj=executeUpdate(sql);
			if(mdobj.getUpdateCount()==1){
				successful=true;
			}
		}
		catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"deleteSubscription",e);
			}
		}
		close(mdobj);
			 	 	   	
	 	if(DSYUtilities.tracingExit()){
	 		DSYUtilities.traceExit(CLASSNAME,"deleteSubscription",new Object[]{String.valueOf(successful)});
	 	}
		return successful;
    }
 
   /**
    * Removes the subscription from the local cache. When not running in the server,
    * all alive servers are asked to remove it as well.
    * 
    * @param s the subscription that you wish removed from the cache.
    * @return <code>true</code> if the subscription was successfully removed from the cache.
    * 
    * @see DSYDatabase#removeSubscriptionFromCache(String)
    */
    public boolean removeSubscriptionFromCache(Subscription s){
    	if(DSYUtilities.tracingEntry()){
	  		DSYUtilities.traceEntry(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(Subscription)"+s});
	 	}
    	//we support this method, but there's nothing we need to do.
    	if(s == null){
    		if(DSYUtilities.tracingExit()){
    			DSYUtilities.traceExit(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"subscription instance is null; returning true"});
    		}
    		return true;
    	}
    	
    	//if the subscription is not null, call this method again, but specify the subscription id.
    	boolean successful = removeSubscriptionFromCache(s.getId());
    	
    	if(DSYUtilities.tracingExit()){
    		DSYUtilities.traceExit(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(Subscription)"+successful});
    	}
    	return successful;
    }
    
    /**
     * Removes the subscription with the given id from the local cache. When not running
     * in the server, all alive servers are asked to remove it as well.
     * 
     * @param subId the Id of the subscription that you wish removed from the cache.
     * @return <code>true</code> if the subscription was successfully removed from the cache.
     */
    public boolean removeSubscriptionFromCache(String subId){
    	if(DSYUtilities.tracingEntry()){
	  		DSYUtilities.traceEntry(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(String)"+subId});
	 	}
    	boolean success=true;
    	//if we're not in the server right now, then we need to dump this subscription from all
     	//-- alive servers
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"removeSubscriptionFromCache","removing subscription from cache. Running in server?"+runningInServer+" Sub Id: "+subId);
    	}
     	if(!runningInServer){
     		// Outside the server JVM the alive servers are told first, then the local cache below
     		// is updated.
     		success = executeOnAllAliveServers("removeSubscriptionFromCache",new Object[]{subId});
     	}
     	
     	// The non-short-circuit & makes the local cache removal run even when a remote server
     	// failed; the result is true only if both the broadcast and the local removal succeed.
     	boolean successful=success & cacheManager.removeSubscriptionFromCache(subId);

    	if(DSYUtilities.tracingExit()){
    		DSYUtilities.traceExit(CLASSNAME,"removeSubscriptionFromCache",new Object[]{"(String)"+successful});
    	}
    	return successful;
    }

    /**
     * Removes the application from the local cache. When not running in the server,
     * all alive servers are asked to remove it as well.
     * 
     * @param a the application/subscription set that you wish removed from the cache.
     * @return <code>true</code> if the application was successfully removed from the cache.
     */
    public boolean removeApplicationFromCache(Application a){
    	
    	//we support this method, but there's nothing we need to do.
    	if(a == null){
    		return true;
    	}
    	
    	//if the application is not null, call this method again, but specify the application id.
    	return removeApplicationFromCache(a.getId());
    }

    /**
     * Removes the application with the given id from the local cache. When not running
     * in the server, all alive servers are asked to remove it as well.
     * 
     * @param appId the Id of the application that you wish removed from the cache.
     * @return <code>true</code> if the application was successfully removed from the local cache.
     */
    public boolean removeApplicationFromCache(String appId){
    	//if we're not in the server right now, then we need to dump this subset from all
    	//-- alive servers
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"removeApplicationFromCache","Removing subscription set from cache. Running in server?"+runningInServer+" Sub Set Id: "+appId);
    	}
    	if(!runningInServer){
    		// The broadcast result is discarded, so the return value reflects only the local
    		// cache, unlike removeSubscriptionFromCache(String).
    		executeOnAllAliveServers("removeApplicationFromCache",new Object[]{appId});
    	}
    	return cacheManager.removeApplicationFromCache(appId);

    }
    
    /**
     * Flush the local cache used to store subscription information.
     * Also look at {@link #flushCache()} and {@link #flushApplicationCache()} to make sure you're calling 
     * the right flush method.
     */
    public void flushSubscriptionCache(){
    		// Local only: unlike flushCache, nothing is sent to other servers.
    		cacheManager.flushSubscriptionCache();
    }
    /**
     * Flush the local cache used to store the applications (and their subscription sets).
     * Also look at {@link #flushCache()} and {@link #flushSubscriptionCache()} to make sure you're calling 
     * the right flush method.
     */
    public void flushApplicationCache(){
    		// Local only: unlike flushCache, nothing is sent to other servers.
    		cacheManager.flushAppsCache();
    }
    
    /**
     * Flush the cache used to locally store Applications and Subscriptions.
     * When not running in the server, all alive servers are asked to flush their cache as well.
     * Also look at {@link #flushApplicationCache()} and {@link #flushSubscriptionCache()}.
     * 
     * @return <code>true</code> only if this was successful for all servers.  If false then one of the servers did not flush the cache.
     * 
     */
    public boolean flushCache(){
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"flushCache","Flushing cache. Running in server?"+runningInServer);
    	}
    	boolean success=true;
    	//if this object is not running in the server then we need to tell every alive server
    	//-- to flush this cache.  Else we just flush the local cache.
    	if(!runningInServer){
    		success = executeOnAllAliveServers("flushCache",new Object[]{});
    	}
    	//we have to flush the local one regardless.
    	cacheManager.flushCache();
    	// Only the broadcast outcome is returned; the local flush always runs and gives no result,
    	// so inside the server this is always true.
    	return success;

    }
    
    /**
     * Static, so it runs without an instance; it flushes the shared local cache and never
     * broadcasts, whatever runningInServer is.
     */
    public static void flushLocalCache(){
    	cacheManager.flushCache();
    }
    
    /**
     * If there is any issue with the connection pool then this method can be called 
     * to invalidate the pool and create a new one.
     */
    public void invalidateConnectionPool(){
    	if(DSYUtilities.tracingInfo()){
    		DSYUtilities.traceInfo(CLASSNAME,"invalidateConnectionPool","Updating connection pool with a new one.");
    	}
    	// With no pool nothing happens and no connection is made; the field is null between
    	// shutdown and connect.
    	if(connectionPool!=null){
    		connectionPool.shutdown();
    		connectionPool=null;
    		connect();
    	}
    }

    

   /**
    * Returns the subscriptions that this client has access to.  Without LDAP it uses the group associated with the client, and returns the subscriptions associated with the
    * group's applications; with LDAP the LDAP services are asked.
    *
    * @param c		<code>Client</code> The client that you want to get the subscriptions for.
    * @return	<code>Vector</code> of the subscriptions that the client is allowed to use.
    */
	public Vector getSubscriptions(final Client c) {
		
		if(c == null){
			if(DSYUtilities.tracingWarning()){
				DSYUtilities.traceWarning(CLASSNAME,"getSubscriptions","client is null");
			}
			return new Vector();
		}
		
		// Without LDAP the client's group decides; with LDAP the LDAP services answer instead.
		if(!isLDAPSupported()){
			return getSubscriptions(getGroup(c));
		}
		//LDAP Version
		return WPSLDAPServices.getSingleInstance().getSubscriptions(c);
	}
	
   /**
    Returns a vector of subscriptions that exist for a specific group.
    @param Group g  <br>
    @return Vector  <br>
    */
    public Vector getSubscriptions(final Group g){
    	// Subscriptions are appended in application order with no duplicate check, so one shared
    	// by two applications of the group appears twice.
    	Vector v=new Vector();
		if(g==null){
			return v;
		}
	 	
		//start with the applications
	 	Vector apps=getApplications(g);
	 	int nApps=apps.size();
	 	for(int i=0;i<nApps;i++){
	 		Application a=(Application)apps.elementAt(i);
	 		Vector subs=getSubscriptions(a);
	 		int nSubs=subs.size();
	 		for(int ii=0;ii<nSubs;ii++){
	 			v.addElement(subs.elementAt(ii));
	 		}
	 	}	
		
	 	if(DSYUtilities.tracingExit()){
	 		DSYUtilities.traceExit(CLASSNAME,"getSubscriptions(Group)",new Object[]{DSYUtilities.toString(v)});
	 	}
		return v;
    }
    
   /**
    Returns a vector of subscriptions that exist for a specific application.
    @param Application a  <br>
    @return Vector  <br>
    */
    public Vector getSubscriptions(final Application a){
    	if(a==null) {
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getSubscriptions","application is null");
    		}
    		return new Vector();
    	}
    	
    	Vector appSubs=a.getSubscriptions();
    	// A non-empty list already held by the application is returned as the same Vector; a null
    	// or empty list is rebuilt from the database on every call.
    	if(appSubs!=null&&appSubs.size()>0){
    		return appSubs;
    	}
    	
    	Vector v=new Vector();
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(CLASSNAME,"getSubscriptions",new Object[]{a});
		}
	
		DSYDatabaseObject mdobj=null;
	 	
		//get the list of subscription ids for this application...
		try {
			Vector subIds=new Vector();
		
			// Ordered by the ORDER column so subscriptions come back in the application's
			// configured sequence.
			String sql="SELECT SUBSCRIPTION_ID FROM DSY.APPLICATION_SUBS "+DSYUtilities.whereId("APPLICATION_ID",a.getId(),false)+" order by order";
		     
			mdobj=execute(sql);
			ResultSet rs=mdobj.getResultSet();
		     
			if(rs!=null){
				while(rs.next()){
					subIds.addElement(trim(rs.getString(1)));
				}
			}
	
			// Closed before the per-id lookups, each of which may query the database; the close
			// after the catch repeats it so the exception path is covered too.
			close(mdobj);	
		 		 
			int size=subIds.size();
			for(int i=0;i<size;i++){
			
				String subId=(String)subIds.elementAt(i);

				Subscription s = getSubscription(subId);
				// Ids that no longer resolve to a subscription are skipped.
				if(s==null){
					continue;
				}
			
				// Each returned subscription holds its object; refreshObject runs only when none
				// is held yet.
				if(s.getObject()==null){
					s.refreshObject();
				}							            	
				v.addElement(s);
			}
		}
		catch (Exception e) {
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(CLASSNAME,"getSubscriptions",e);
			}
		}
		close(mdobj);		
		
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(CLASSNAME,"getSubscriptions(Application)",new Object[]{DSYUtilities.toString(v)});
		}
		
		return v;
	}
	
   /**
    Returns the subscription that exists for a specific Subscription id.
    @param String id  <br>
    @return Subscription  <br>
    */
    public Subscription getSubscription(String id) {
    	if(id==null) {
    		if(DSYUtilities.tracingWarning()){
    			DSYUtilities.traceWarning(CLASSNAME,"getSubscription","id is null");
    		}
    		return null;
    	}
    	
    	//see if we can get it out of the cache.
    	if(supportsCachingSubscription){
    		Subscription sub = cacheManager.getSubscription(null, id);
    		if(sub == null){
    			sub = cacheManager.loadSubById(null, id);
    		}
    		return sub;
    	}
    	
    	//without caching, go get it from the database itself.	
    	return runGetSubscription("ID="+Subscription.getSQLId(id));
    }
    
}
