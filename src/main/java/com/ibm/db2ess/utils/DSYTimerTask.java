package com.ibm.db2ess.utils;

import com.ibm.db2ess.trace.TraceMgr;

import java.util.TimerTask;

/**
 * This class manages the setup of the thread name so that 
 * nested exceptions show up nicely in the trace.  
 */ 
public abstract class DSYTimerTask extends TimerTask 
{
  // Overrides the base class method so we have a hook for setting the thread name
  public void run()
  {
    // Get the current thread so we can reset the thread name upon task completion
    Thread thisThread= Thread.currentThread();

    // Put a copy of the current thrad name on the stack 
    String origThreadName= thisThread.getName();
    
    // Timer threads run many tasks, so the name, for example Foo@1b6d3586, is set per run and
    // restored in finally. Throwable is caught because an exception escaping a TimerTask ends the
    // Timer thread and its other tasks.
    try 
    {
      // Get an instance class name
      String className= getClass().getName();
      
      // Add the class name and a pseudo unique id.
      thisThread.setName(className.substring(className.lastIndexOf('.')+1) +
                         "@" + 
                         Integer.toHexString(hashCode()));
      
      // Delegate to concrete execute method.
      execute(); 
    } 
    
    catch (Throwable t)
    {
      // Exceptions go to the trace.
      TraceMgr.traceException(t, null);      
    }
    finally
    {
      // Reset the thread name so future timer threads don't get confused.
      thisThread.setName(origThreadName);    
    }
  }
  
  /**
   * Override this method to implement your TimerTask functionality.
   */
  public abstract void execute() throws Exception;
}
