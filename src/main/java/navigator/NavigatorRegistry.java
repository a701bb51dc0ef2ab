/*
 * Keeps one shared registry of the tool windows (HotKeyFrame) that are open and decides how a
 * window close or a tool switch is handled. getSingleInstance creates the registry and registers
 * the first frame. Windows then call register and unregister as they open and are disposed.
 * switchTo and getTool find or create a tool singleton, and each tool is owned by the Control
 * Center frame. continueClosingFrame and continueShutdownDB2Tools return the window codes below
 * and ask the user through a MessageDialog, whose reply comes back through processResult into
 * messageAnswer. shutdownDB2ToolsForce saves settings and disposes every registered frame. The
 * shutdownInProgress flag stops the nested unregister calls from starting a second shutdown.
 */
package navigator;

import com.ibm.db2.tools.common.ResultProcessor;
import com.ibm.mobileservices.admin.DSYCenter;

import common.GenericObjectVector;
import common.GenericObjectVectorSettings;
import common.HotKeyFrame;
import common.HotKeyWindowInterface;
import common.LockManager;
import common.MessageDialog;

import calbefen.Host;

import db2_vw.WarehouseCenter;

import explain.VEFrame;

import info.IC;

import java.awt.Component;
import java.awt.Window;

import license.LicenseCenter;

import perfmon.AlertCenter;
import perfmon.ShowMonitor;

import satellte.sac.SatelliteAdminCenter;

import sched.CommandCenter;
import sched.Journal;
import sched.ScriptCenter;

public class NavigatorRegistry implements ResultProcessor {

    /**
     * Tool indexes accepted by getTool and switchTo; any index without a case in getTool yields no
     * window.
     */
    public static final int CONTROL_CENTER	          = 0;
    public static final int ALERT_CENTER          = 1;
    public static final int JOURNAL	              = 2;
    public static final int COMMAND_CENTER        = 3;
    public static final int SCRIPT_CENTER         = 4;

    public static final int LEGEND                = 6;

    public static final int TOOLS_SETTINGS        = 7;

    public static final int INFORMATION_CENTER    = 9;
    public static final int INFORMATION_CENTER_STANDALONE = 15;
    public static final int PREFILTER             = 10;

    public static final int SATELLITE_ADMIN_CENTER = 11;
    
    public static final int LICENSE_CENTER        = 12;

    public static final int WAREHOUSE_CENTER	  = 13;
    public static final int MDAC_CENTER           = 14;

    private final int NUMBER_OF_TOOLS             = 15;

    /**
     * Codes returned by continueClosingFrame and continueShutdownDB2Tools; the window-specific
     * codes 3 to 6 share this value space, so callers compare against the named constants.
     */
    public static final int HIDE_WINDOW           = 0;
    public static final int CLOSE_WINDOW          = 1;
    public static final int OPEN_WINDOW           = 2;

    public static final int COMMAND_CENTER_WINDOW		 = 3;
    public static final int SATELLITE_CENTER_WINDOW = 4;

	public static final int VE_WINDOW             = 5;
	public static final int SHOWMONITOR_WINDOW    = 6;

	/**
	 * Last answer reported through processResult for a MessageDialog; it starts out true, which
	 * means the close or shutdown goes ahead.
	 */
	private boolean	messageAnswer = true;
	
	/**
	 * Set by shutdownDB2ToolsForce and never cleared on this instance; after that, unregister no
	 * longer starts a shutdown and continueClosingFrame returns CLOSE_WINDOW for every window.
	 */
	private boolean shutdownInProgress     = false;	

// >> Reset Runtime Statics                                              *
  public static void resetRuntimeStatics() {
  // After this, the next getSingleInstance(frame) call builds a new registry with an empty frame
  // list.
  singleInstance     = null;
}	

// > Frames currently registered with the registry                     *
  private java.util.Vector registeredFrames	     = new java.util.Vector();

