// Stand-in for the administration host's common.ScheduleDate (host not available): the date formats of the tools.
package common;

import java.text.DateFormat;

public class ScheduleDate {
    public static DateFormat getDateTimeFormat() { return DateFormat.getDateTimeInstance(); }
    public static DateFormat getDateFormat() { return DateFormat.getDateInstance(); }
    public static DateFormat getTimeFormat() { return DateFormat.getTimeInstance(); }
}
