package com.ibm.mobileservices.isync.event;

import com.ibm.mobileservices.isync.ISyncDriver;

/**
 * Passed to the ISyncListener for a given event.
 * <br>
 * These are
 * 
 * <ul>
 * <li>events that indicate serious problems such as
 * EventType=ISYNC_SERVERGEN_EVENT and EventCode=ISYNC_SERVERGEN_ERROR.
 * All server errors are reported in this manner</li>
 * 
 * <li>IsyncDriver device generated events such as
 * <li>EventType=ISYNC_ROWFAILURE_EVENT and 
 * EventCode=ISYNC_ROW_REJECTED_BY_CLIENT_OPERATION_NOT_ALLOWED_ERROR</li>
 * <li>EventType=ISYNC_ROWFAILURE_EVENT and 
 * EventCode=ISYNC_ROW_REJECTED_BY_CLIENT_ALREADY_DELETED_ERROR</li>
 * </ul>
 * 
 * <br>
 * 
 * Note that certain errors are reported immediately by being raised in
 * a ISyncException.
 * 
 * <br>
 * The access methods can be used to obtain information about the event that 
 * has occured.
 * <br>
 * @see ISyncListener
 ***************************************************************************************/
public class ISyncEvent 
{
	/**
	 * setEventValues overwrites every field, so one event object can be reused and carries nothing
	 * over from its previous use.
	 */
	private ISyncDriver source; 	/* object (ISync driver instance) causing event */
	private int eventType;  		/* Type of event */								 
	private int eventCode;  		/* Specific event code (i.e. error code)   */    					
	private String subssetName;	 	/* Subscription Set Name    */
	private String subsName;		/* Subscription Name    */
	private int subsType;	 		/* Subscription type    */	
	private int retries;	 		/* number of tries for request. Allows listener to manage retry */
	private int progress;	 		/* if progress event , % processed and percentage complete of this operation */
	private Object eventInfo;		/* event info can be a: */
									/*   ConflictRowRecord for conflict resolution */
									/*   UploadRowStatus for update row events */
	
    public ISyncEvent(ISyncDriver source,		/* object ( driver) causing event */
    	int eventType,  						/* Event type */						
    	int eventCode,  						/* Specific event code   */    		
    	String subssetName, 					/* Name of subscription set (if not null)   */
		String subsName,       					/* Name of subscription (if not null)   */
		int subsType,	 						/* Subscription type    */	
		int retries,     						/* number of tries (DOWNLOADING_EVENT) */
		int progress,                           /* progress events only */
		Object eventInfo)                       /* Extra info */
	{
		// Delegates to setEventValues so the null-name rule below lives in one place.
		setEventValues(source,eventType,eventCode,subssetName,subsName,subsType,retries, progress, eventInfo);
	}
	
	/**
	 * set values for this event
	 */
    public void setEventValues(ISyncDriver source,		/* object ( driver) causing event */
    	int eventType,  						/* Event type */						
    	int eventCode,  						/* Specific event code   */    		
    	String subssetName, 					/* Name of subscription set (if not null)   */
		String subsName,       					/* Name of subscription (if not null)   */
		int subsType,	 						/* Subscription type    */	
		int retries,     						/* number of tries (DOWNLOADING_EVENT) */	
		int progress,                           /* progress events only */ 
		Object eventInfo )                      /* Extra info */
	{
		this.source = source;						
		this.eventType = eventType;			
		this.eventCode = eventCode;		
		// A null name is stored as "", so getSubscriptionSetName and getSubscriptionName never
		// return null. A listener cannot tell an absent name from an empty one.
		if(subssetName!=null)
			this.subssetName = subssetName;					
		else
			this.subssetName = ""; 
		if(subsName!=null)
			this.subsName = subsName;
		else
			this.subsName = "";
		this.subsType = subsType;					
		this.retries = retries;
		this.progress = progress;
		// Stored as given and may be null. Its runtime type depends on the event type, so callers
		// must check it before casting.
		this.eventInfo = eventInfo;
	}

	/**
	 * @return object causing event : cast this to the JavaISync or FilterISync or Midp4ISync which this object KNOWS it is.
	 */
	public ISyncDriver getSource()
	{
		return source;
	}
	/**
	 * @return Event code of above event
	 */
	 public int getEventCode()
	{
		return eventCode;
	}
	/**
	 * @return type of event
	 */
	public int getEventType()
	{
		return eventType;
	}
	/**
	 * @return Subscription Set name of above event
	 */
	public String getSubscriptionSetName()
	{
		return subssetName;
	}
	/**
	 * @return Subscription name of above event
	 */
	public String getSubscriptionName()
	{
		return subsName;
	}
	/**
	 * @return Subscription type of above event
	 */
	public int getSubscriptionType()
	{
		return subsType;
	}
	
	/**
	 * @return number of retries so far
	 */
	public int getNumberOfRetries()
	{
		return retries;
	}
	
	/**
	 * @return number of rows sent / received etc
	 * <br>
	 * Progress events will return percentage.
	 */
	public int getSyncProgress()
	{
		// The meaning depends on the event type: a percentage for progress events, a row count
		// otherwise.
		return progress;
	}
	
	/**
	 * @return Extra info for this event see Event type for details of returned object.
	 * <br>
	 * Row update will return a ConflictRowRecord object.
	 * <br>
	 * Response rows  will return a UploadRowStatus object.
	 */
	public Object getEventInfo()
	{
		return eventInfo;
	}
}
