package com.ibm.mobileservices.isync.db2j;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class DB2jSyncDriver extends JavaCommonISync implements ISyncDriver {

  protected String syncStateFile = "syncstate";
  protected String sessInfoFile="sessinfo";
  protected Connection conn;

  protected void persistSessionInfo(int sessNoSE,
      String deviceId, String nonce,
    String serverGroupId)
      throws ISyncException {
    final String func = "persistSessionInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
      traceln(func, sessNoSE + "");
    }
    // When backUpDeviceId is set, nothing is written and any existing session file stays as it
    // was.
    if (backUpDeviceId != null) {
      if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
        traceln(func,"Don't persist deviceId while backing up or syncing 1st time from offline image");
      }
      return;
    }
    // The file is written under a ".tmp" name and renamed over sessInfoFile only after every field
    // is flushed and closed, so a failed write leaves the previous session info in place.
    try {
      /* write a new file */
      FileOutputStream fout = new FileOutputStream(sessInfoFile+".tmp");
      DataOutputStream dout = new DataOutputStream(fout);
      // Field order is fixed: session number, device id, nonce, server group id, then syncOpID,
      // pruneCount and persistedStateFlags. Any reader must consume them in exactly this order.
      dout.writeInt(sessNoSE);
      // A null string is stored as "" because writeUTF cannot take null, so null and empty cannot
      // be told apart once read back.
      if (deviceId != null) dout.writeUTF(deviceId);
      else dout.writeUTF("");
      if (nonce != null) dout.writeUTF(nonce);
      else dout.writeUTF("");
      if (serverGroupId != null) dout.writeUTF(serverGroupId);
      else dout.writeUTF("");
      dout.writeInt(syncOpID);
      dout.writeInt(pruneCount);
      dout.writeInt(persistedStateFlags);
      dout.flush();
      fout.close();
      if (!renameFile(sessInfoFile+".tmp", sessInfoFile))
        throw new IOException("RENAME FILE "+sessInfoFile+".tmp "+sessInfoFile+" FAILED");
    }
    catch (IOException ioe) {
      traceln(func,"Failed to persist session number");
      throw new ISyncException(ioe.toString());
    }
  }

  /**
   * Moves the session info file to its backup name
   */
  protected void saveSessionInfo()
    throws IOException, ISyncException {
    final String func = "saveSessionInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
      traceln(func," to "+sessInfoFile+".bck");
    // This throws when the rename fails, including when no session info file exists yet.
    if (!renameFile(sessInfoFile, sessInfoFile+".bck"))
      throw new ISyncException("RENAME FILE "+sessInfoFile+" to "+sessInfoFile+".bck FAILED");
  }
 
  /**
   * Checks whether a previous sync attempt can be resumed
   */
  protected final boolean isResumeable() {
    // lastSubscription is cleared first so a false result never leaves a stale name from an
    // earlier call. An IOException reaching here can only come from closing the file, and it
    // leaves ret false.
    final String func="isResumeable";
    lastSubscription = null;
    boolean ret = false;
    try {
      ret =  readPersistentSyncInfo();
      if (log != null &&
         DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
        traceln(func, "lastSubscription "+lastSubscription+" isresumeable "+ret);
      }
    }
    catch (IOException ioe) {}
    return(ret);
  }

  /**
   * Indicates this sync should be tried a future time.
   */
  protected void persistSyncInfo(String subscriptionName,
      int phase, int mode,
      int msgNO, int sessNoSE) throws Exception {
    final String func = "persistSyncInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
      traceln(func, subscriptionName+" phase "+phase+
         " mode "+
         mode+ " msgNo "+msgNO+" SE "+sessNoSE);
    }
    /* write a new file */
    FileOutputStream fout = new FileOutputStream(syncStateFile+".tmp");
    DataOutputStream dout = new DataOutputStream(fout);
    // A null subscription is stored as "", and readPersistentSyncInfo turns "" back into null.
    if (subscriptionName == null) subscriptionName = "";
    dout.writeUTF(subscriptionName);
    dout.writeInt(phase);
    dout.writeInt(mode);
    dout.writeInt(msgNO);
    dout.writeInt(sessNoSE);
    dout.flush();
    fout.close();
    if (!renameFile(syncStateFile+".tmp", syncStateFile))
      throw new ISyncException("RENAME FILE "+syncStateFile+".tmp "+syncStateFile+" FAILED");
  }

  /**
   * Read file containing information about a failed sync attempt
   */
  protected boolean readPersistentSyncInfo()
    throws IOException {
    final String func = "readPersistentSyncInfo";
    if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
      traceln(func, "");
    lastSubscription = null;
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(syncStateFile);
      DataInputStream din = new DataInputStream(fin);
      lastSubscription = din.readUTF();
      if (lastSubscription.equals(""))
        lastSubscription = null;
      lastPhase = din.readInt();
      lastMode = din.readInt();
      lastMsgNO = din.readInt();
      lastSessNoSE = din.readInt();
      din.close();
      if (log != null && DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
        traceln(func,"Got "+lastSubscription+
               " p "+lastPhase+
               " mode "+ lastMode+
               " msg "+ lastMsgNO+
               " se " + lastSessNoSE);
      return(true);
    }
    catch (FileNotFoundException fnf) {
      return(false);
    }
    catch (IOException ioe) {
      System.out.println("ioe "+ioe.toString());
      return(false);
    }
    finally {
         if (fin != null)
           fin.close();
    }
  }

  /**
   * Clear the file containing information about a failed sync attempt
   */
  protected void clearPersistentSyncInfo() {
    final String func = "clearPersisentSyncInfo";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
      traceln(func, "");
    File psi = new File(syncStateFile);
    // The delete result is ignored, so clearing when no state file exists is harmless.
    if (!psi.delete()) {}
  }

  /**
   * Reports an error through writeError.
   */
  protected final void postError(String error)
                throws IOException {
    final String func = "postError";
    if (DB2jDebug.DB2j_DEBUG)
      traceln(func, error);
    writeError(0, error);
  }

  /**
   * setup config info in outgoing message
   */
  protected final void sendConfigDB(
     Vector subSets,
     int subSetSyncMode)
    throws IOException {
    final String func = "sendConfigDB";
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 2) {
        traceln(func, "SS mode "+subSetSyncMode);
    }
    // Only mode 1 refreshes the config data before it is written. Every other mode writes it as
    // is.
    if (subSetSyncMode == 1) {
       updateConfigDB();
    }
    writeConfigDB();
  }

  /**
    no-op
  */
  protected void writeCmd(byte cmd) throws IOException {}
  /**
    no-op
  */
  protected void writeCmd(byte cmd, String val) throws IOException {}
  /**
    no-op
  */
  protected void writeCmd(byte cmd, int val) throws IOException {}

  protected void writeError(int httpres, String msg) throws IOException {
     // Status codes not listed below are reported as 418. For example, postError passes 0, which
     // yields 418. The codes 490 and 491 share 315, and 493 and 497 share 312.
     int err = 418;
     // 491 less session info
     // 490 sync session not complete
     if (httpres == 492) err = 314;
     if ((httpres == 491) ||
         (httpres == 490)) err = 315;
     if (httpres == 401) err = 423;
     if (httpres == 499) err = 412;
     // 495 window out of range
     if (httpres == 495) err = 612;
     // 493 invalid request url
     // 497 wrong content type
     if (httpres == 493) err = 312;
     if (httpres == 497) err = 312;
     // 408 timeout
     if (httpres == 408) err = 604;
     // 489 Incompatible message version number
     if (httpres == 489) err = 316;
     notifyListener(err, msg + ": http result " + httpres,
                5, (Exception)null);
  }

  public void traceln(String cls, String method, String msg) {
     if (log != null)
       log.log("DSYC000I: " + cls + "." + method + ": " + msg);
     else
       System.out.println(cls + "." + method + ": " + msg);
  }
  /**
   * Log output is tagged with DB2jISyncProvider whichever class calls it. Without a log, plain
   * lines go to standard output.
   */
  public void traceln(String method, String msg) {
     if (log != null)
       log.log("DSYC000I: DB2jISyncProvider." + method + ": " + msg);
     else
       System.out.println(method + ": " + msg);
  }
  public void traceln(String msg) {
    if (log != null)
      log.trace(msg);
    else
      System.out.println(msg);
  }

  /**
   * This value is passed for every table without flag 8.
   */
  protected static int TRIG_ALL = 7;

  public int setup() throws ISyncException {
    final String func = "setup";
    // This returns -1 when there is no subscription-set list. Disabled sets, sets without
    // subscriptions and null subscription entries are skipped.
    if (allSubSets == null) {
      System.out.println("No subscription sets");
      return(-1);
    }
    for (int ss=0;ss<allSubSets.size();ss++) {
      ISSSet subSet =  (ISSSet)allSubSets.elementAt(ss);
      String subSetName = subSet.getName();
      if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
        traceln(func, "subSet name "+subSetName);
      if (!subSet.isEnabled()) {
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
          traceln(func,"Not enabled");
        continue;
      }

      Vector subs = subSet.getSubscriptions();

      if (subs == null){
        if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
          traceln(func, "No subs");
        continue;
      }
      int subSize = subs.size();
      for (int s = 0; s < subSize; s++) {
        ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);
        if (sub == null)
          continue;

        createTriggers(sub, subSetName);
      }
    }
    return(0);
  }

  private void createTriggers(ISyncSubscription sub, 
      String subSetName) throws ISyncException {
    final String func = "createTriggers";

    Vector tables;
    tables = sub.getTableMetaDataVector();
    if (tables == null)
      return;
   
    // A failure from the listener notification is ignored and trigger creation proceeds.
    try {
      notifyListenerQuery(5003,
         subSetName, sub, 3);
    } 
    catch (ISyncException ise) {}
    // Autocommit is switched off so that all trigger work for this subscription is committed
    // together by commitWork at the end.
    try {
      conn.setAutoCommit(false);
    }
    catch (SQLException sqle) {
      traceln(func,"Cannot autocommit false");
      printSQLExceptions(sqle);
    }
    for (int t=0;t<tables.size();t++) {
     CSTableMetaData csrs;
     csrs = (CSTableMetaData)tables.elementAt(t);
     String tableName = csrs.getTableName();
     if (tableName == null)
       continue;
     int trigFlags = csrs.getTriggersAffected();
     if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 5) 
         traceln(func, "table "+tableName+" trigFlags "+trigFlags);
     try {
         // Tables with flag 8 go through setTriggers instead. The continue also skips
         // clearTriggersAffected below, so those tables keep their affected flags.
         if (csrs.flagIsSet(8)) {
           setTriggers(csrs.getSchemaName(), tableName, 2, csrs, trigFlags);
           continue;
         }
         createTriggers(csrs, tableName, TRIG_ALL);
     }
     catch (SQLException sqle) {
       traceln(func, "createTriggers failed "+sqle.toString());
       throw new ISyncException(sqle.toString());
     }
     catch (Exception e) {
       traceln(func, "createTriggers failed "+e.toString());
       throw new ISyncException(e.toString());
     }
     csrs.clearTriggersAffected();
   }
   try {
     commitWork(conn, true);
   }
   catch (SQLException sqle) {
     traceln(func, "Failed to commit "+sqle.toString());
     printSQLExceptions(sqle);
   }
  }

  /**
   * Set the cookies matching the MIME field to cookie value
   */
  protected void setCookies(ISyncSubscription sub,
      Hashtable ht) throws IOException {
    final String func = "setCookies";
    if (sub == null)
      return;
    String subName = sub.getRealName();
    if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
      traceln(func,subName);
    setCookies(subName, ht);
  }

   private void setCookies(String subName, Hashtable ht) throws IOException {
 
     final String func = "setCookies";
     String fileName = getCookieFileName();
     if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 10)
       traceln(func,subName+" "+fileName);

     BufferedReader brIn = null;
 
     // A missing or unreadable cookie file is not an error here. The new file then holds only this
     // subscription's entries.
     try {
        brIn = openReader(fileName);
     }
     catch (Exception e) {
     }
     BufferedWriter brOut = null;
     try {
        brOut = openWriter(fileName+".tmp");
     }
     catch (IOException e) {
       traceln(func,"Cannot open "+fileName+".tmp "+e.toString());
       throw e;
     }
     // The cookie file is rebuilt in full. Lines of other subscriptions are copied, this
     // subscription's old lines are dropped, and its current entries are appended as
     // "sub.key=value". For example, key "a" with value "b" under "S1" becomes "S1.a=b". The tmp
     // file then replaces the original.
     try {
       if (brIn != null) {
         filterOutSub(subName, brIn, brOut);
         brIn.close();
       }
       writeCookies(subName, brOut, ht);
       brOut.close();
       // Setting brOut to null keeps the finally block from closing it a second time.
       brOut = null;
       if (!renameFile(fileName+".tmp", fileName))
       throw new IOException("RENAME "+fileName+".tmp to "+fileName+" FAILED");
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         dumpCookies(fileName, subName);
     }
     catch (IOException e) {
       traceln(func, "Copy/write failed "+e.toString());
       throw e;
     }
     finally {
       if (brIn != null) brIn.close();
       if (brOut != null) brOut.close();
     }
   }

   private void dumpCookies(String fileName, String subName) throws IOException {
     final String func = "dumpCookies";
     BufferedReader brIn = null;
     String line;
     boolean hasSub;
     try {
       brIn = openReader(fileName);
       hasSub = false;
     }
     catch (Exception e) {
       return;
     }
     try {
       while ((line = brIn.readLine()) != null) {
         if (line.startsWith(subName))
           hasSub = true;
         traceln(func, line);
       }
       // This check runs only at DB2j_LEVEL above 15. It throws when no line for subName was
       // stored, for example when ht was null or held only configDataType keys.
       if (!hasSub) throw new IOException("Failed to store cookie for "+subName);
     }
     finally {
       if (brIn != null) brIn.close();
     }

   }

   private void filterOutSub(String subName, BufferedReader brIn,
        BufferedWriter brOut) throws IOException {
     final String func = "filterOutSub";
     // A dot is appended so that subscription "S1" does not also drop lines of "S10".
     subName = subName+".";
     if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
       traceln(func, subName);
     String line;
     while ((line=brIn.readLine()) != null) {
        if (line.startsWith(subName)) {
          if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
              traceln(func, "filter "+line);
          continue;
        }
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
               traceln(func,"keep "+line);
        line = line+"\n";
        brOut.write(line, 0, line.length());
     }
     brOut.flush();
   }

   private void writeCookies(
           String subName, BufferedWriter brOut, Hashtable ht)
                        throws IOException {
     // A null table writes no entries, so the rebuilt file keeps only the other subscriptions'
     // lines.
     if (ht == null)
       return;
     Enumeration enumeration = ht.keys();
     while (enumeration.hasMoreElements()) {
       String key = (String)enumeration.nextElement();
       // Keys beginning with "configDataType" are never stored as cookies.
       if (key.startsWith("configDataType"))
         continue;
       String val = (String)ht.get(key);
       String line = subName+"."+key+"="+val+"\n";
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
         traceln("writeCookies",subName+"."+key+"="+val);
       brOut.write(line, 0, line.length());
     }
     brOut.flush();
   }

   private BufferedReader openReader(String fileName) throws IOException{
     final String func = "openReader";
     FileReader fr = null;
     BufferedReader br = null;
     try {
       fr = new FileReader(fileName);
       br = new BufferedReader(fr);
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
         traceln(func, "Opened file "+fileName);
       return(br);
     }
     catch (IOException e) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         traceln(func,"Failed to read "+fileName+" "+e.toString());
       throw e;
     }
   }

   private BufferedWriter openWriter(String fileName) throws IOException {
     final String func = "openWriter";
     FileWriter fr = null;
     BufferedWriter br = null;
     try {
       fr = new FileWriter(fileName);
       br = new BufferedWriter(fr);
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
         traceln(func, "Opened file "+fileName);
       return(br);
     }
     catch (IOException e) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         traceln(func,"Failed to read "+fileName+" "+e.toString());
       throw e;
     }
   }

  /**
   * Check for cookies affiliated with the subscription
   */
  protected boolean gotCookies(ISyncSubscription sub) {
    if (sub == null)
      return(false);
    String subName = sub.getRealName();
    BufferedReader brIn = null;
    try {
       brIn = openReader(getCookieFileName());
    }
    catch (Exception e) {
      if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
        traceln("gotCookies?","No server version cookies");
      // A missing cookie file means no cookies, not an error.
      return(false);
    }
    try {
      String line;
      while ((line=brIn.readLine()) != null) {
        // The match includes the trailing dot, with the same prefix rule as filterOutSub and
        // sendCookies.
        if (line.startsWith(subName+".")) {
          return(true);
        }
      }
      return(false);
    }
    catch (IOException ioe) {
      return(false);
    }
    finally {
       try {
         if (brIn != null) brIn.close();
       }
       catch (IOException x) {}
    }
   }

   private String getCookieFileName() {
       // The cookie file is "prop1" in the target directory, or in the working directory when none
       // is set.
       String targetDir = getTargetDir();
       String fileName = "prop1";
       if (targetDir != null)
         fileName = targetDir+"/"+fileName;
       return(fileName);
   }

   /** send cookies set in config record */
   protected void sendCookies(ISyncSubscription sub, DataOutputStream dout)
                           throws IOException {
    final String func = "sendCookies";
    String subName = sub.getRealName();
    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
      traceln(func, subName);
     boolean wroteMap = false;
     DataOutputStream ldout = dout;

     BufferedReader brIn = null;
     String fileName = getCookieFileName();
     try {
         brIn = openReader(fileName);
     }
     catch (Exception e) {
       if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15)
         traceln(func, "No server version cookies");
       return;
     }
 
     try {
     String line;
     while ((line=brIn.readLine()) != null) {
        if (!line.startsWith(subName+"."))
           continue;
        // This strips the "subName." prefix. For subName "S1", "S1.a=b" leaves "a=b".
        String key = line.substring(subName.length()+1);
        // The split is at the first '=', so values may contain '='. For example, "S1.a=b=c" gives
        // key "a" and value "b=c". Lines with no '=' are skipped.
        int index = key.indexOf("=");
        if (index < 0) {
           continue;
        }
        String val = key.substring(index+1);
        key = key.substring(0, index);
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 25)
          traceln(func,"\tCookie: "+key+"="+val);
        // The opening byte 94 is written once, before the first matching cookie. If no line
        // matches, nothing at all is written to dout.
        if (!wroteMap) ldout.writeByte(94);
        wroteMap = true;
        ldout.writeByte(221);
        ldout.writeByte(21);
        writeInLineString(ldout, key);
        ldout.writeByte(1);
        ldout.writeByte(78);
        writeInLineString(ldout, val); 
        ldout.writeByte(1);
        ldout.writeByte(1);
     }
     }
     finally {
         if (brIn != null) brIn.close();
     }

     // The closing byte is written only when the opening byte was, so the two stay paired.
     if (wroteMap) {
       // end of map  
       ldout.writeByte(1);
     }

   }
   /**
    * The statement is returned unchanged here.
    */
   protected String mungeCreateStmt(String createStmt) {
     return(createStmt);
   }

}
