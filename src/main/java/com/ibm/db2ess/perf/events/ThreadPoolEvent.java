package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.threadpool.ThreadPool;

/**
 * ThreadPoolEvent extends PoolEvent. It provides statistics
 * about features of a thread pool.
 */
public class ThreadPoolEvent extends PoolEvent {

    /**
    ThreadPoolEvent constructor populates event data with the parameter values.
    @param tPool the threadPool object.
     */
    public ThreadPoolEvent(ThreadPool tPool) {

        super(tPool);
        // Every pool gets the same task id, so only the name set below tells one pool's event from
        // another's.
        setTaskID("THRD_POOL");
        setTimeStamp(System.currentTimeMillis());
        setType(0L);
        this.setName(tPool.getName());
        // Each count comes from its own synchronized call, so the values may come from slightly
        // different moments. The max count falls as threads exit during quiesce.
        this.setMaxCount(tPool.size());
        this.setIdleCount(tPool.inactiveCount());
        this.setInUseCount(tPool.runningCount());
        this.setWaitingCount(tPool.waitingCount());
    }

}
