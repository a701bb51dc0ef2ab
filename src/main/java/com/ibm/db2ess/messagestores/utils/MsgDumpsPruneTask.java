/*
 * Timer task that deletes message dumps older than a configured number of days, in whichever store
 * the repository has configured.
 */
package com.ibm.db2ess.messagestores.utils;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.CtrlDBPropertiesLoader;
import com.ibm.db2ess.utils.DSYTimerTask;

import java.util.Properties;

public class MsgDumpsPruneTask extends DSYTimerTask {
  public static final String DEFAULT_PRUNE_DAYS="7";

  /**
   * Fractional values work, so 0.5 prunes dumps older than 12 hours. The value stays 7 if the
   * property cannot be read or parsed.
   */
  public double pruneDays=7;

  public MsgDumpsPruneTask() {
    try {
      Properties ctrlDBProps=CtrlDBPropertiesLoader.getInstance();
      String days= ctrlDBProps.getProperty("messagestore.msgdumps.prune.days",
                                           DEFAULT_PRUNE_DAYS);
      pruneDays=Double.parseDouble(days);
    } catch(Exception e) {
      TraceMgr.traceException(null,"Property value for "+
                              "messagestore.msgdumps.prune.days"+
                              " is invalid, using default value "+
                              pruneDays);
    }
  }

  public void execute() throws Exception {
    long oldest=MsgDumps.daysAgoToLong(pruneDays);
    // A null type makes getInstance use the configured factory, so database or file-system pruning
    // is chosen at run time.
    int count=MsgDumps.getInstance(null).pruneOlderThan(oldest);
    TraceMgr.traceInfo("cleanupMsgDumps","MsgDumpsPruneTask","Pruned "+count+" messages older than "+pruneDays+" days");
  }
}
