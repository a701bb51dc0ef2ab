/*
 * Supplies the localized labels and per-cell text for a sync-user status table built from
 * SyncUserStatus rows. A static block loads the message bundle before the label fields read from
 * it. The states array orders the status filter choices, getStatusCode maps a choice to a status
 * code, and getDesc turns codes into descriptions for getStatusHelpString. getValueAt renders one
 * cell of a row, taking the raw value from getVal and formatting date columns with the shared
 * dateFormat.
 */
package com.ibm.mobileservices.admin.syncmonitor.servlet;

import com.ibm.mobileservices.SyncUserMonitor;
import com.ibm.mobileservices.SyncUserStatus;
import com.ibm.mobileservices.util.ReuseFactory;
import com.ibm.mobileservices.util.StrUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class SyncUserMonitorEx extends SyncUserMonitor {

  /**
   * Static initializers run in source order, so this block must stay above the fields that call
   * StrUtil.getTextMessage, or they would be read before the bundle is loaded.
   */
  static
  {
    StrUtil.init(Locale.getDefault(), "/com/ibm/mobileservices/admin/syncmonitor/messages/syncmonitor");
  }

  static final String STR_TITLE =  StrUtil.getTextMessage("SM_SyncStat");
  static final String STR_CONTROLDB =  StrUtil.getTextMessage("SM_DbName");
  static final String STR_USER =  StrUtil.getTextMessage("SM_User");
  static final String STR_PASS =  StrUtil.getTextMessage("SM_Pass");

  static final String STR_NO_AUTO_REFRESH =  StrUtil.getTextMessage("SM_NoRefrsh");
  static final String STR_SHOW =  StrUtil.getTextMessage("SM_Show");
  static final String STR_AUTO_REFRESH =  StrUtil.getTextMessage("SM_ScndsTip2");
  static final String STR_ALL =  StrUtil.getTextMessage("SM_All");

  static final String STR_FAILED = StrUtil.getTextMessage("SM_Fld");
  static final String STR_STARTED =  StrUtil.getTextMessage("SM_Strtd");
  static final String STR_RECEIVING =  StrUtil.getTextMessage("SM_Rcvng");
  static final String STR_PROCESSING =  StrUtil.getTextMessage("SM_Prcsng");
  static final String STR_COMPLETED =  StrUtil.getTextMessage("SM_Cmpltd");

  /**
   * Index 0 is the no-filter choice, and indexes 1 to 5 are the states that getStatusCode maps to
   * codes 0 to 4, so this order must match that switch and getUserStatusDesc.
   */
  static String[] states =  new String[] {
                                  STR_ALL,
                                  STR_FAILED,
                                  STR_STARTED,
                                  STR_RECEIVING,
                                  STR_PROCESSING,
                                  STR_COMPLETED
                                };

  /** Column Names **/

  static  String STR_NO =  StrUtil.getTextMessage("SM_No");
  static  String STR_USER_COL =  StrUtil.getTextMessage("SM_Usr");
  static  String STR_SUB_COL =  StrUtil.getTextMessage("SM_Sub");
  static  String STR_STAT_COL =  StrUtil.getTextMessage("SM_Status");
  static  String STR_START_COL =  StrUtil.getTextMessage("SM_Start");
  static  String STR_SUB_START_COL =  StrUtil.getTextMessage("SM_SubStart");
  static  String STR_UPDATE_COL =  StrUtil.getTextMessage("SM_Upd");
  static  String STR_SERVER_COL =  StrUtil.getTextMessage("SM_Srvr");
  static  String STR_DB2E =  StrUtil.getTextMessage("SM_DB2eUsrStat");

  static String STR_INV_UPD_INTERVAL=  StrUtil.getTextMessage("SM_InvUpd");
  static String STR_INV_STAT =  StrUtil.getTextMessage("SM_InvStatFilt");

  /**
   * Position in this array is the col argument of getValueAt and getVal: 0 is the row number, 1 to
   * 3 are text, 4 to 6 are dates and 7 is the host and port.
   */
  static  String[] columnNames =
  { STR_NO,
    STR_USER_COL,
    STR_SUB_COL,
    STR_STAT_COL,
    STR_START_COL,
    STR_SUB_START_COL,
    STR_UPDATE_COL,
    STR_SERVER_COL
  };

  /**  Do not use StrUtil(java.util.Locale.getDefault())
    *    instead use StrUtil.init(Locale.getDefault(), "fullMsgsPathname")
    */

  static Hashtable statusStrings = null;

  /**
   * Shared by every call of getValueAt; DateFormat keeps internal state while formatting, so that
   * method locks on this object around each use.
   */
  static DateFormat dateFormat = DateFormat.
  getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

  public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
    + "     All Rights Reserved."
    + "  US Government Users Restricted Rights - Use, duplication or disclosure restricted"
    + " by GSA ADP Schedule Contract with IBM Corp.";

  public SyncUserMonitorEx() {

  }

  /**
   * Starts at 1 to skip the no-filter choice and writes each state's label, its description and a
   * blank line.
   */
  public static String getStatusHelpString()  {
    StringBuffer sb = new StringBuffer();
        for (int i = 1; i < states.length; i++) {
          sb.append(states[i]);
          sb.append('\n');
          sb.append(getDesc(getStatusCode(i)));
          sb.append("\n\n");
        }
    return sb.toString();
  }

  /**
   * Maps a filter choice to a status code by subtracting one, so 3 (receiving) gives 2; index 0,
   * negatives and anything above 5 fall to 0.
   */
  public static int getStatusCode(int comboIndex) {
    switch (comboIndex)
    {
        case 1:
          return 0;
        case 2:
          return 1;
        case 3:
          return 2;
        case 4:
          return 3;
        case 5:
          return 4;
        default:
          return 0;
    }
  }

  public static String getDesc(int statusCode) {
    // The table is filled once, on first call, for codes 0 to 4; any other code finds no entry and
    // returns null.
    if (statusStrings == null) {
      statusStrings = new Hashtable();
      statusStrings.put(ReuseFactory.getInteger(0), getDescString(0));
      statusStrings.put(ReuseFactory.getInteger(1), getDescString(1));
      statusStrings.put(ReuseFactory.getInteger(2), getDescString(2));
      statusStrings.put(ReuseFactory.getInteger(3), getDescString(3));
      statusStrings.put(ReuseFactory.getInteger(4), getDescString(4));
    }
    return (String) statusStrings.get(ReuseFactory.getInteger(statusCode));
  }

  public static String getDescString(int statusCode) {
    String temp = SyncUserStatus.getStateString(statusCode);
    // Texts that begin with a DSY message id lose everything up to and including the first space;
    // with no space, indexOf gives -1, beginIndex is 0 and the whole text comes back.
    if (!temp.startsWith("DSY")) {
      return temp;
    }
    // Strip the leading message id up to the first space
    int beginIndex = temp.indexOf(' ')+1 ;
    return temp.substring(beginIndex);
  }

  public static String getUserStatusDesc(int statusCode) {
      switch (statusCode) {
        case 0:
          return STR_FAILED;
        case 1:
          return STR_STARTED;
        case 2:
          return STR_RECEIVING;
        case 3:
          return STR_PROCESSING;
        case 4:
          return STR_COMPLETED;
        default:
          return StrUtil.getTextMessage("SM_Unk");
      }
    }

    public static String getValueAt(Vector statusInfo, int row, int col) {

        // Column 0 is not a field of the status row but a 1-based row number, so row 0 shows "1".
        if (col == 0) {
          return String.valueOf(row+1);
        }
        SyncUserStatus user = (SyncUserStatus) statusInfo.elementAt(row);
        // Columns 4 to 6 hold Date values; a missing date becomes a non-breaking space, as do null
        // or empty values in other columns, so a cell is never blank.
        if (col > 3 && col < 7) {
          Date date = (Date) getVal(user, col);
          if (date == null) return "\u00a0";
          synchronized (dateFormat) { return dateFormat.format(date); }
        }
        Object val = getVal(user, col);
        if (val  == null || val.toString().length() == 0) val =  "\u00a0";
        return val.toString();
    }

    /**
     * Returns the raw value for columns 1 to 7; column 0 or any other index yields null, and
     * column 3 is already a label from getUserStatusDesc.
     */
    public static Object getVal(SyncUserStatus user, int columnIndex) {

        Object result = null;
        switch (columnIndex){

          case 1:result = user.getUserName();
                  break;
          case 2:result = user.getSubscriptionName();
                  break;
          case 3:result = getUserStatusDesc(user.getStateCode());
                  break;
          case 4:result = user.getStartTime();
                  break;
          case 5:result = user.getSubscriptionStartTime();
                  break;
          case 6: result = user.getUpdateTime();
                  break;
          case 7: result = user.getHostPort();
                  break;
        }
        return result;
    }
}
