package com.ibm.mobileservices.util;

/**
 * One entry of the TaskScheduler task list: the task, its repeat interval and the time it was
 * last considered. A new entry has never been done, so the scheduler's next pass runs it.
 */
public class SchedulerTaskEntry
{
    private ScheduledTask task_;
    private long repeatInterval_;
    private long timeLastDone_ = 0;

    public SchedulerTaskEntry(ScheduledTask task, long repeatInterval)
    {
        task_ = task;
        repeatInterval_ = repeatInterval;
    }

    public ScheduledTask getTask()
    {
        return task_;
    }

    public long getRepeatInterval()
    {
        return repeatInterval_;
    }

    public long getTimeLastDone()
    {
        return timeLastDone_;
    }

    public void setTimeLastDone(long time)
    {
        timeLastDone_ = time;
    }

    public String toString()
    {
        return task_ + " (repeat interval " + repeatInterval_ + " ms)";
    }
}
