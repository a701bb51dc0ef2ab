package com.ibm.mobileservices.util;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.properties.DSYProperty;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  This class provides periodic execution of ScheduledTasks.  It is implemented as a
 *  singleton-like Thread.  A class uses <code>TaskScheduler.getInstance</code> to
 *  obtain a reference to the TaskScheduler.  If an instance of the class does not
 *  exist, one is created and started.  The TaskScheduler has an
 *  internal property, the sleepInterval, which represents the time between task
 *  scheduler evaluations where tasks are determined to be performed or not.
 *
 *  <p>Tasks are appended to the task list by using the <code>addTask</code> method.
 *
 *  <p>Thus, a class must 1) implement the ScheduledTask interface
 *  2) obtain a reference to the TaskScheduler using the <code>getInstance</code>
 *  method, and 3) invoke the <code>addTask</code> method on the TaskScheduler
 *  object reference in order to add a ScheduledTask to the list of tasks. This
 *  TaskScheduler performs tasks periodically based on the scheduler's sleep
 *  interval and the specified repeat interval for the ScheduledTask.  Before
 *  dispatching a task, the scheduler evaluates the
 *  <code>isDone</code> and <code>blockedStatus</code> flags.
 *
 *  <p>For example:
 *  <pre>
 *      public class MyClass implements ScheduledTask
 *      {
 *          public void MyClass( )
 *          {
 *              TaskScheduler ts = TaskScheduler.getInstance( );
 *              ts.addTask( this, 60000 );  // do this task every 60 seconds
 *          }
 *              ...
 *          public boolean  blockedStatus( )
 *              {  return  false;  }
 *              ...
 *          public void  performTask( )
 *              {  // Do something  };
 *              ...
 *          public boolean  isDone( )
 *              {  return  false;  };
 *              ...
 *     }
 *  </pre>
 *  The preceding example shows that the class obtains the TaskScheduler object,
 *  adds the preceding object to the TaskScheduler's list of tasks and sets the
 *  repeat interval. The TaskScheduler will invoke methods periodically on this task to
 *  evaluate the task flags (<code>isDone</code>, <code>blockedStatus</code>) and to
 *  perform the task.
 *
 *  <p>Sometimes there is a requirement that a class can register with the
 *  TaskScheduler prior to completing its <code>*init*</code> processing.  For example:
 *  <pre>
 *      public class MyClass implements ScheduledTask
 *      {
 *          boolean initDone = false;
 *              ...
 *          public void MyClass( )
 *          {
 *              TaskScheduler ts = TaskScheduler.getInstance( );
 *              ts.addTask( this, 86400000 );  // do this task every 24 hours
 *              initDone = true;
 *          }
 *              ...
 *          public boolean  blockedStatus( )
 *          {
 *              if( initDone == false )  return true;
 *              else  return false;
 *          }
 *              ...
 *          public void  performTask( )
 *              {  // Do something  };
 *              ...
 *          public boolean  isDone( )
 *              {  return  false;  };
 *              ...
 *     }
 *  </pre>
 *  In the preceding example, the task is never done (<code>isDone</code> returns
 *  false).  The task is not performed (<code>blockedStatus</code> returns true)
 *  until the <code>initDone</code> flag is true.
 *
 *  <p>A task whose <code>isDone</code> method returns true is removed from the
 *  task list during the scheduler's next evaluation iteration.
 *
 *  <p>Static load methods provide a mechanism for task registrations to be
 *  read from a properties file.
 *
 *  @see    ScheduledTask
 *  @see    InitialScheduledTask
 *
 */
public class TaskScheduler extends Thread
{
    public final static String  copyrightNotice =
            "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
            "     All Rights Reserved." + 
            "  US Government Users Restricted Rights " +
            "- Use, duplication or disclosure restricted" +
            " by GSA ADP Schedule Contract with IBM Corp.";

    private  final static  String  className_ = "TaskScheduler";

    /**
     *  Name of the list of tasks to be scheduled.
     */
    private  final static  String  loadList_ = "com.ibm.mobileservices.util.DSYScheduledTasks";

    /**
     * These bounds are in seconds. getInstance clamps the configured value to MIN..MAX and
     * converts it to milliseconds.
     */
    private  static  int  SLEEP_INTERVAL_SECS_DEFAULT = 120;
    private  static  int  SLEEP_INTERVAL_SECS_MIN = 60;
    private  static  int  SLEEP_INTERVAL_SECS_MAX = 600;

    /**   The single instance TaskScheduler object   */
    private static TaskScheduler theScheduler_ = null;

    /**   The interval on which tasks are considered for processing   */
    private long  sleepInterval_;

    /**   The task list  */
    private Vector  taskList_;


    /**
     *  The TaskScheduler constructor creates a new instance of the scheduler
     *  and starts it.  This is a private class method since the class is
     *  implemented as a singleton-like object.  A class uses
     *  <code>TaskScheduler.getInstance</code> to obtain a reference to the
     *  TaskScheduler object; thus, the <code>getInstance</code> method returns
     *  the TaskScheduler reference, creating it first if necessary.
     */
    private TaskScheduler( long sleepInterval )
    {
        if( DSYUtilities.tracingConstructor( ) )
            DSYUtilities.traceConstructor( className_, new Object[] {  new Long( sleepInterval ) } );

        sleepInterval_ = sleepInterval;
        taskList_ = new Vector( );
        // The thread starts before getInstance returns. Because run sleeps first, tasks added
        // right after construction are present for the first pass.
        start( );
    }

    /**
     *  Return the TaskScheduler object reference.  If the object has not been previously
     *  allocated, allocate and start it.
     *
     *  @return  the TaskScheduler instance.
     */
    public static synchronized TaskScheduler  getInstance( )
    {
        int iSleep;
        long sleepInterval;

        if( DSYUtilities.tracingEntry( ) )
            DSYUtilities.traceEntry( className_, "getInstance", null );

        // The scheduler is created, and its thread started, only on the first call. Later calls
        // return the same object and do not reread the property.
        if( theScheduler_ == null )
        {
            iSleep = DSYPropertiesInstance.getSingleInstance( ).getInt( "DSYGdflt",
                    "TaskScheduler.SleepInterval", SLEEP_INTERVAL_SECS_DEFAULT );

            // A configured value outside 60..600 seconds is pulled to the nearest bound, so 30
            // becomes 60 and 900 becomes 600.
            if( iSleep < SLEEP_INTERVAL_SECS_MIN )
                iSleep = SLEEP_INTERVAL_SECS_MIN;
            else if( iSleep > SLEEP_INTERVAL_SECS_MAX )
                iSleep = SLEEP_INTERVAL_SECS_MAX;

            // Clamped seconds become milliseconds. The largest value, 600 * 1000 = 600000, fits in
            // an int, and the default 120 gives 120000 ms.
            sleepInterval = iSleep * 1000;      // issue in milliseconds

            theScheduler_ = new TaskScheduler( sleepInterval );
        }

        return  theScheduler_;
    }

    /**
     *  Load the ScheduledTasks identified in the loadList.  Tasks are loaded by
     *  invoking the static <code>load</code> method on the specified task classes.
     */
    public static void  load( )
    {
        Vector pList;
        DSYProperty p;
        long lRepeatTime;
        String strEvalInterval;

        if( DSYUtilities.tracingEntry( ) )
            DSYUtilities.traceEntry( className_, "load", null );

        // load the list of task class definitions
        pList = DSYPropertiesInstance.getSingleInstance( ).getPropertiesOfType( "DSYScheduledTasks" );

        // Each property's name is handed to InitialScheduledTask.load, and its value is the repeat
        // time in seconds. A null or empty value means 0, so the task is considered on every pass.
        for( int i=0; i<pList.size( ); i++ )
        {
            p = (DSYProperty)pList.elementAt( i );

            try
            {
                strEvalInterval = p.getValue();

                // Make sure the property value is valid
                if( strEvalInterval == null || strEvalInterval.equals( "" ) )
                    strEvalInterval = "0";

                // A value such as "90" becomes 90000 ms below. A non-numeric value throws here,
                // and the catch skips only that entry.
                lRepeatTime = Long.parseLong( strEvalInterval );

                // Call the class' static 'load' method
                //  eval interval is in milliseconds, when set in properties, it is in seconds
                InitialScheduledTask.load( p.getName( ), lRepeatTime * 1000 );
            } // try

            catch( Exception e )
            {
                if( DSYUtilities.tracingException( ) )
                    DSYUtilities.traceException( className_, "load", e );
            } // catch
        } // end for  

        if( DSYUtilities.tracingExit( ) )
            DSYUtilities.traceExit( className_, "load", null );
    }


    /**
     *  Append the specified task to the internal task list with the specified
     *  repeat interval.  In order to change the repeat interval of a task,
     *  the task should be removed and re-added.
     *
     *  @param task              The task to add to the scheduler task list.
     *  @param repeatInterval    The task repeat interval.
     */
    public void  addTask( ScheduledTask task, long repeatInterval )
    {
        SchedulerTaskEntry te;
        long ri;

        if( DSYUtilities.tracingEntry( ) )
            DSYUtilities.traceEntry( className_, "addTask", new Object[] { task, new Long( repeatInterval ) } );

        // Negative repeat intervals are treated as zero
        if( repeatInterval > 0 )
            ri = repeatInterval;
        else
            ri = 0;

        te = new SchedulerTaskEntry( task, ri );
        // The task receives its entry before the entry becomes visible to the scheduler thread.
        task.setEntry( te );
        // Entries are appended, so each pass evaluates tasks in the order they were added.
        taskList_.addElement( te );

        if( DSYUtilities.tracingExit( ) )
            DSYUtilities.traceExit( className_, "addTask", null );
    }


    /**
     *  Return an Enumeration of tasks associated with this object.
     *
     *  @return an Enumeration of tasks.
     */
    public Enumeration  getTasks( )
    {
        // The enumeration reads the live list rather than a copy, so it can reflect additions and
        // removals made while it is used.
        return  taskList_.elements( );
    }

    /**
     *  Return the current interval on which tasks are considered for processing.
     *
     *  @return the sleepInterval value.
     */
    public long getSleepInterval( )
    {
        return  sleepInterval_;
    }

    /**
     *  Set the interval on which tasks are considered for processing.  The value
     *  must be >= 0.
     *
     *  @param  si  The sleep interval value.
     */
    public void setSleepInterval( long si )
    {
        // The value is in milliseconds and is not clamped like the configured value. The running
        // thread reads it before each sleep, so a change applies from the next cycle.
        sleepInterval_ = si;
    }

    /**
     *  Starts up TaskScheduler as a Thread.
     *  Will iterate through task list sequentially, checking each "repeatInterval"
     *  against the following formula:
     *  <pre>
     *      lastRunTime + repeatInterval < currentTime
     *  </pre>
     *  If this is true, then run the performTask method of the task.
     */
    public void  run( )
    {
        SchedulerTaskEntry te, ste;
        Vector doneList = null;
        long now;

        // Names the thread so it can be identified in thread listings.
        Thread.currentThread().setName( "TaskScheduler" );
        
        if( DSYUtilities.tracingEntry( ) )
            DSYUtilities.traceEntry( className_, "run", null );

        for(;;)
        {
            try
            {
                // The thread sleeps before each pass, so nothing runs until one full sleep
                // interval after start.
                Thread.sleep( sleepInterval_ );

                if( DSYUtilities.tracingInfo( ) )
                    DSYUtilities.traceInfo( className_, "run", "Iterating through tasks." );

                doneList = new Vector( );

                // One timestamp serves the whole pass. Every task is compared with it and stamped
                // with it, so time spent in one performTask does not shift the stamps of later
                // tasks.
                now = System.currentTimeMillis( );

                //  loop thru the resources performing maintenance as needed
                for( Enumeration e=taskList_.elements(); e.hasMoreElements(); )
                {
                    te = (SchedulerTaskEntry)e.nextElement( );

                    // First check if the task is done
                    if( te.getTask( ).isDone( ) )
                    {
                        // Done entries are only collected here. They are removed in the finally
                        // block after the enumeration ends, so the list is not changed while it is
                        // being walked.
                        doneList.addElement( te );
                        continue;
                    }

                    // Now check if we need to do this task or not
                    if( te.getRepeatInterval()+te.getTimeLastDone( ) < now )
                    {
                        // Whether or not we do this depends on whether the blockedStatus is true
                        if( ! te.getTask( ).blockedStatus( ) )
                        {
                            try
                            {
                                te.getTask( ).performTask( );
                            }
                            catch( Exception pe )
                            {
                                if( DSYUtilities.tracingException( ) )
                                    DSYUtilities.traceException( className_, "run", pe );
                            }
                        }

                        // The time is stamped even when the task is blocked, so a blocked task is
                        // checked again only after another full repeat interval. Checks happen
                        // only once per pass, so the real spacing rounds up to the pass length:
                        // with a 60000 ms repeat and a 120000 ms sleep, the task runs every 120
                        // seconds.
                        te.setTimeLastDone( now );
                    }
                } // end for  
            }  //  try

            // On any interruption, remove tasks and return for cleanup
            catch( InterruptedException ie )
            {
                // An interrupt ends the thread and drops every registered task.
                taskList_.removeAllElements( );
                return;
            }

            catch( Exception e )
            {
                // An exception from a task's isDone or blockedStatus ends the rest of this pass. Tasks after it wait for
                // the next pass, and the thread keeps looping.
                if( DSYUtilities.tracingException( ) )
                    DSYUtilities.traceException( className_, "run", e );
            }

            finally
            {
                // This also runs after an exception, so done entries found before the failure are
                // still removed. On the interrupt path the list was already emptied, so the
                // removals find nothing.
                if( doneList != null  &&  doneList.isEmpty( ) == false )
                {
                    for( int i=0; i<doneList.size( ); i++ )
                    {
                        ste = (SchedulerTaskEntry)doneList.elementAt( i );
                        if( DSYUtilities.tracingInfo( ) )
                            DSYUtilities.traceInfo( className_, "run", "Removing from task list: " + ste.toString( ) );

                        taskList_.removeElement( ste );
                    } // end for
                } // end if
            } // end finally
        } // end for
    } // end run( )


    /**
     *  Return the String form of the TaskScheduler instance.
     *  The String contains the sleep interval and a formatted task list.
     *  Each task in the list appears as follows:
     *  <pre>
     *      " " + String.valueOf( taskCount ) + ": " + task.toString( ) + "  "
     *  </pre>
     *
     *  @return The TaskScheduler string representation
     */
    public String toString( )
    {
        String si;
        StringBuffer tl;

        // Integer division drops the fraction, so 90500 ms prints as 90 seconds.
        si = String.valueOf( sleepInterval_/1000 );
        Enumeration e = taskList_.elements( );
        tl = new StringBuffer( );

        // Entries are numbered from 0 in list order.
        for( int i=0; e.hasMoreElements( ); i++ )
        {
            SchedulerTaskEntry te = (SchedulerTaskEntry)e.nextElement( );
            tl.append(" ").append(String.valueOf(i)).append(": ").append(te.toString( )).append("  ");
        }

        return  new String( "TaskScheduler, sleep interval = " + si + " seconds, task list = " +tl);
    }


} // end TaskScheduler.java
