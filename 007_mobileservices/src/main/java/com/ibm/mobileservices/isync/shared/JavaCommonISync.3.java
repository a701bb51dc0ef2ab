package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.filterISync.FilterSSSet;
import com.ibm.mobileservices.isync.java.ISSSet;
import java.io.IOException;
import java.util.Vector;

public abstract class JavaCommonISync
{
    protected int  progress;

    protected boolean trace = false;

    private String sessionId;

    protected int sessNoSE = 8;

    protected String deviceId = null;
    protected boolean cancelSync;

    private String subSetName;

    String lastSubSetName;
    int numberOfMessages;
    boolean isFirstSubscription;
    String lastSubscriptionSB;
    int maxSubscriptions;
    int phaseCount;

    /**
            For each enabled subscription set, sync all subscriptions.
            @param subSets Vector of ISyncSubscriptionSet
            @exception ISyncException, Exception
    */
    private int syncSubSets(Vector subSets) throws ISyncException, Exception
    {
        String func = "syncSubSets";
        int ret = 0;

        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7)
            traceln(
                func,
                " ==== size " + subSets.size());

        // Per-call counters are reset so progress reporting starts over on every sync.
        numberOfMessages = 0;

        setup();

        isFirstSubscription = true;
        int ss  = 0;
        progress = 0;
        phaseCount = 0;
        maxSubscriptions = countSubscriptions(subSets);

        while (subSets != null && ss < subSets.size())
        {
            ISyncSubscriptionSet subSet =
                ((ISyncSubscriptionSet) subSets.elementAt(ss));


            int subSetSyncMode = ((ISSSet)subSet).getSyncMode();

            Vector subs = SSS_getSubscriptions(subSet);

            // A disabled set gets only statistics: no commands are written and its sync state is
            // left unchanged.
            if (subSet.isEnabled() == false)
            {
                if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3)
                    traceln(
                        "syncSubSets",
                        "\tDISABLED subscription set " + subSet.getName());

                log_disabled_stats((ISSSet) subSet, subSetSyncMode, subs);
                ss++;
            }
            else
            {
                String subSetName = subSet.getName();
                lastSubSetName = subSetName;

                // Send subscription set name to listener
                ((ISSSet)subSet).setStatus(1);

                notifyListener(1007, subSetName, 1,null);

                writeCmd((byte) -10, subSetName);

                if (trace)
                {
                    traceln("DSYC353I: Synchronizing " + subSetName);
                    String x = "DSYC000I: ss_id=";
                    String ss_id = ((ISSSet)subSet).getId();
                    if (ss_id == null)
                        x += "configjob";
                    else
                        x += ss_id;
                    x += ";" + ((ISSSet)subSet).getName() + ";";
                    if (subSetSyncMode == 2)
                        x += "mode=R";
                    else
                    	x += "mode=S";
                    traceln(x);
                }

                //Synchronize the subscriptions in this subscription set
                if (subSetSyncMode == 1 && lastSubscriptionSB == null)
                    lastSubscriptionSB = findLastSubscription(subSets);

                ret =
                    syncSubscriptions(subSet, subs, subSetSyncMode);

                // Server asked to restart: retry the same subscription set
                if (ret == 496)
                {
                    sessionId = null;
                    // Continuing without advancing ss retries the same subscription set on a fresh
                    // session; only a result other than 496 moves the loop on.
                    continue;
                }

                // A cancel request overrides whatever syncSubscriptions returned, so the set is
                // reported as cancelled and the loop stops below.
                if (cancelSync)
                {
                    closeConn();
                    cancel("syncSubSets");
                    ret = -2;
                }

                if (ret == -2)
                {
                    ((ISSSet)subSet).setStatus(-2);

                    notifyListener(
                        1010,
                        subSetName,
                        1,
                        null,
                        progress);

                    break;
                }

                // Status was set to 1 before syncing, so success needs both a zero result and a
                // status that syncSubscriptions left unchanged.
                int subSetStatus = ((ISSSet)subSet).getStatus();
                if (ret == 0 && subSetStatus == 1)
                {
                    ((ISSSet)subSet).setStatus(0);

                   notifyListener(
                        1011, subSetName, 1, null, progress);
                }
                else
                {
                    if (trace)
                            traceln("DSYC354I: Synchronization of " + subSetName + " failed");

                    notifyListener(
                        1009, subSetName, 1,null);

                    ((ISSSet)subSet).setStatus(-1);
                }

                // Sent after every set that was not cancelled, whether it succeeded or failed.
                writeCmd((byte) 102);

                // After a refreshed CONFIG set, look up the last subscription again
           if (subSetSyncMode == 2 && ((ISSSet)subSet).getName().equals("CONFIG"))
                    lastSubscriptionSB = findLastSubscription(subSets);

                if (subSet instanceof FilterSSSet)
                {
                    byte flags = ((FilterSSSet)subSet).getFlags();
                    // With flag 0x20 set, no further subscription sets are synced after this one.
                    if ((flags & 0x20) != 0)
                    {
                        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3)
                            traceln(func, " +===== CONFIG_ONLY, done");
                        break;
                    }
                }
                // A -858 result skips marking the set as synchronized and writing the config DB,
                // but the loop moves on to the next set.
                if (ret == -858)
                {
                    traceln(func, "Skip to next subscription set");
                    ss++;
                    continue;
                }

