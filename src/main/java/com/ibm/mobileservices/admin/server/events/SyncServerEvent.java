/*
 * Defines the read only view of an event that listeners receive. Because it extends Serializable,
 * serializing an implementation also requires that its thread data, thread group data and
 * dependency objects can be serialized.
 */
package com.ibm.mobileservices.admin.server.events;

import java.io.Serializable;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * <P>
 * An interface to all events for a sync server.
 */
//**************************************************************************

public interface SyncServerEvent extends Serializable
{


  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************

  public SyncServerEvent getDepends();

  public String getDeviceID();

  public String getDeviceType();

  public String getEventID();

  public String getMessage();

  public String getTaskID();

  public ThreadData getThreadData();

  public ThreadGroupData getThreadGroupData();

  public long getTimeStamp();

  public long getTotalTaskTime();

  /**
   * The type is returned as one of the string constants below. The int codes are only inputs,
   * which SyncServerEventImpl.setType(long) turns into the matching string.
   */
  public String getType();

 

  // **************************************************************************
  /** static data */
  //**************************************************************************

  public static final int TYPE_TASK_START = 2;
  /**
   * The int codes do not follow the task's lifecycle (start is 2 and end is 1), so compare them by
   * constant name, never by numeric order.
   */
  public static final int TYPE_TASK_END = 1;
  public static final int TYPE_TASK_TOTALTIME = 3;
  public static final int TYPE_NONE = 0;

  public static final String TYPE_TASK_START_STR = "START";
  public static final String TYPE_TASK_END_STR = "END";
  public static final String TYPE_TASK_TOTALTIME_STR = "TOTALTIME";
  public static final String TYPE_NONE_STR = "NONE";

} // interface
