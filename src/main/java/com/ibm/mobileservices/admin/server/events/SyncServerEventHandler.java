/*
 * Serves as the process wide queue between event producers and listeners. getInstance creates the
 * single handler and starts a daemon thread that runs its run loop. newSyncServerEvent appends to
 * m_Events and interrupts that thread, which wakes from its 100 ms sleep and gives each event, in
 * arrival order, to every registered listener before removing it. The active flag follows listener
 * registration. stopHandler sets the stop flag, interrupts the thread and joins it. Each list is
 * guarded by locking on that list itself.
 */
package com.ibm.mobileservices.admin.server.events;

import java.util.ArrayList;
import java.util.ListIterator;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * <P>
 * This is an event source, or notifier for syncserver.
 * It can contain many listeners.  Events are queued and sent to
 * every listener in a first come, first serve order by a
 * background daemon thread.
 */
//**************************************************************************

public class SyncServerEventHandler implements Runnable
{

  // **************************************************************************
  /** static data */
  //**************************************************************************

  public static final int SS_QUEUE_REPLICATION = 1;
  public static final int SS_QUEUE_SYNCHRONIZATION = 2;
  public static final int SS_QUEUE_MESSAGEBUILDING = 3;
  public static final int SS_QUEUE_ADMIN = 4;
  public static final int SS_QUEUE_LOGSYNCMESSAGESIZE = 5;
  public static final int SS_QUEUE_SESSIONCANCELATION = 6;


  // **************************************************************************
  /** class data - member variables */
  //**************************************************************************

  private static SyncServerEventHandler m_Singleton = null;
  /**
   * Shared by all events through getNewEventID, which increments it under the class lock so IDs
   * are unique within one JVM run.
   */
  private static long m_EventIDCounter = 0;
  private ArrayList<Object> m_Listeners = new ArrayList<Object>();
  private ArrayList<Object> m_Events = new ArrayList<Object>();
  private Thread m_Thread = null;
  private boolean m_Stop = false;
  private SyncServerInfo m_SyncServerInfo = null;
  private boolean m_Active = false;


  // **************************************************************************
  /**
   * Constructor
   */
  //**************************************************************************

  private SyncServerEventHandler()
  {
  }


  
  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************
  
  public void addSyncServerListener( SyncServerListener listener )
  {
    synchronized( m_Listeners )
    {
      m_Listeners.add( listener );
      // After an add the size is at least 1, so registering any listener sets the handler active.
      if ( m_Listeners.size() > 0 )
      {
        setActive( true );
      }
    }
  }
  
  /**
   * Lazy singleton guarded by the class lock. setDaemon must come before start, or Thread throws
   * IllegalThreadStateException, and a daemon thread does not keep the JVM running.
   */
  public static synchronized SyncServerEventHandler getInstance()
  {
    if ( m_Singleton == null )
    {
      m_Singleton = new SyncServerEventHandler();
      Thread t = new Thread( m_Singleton, "SyncServerEventHandler" );
      m_Singleton.setThread( t );
      t.setDaemon( true );
      t.start();
    }
    return m_Singleton;
  }
  
  public static synchronized String getNewEventID()
  {
    // Post-increment returns the old value, so the first ID is "0", the next "1", and so on.
    return "" + m_EventIDCounter++;
  }
  
  public SyncServerInfo getSyncServerInfo()
  {
    if ( m_SyncServerInfo != null )
    {
      // An empty server ID is filled in on first read. A new SyncServerInfoImpl built from the
      // stored info gets the built-in server ID and replaces the stored info, so later reads skip
      // this step.
      if ( m_SyncServerInfo.getServerID().equals( "" ) )
      {
        SyncServerInfoImpl ssi = new SyncServerInfoImpl( m_SyncServerInfo );
        ssi.setServerID( SyncServerInfoImpl.getBuiltInServerID() );
        setSyncServerInfo( ssi );
      }
    }
    return m_SyncServerInfo;
  }
  
  private Thread getThread()
  {
    return m_Thread;
  }
  
  public boolean isActive()
  {
    return m_Active;
  }

  /**
   * queueType is never consulted; every queue type shares the one active flag.
   */
  public boolean isActive( int queueType )
  {
    return m_Active;
  }

  public boolean isAlive()
  {
    return m_Thread.isAlive();
  }
  
  private boolean isStop()
  {
    return m_Stop;
  }

  private boolean hasEvents()
  {
    synchronized( m_Events )
    {
      return !m_Events.isEmpty();
    }
  }
  
  public void newSyncServerEvent( SyncServerEvent event )
  {
    synchronized( m_Events )
    {
      m_Events.add( event );
    }
    // The interrupt cuts the dispatch thread's sleep short so the event is sent without waiting
    // out the 100 ms. If the thread is busy dispatching, the interrupt status stays set and its
    // next sleep returns at once.
    m_Thread.interrupt();
  }
  
  public void removeSyncServerListener( SyncServerListener listener )
  {
    synchronized( m_Listeners )
    {
      m_Listeners.remove( listener );
      // Removing a listener that was never registered leaves the size unchanged. The handler turns
      // inactive only when the list becomes empty.
      if ( m_Listeners.size() <= 0 )
      {
        setActive( false );
      }
    }
  }
  
  public void run()
  {
    // Poll for queued events until the handler is stopped
    while( !m_Stop )
    {
      // wait until we get a reason to run
      try
      {
        // Without an interrupt, a newly queued event waits up to 100 ms.
        Thread.sleep( 100 );
      }
      catch ( InterruptedException e )
      {
        // interrupted when a new event is queued or the handler is stopped
      }
      
      // while there are still events to send
      while( hasEvents() )
      {
        SyncServerEvent event;
        synchronized( m_Events )
        {
          // The head is only read here, not removed, so events queued meanwhile line up behind it.
          // Listeners are called while m_Listeners is locked, so adding or removing a listener
          // blocks until the current event has been delivered.
          event = (SyncServerEvent)m_Events.get( 0 );
        }
        // for each listener
        synchronized( m_Listeners )
        {
          ListIterator it = m_Listeners.listIterator();
          while( it.hasNext() )
          {
            // send the head of the list to the listener
            SyncServerListener listener = (SyncServerListener)it.next();
            listener.taskEvent( event );
          }
        }
        // remove the head (which has finally been dispatched to everyone)
        synchronized( m_Events )
        {
          // Only this thread removes events, so index 0 is still the event that was just
          // delivered.
          m_Events.remove( 0 );
        }
      }
    }
  }
  


  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************

  private void setActive( boolean newActive )
  {
    m_Active = newActive;
  }

  private void setStop( boolean newStop )
  {
    // The interrupt wakes the loop so it sees the flag without finishing its sleep.
    m_Stop = newStop;
    m_Thread.interrupt();
  }
  
  public void setSyncServerInfo( SyncServerInfo newSyncServerInfo )
  {
    m_SyncServerInfo = newSyncServerInfo;
  }

  private void setThread( Thread newThread )
  {
    m_Thread = newThread;
  }



  // **************************************************************************
  /** methods API */
  //**************************************************************************

  public void stopHandler() throws java.lang.InterruptedException
  {
    setStop( true );
    // Waits with no limit; the timed variant below returns after at most time ms, even if the
    // thread is still delivering events.
    m_Thread.join();
  }

  public void stopHandler( long time ) throws java.lang.InterruptedException
  {
    setStop( true );
    m_Thread.join( time );
  }

} // class
