package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.servlet.Log;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public abstract class JavaCommonISync {

    protected Log log;
    protected int progress;

    protected boolean trace = false;

    /**
     * A negative value disables both the wait cap and the timeout query used for 408 retries.
     */
    protected int timeout = 60000; // millis

    protected boolean isLastMsg = true;

    // per subs stats
    protected int totalSubscriptions;
    protected int perSubscriptionSent;
    protected int perSubscriptionReceived;
    protected long perSubDatabaseTime;
    protected long perSubscriptionSendTime;
    protected long perSubscriptionReceiveTime;
    protected long perSubscriptionBuildTime; // time to build request
    protected long perSubscriptionApplyTime; // time to do inserts
    protected String perSubSentRowCount;
    protected String perSubReceivedRowCount;

    /** send the extra automation events */
    private boolean automationEvents = false;

    /** vector of ISSSets */
    protected Vector allSubSets = new Vector();

    /** vector of ISSSets for differential config */
    protected Vector diffConfigSubSets;

    private boolean readConfig;

    /** codepage to tell the server */
    protected String codepage = "2252";

    /** user name we're syncing */
    private String user;

    protected int msgNO;

    /** session number */
    protected int sessNoSE = 8;

    /** mobile device identifier */
    protected String deviceId = null;

    protected String backUpDeviceId = null;

    protected int syncOpID;

    /** device name / model */
    protected String deviceName;

    /** nonce to verify request */
    protected String nonce;

    /** server group id for cs request */
    protected String serverGroupId;

    /** server group id from cs response - maybe not match mine */
    private String readServerGroupId;

    protected boolean cancelSync; // user has canceled sync

    protected boolean resuming;

    protected boolean resumed;

    /** hash of table names */
    protected Hashtable tableHashtable = new Hashtable();

    /** hash of all files that Sync uses */
    protected Hashtable fileHashtable = new Hashtable();

    protected Properties serviceProps;

    /** state flags */
    protected int globalStateFlags;

    private String dieOnSubscription;
    private int dieOnPhase;

    /** simulate failure before sending request */
    private boolean dieBeforeRequest;

    /**
     * Completed non-final phases across all subscriptions, used for progress.
     */
    int phaseCount;

    boolean gotConfig;
    protected boolean gotDifferentialConfig;

    String lastSubscriptionName;
    int maxSubscriptions;

    /**
     * Synchronize a set of subscriptions. For each subscription in the set,
     * synchronization runs through up to three phases, retrying requests and
     * reporting errors to the listener as needed.
     * 
     * @param _subSet
     *                Subscription set to synchronize
     * @param subs
     *                Vector of subscriptions to synchronize.
     * @param subSetSyncMode
     *                Subscription set sync mode for the subscription set.
     * @param resumePhase
     * @param resumeMsgNO
     * @return 0 normal, -1 or -858 completed with errors, IOException if bad
     *         news
     */
    private int syncSubscriptions(ISyncSubscriptionSet _subSet, Vector subs, int subSetSyncMode, int resumePhase,
        int resumeMsgNO, boolean hasNewClientChanges) throws ISyncException, Exception {
        String func = "syncSubscriptions";
        ISSSet subSet = (ISSSet) _subSet;
        String subSetName = subSet.getName();
        beginNewSync();
        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
            traceln(func, "syncSubscriptions phase " + resumePhase + " msgNO " + resumeMsgNO);
            for (int s = 0; s < subs.size(); ++s) {
                ISyncSubscription subscription = (ISyncSubscription) subs.elementAt(s);
                if (subscription != null) {
                    traceln(func, "sub # " + s + " " + subscription.getName());
                }
            }
        }
        // Cleared so table and file entries from an earlier sync do not carry over.
        tableHashtable.clear();
        fileHashtable.clear();
        // Resume tasks run only when resuming with flag bit 0x20 set, and they use the first
        // subscription. Any failure there aborts the whole sync.
        if (resuming && (globalStateFlags & 0x20) != 0) {
            ISyncSubscription sub = (ISyncSubscription) subs.elementAt(0);
            try {
                performResumeTasks(subSetName, sub, resumeMsgNO);
            } catch (Exception e1) {
                // abort the whole sync
                throw new ISyncException(e1.toString());
            }
            // A resume message number of -1 means the resume tasks were all that remained.
            if (resumeMsgNO == -1) {
                return 0;
            }
        }
        for (int s = 0; s < subs.size(); ++s) {

            // Per-subscription statistics start from zero for each subscription.
            long subscriptionStart = 0;
            perSubscriptionReceived = 0;
            perSubscriptionSent = 0;
            perSubscriptionSendTime = 0;
            perSubscriptionApplyTime = 0;
            perSubscriptionReceiveTime = 0;
            perSubscriptionBuildTime = 0;
            perSubDatabaseTime = 0;
            // Collects the msgNO reached in each phase. With one message per phase this gives
            // "[1,1,1". A closing bracket is never added here.
            String perPhaseMsgs = "[";
            perSubSentRowCount = perPhaseMsgs;
            perSubReceivedRowCount = null;
            subscriptionStart = System.currentTimeMillis();
            gotConfig = false;
            gotDifferentialConfig = false;
            ISyncSubscription subscription = (ISyncSubscription) subs.elementAt(s);
            int subSyncMode = subscription.getSyncMode();
            String subName = subscription.getName();
            int subType = subscription.getSubsType();
            if (subType != 100) {
                int rc = notifyListenerQuery(5003, subSetName, subscription, 3);
                if (rc == 1 && ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
                    traceln(func, "JavaCommon subsTarg " + subscription.getSubscriptionDir());
                }
                maxSubscriptions = countSubscriptions(allSubSets);
                // A resumed sync counts one extra subscription in the progress total.
                if (resuming || resumed) {
                    ++maxSubscriptions;
                }
                if (maxSubscriptions > 0) {
                    // Integer percentage with two phases per subscription. With 3 subscriptions
                    // and phaseCount 2 it gives 200/6 = 33. The guard above avoids division by
                    // zero.
                    progress = (phaseCount * 100) / (maxSubscriptions * 2);
                }
            }
            ++totalSubscriptions;

            if (trace) {
                String x = "DSYC000I: id=" + subscription.getId() + ";subs=" + subName + ";";
                if (subSyncMode == 2) {
                    x = x + "mode=R;";
                } else {
                    x = x + "mode=S;";
                }

                if (subscription instanceof FileSubscription) {
                    x += "st=F;";
                } else {
                    x += "st=J;";
                }
                x += "op=" + subscription.getSubscriptionType() + ";tdir=" + getTargetDir() + ";MibEnum=" + codepage;
                String subsTarg = subscription.getSubscriptionDir();
                if (subsTarg != null) {
                    x += ";SubsTargetDir=" + subsTarg;
                }
                if (subscription.flagIsSet(64)) {
                    x += ";sync=true";
                } else {
                    x += ";sync=false";
                }
                traceln(x);
            }
            if (ServletDebug.DEBUG && ServletDebug.LEVEL > 3) {
                traceln(func, "\t\t\t>>> adap " + subscription.getAdapterName() + " targ "
                    + subscription.getTarget() + " id " + subscription.getId());
            }
            String errName = subName;
            // config db has null subscription name
            if (subName == null) {
                errName = "CONFIG";
            }
            lastSubscriptionName = errName;
            setPerfProperty(subscription, "isync.subscription.name", lastSubscriptionName);
            if (trace) {
                if (subName == null) {
                    traceln("DSYC356I: Syncing subscription...");
                } else {
                    traceln("DSYC356I: Syncing subscription... " + subName);
                }
            }
            String subsSB = subscription.getId();
            String targetName = subscription.getTarget();
            String adapterAD = subscription.getAdapterName();
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1) {
                traceln(func, "\t\tsubsSB " + subsSB + " name " + subName);
            }
            int httpRes_More = 0;
            if (subName == null) {
                readConfig = true;
            } else {
                readConfig = false;
            }

            // first request connects
            if (deviceId == null) {
                // With flag 8 set and no device id yet, the sync fails before any connect request
                // is sent.
                if ((globalStateFlags & 8) == 8) {
                    throw new ISyncException(317);
                }
                // Phase 7 is the connect request, sent once when there is no device id. Unknown
                // result codes are traced and the sync continues.
                httpRes_More = syncRequest(adapterAD, targetName, subsSB, null, 7, // connect
                    false);
                if (httpRes_More == -2) {
                    return doCancel(subSet, subscription, subSetSyncMode, subSyncMode);
                }
                if (automationEvents) {
                    notifyListener(8006, subSetName, subscription, 1, null, progress);
                }
                switch (httpRes_More) {
                    case 0:
                        // proceed to next step
                        break;
                    case 404:
                        String msg = "404: Servlet Not Found";
                        if (trace) {
                            traceln("DSYC418E: " + msg);
                        }
                        notifyListener(612, msg, 5, null);
                        throw new ISyncException(612);
                    case 490:
                        writeError(httpRes_More, "Error: Unknown user");
                        return -1;
                    case 491:
                        writeError(httpRes_More, "Error: User already registered");
                        return -1;
                    case 492:
                        writeError(httpRes_More, "Service MDSS Error");
                        return -1;
                    default:
                        traceln(func, "Unknown device Rescode " + httpRes_More);
                        break;
                }
                // With a backup device id, the session is persisted only after the first
                // successful phase 1 reply below.
                if (backUpDeviceId == null) {
                    persistSessionInfo(sessNoSE, deviceId, nonce, serverGroupId);
                }
            }
            msgNO = resumeMsgNO;
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5) {
                traceln(func, " Start with phase " + resumePhase + " msgNO " + msgNO);
            }
            if (trace) {
                traceln("DSYC000I: subscription:begin");
            }

            for (int phase = resumePhase; phase <= 3; phase++) {
                if (maxSubscriptions > 0) {
                    progress = (phaseCount * 100) / (maxSubscriptions * 2);
                }

                int endSubRc = 0;

                // nothing left to do for the remaining phases
                if (httpRes_More == 204) {
                    if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1) {
                        traceln(func, "@@@@@@@@@@@@@@  no need for phase2,3");
                    }
                    if (!deviceName.equals("775")) {
                        log_subs_stats(subSet, syncOpID, user, deviceId, subscription, (Hashtable) null, subSyncMode,
                            204, 0);
                    }
                    break;
                }

                try {
                    // Saved before each phase so an interrupted sync can resume at this phase and
                    // message number.
                    persistSyncInfo(subName, phase, subSyncMode, msgNO, sessNoSE);
                    if (phase > 1) {
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 20) {
                            if (subscription != null) {
                                traceln(func, "WAIT: lastSubSetName " + subSetName + " sub.getName "
                                    + subscription.getName());
                            }
                        }
                        // prev phase is complete so update waiting
                        notifyListener(1004, subSetName, subscription, 1, null, progress);
                    }
                    beginSubscriptionSetSync(subscription, phase, 200);
                    notifyListener(1008, subSetName, subscription, 1, null, progress);
                    if (automationEvents) {
                        int event;
                        if (phase == 1) {
                            event = 8001;
                        } else if (phase == 2) {
                            event = 8002;
                        } else {
                            event = 8003;
                        }
                        notifyListener(event, subSetName, subscription, 1, null, progress);
                    }
                    // Cleared so a code left over from the previous phase cannot bump msgNO on the
                    // first pass.
                    httpRes_More = 0;

                    int retryCnt = 0;
                    long requestStart = System.currentTimeMillis();
                    // Inner request loop for one phase. It leaves on 99, on a non-retryable code,
                    // or once two retryable failures have been counted. It returns at once on
                    // -858, -2 or a user cancel.
                    for (;;) {
                        // Code 1 means the phase continues with another message. The new msgNO is
                        // persisted before it is requested, so a resume asks for the right
                        // message.
                        if (httpRes_More == 1) {
                            msgNO++;
                            persistSyncInfo(subName, phase, subSyncMode, msgNO, sessNoSE);
                        }

                        // Code 1 (more messages) and 200 reset the retry budget, so two failures
                        // are allowed per message and not per phase.
                        if (httpRes_More == 1 || httpRes_More == 200) {
                            retryCnt = 0;
                        }
                        httpRes_More = syncRequest(adapterAD, targetName, subsSB, subscription, phase,
                            hasNewClientChanges);

                        if (httpRes_More == 99) {
                            break;
                        }

                        if (httpRes_More == -858) {
                            return httpRes_More;
                        }
                        if (httpRes_More == -2 || cancelSync) {
                            return (doCancel(subSet, subscription, subSetSyncMode, subSyncMode));
                        }

                        // have a backup deviceid
                        if (backUpDeviceId != null
                            && (phase == 1 && (httpRes_More == 200 || httpRes_More == 0))) {
                            backUpDeviceId = null;
                            // request succeeded - persist the current session
                            persistSessionInfo(sessNoSE, deviceId, nonce, serverGroupId);
                        }

                        // In phase 2 each further message (code 1) closes the current batch and
                        // opens the next. A failed close marks the set status -1 but does not stop
                        // the sync.
                        if (phase == 2 && httpRes_More == 1) {
                            // end the current batch and begin the next one
                            endSubRc = endSubscriptionSetSync(subscription, httpRes_More, phase);
                            if (endSubRc != 0) {
                                subSet.setStatus(-1);
                            }
                            beginSubscriptionSetSync(subscription, phase, httpRes_More);
                        }

                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
                            traceln(func, "\t\t##### syncReq ret " + httpRes_More);
                            traceln(func, "retryCnt " + retryCnt);
                        }
                        // The pause happens before the result is handled below. 403 is not one of
                        // the retryable codes.
                        if (httpRes_More == 403) {
                            // wait a little for the server to process the
                            // subscription
                            Thread.sleep(3 * 1000);
                        } else if (httpRes_More == 408) {
                            // server is slow, let user cancel
                            // or app has retry period
                            String strRetryInterval = serviceProps.getProperty("isync.retryinterval");
                            // Seconds. A missing or unparsable property keeps 10.
                            int retryInterval = 10; // default
                            if (strRetryInterval != null) {
                                try {
                                    retryInterval = Integer.parseInt(strRetryInterval);
                                } catch (NumberFormatException nfe) {
                                    traceln(func, "Bad isync.retryinterval value " + strRetryInterval);
                                }
                            }
                            retryInterval = retryInterval * 1000; // to millis
                            // Cancel is checked after reading the interval and before sleeping, so
                            // a pending cancel never waits out the interval.
                            if (cancelSync) {
                                // user pressed cancel but still waiting on
                                // server
                                cancel(func);
                                return -2;
                            }
                            // The wait is capped at the time left before the timeout. With a
                            // timeout of 60000, 55000 already spent and an interval of 10000, it
                            // sleeps 5000. A negative timeout removes the cap and the timeout
                            // check.
                            long now = System.currentTimeMillis();
                            long timespent = now - requestStart;
                            // do not sleep past the timeout
                            long sleepyTime = retryInterval;
                            if (timeout > -1 && sleepyTime > timeout - timespent) {
                                sleepyTime = timeout - timespent;
                            }
                            if (sleepyTime > 0) {
                                Thread.sleep(sleepyTime);
                            }
                            now = System.currentTimeMillis();
                            timespent = now - requestStart;
                            // Before the timeout a 408 is retried at once without counting. After
                            // it, the listener decides: 2 cancels, 3 restarts the clock, anything
                            // else counts as one retry.
                            if (timeout > -1 && timespent > timeout) {
                                int rep = notifyListenerQuery(4616, subSetName, subscription, 4);
                                if (ServletDebug.DEBUG && ServletDebug.LEVEL > 30) {
                                    traceln(func, "SERVER_TIMEOUT retry resp " + rep);
                                }
                                if (rep == 2) {
                                    return (doCancel(subSet, subscription, subSetSyncMode, subSyncMode));
                                } else if (rep == 3) {
                                    requestStart = System.currentTimeMillis();
                                    continue;
                                }
                                // otherwise count this as a retry
                            } else {
                                // not timed out yet, retry at once
                                continue;
                            }
                        }

                        if (httpRes_More == 401
                            || httpRes_More == 495
                            || httpRes_More == 408
                            || httpRes_More == 493) {
                            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
                                traceln(func, "ret " + httpRes_More + " retry " + retryCnt);
                            }
                            ++retryCnt;
                        }
                        // Only 401, 495, 493, 408 and 1 keep the loop going. Any other code,
                        // including 200 and 0, ends it.
                        if (retryCnt >= 2
                            || !(httpRes_More == 401
                                || httpRes_More == 495
                                || httpRes_More == 493
                                || httpRes_More == 408 || httpRes_More == 1)) {
                            break;
                        }
                    }

                    // 496 goes back to the caller unchanged, before any error handling or
                    // statistics.
                    if (httpRes_More == 496) {
                        traceln(func, "User Requested backup");
                        return 496;
                    }

                    // no more to do
                    if (httpRes_More == 99) {
                        break;
                    }
                    // check return value - if not "OK" then quit
                    if (httpRes_More > 200 && httpRes_More != 204) {
                        // errors
                        subSet.setStatus(-1);
                        if (!(subscription instanceof FileSubscription)) {
                            abortSubscriptionSetSync();
                        }
                        if (httpRes_More == 401) {
                            String msg = "DSYC304E: Authentication failed - synchronization aborted.";
                            writeError(httpRes_More, msg);
                            throw new ISyncException(304);
                        }

                        if (httpRes_More == 489) {
                            traceln("DSYC316E: Definition of subscription altered " + subName);
                            writeError(httpRes_More, "DSYC316E: Definition of subscription altered " + subName);
                            return -1;
                        }
                        if (httpRes_More == 499) {
                            writeError(httpRes_More, "DSYI412E: Unexpected message format");
                            return -1;
                        }
                        if (httpRes_More == 493) {
                            traceln("DSYC312E: Subscription not available " + subName);
                            writeError(httpRes_More, "DSYC312E: Subscription not available  " + subName);
                            return -858;
                        }
                        if (httpRes_More == 497) {
                            return -858;
                        }
                        if (httpRes_More == 408) {
                            writeError(httpRes_More, "Server timed out");
                            return -858;
                        }
                        // By this point only 494, 495 and 498 are left in the 493-499 range.
                        if (httpRes_More > 492 && httpRes_More < 500) { // general
                            return -1;
                        }
                        // Anything else above 200 (for example 403 or 500) is thrown inside the
                        // try. The generic handler below then reports it and rethrows it wrapped.
                        Exception e = new Exception("Communication failed");
                        if (trace) {
                            traceln("DSYC354I: Synchronization of " + subSetName + " failed");
                        }
                        notifyListener(1009, subName, 1, e);
                        throw e;
                    }
                    if (httpRes_More == -2) {
                        if (!(subscription instanceof FileSubscription)) {
                            abortSubscriptionSetSync();
                        }
                        return doCancel(subSet, subscription, subSetSyncMode, subSyncMode);
                    }

                    endSubRc = endSubscriptionSetSync(subscription, httpRes_More, phase);

                    // Flag 64 is what the trace reports as sync=true. It is cleared only once
                    // phase 3 has completed.
                    if (phase == 3) {
                        subscription.clearFlag(64);
                    }

                    if (endSubRc != 0) {
                        subSet.setStatus(-1);
                    }
                } catch (IOException ioe) {
                    infoStatistics(subSet, subscription, 0, "[", subSetSyncMode, subSyncMode, 0, false,
                        699, -1);
                    if (ServletDebug.DEBUG) {
                        traceln(func, "JavaComISync.sync() IOException " + ioe.toString());
                    }
                    traceException(func, ioe);
                    notifyListener(1013, subSetName, subscription, 1, ioe,
                        progress);
                    if (!(subscription instanceof FileSubscription)) {
                        abortSubscriptionSetSync();
                    }
                    throw new ISyncException("IO failure : " + errName + ": " + ioe.getMessage());
                } catch (ISyncException se) {
                    infoStatistics(subSet, subscription, 0, "[", subSetSyncMode, subSyncMode, 0, false, se.getCode(),
                        -1);
                    traceln(func, "JavaComISync.sync() ISyncException " + se.toString());
                    traceException(func, se);
                    // Unlike the other handlers, this one aborts the set for file subscriptions
                    // too. A listener reply of 3 to event 5002 also cancels the sync before the
                    // exception is rethrown.
                    abortSubscriptionSetSync();
                    notifyListener(1013, subSetName, subscription, 1, se,
                        progress);
                    int userRet = notifyListener(5002, subSetName, subscription,
                        3, se, progress);
                    if (userRet == 3) {
                        cancelSync();
                    }
                    throw se;
                } catch (Exception e) {
                    infoStatistics(subSet, subscription, 0, "[", subSetSyncMode, subSyncMode, 0, false,
                        1013, -1);
                    if (trace) {
                        traceln("DSYC000I: sync() Exception " + e.toString());
                    }
                    traceException(func, e);
                    notifyListener(1013, subSetName, subscription, 1, e,
                        progress);
                    if (!(subscription instanceof FileSubscription)) {
                        abortSubscriptionSetSync();
                    }
                    throw new Exception("Exception : " + errName + ": " + e.getMessage());
                }
                // outbound rows were acknowledged, mark them sent
                if (phase == 1 && httpRes_More != 1) {
                    if (!(subscription instanceof FileSubscription)) {
                        markRowsSent(subscription);
                        if (!isLastMsg) {
                            String adName = subscription.getAdapterName();
                            if (adName == null) {
                                // Set to 0 so the loop increment reruns phase 1 for another batch
                                // of outbound rows.
                                phase = 0; // force another cycle
                            }
                        }
                    }
                } else if (readConfig && phase == 2 && httpRes_More != 1) {
                    // Runs outside the try, so a server group mismatch escapes without the
                    // listener and abort handling above. The first group id seen is adopted; a
                    // later differing one fails the sync.
                    if (serverGroupId == null) {
                        serverGroupId = readServerGroupId; // use server
                        // group id
                        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 40) {
                            traceln(func, "got new grpid " + serverGroupId);
                        }
                    } else if (readServerGroupId != null && !serverGroupId.equals(readServerGroupId)) {
                        throw new ISyncException(15,
                            "Syncing to wrong Server Group " + readServerGroupId);
                    }

                    try {

                        // Full config takes precedence over differential config when both flags
                        // are set.
                        if (gotConfig) {
                            sendConfigDB(allSubSets, subSetSyncMode);
                        } else if (gotDifferentialConfig) {
                            sendConfigDB(diffConfigSubSets, subSetSyncMode);
                        }
                    } catch (IOException ioe) {
                        traceln(func, " sendConfigDB failed " + ioe.toString());
                        if (ServletDebug.DEBUG && ServletDebug.LEVEL > 8) {
                            if (log != null) {
                                traceException(func, ioe);
                            }
                        }
                        // Rethrown outside the try, so the failure bypasses the per-phase handlers
                        // and their statistics.
                        throw new IOException("IOerr sendConfig : " + ioe.getMessage());
                    }
                } else if (phase == 3) {
                    if (trace) {
                        traceln("DSYC000I: confirm...");
                    }
                    // Only the first subscription resumes mid-sync. Later ones start at phase 1,
                    // message 1.
                    resumePhase = 1; // for next subscription
                    resumeMsgNO = 1;
                }
                // Test hook that fails after the chosen phase's request has completed, and only
                // when the before-request variant is off.
                if (subName != null && dieOnSubscription != null && dieOnSubscription.equals(subName)
                    && phase == dieOnPhase && !dieBeforeRequest) {
                    // do it after the request
                    traceln(func, "die SE  " + sessNoSE);
                    throw new ISyncException("Fake POST Failure on " + subName + " phase " + phase + " SE " + sessNoSE);
                }

                // did msgs to POST and received response so bump messageNO
                if (phase > 1) {
                    perPhaseMsgs += ",";
                }
                perPhaseMsgs += msgNO;
                // msgNO carries on within a phase when more messages follow. Otherwise the next
                // phase starts again at 1.
                if (!isLastMsg) {
                    msgNO++;
                } else {
                    // last message to update - next phase starts over
                    msgNO = 1;
                }
                // Phase 3 is not counted, matching the two phases per subscription in the progress
                // formula.
                if (phase != 3 && subType != 100) {
                    ++phaseCount;
                }
            }
            if (trace) {
                if (httpRes_More == 99) {
                    traceln("DSYC000I: subscription:sync=false");
                } else {
                    traceln("DSYC000I: subscription:end");
                }
            }

            // The session number advances once per subscription, whatever the outcome.
            ++sessNoSE;
            long end = System.currentTimeMillis();
            if (ServletDebug.PERF_DEBUG && ServletDebug.PERF_LEVEL > 3) {
                traceln(func, "PERF: Time (millis) to sync Subscription " + errName + " " + (end - subscriptionStart));
            }
            if (!deviceName.equals("10")) {
                int retCode = 0;
                // Statistics report 99 when the server said there was nothing to sync, and 0
                // otherwise.
                if (httpRes_More == 99) {
                    retCode = httpRes_More;
                }
                infoStatistics(subSet, subscription, subscriptionStart, perPhaseMsgs, subSetSyncMode, subSyncMode,
                    end, true, 0, retCode);
            }
        }
        // all subscriptions completed
        clearPersistentSyncInfo();
        return 0;
    }

}
