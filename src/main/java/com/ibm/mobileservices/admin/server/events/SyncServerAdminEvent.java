/*
 * Adds a single sync messages log mode flag to the base event. The flag starts false and is
 * reached only through its two accessors. The event ID, thread data and type come from the
 * SyncServerEventImpl constructor.
 */
package com.ibm.mobileservices.admin.server.events;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * <P>
 * An event class for administration events
 */
//**************************************************************************

public class SyncServerAdminEvent extends SyncServerEventImpl
{

  // **************************************************************************
  /** class data - member variables */
  //**************************************************************************

  private boolean v_SyncMessagesLogMode = false;


  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************

  public boolean isSyncMessagesLogMode()
  {
    return v_SyncMessagesLogMode;
  }



  /** assessor methods API */
  //**************************************************************************

  public void setSyncMessagesLogMode( boolean newSyncMessagesLogMode )
  {
    // Setting the flag only changes this object; listeners see the event only after it is passed
    // to SyncServerEventHandler.newSyncServerEvent.
    v_SyncMessagesLogMode = newSyncMessagesLogMode;
  }



} // class