  /**
   * Shared instance created lazily by getSingleInstance(DB2AFrame) and cleared by
   * resetRuntimeStatics and finalize.
   */
  private static NavigatorRegistry singleInstance = null;

//********************* Public 'access' methods *************************//

// > get the current instance of registry */
//-----------------------------------------------------------------------
  public static NavigatorRegistry getSingleInstance(DB2AFrame frame)//-->--
//-----------------------------------------------------------------------
  {
    NavTrace navTrace = new NavTrace("NavigatorRegistry","getSingleInstance");

    // The frame argument is used only when the registry is first created; later calls return the
    // existing instance and do not register the frame they pass.
    if (singleInstance == null) {
      singleInstance = new NavigatorRegistry(frame);
    }
    navTrace.x(singleInstance+"");
    return singleInstance;
  }

//-----------------------------------------------------------------------
  public static NavigatorRegistry getSingleInstance()//-->--
//-----------------------------------------------------------------------
  {
    // Null until the other overload has run, and null again after resetRuntimeStatics.
    return singleInstance;
  }

// > create one single instance of registry                            */
//-----------------------------------------------------------------------
  private NavigatorRegistry(DB2AFrame frame)//-->--
//-----------------------------------------------------------------------
  {
    // The first frame to ask for the registry becomes its first registered window, so the list is
    // never empty right after construction.
    register(frame);
  }

// > register's a window when opened                                    */
//-----------------------------------------------------------------------
  public boolean register(HotKeyFrame frame)//-->--
//-----------------------------------------------------------------------
  {
    NavTrace navTrace = new NavTrace(this,"register");

    boolean rc = false;
    // Registering the same frame twice leaves the list unchanged and returns false.
    if (!registeredFrames.contains(frame)) {
      registeredFrames.addElement(frame);
      rc = true;
    }
    navTrace.x(rc);
    return rc;
  }

// > unregister's a window when disposed                               */
//-----------------------------------------------------------------------
  public boolean unregister(HotKeyFrame frame)//-->--
//-----------------------------------------------------------------------
  {
    NavTrace navTrace = new NavTrace(this,"unregister");

    int index = -1;
    boolean rc = false;
    if ((index = registeredFrames.indexOf(frame)) >= 0) {
      registeredFrames.removeElementAt(index);
      rc = true;
    }
    // Once the last visible window has gone, the tools are shut down; this also runs when the
    // frame was not registered, as long as it is non-null and no shutdown is already running.
    if (getNumberOfVisibleWindows() == 0 && frame != null) {
      if (!shutdownInProgress) {
        shutdownDB2Tools(frame);
      }
    }
    navTrace.x(rc);
    return rc;
  }

// >> Shutdown DB2 Tools                                                 *
//-----------------------------------------------------------------------
  public void shutdownDB2Tools(HotKeyWindowInterface wi)//-->--
//-----------------------------------------------------------------------
  {
    NavTrace navTrace = new NavTrace(this,"shutdownDB2Tools");

    // Only a CLOSE_WINDOW decision forces shutdown; OPEN_WINDOW, returned when the user declines
    // while objects are locked, leaves every window in place.
    if (continueShutdownDB2Tools((HotKeyFrame)wi) == CLOSE_WINDOW) {
      shutdownDB2ToolsForce();
    }

    navTrace.x();
  }

// >> Protected methods                                                  *
//-----------------------------------------------------------------------
  protected boolean lockedObjects()//-->--
//-----------------------------------------------------------------------
  {
    return LockManager.objectsStillLocked();
  }
  
//-----------------------------------------------------------------------
  private boolean busyConnections()//-->--
//-----------------------------------------------------------------------
  {
    // No check is made here, so it always reports false and only lockedObjects decides whether the
    // user is asked before closing.
    NavTrace navTrace = new NavTrace(this,"busyConnections");	
    boolean rc = false;
    
    navTrace.x(rc);
    return rc;
  }
  
//-----------------------------------------------------------------------
  public void shutdownDB2ToolsForce()//-->--
//-----------------------------------------------------------------------
  {
    NavTrace navTrace = new NavTrace(this,"shutdownDB2ToolsForce");

    // Set before any frame is disposed, so that unregister calls made during the loop below do not
    // call shutdownDB2Tools again.
    shutdownInProgress = true;
    
    /* Save the new changes */
    GenericObjectVectorSettings.getSingleInstance().save();
    GenericObjectVectorSettings.getSingleInstance().getLastSaveRC();

    // >> save setting if needed                                            *
    WindowSettings WS = WindowSettings.getSingleInstance();

    // > hide, terminate and dispose every registered frame, last first    */
    while (registeredFrames.size() > 0) {
      // Frames are taken from the end of the list, so the first registered frame is handled last.
      HotKeyFrame frame = (HotKeyFrame)registeredFrames.elementAt(registeredFrames.size()-1);
      frame.setVisible(false);
      if (frame instanceof NavigatorFrame) {
        ((NavigatorFrame)frame).terminate();
      }
      // A frame that is not yet disposed is disposed now and stays in the list; the loop ends only
      // when the list is empty, which requires each frame to be removed here once it reports
      // isDisposed.
      if (frame.isDisposed()) {
        unregister(frame);
      } else {
        frame.dispose();
      }
    }
    // Window settings are stored only after every frame has been hidden and removed.
    if (WS != null) {
      WS.store();           
    }
  	navTrace.x();
  }
  