             	// Mark the subscription set as synchronized
            	SSS_setSyncState(subSet, true, 1);

            	writeConfigDB();

                ss++;
            }
        }
        //make sure to write session number
        try
        {
	        // Runs after a normal end and after a break alike, so the session number and device id
	        // are always sent once the loop exits.
	        writeCmd((byte) -29, sessNoSE);
	        if (deviceId != null)
	        {
		        writeCmd((byte) -33, deviceId);
	        }
		} catch (IOException ioe) {
		
			throw ioe;
		}

        // Only the result of the last processed set decides the return value; a -858 from an
        // earlier set is overwritten by later sets.
        if (ret == -2) return -2;
        if (ret == -858) return -1; // quit subscription set
        return 0;
    }

    private void log_disabled_stats(
        ISSSet subSet,
        int subSetSyncMode,
        Vector subs)
    {

        // Null entries are skipped; each remaining subscription is logged with -1 and zero counts.
        for (int s = 0; s < subs.size(); s++)
        {
            ISyncSubscription sub = ((ISyncSubscription) subs.elementAt(s));
            if (sub != null)
            {
                int subSyncMode = sub.getSyncMode();
                infoStatistics(
                    subSet,
                    sub,
                    -1,
                    "[",
                    subSetSyncMode,
                    subSyncMode,
                    -1,
                    false,
                    0, 0);
            }
        }
    }

    /**
     * Walks the sets from last to first and returns the id of the last non-null subscription in
     * the latest enabled set that has one, or null.
     */
    private String findLastSubscription(Vector subSets)
    {
        String lastSubSB = null;
        ISyncSubscription sub = null;
        ISSSet subSet = null;

        for (int ss = subSets.size() - 1; subSets != null && ss >= 0; ss--)
        {
            subSet = (ISSSet) subSets.elementAt(ss);
            if (subSet.isEnabled())
            {
                Vector subs = subSet.getSubscriptions();
                if (subs != null)
                {
                    for (int s = 0; s < subs.size(); s++)
                    {
                        sub = ((ISyncSubscription) subs.elementAt(s));
                        if (sub != null)
                        {
                                lastSubSB = sub.getId();
                        }
                    }
                    if (lastSubSB != null)
                        return lastSubSB;
                }
            }
        }

        return lastSubSB;
    }

    private int syncSubscriptions(
        ISyncSubscriptionSet subSet,
        Vector subs,
        int subSetSyncMode)
        throws ISyncException, Exception
   {
        // Delegates with fixed values 1, 1 and false for the extra parameters.
        return syncSubscriptions(
            subSet,
            subs,
            subSetSyncMode,
            1,
            1,
            false);
    }

}
