/*
 * Extends the recovery check for incomplete sessions by discarding the session's work. After the
 * inherited handling runs, it empties the session's input and output message stores. It then sets
 * the matching session monitor row to state 8 through the mirror connection. Each step is reported
 * on the output stream passed to the constructor. main builds the tool on System.out and hands the
 * command-line arguments to the inherited run method.
 */
package com.ibm.db2ess.engines.mdsp.tools;

import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreException;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.sub.Sub;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SkipRecovery extends CheckRecovery {

  public SkipRecovery(PrintStream out){
    super(out);
  }

  protected void handleIncompleteSession(Mirror mirror, Connection mirConn, Sub          sub, 
                                         Group group,  String     user, String devType_Id, 
                                         int sessId, int state)
   throws MessageStoreException, SQLException {

    // The inherited handling runs before any store is emptied or any row is updated here.
    super.handleIncompleteSession(mirror, mirConn, sub, group, user, devType_Id, sessId, state);
    
    // devType_Id is split at its first underscore, so "TYPE_12_x" gives type "TYPE" and id "12_x";
    // with no underscore indexOf returns -1 and substring(0,-1) throws
    // StringIndexOutOfBoundsException.
    int index = devType_Id.indexOf('_');
    String devId    = devType_Id.substring(index+1);
    String devType  = devType_Id.substring(0,index);
    String subId    = ((Domain)sub).getId();
    // Both stores are looked up by subscription id, the device id part alone, and the session
    // number as text.
    MessageStore iStore = MessageStoreRepository.getInputStore(subId, devId, String.valueOf(sessId));
    MessageStore oStore = MessageStoreRepository.getOutputStore(subId, devId, String.valueOf(sessId));

    out.println("Removing messages from store: "+iStore);
    iStore.removeAllMessages();  // removes all messages from this store

    out.println("Removing messages from store: "+oStore);
    oStore.removeAllMessages();  // removes all messages from this store

    PreparedStatement pStmt = null;
    try {
      String sqlCompleteSM = "UPDATE DSY.SESSIONMONITOR SET STATE=8 WHERE "
                                     +"DEVICE_ID=?"
                              +" AND SUBSCRIPTION_ID=?"
                              +" AND SESSIONNUM=?";
      out.println("Completing session monitor entry: "+sqlCompleteSM
                  +" ["+devType_Id+", "+subId+", "+sessId+"]");
      // The WHERE clause binds the whole devType_Id rather than the split device id, plus the
      // subscription id and session number; the printed count is the number of rows executeUpdate
      // reports.
      pStmt = mirConn.prepareStatement(sqlCompleteSM);
      pStmt.setString(1, devType_Id);
      pStmt.setString(2, subId);
      pStmt.setInt(3, sessId);
      int count = pStmt.executeUpdate();
      out.println(count+" entries updated");
    }
    finally {
      // Closing in finally releases the statement even when executeUpdate throws; the caller's
      // connection is not closed here.
      if (pStmt != null)
        pStmt.close();
    }

  }

  public void printUsage(){
    out.println("Usage: SkipRecovery <MirrorDBName> <GroupName> [<SubName> <DeviceId> [<UserName>]]");
  }

  public static void main(String[] args) 
         throws java.sql.SQLException, MessageStoreException {
    new SkipRecovery(System.out).run(args);
  }
}
