package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.threadpool.ThreadPool;

import java.util.HashMap;

/**
 * session control for this instance: sessionId, sessionPhase - the first phase message can come in any time -
 * sessionPhase 1 comes in more than once and in row only sessionPhase 0,1,2,3 is processed - duplicate event will raise
 * 403s sessionId always incremented: client to server, and server to client accepting phase1, processing/completing
 * phase 2 accepting phase2, processing/completing phase 3 accepting phase3, processing/completing
 */
public class SessionStateMachine {
  static class SessionState {
    int iSessionId;

    int iPhase;

    int nUse;

    long lLastAccess;

    public SessionState(int sessionId, int phase) {
      iSessionId = sessionId;
      iPhase = phase;
      lLastAccess = System.currentTimeMillis();
      nUse = 1;
    }

    public String toString() {
      return new StringBuffer().append("Session,phase,lastAccess= ").append(iSessionId).append(',').append(iPhase).append(',')
          .append(lLastAccess).toString();
    }
  }

  // a hashmap for session instances
  private HashMap hashDeviceSession = new HashMap();// deviceId - sessionInfo

  private ThreadPool threadPool;

  private int nPhase1Message;

  private int nPhase2Message;

  private int nPhase3Message;

  private int nProcessedSession;

  private long lTotalElapsed; // from lastAccess to end of message

  public SessionStateMachine(ThreadPool threadpool) {
    threadPool = threadpool;

  }

  // statistics
  public int getnAcceptedMessage() {
    // Phase 0 requests are counted as phase 1.
    return nPhase1Message + nPhase2Message + nPhase3Message;
  }

  public int getnProcessedSession() {
    return nProcessedSession;
  }

  public synchronized long getAveElapsedTime() {
    // Integer division, so 2500 ms over 2 sessions gives 1250. With no sessions the result is 0,
    // not a division error.
    return nProcessedSession > 0 ? (lTotalElapsed / nProcessedSession) : 0;
  }

  /**
	 * determine it is new session and set up sessioninfo. null - is processed content !null
	 * -return http returnCode
	 */
  public synchronized String validateSession(String sDeviceId, ReqInfo rinfo) {
    // Phase 6 bypasses the session map entirely: no entry is created, no statistics are counted
    // and null lets it proceed.
    if (rinfo.getPhase() == 6) // phase 6 needs no session check
      return null;

    // if the same sessionId is still there, sessionid/phase must match
    SessionState sc = (SessionState) hashDeviceSession.get(sDeviceId);
    if (sc == null) {
      // nonexistent, new entry
      return acceptNewRequest(sDeviceId, rinfo);
    } else {
      return isSessionIdCurrent(sc, rinfo);
    }
  }

  private String acceptNewRequest(String sDeviceId, ReqInfo rinfo) {
    String rc = null;
    String sSessionId = rinfo.getSessId();
    int newSessionId = -1;
    try {
      // A non-numeric session id leaves -1, and -1 becomes the stored session id of the new entry.
      newSessionId = Integer.parseInt(sSessionId);
    } catch (NumberFormatException nfe) {
      ;
    }
    // a new entry
    int phase = rinfo.getPhase();
    // Null means the thread pool is saturated. No entry is stored, so the device's next request is
    // treated as new again.
    SessionState sess = pacingNewRequest(newSessionId, phase);
    if (sess != null) {
      // adjust statistics here
      incrementRequestStatistics(phase);

      // A first entry is stored with whatever phase the request carried. validatePhaseTransition
      // is not applied, so the first message may arrive in any phase.
      hashDeviceSession.put(sDeviceId, sess);
    } else
      rc = "408";// all threads are busy, notify busy

    return rc;
  }

  /**
	 * If the sessionId is in current session, need to check the phase number. If it is a new session, reset the phase number back to 0.
	 * If it is not the next expected phase number, the request is rejected. If the previous session is still being processed, the
	 * request is rejected. If the identical request is being processed, the request is rejected.
	 * 
	 * @param sessInfo
	 * @param rinfo
	 * @return null - is processed content !null -return http returnCode
	 */

