/*
 * Handles the filter-sync protocol commands of a publication request. Commands that arrive before
 * the configuration end record the device id, session number and code page in the request context.
 * They also gather uploaded rows per table in a TableContainer kept in the HTTP session, and the
 * current table is tracked under "LAST_TABLE_START". At the configuration end the handler builds a
 * Message and registers it in the session's MessageManager. It then passes the rows and connection
 * settings to a CS2DB2j worker thread, waits until the message holds data, and writes that data as
 * the HTTP response.
 */
package com.ibm.mobileservices.servlet.filterHandler;

import com.ibm.mobileservices.isync.debug.Debug;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.filterISync.FilterTableMetaData;
import com.ibm.mobileservices.servlet.HandlerStateObj;
import com.ibm.mobileservices.servlet.Message;
import com.ibm.mobileservices.servlet.MessageManager;
import com.ibm.mobileservices.servlet.MsgBuffer;
import com.ibm.mobileservices.servlet.PublicationRequestContext;
import com.ibm.mobileservices.servlet.PublicationRequestHandler;
import com.ibm.mobileservices.servlet.Trace;
import com.ibm.mobileservices.util.ProtocolIO;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FilterHandler extends PublicationRequestHandler {
  /**
   * Nothing is taken from the servlet configuration.
   */
  public void init(ServletConfig config) {
  }
    
  public void startRequest(PublicationRequestContext prc, int deviceName) throws IOException {
    prc.getResponseStream();
    // This per-request state object holds the device name that the table start command later uses
    // to decode its string.
    HandlerStateObj so = new HandlerStateObj();
    prc.saveObject(so);
    so.setDeviceName(deviceName);
  }
      
  int currCmd = 0;
  
  public void handleCommand(PublicationRequestContext prc, HttpSession session, int commandId, DataInput in)  throws IOException  {
      // The object was saved by startRequest, so startRequest must have run for this request
      // before any command arrives.
      HandlerStateObj so = (HandlerStateObj) prc.getSavedObject();
      String func = "handleCommand";
      // Fetched up front because only the configuration end uses it, handing it to the Message as
      // its output stream.
      DataOutput dout = prc.getResponseStream();
    
      try {
          if (Debug.PROTO_DEBUG && Debug.PROTO_LEVEL > 1)
                traceln(func, Debug.getCmdString(commandId));

          switch (commandId) {
              case -33: { // device id
                    String deviceId = in.readUTF();
                    prc.setDeviceId(deviceId);
                    return;
              }
 
              case -29: { // session number
                    // A short length prefix chooses the width of the number. With 2 the value is a
                    // signed short widened to int, so bytes 0x00 0x05 give 5 and 0xFF 0xFF give
                    // -1. With 4 a full int is read. Any other length aborts the command.
                    int len = in.readShort();
                    
                    int sessionNumber;
                    if (len == 2) {
                        sessionNumber = (int) in.readShort();
                    } else if (len == 4) {
                        sessionNumber = in.readInt();
                    } else {
                        throw new IOException("Bad length in SESSION_NUMBER " + len);
                    }
                    
                    prc.setSessionNumber(sessionNumber);
                    return;
              }
 
              case -24: { // table start
                    // How the name is decoded depends on the device name stored by startRequest.
                    String storeName = ProtocolIO.readString(in, so.getDeviceName());

                    if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                        traceln(func, "CMD_TABLE_START " + storeName);
        
                    TableContainer tc =  (TableContainer)session.getAttribute("TABLECONTAINER");

                    // The container is created on the first table start of a session. It then
                    // lasts across requests until the configuration end removes it.
                    if(tc == null) {
                       tc = new TableContainer(log);
                       session.setAttribute("TABLECONTAINER", tc);            
                    }
                    // Passing true means a repeated start for the same table name reuses that
                    // table's existing row lists instead of adding a second entry.
                    TableUploadRows tr = tc.getTURByName(storeName, true);
                    

                    if(ServletDebug.PROTO_DEBUG)
                          traceln(func, " new FilterTableMetaData ");
                    
                    // Each table start adds a fresh metadata entry to the request context, even
                    // when the rows object was reused.
                    FilterTableMetaData rs = new FilterTableMetaData(storeName, log);
                    prc.addTableMetaData(rs);
                    // Later row commands in this session append to this table until a table end or
                    // the configuration end clears the attribute.
                    session.setAttribute("LAST_TABLE_START", tr);
                    return;
              }
                 
              case 116: { // table end
                    if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                          traceln(func, "CMD_TABLE_END");
                    // After this, row commands have no current table until the next table start.
                    session.removeAttribute("LAST_TABLE_START"); 
                    return;
              }
              
              // Replace and insert fall through into the delete case, so all three share one row
              // read; the nested ifs only choose the trace text.
              case -21 : // row replace
                 if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                                 traceln(func, "CMD_ROW_REPLACE");         
                                 
              case -23 : // row insert
                 if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                       if(commandId == -23)        
                           traceln(func, "CMD_ROW_INSERT");
              //Fallthrough ----                     

              case -22 : { // row delete
                   if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                       if(commandId == -22)      
                           traceln(func, "CMD_ROW_DELETE");
                           
                   // This is the table named by the most recent table start in this session.
                   TableUploadRows tr = (TableUploadRows)session.getAttribute("LAST_TABLE_START");
                   if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)  traceln(func, "\tGotTableUploadRows " + tr);
                
                   // Each row is a signed short length followed by that many bytes, and readFully
                   // blocks until all of them arrive or the stream ends. A negative length makes
                   // the array allocation throw, and the outer catch turns that into an
                   // IOException.
                   int len = in.readShort();
                   byte[] rowData = new byte[len];
                   in.readFully(rowData, 0, len);
                   UploadRow ur = new UploadRow(commandId, len, rowData);
                
                   // The row's list is chosen from the command id, so replace, insert and delete
                   // rows stay separate.
                   tr.addRow(commandId, ur);
                   return;
              }
                
              case -9: // code page
			  {
				// readUTF expects a two-byte length followed by modified UTF-8 bytes.
				String codepage = in.readUTF();
				if (ServletDebug.PROTO_DEBUG)  traceln(func, " CodePage " + codepage);
                prc.setCodePage(codepage);
                return;
              }
             

              // configuration end
              case 103: {
                    if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                           traceln(func, " FilterHandler: CMD_CONFIG_END");
               
                    // If the publication properties lack transferMax, 2800 is used. A value that
                    // is not a number makes parseInt throw, and that error reaches the caller as
                    // an IOException.
                    String transferMax = prc.getPublicationParams().getProperty("transferMax");
                    if (transferMax == null)
                    	transferMax = "2800";
                    int iTransferMax = Integer.parseInt(transferMax);
          
                    /* Get the last message id used by the client */
                    Integer msgIdObj = (Integer)session.getAttribute("lastMsgId");
                    if (ServletDebug.PROTO_DEBUG) traceln(func, " msgIdObj " + msgIdObj);
                    int msgId = msgIdObj.intValue();
                                
                    /* Sync results are saved in this ByteArrayOutputStream */
                    ByteArrayOutputStream currMsgBaout = prc.getByteArrayOutputStream();

                if (ServletDebug.PROTO_DEBUG)   traceln(func, " @@@@ FilterHandler.hanleCmd: dout " + dout + " currMsgBaout " + System.identityHashCode(currMsgBaout));
                    int cmdNumber = prc.getCommandNumber();
                    // The Message combines the transfer limit, the response stream, the buffer
                    // that collects results and the command number; both this thread and the
                    // worker share it.
                    Message message = new Message(iTransferMax, dout, currMsgBaout, cmdNumber, log);
    
                    /* Create com.ibm.mobileservices.servlet.Message Mgr for saving messages on a 
                     * per session basis -- store it in session and, if already exists, then get it
                     */
           
                    if(ServletDebug.SERVLET_DEBUG)  traceln(func, " session " + session);
                    // One MessageManager is kept per session and reused by later configuration
                    // ends.
                    MessageManager mm =  (MessageManager)session.getAttribute("Messages");
                    if (mm == null) {
                       mm = new MessageManager(log);
                       session.setAttribute("Messages", mm);            
                    }        
                    // The buffer is keyed by the client's message id and tagged with the session
                    // id, encoded in the platform's default charset.
                    MsgBuffer mb = new MsgBuffer(msgId, session.getId().getBytes(), message, log);
                    
                    mm.addMessage(msgId, mb);
           
                    // A new worker is created for each configuration end.
                    CS2DB2j cs2db2 = new CS2DB2j();
                    Properties pubProps = prc.getPublicationParams();
                    String clientUser = pubProps.getProperty("user");
                    String clientPassword = pubProps.getProperty("password");
                    String clientVersion = pubProps.getProperty("version");
                    /* Get host address and port from the properties; if missing, fall back
                     * to the local address and port on which the request was received,
                     * then to 127.0.0.1:9080
                     */
                    HttpServletRequest req = prc.getHttpServletRequest();
                    // The configured host and port may be null, and each falls back on its own.
                    String host = getHostAddress();
                    String port = getPort();
                    String localAddr = req.getLocalAddr();
                    int localPort = req.getLocalPort();
                    if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
                       if(host != null)  traceln(func, " ### Host/port from Property file is " + host + ":" + port);
                    traceln(func, "user " + clientUser + " pw **** localAddr " + localAddr + ":" + localPort);
                    }
                    
                    String dummyHost, dummyPort;
                    if(localAddr != null && localAddr.length() > 0) {
                        dummyHost = localAddr;
                    } else {
                       dummyHost = "127.0.0.1";
                    }
                    if(localPort > 0) {
                        dummyPort = String.valueOf(localPort);
                    } else {
                       dummyPort = "9080";
                    }    
                    if(host == null)  host = dummyHost;
                    if(port == null) port = dummyPort;
                    if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
                    traceln(func, "Using HOST " + host + " PORT " + port);
                    TableContainer tc = (TableContainer)session.getAttribute("TABLECONTAINER");
                    if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)   
                          traceln(func, "TABLECONTAINER is " + tc);
                    Vector subSets = prc.getSubscriptionSets();
                    // commandId is 103 here. The worker keeps its own references to the message,
                    // subscription sets and container, so the session changes below do not affect
                    // it.
                    cs2db2.setupForSync(commandId, message, subSets, tc, host, port, clientUser, clientPassword, clientVersion, prc.getSessionNumber(), prc.getDeviceId(), prc.getCodePage(), log);
                    session.setAttribute("message", message);
                    session.removeAttribute("LAST_TABLE_START"); 
                    // Clearing the table state means the next sync in this session starts with an
                    // empty container.
                    session.removeAttribute("TABLECONTAINER"); 
                    
                    //Invoke the Sync Thread
                    Thread t = new Thread(cs2db2);
                    // The worker starts only after the session has been updated.
                    t.start();
                    
                    byte[] data = null;
        
                    //Wait for data to return from Sync to place into HTTP Response
                    while (data == null) {
                        try {
                             if(ServletDebug.SERVLET_DEBUG)  traceln(func, " HandleCmd: do/while loop: wait");
                         synchronized( message ) {
                           if (message.getData(0) == null) message.wait();
                             }
                             if(ServletDebug.SERVLET_DEBUG)  traceln(func, "do/while loop: AWAKE");
                        } catch(Exception e){
                             traceln(func, "message.wait tossed " + e.toString());
                             e.printStackTrace(log.getStream());
                        }
                        if(ServletDebug.SERVLET_DEBUG)  traceln(func, "do/while loop: awake: 0");
            data = message.getData(0);
            if(ServletDebug.SERVLET_DEBUG)  traceln(func, "do/while loop: got " + data);
            }
                      
                     if(ServletDebug.SERVLET_DEBUG)     traceln(func, "len " + data.length);
                
                     // The sync result goes straight to the servlet output stream as binary
                     // content, not through the protocol stream fetched at the top of the method.
                     HttpServletResponse res = prc.getHttpServletResponse();
                     ServletOutputStream resOut = res.getOutputStream();
                     res.setContentType("application/octet-stream");
                
                     //Place data into HTTP Response
                     resOut.write(data);
                     return;
                }
            
                // Let parent class handle all other items
                default: {
                  // Any other command id, including ones this class does not know, is handled by
                  // the parent class.
                  super.handleCommand(prc, session, commandId, in);
                  return;
                }
                
            }
            
      } catch (Exception e) {
            // Every exception, runtime ones included, is logged and rethrown as an IOException
            // that keeps only the original's text.
            e.printStackTrace(log.getStream());
            throw new IOException(e.toString());
      }
   }
      
   /**
    * Beyond tracing, completeRequest only fetches the response stream again; the response body was
    * already written at the configuration end.
    */
   public void completeRequest(PublicationRequestContext prc) throws IOException {
     if(ServletDebug.SERVLET_DEBUG)  traceln("completeRequest", "entered");
     prc.getResponseStream();
     if(ServletDebug.SERVLET_DEBUG)  traceln("completeRequest", "Completed Request");
   }
      
   /**
    * No per-request resources are released.
    */
   public void cleanup(PublicationRequestContext prc) {}
   
   private final void traceln(String method, String msg) {
        Trace.traceln(".FilterHandler", method, msg);
   }
}
