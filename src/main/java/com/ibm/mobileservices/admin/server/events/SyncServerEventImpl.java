/*
 * Holds the fields common to every sync server event and is the base class for concrete events
 * such as SyncServerAdminEvent. The constructor takes the next ID from the handler's static
 * counter without creating the handler, records the creating thread and its thread group, and sets
 * the type to "NONE". The type is kept as a string: setType(long) maps the int codes, while
 * setType(String) and toType store any text as given. Device ID and device type are not stored
 * here; their getters return "" and their setters discard the value unless a subclass overrides
 * them.
 */
package com.ibm.mobileservices.admin.server.events;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * <P>
 * A root class for all events for a sync server.
 */
//**************************************************************************

public class SyncServerEventImpl implements SyncServerEvent
{

  // **************************************************************************
  /** class data - member variables */
  //**************************************************************************

  private String m_EventID = "NONE";
  private String m_Type = SyncServerEvent.TYPE_NONE_STR;
  private SyncServerEvent m_Depends = null;
  private String m_TaskID = "NONE";
  private String m_Message = "";
  private long m_TimeStamp = -1;
  private long m_TotalTaskTime = -1;
  private ThreadData m_Thread = null;
  private ThreadGroupData m_ThreadGroup = null;


  // **************************************************************************
  /**
   * Constructor
   */
  //**************************************************************************

  public SyncServerEventImpl()
  {
    // The ID is assigned when the event is built, so IDs follow creation order, not the order in
    // which events are queued.
    m_EventID = SyncServerEventHandler.getNewEventID();
    // Records the thread that builds the event, not the thread that later queues or delivers it.
    setThread( Thread.currentThread() );
    setType( SyncServerEvent.TYPE_NONE );
  }


  
  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************

  public SyncServerEvent getDepends()
  {
    return m_Depends;
  }

  public String getDeviceID()
  {
    return "";
  }

  public String getDeviceType()
  {
    return "";
  }

  public String getEventID()
  {
    return m_EventID;
  }

  public String getMessage()
  {
    return m_Message;
  }

  public String getTaskID()
  {
    return m_TaskID;
  }

  public ThreadData getThreadData()
  {
    return m_Thread;
  }

  public ThreadGroupData getThreadGroupData()
  {
    return m_ThreadGroup;
  }

  public long getTimeStamp()
  {
    return m_TimeStamp;
  }

  public long getTotalTaskTime()
  {
    return m_TotalTaskTime;
  }

  public String getType()
  {
    return m_Type;
  }



  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************
  
  public void setDepends( SyncServerEvent newDepends )
  {
    m_Depends = newDepends;
  }

  public void setDeviceID( String newDeviceID )
  {
  }

  public void setDeviceType( String newDeviceType )
  {
  }

  public void setEventID( String newEventID )
  {
    m_EventID = newEventID;
  }

  public void setMessage( String newMessage )
  {
    m_Message = newMessage;
  }

  public void setTaskID( String newTaskID )
  {
    m_TaskID = newTaskID;
  }

  public void setThread( Thread t )
  {
    m_Thread = new ThreadData( t );
    m_ThreadGroup = new ThreadGroupData( t.getThreadGroup() );
  }

  public void setTimeStamp( long newTimeStamp )
  {
    m_TimeStamp = newTimeStamp;
  }

  public void setTotalTaskTime( long newTotalTaskTime )
  {
    m_TotalTaskTime = newTotalTaskTime;
  }
  
  public void setType( long newType )
  {
    // The long is cast to int before matching, and unknown codes fall to "NONE". For example,
    // setType(3) gives "TOTALTIME" and setType(7) gives "NONE". A long such as 4294967298 is cut
    // to 2 by the cast and gives "START".
    switch( (int)newType )
    {
      case SyncServerEvent.TYPE_TASK_END:
        m_Type = SyncServerEvent.TYPE_TASK_END_STR;
        break;
      case SyncServerEvent.TYPE_TASK_START:
        m_Type = SyncServerEvent.TYPE_TASK_START_STR;
        break;
      case SyncServerEvent.TYPE_TASK_TOTALTIME:
        m_Type = SyncServerEvent.TYPE_TASK_TOTALTIME_STR;
        break;
      case SyncServerEvent.TYPE_NONE:
        m_Type = SyncServerEvent.TYPE_NONE_STR;
        break;
      default:
        m_Type = SyncServerEvent.TYPE_NONE_STR;
        break;
    }
  }
  
  public void setType( String newType )
  {
    // Stores the string as given, with no check against the known type names.
    m_Type = newType;
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<id>");
      sb.append(getEventID());
    sb.append("</id>");
    sb.append("<ThreadData>");
      sb.append(getThreadData());
    sb.append("</ThreadData>");
    sb.append("<ThreadGroupData>");
      sb.append(getThreadGroupData());
    sb.append("</ThreadGroupData>");
    sb.append("<Timestamp>");
      sb.append(getTimeStamp());
    sb.append("</Timestamp>");
    sb.append("<TotalTaskTime>");
      sb.append(getTotalTaskTime());
    sb.append("</TotalTaskTime>");
    sb.append("<TaskType>");
      sb.append(getType());
    sb.append("</TaskType>");
    sb.append("<TaskID>");
      sb.append(getTaskID());
    sb.append("</TaskID>");
    sb.append("<Message>");
      sb.append(getMessage());
    sb.append("</Message>");
    // Only the dependency's ID is written, not the whole event, so a chain of dependencies never
    // expands recursively.
    if ( getDepends() != null )
    {
      sb.append("<DependsID>");
        sb.append(getDepends().getEventID());
      sb.append("</DependsID>");
    }
    return sb.toString();
  }
  
  /**
   * Does the same as setType(String).
   */
  public void toType( String newType )
  {
    m_Type = newType;
  }


} // class
