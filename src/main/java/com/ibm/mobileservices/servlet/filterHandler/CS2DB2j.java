/*
 * Runs one filter synchronization on its own thread. setupForSync builds a FilterISync from the
 * request's parameters and the collected upload rows, and registers this object as its listener.
 * run then performs the sync, closes it, and hands either the return code or the exception to the
 * shared Message through flush. setupForSync must be called before run, because run relies on the
 * isync and message fields it sets. The handler thread that started this worker blocks on that
 * same Message until data appears.
 */
package com.ibm.mobileservices.servlet.filterHandler;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.event.ISyncEvent;
import com.ibm.mobileservices.isync.event.ISyncListener;
import com.ibm.mobileservices.isync.filterISync.FilterISync;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Message;
import com.ibm.mobileservices.servlet.Trace;

import java.io.IOException;
import java.util.Vector;

  public class CS2DB2j implements ISyncListener, Runnable {
      /**
       * Created by setupForSync; it stays null until that call.
       */
      private FilterISync isync;

      private Message message;
      private Log log;
    
      /* On sync complete, place return messages in message object */
      public void run() {                           
         if (ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 3)
                traceln("CS2DB2j", " %%%%%%%%%%%%%%%%% CS2DB2j Start Sync");

         int rc = 0;
         
         try { 
             // The sync is closed before flush, so the result is recorded only after the
             // connection work is finished; flush gets a null exception on success.
             rc = isync.sync();
             isync.close();
             message.flush(rc, null);
         } catch(Exception e){
             // The sync is closed on failure too, before the error is recorded, so both paths
             // release it before the message is written.
             isync.close();
             if (ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 3)
                   traceln("run", " isync.sync() threw e " + e.toString());
             e.printStackTrace();
             //Save the error information in Message buffer
             try {
                // A code of -1 together with the exception marks a failed sync. If this flush also
                // fails, the failure is only traced, and run returns without rethrowing.
                message.flush(-1, e);
             } catch(IOException ioe) {
                 if (ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 3)
                        traceln("run", "message.flush() failed in error case " + ioe.toString());
             }
             if (ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 3)
                   traceln("run", " %%%%%%%%%%%%%%%%% CS2DB2j FAILED ");
             return;
         }

         if (ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 3)
                traceln("run", " %%%%%%%%%%%%%%%%% CS2DB2j End Sync");
      }

      /**
       * Every event is accepted and ignored; the result is always 0.
       */
      public int eventIssued(ISyncEvent isyncEvent) {
        return 0;
      }

      public void setupForSync(int cmdId, Message message, Vector subSetInfo, 
                               TableContainer container, String host, String port, 
                               String user, String password, String version,
                               int sessionNumber, String deviceId, String codepage, Log log){
            if (ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 3)
                traceln("setupForSync", " CS2DB2j setupForSync " + host + " " + port + " " + user + " **** codepage " + codepage);

            this.message = message;
            this.log = log;                       
            // FilterISync receives the same Message and Log as this worker, along with the table
            // rows and connection details passed in.
            this.isync = new FilterISync(cmdId, message, subSetInfo, container, host, port, user, password, version, sessionNumber, deviceId, codepage, log);
            // Registering this object makes FilterISync call eventIssued on it.
            isync.setSyncListener(this);
      }

      private final void traceln(String method, String msg) {
            Trace.traceln(".CS2DB2j", method, msg);
      }
  }
