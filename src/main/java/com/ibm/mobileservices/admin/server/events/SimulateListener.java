/*
 * Attaches a listener to the shared sync server event handler so that queued events are printed to
 * standard output. Calling run or simulateListener fetches the handler singleton, which starts its
 * dispatch thread on first use, stores it in m_EventHandler and registers one
 * SyncServerListenerOutputStream. Each call adds another listener, so calling it twice prints
 * every event twice.
 */
package com.ibm.mobileservices.admin.server.events;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * Registers a listener that writes sync server events to standard output.
 **/
//**************************************************************************

public class SimulateListener implements Runnable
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
    simulateListener();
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

  public void simulateListener()
  {
    setEventHandler( SyncServerEventHandler.getInstance() );
    // Adding a listener also sets the handler's active flag, and producers such as
    // SimulateSyncServer only queue events while that flag is set.
    getEventHandler().addSyncServerListener( new SyncServerListenerOutputStream( System.out ) );
  }




} // class
