/*
 * Acts as a sample producer for the event handler. It publishes a fixed SyncServerInfo, then
 * queues three linked message building events for one device and task, but only if the handler
 * reports itself active. Finally it stops the handler. Because isActive is true only once a
 * listener is registered, running this before SimulateListener queues no events. stopHandler joins
 * the dispatch thread, so run blocks until that thread ends.
 */
package com.ibm.mobileservices.admin.server.events;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * Publishes sample server info and message building events to the
 * sync server event handler, then stops the handler.
 **/
//**************************************************************************

public class SimulateSyncServer implements Runnable
{


  // **************************************************************************
  /** class data - member variables */
  //**************************************************************************

  private SyncServerEventHandler m_EventHandler = null;


  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************

  public SyncServerEventHandler getEventHandler()
  {
    return m_EventHandler;
  }

  public void run()
  {
    simulateSyncServer();
  }



  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************

  private void setEventHandler( SyncServerEventHandler newEventHandler )
  {
    m_EventHandler = newEventHandler;
  }



  // **************************************************************************
  /** methods API */
  //**************************************************************************

  public void simulateSyncServer()
  {

    SyncServerInfoImpl info = new SyncServerInfoImpl();
    info.setBuildID( "20020212" );
    info.setPatchLevel( "20020219" );
    info.setDSYINSTDIR( "C:\\DB2Everyplace\\server" );
    info.setServerGroupID( "ServerGroupID Y" );
    info.setPlatform( "Linux Mandrake 8" );
    info.setVersion( "8.1" );
    info.setReplEnabled( true );
    info.setSyncEnabled( false );
    setEventHandler( SyncServerEventHandler.getInstance() );
    getEventHandler().setSyncServerInfo( info );

    // isActive ignores its queue type argument and returns the handler's single active flag, so
    // this block runs only while at least one listener is registered.
    if ( getEventHandler().isActive( SyncServerEventHandler.SS_QUEUE_MESSAGEBUILDING ) )
    {
      SyncServerMessageBuildingEvent event = new SyncServerMessageBuildingEvent();
  
      event.setDeviceID( "jdbc001" );
      event.setTaskID( "TEST_EVTAPI" );
      event.setMessage( "Test message 1" );
      event.setTimeStamp( System.currentTimeMillis() );
      event.setType( SyncServerMessageBuildingEvent.TYPE_TASK_START );
      getEventHandler().newSyncServerEvent( event );
  
      SyncServerMessageBuildingEvent event2 = new SyncServerMessageBuildingEvent();
  
      event2.setDeviceID( "jdbc001" );
      event2.setTaskID( "TEST_EVTAPI" );
      event2.setMessage( "Test message 2" );
      event2.setTimeStamp( System.currentTimeMillis() );
      event2.setType( SyncServerMessageBuildingEvent.TYPE_TASK_END );
      // event2 names the first event as its dependency, so its toString output gains a DependsID
      // element holding the first event's ID.
      event2.setDepends( event );
      getEventHandler().newSyncServerEvent( event2 );
  
      SyncServerMessageBuildingEvent event3 = new SyncServerMessageBuildingEvent();
  
      event3.setDeviceID( "jdbc001" );
      event3.setTaskID( "TEST_EVTAPI" );
      event3.setMessage( "Test message 2" );
      event3.setTimeStamp( System.currentTimeMillis() );
      event3.setType( SyncServerMessageBuildingEvent.TYPE_TASK_TOTALTIME );
      // The total is measured right after the timestamp was set, so it is close to zero, for
      // example 0 or 1 ms.
      event3.setTotalTaskTime( System.currentTimeMillis() - event3.getTimeStamp() );
      getEventHandler().newSyncServerEvent( event3 );
    }

    // stopHandler sets the stop flag before it joins, so swallowing an InterruptedException from
    // the join still leaves the dispatch thread set to end.
    try
    {
      getEventHandler().stopHandler();
    }
    catch ( InterruptedException interruptedException )
    {
    }

  }




} // class