  private String isSessionIdCurrent(SessionState sessInfo, ReqInfo rinfo) {
    String sSessionId = rinfo.getSessId();
    int newSessionId = -1;
    try {
      newSessionId = Integer.parseInt(sSessionId);
    } catch (NumberFormatException nfe) {
      ;
    }

    // session id 1 skips the session id checks
    if (newSessionId != 1) {
      // Lower ids are rejected at once with no sleep. Unparsable ids become -1, so they are
      // rejected whenever the stored id is 0 or more.
      if (newSessionId < sessInfo.iSessionId) {
        // not the current session
        return "496";
      }

      // current or new session
      if (newSessionId > sessInfo.iSessionId) {
        // is it a new session? this is c2s, always send phase1 message as a start
        if (sessInfo.nUse > 0) {
          // wait 2 sec before failing the request to the device.
          try {
            wait(2000L);
          } catch (InterruptedException ex) {
          }
          return "403";
          // previous session is used,cannot proceed 
        }
        else {
            if (rinfo.getPhase() != 1) {
                try {
                  wait(2000L);
                } catch (InterruptedException ex) {
                };
                // wait 2 sec before failing the request to the device.
                return "403";

            }
            
            // Resetting the phase to 0 lets validatePhaseTransition accept the phase 1 that starts
            // every new session.
            sessInfo.iSessionId = newSessionId;
            sessInfo.iPhase = 0;
         }
      } else {
        // sleep for 2 seconds before replying 400
        if (sessInfo.iPhase == 0) {
          // got two phase0 without processing one, replay 400 and let device retry
          // with a two seconds sleep
          try {
            wait(2000L);
          } catch (InterruptedException ex) {
          }
          return "400";
        }

      }
    }

    // check phase transition
    if (validatePhaseTransition(rinfo.getPhase(), sessInfo.iPhase)) {
      setInUse(sessInfo, rinfo.getPhase());
      //adjust statistics here
      incrementRequestStatistics(rinfo.getPhase());

      sessInfo.lLastAccess = System.currentTimeMillis();

      return null;
    } else {
      // invalid phase
      return "496";
    }
  }

  private void setInUse(SessionState sessInfo, int phase) {
    // The use count is overwritten with 1, not incremented.
    sessInfo.nUse = 1;
    sessInfo.iPhase = phase;

  }

  /**
	 * Advance the session state of a device after a message is done. Returns the remaining use count of the session.
	 **/
  public synchronized int setDone(String sDeviceId, int phase, boolean isLast) {
    // if current session is willing to be concurrent, use useCount operation of this session
    SessionState sessInfo = (SessionState) hashDeviceSession.get(sDeviceId);

    // Assumes validateSession stored an entry for this device. A device without one, such as a
    // phase 6 or 408 request, throws NullPointerException here.
    sessInfo.nUse--;
    // move on to the next phase once the last phase 1 message is done
    if (sessInfo.iPhase == 1 && isLast) {
      sessInfo.iPhase = 2;
    } else if (sessInfo.iPhase == 3) {
      sessInfo.iPhase = 0;
    }

    return sessInfo.nUse;
  }

  /**
	 * Increment in use counts by device synchronized
	 * 
	 */
  public synchronized int incrementUseCount(String sDeviceId) {
    // if session is willing to be concurrent, use useCount operation of this session
    SessionState sessInfo = (SessionState) hashDeviceSession.get(sDeviceId);
    sessInfo.nUse++;
    // This counter is the divisor in getAveElapsedTime.
    nProcessedSession++;
    sessInfo.lLastAccess = System.currentTimeMillis();
    return sessInfo.nUse;
  }

  /**
	 * Decrement in use counts by device synchronized
	 * 
	 * @param sDeviceId
	 *            the device identification
	 */
  public synchronized int decrementUseCount(String sDeviceId) {
    // if session is willing to be concurrent, use useCount operation of this session
    SessionState sessInfo = (SessionState) hashDeviceSession.get(sDeviceId);
    sessInfo.nUse--;
    // Elapsed time runs from the last lLastAccess refresh, set by isSessionIdCurrent or
    // incrementUseCount.
    lTotalElapsed += (System.currentTimeMillis() - sessInfo.lLastAccess);
    return sessInfo.nUse;
  }

  /**
	 * a state machine for phase transition instead of multiple-nested ifs
	 */
  private boolean validatePhaseTransition(int newPhase, int currPhase) {
    switch (currPhase) {
      case 0:
      case 1:
        return (newPhase == 1);
      case 2:
        return ((newPhase == 2) || (newPhase == 3));
      case 3:
        return (newPhase == 3);
      default:
        return false;
    }
  }

  private void incrementRequestStatistics(int currPhase) {
    // Phases other than 0 to 3 are not counted.
    switch (currPhase) {
      case 0:
      case 1:
        nPhase1Message++;
        break;
      case 2:
        nPhase2Message++;
        break;
      case 3:
        nPhase3Message++;
        break;
    }
  }

  /**
   * Pacing new requests. Take new request if at least one thread is available. Otherwise, wait for 10 secs and reply busy 408.
   *
   * @param newSessionId	sessionId
   * @param phase	phase number
   * @return the new session state, or null if no thread available.
   */
  private SessionState pacingNewRequest (int newSessionId, int phase) {
    SessionState sess = null;
    // An idle thread, or a wait queue no longer than the pool size, admits the request. Otherwise
    // the call waits 10 seconds on the monitor, releasing it, and returns null, which becomes 408.
    if (threadPool.inactiveCount() > 0) {
      // if one thread is available, take request.
      sess = new SessionState(newSessionId, phase);
    } else {
      // otherwise it is "probability queue only"
      // take request if queue size is equal or less than pacing size
      // otherwise, wait for 10 secs and reply busy 408.
      if (threadPool.waitingCount() <= threadPool.size()) {
          sess = new SessionState(newSessionId, phase);
      } else {
        try {
          wait(10000L); 
        } catch (Exception e) {
        }
      }
    }
    return sess;
  }

  public final static String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