  public void processResult(Object handler, Object returnValue) {
	  
  	NavTrace navTrace = new NavTrace(this,"processResult");
	  
    if (handler instanceof MessageDialog) {
      // Only the reply OK_RETRY counts as yes; any other string sets the answer to false, and a
      // non-String reply would fail the cast.
      if (((String)returnValue).equals("OK_RETRY")) {
        messageAnswer = true;
      } else {
        messageAnswer = false;
      }
    }
  	navTrace.x();  	
  }
  
  public java.awt.Window getTool( int index ) {
      Object o=null;
      // Each case passes the Control Center frame, which may be hidden or null, to the tool's
      // getSingleInstance. PREFILTER and unknown indexes leave o null, so the method returns null.
      switch( index ) {
          case CONTROL_CENTER:
              o = findControlCenter();
              break;
          case ALERT_CENTER:
              o = AlertCenter.getSingleInstance(findControlCenter());
              break;
          case JOURNAL:
              o = Journal.getSingleInstance(findControlCenter());
              break;
          case COMMAND_CENTER:
              o = CommandCenter.getSingleInstance(findControlCenter());
              break;
          case SCRIPT_CENTER:
              o = ScriptCenter.getSingleInstance(findControlCenter());
              break;
          case LEGEND:
              o = CCLegend.getSingleInstance(findControlCenter());
              break;
          case PREFILTER:
              break;
          case TOOLS_SETTINGS:
              o = ToolsSettings.getSingleInstance(findControlCenter());
              break;
          case INFORMATION_CENTER:
              // Both Information Center indexes reach the same singleton accessor, told apart only
              // by the boolean flag.
              o = IC.getSingleInstance(findControlCenter(),false);
              break;
          case INFORMATION_CENTER_STANDALONE:
              o = IC.getSingleInstance(findControlCenter(),true);
              break;
          case WAREHOUSE_CENTER:
              o = WarehouseCenter.getSingleInstance(findControlCenter());
              break;
          case SATELLITE_ADMIN_CENTER:
              o = SatelliteAdminCenter.getSingleInstance(findControlCenter());
              break;
          case LICENSE_CENTER:
              o = LicenseCenter.getSingleInstance(findControlCenter());
              break;
          case MDAC_CENTER:
              o = DSYCenter.getSingleInstance(findControlCenter());
              break;
      }
      return (Window)o;
  }      
  
// > nofify current instances                                          */
// > this will bring the tool into focus or open a new window          */
//-----------------------------------------------------------------------
  public void switchTo(int index) //-->--
//-----------------------------------------------------------------------
  {
	  
    NavTrace navTrace = new NavTrace(this,"switchTo");

	// >> check if any host exists before opening the tool                  * 
  	GenericObjectVector tempVector = Host.getSingleInstance().getSystems();
  	Window tool = null;
  	// With no systems defined, Journal, Script Center and Command Center show message DBA1508,
  	// owned by the first registered frame. Command Center still opens afterwards, Journal and
  	// Script Center do not, and every other tool opens without a message.
  	if( tempVector.size() == 0) {
    	// No data server: show message DBA1508 for the tools that need one
		if (index == JOURNAL || index == SCRIPT_CENTER || index == COMMAND_CENTER)
		{ 
			new MessageDialog((HotKeyFrame)registeredFrames.elementAt(0), "DBA1508", null, 0, null, true);
		}
		
	    // Journal and Script Center are not opened without a data server
		if ( (index != JOURNAL) && (index != SCRIPT_CENTER) ) { 
			tool = getTool( index );
		}
    } else {
    	tool = getTool( index );
    }
    
    if( tool != null ) {
	      tool.requestFocus();
	      tool.toFront();
	      // Command Center is focused and brought to front but not made visible here.
	      if( !( tool instanceof CommandCenter ) )
	    	  tool.setVisible( true );
      }//end if ( tool != null )
    navTrace.x();

  }

// > TRUE unless another registered frame (other than a ShowMonitor)   */
// > is visible                                                        */
//-----------------------------------------------------------------------
  public boolean isLastTool(HotKeyFrame frame)//-->--
//-----------------------------------------------------------------------
  {
    // Visible ShowMonitor windows and the given frame itself are ignored, so a lone ShowMonitor
    // beside this frame still counts it as the last tool.
    boolean fReturn = true;
    for (int idx = 0; idx < registeredFrames.size(); idx++) {
      HotKeyFrame frameFromList = (HotKeyFrame)registeredFrames.elementAt(idx);
      if ((frame != frameFromList) && ((Component)frameFromList).isVisible() &&
		  !(frameFromList instanceof perfmon.ShowMonitor)) {
	fReturn = false;
	break;
      }
    } 	  
    return fReturn;     
  }

// > might return frame if Control Center window is closed */
//-----------------------------------------------------------------------
  private NavigatorFrame findControlCenter()//-->--
//-----------------------------------------------------------------------
  {
	  // Returns the first visible NavigatorFrame. If none is visible, it returns the last
	  // NavigatorFrame in the list even though it is hidden, or null when no NavigatorFrame is
	  // registered.
	  NavigatorFrame savedNavFrame = null;
	  
	  for( int i = 0; i < registeredFrames.size(); i++ ) {
    	  Window w = (Window)registeredFrames.elementAt( i );
    	  if( w instanceof navigator.NavigatorFrame ) {
          savedNavFrame = (navigator.NavigatorFrame)w;
          if( w.isVisible()) {
                return (navigator.NavigatorFrame)w;
          }
    	  }
      }
    return savedNavFrame;
  }

// > special windows return their own code                             */
// > if other windows are still visible, return HIDE_WINDOW            */
// > if current instance can not be found in registry return CLOSE_WINDOW*/
//-----------------------------------------------------------------------
  public int continueClosingFrame(HotKeyWindowInterface wi)//-->--
//-----------------------------------------------------------------------
  {
    // The special windows are checked before the registry lookup, so they get their own code even
    // when they are registered.
    if (!shutdownInProgress) {    
      if (wi instanceof CommandCenter) {
        return COMMAND_CENTER_WINDOW;
      }

      if (wi instanceof VEFrame) {
        return VE_WINDOW;
      }

      if (wi instanceof SatelliteAdminCenter) {
        return SATELLITE_CENTER_WINDOW;
      }

	  if (wi instanceof perfmon.ShowMonitor) {
		return SHOWMONITOR_WINDOW;
	  }
      // For example, with two visible registered windows the result is HIDE_WINDOW; with one, the
      // shutdown check decides between CLOSE_WINDOW and OPEN_WINDOW. A window not in the registry
      // falls through to CLOSE_WINDOW.
      if (registeredFrames.indexOf(wi) >= 0) {
        if (getNumberOfVisibleWindows() > 1) {
          return HIDE_WINDOW;
        } else {
          return continueShutdownDB2Tools(wi);
        }
      }
    }
    return CLOSE_WINDOW;
  }

//-----------------------------------------------------------------------
  public int continueShutdownDB2Tools(HotKeyWindowInterface wi) //-->--
//-----------------------------------------------------------------------
  {
    // Passing this registry as the dialog's result handler routes the user's reply to
    // processResult, which sets messageAnswer before getAnswer reads it.
    if (!lockedObjects() && !busyConnections()) {
      return CLOSE_WINDOW;
    } else {
      new MessageDialog(wi.getFrame(), "DBA0039", null, 16,
          this, (Window)wi, true);
      if (getAnswer() == true) {
        return CLOSE_WINDOW;
      }
    }
    return OPEN_WINDOW;
  }

//-----------------------------------------------------------------------
    private int getNumberOfVisibleWindows()//-->--
//-----------------------------------------------------------------------
    {
        HotKeyFrame tempFrame;
        int numberOfVisibleWindows = 0;
        for( int idx = 0; idx < registeredFrames.size(); idx++ ) {
            tempFrame = (HotKeyFrame)registeredFrames.elementAt(idx);
            // Counts every registered visible frame, ShowMonitor windows included, unlike
            // isLastTool.
            if( ((Component)tempFrame).isVisible() )
                numberOfVisibleWindows++;
        }
        return numberOfVisibleWindows;
    }

//-----------------------------------------------------------------------
  private boolean getAnswer()//-->--
//-----------------------------------------------------------------------
  {
    return messageAnswer;
  }

//=======================================================================
// Object Services:
//-----------------------------------------------------------------------
  public synchronized void finalize() {
//-----------------------------------------------------------------------

    if (singleInstance == this) {
      // The static field is cleared only when it still points at this instance, so finalizing a
      // stale registry leaves a newer one alone.
      singleInstance = null;
    }

  } // finalize


} // class NavigatorRegistry
