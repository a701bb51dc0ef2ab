package com.ibm.mobileservices;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Allows an application to obtain information about the synchronization 
 * status of DSY users.<p>
 * For each user, SyncUserMonitor reports a state derived from the last 
 * synchronization message DSY recorded in the DSY.LOG table of the 
 * control database.<p>
 * setControlDatabase must be called before any status is requested.
 */

public class SyncUserMonitor
{
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
    "     All Rights Reserved.  US Government Users Restricted Rights - Use, " +
    "duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with IBM Corp.";
  
  private static final String className_ = "SyncUserMonitor";

  private static final String SUB_SYNC_FAILED_LAST_MSG           = "DSYS002E";
  private static final String SYNC_START_LAST_MSG                = "DSYS008I";
  private static final String RECEIVING_SUB_SYNC_REQUEST_LAST_MSG = "DSYS006I";
  private static final String SUB_SYNC_START_LAST_MSG            = "DSYS000I";
  private static final String SUB_SYNC_COMPLETE_LAST_MSG         = "DSYS001I";
  private static final String SYNC_COMPLETE_LAST_MSG             = "DSYS009I";
  
  /**
   * Selects the rows of users whose newest message among the six is not DSYS009I. Rows are ordered
   * by user and newest first, which the row walking in buildUserStatus depends on.
   */
  private static final String sql1_ = "SELECT A.TIMESTAMP,A.MSGNUM,A.USERNAME,A.SUBSCRIPTIONNAME, A.HOSTPORT " +
    "FROM DSY.LOG A " +
    "WHERE A.MSGNUM IN ('DSYS000I','DSYS001I','DSYS002E','DSYS006I','DSYS008I') " +
    "AND A.USERNAME IN (" +
    "SELECT B.USERNAME FROM DSY.LOG B " +
    "WHERE B.MSGNUM <> 'DSYS009I' " +
    "AND B.TIMESTAMP = (" +
    "SELECT MAX(C.TIMESTAMP) FROM DSY.LOG C " +
    "WHERE B.USERNAME = C.USERNAME " +
    "AND C.MSGNUM IN ('DSYS000I','DSYS001I','DSYS002E','DSYS006I','DSYS008I','DSYS009I'))) " +
    "ORDER BY A.USERNAME,A.TIMESTAMP DESC";
  private PreparedStatement stmt1_ = null;

  private static final String simple_sql1_ = "SELECT A.TIMESTAMP,A.MSGNUM,A.USERNAME,A.SUBSCRIPTIONNAME, A.HOSTPORT " +
    "FROM DSY.LOG A " +
    "WHERE A.MSGNUM IN ('DSYS000I','DSYS001I','DSYS002E','DSYS006I','DSYS008I','DSYS009I') " +
    "ORDER BY A.USERNAME,A.TIMESTAMP DESC";
	  
  private PreparedStatement simple_stmt1_ = null;

  private static final String sql2_ = "SELECT TIMESTAMP,MSGNUM,USERNAME,SUBSCRIPTIONNAME, HOSTPORT " +
    "FROM DSY.LOG " +
    "WHERE MSGNUM IN ('DSYS000I','DSYS001I','DSYS002E','DSYS006I','DSYS008I','DSYS009I') " +
    "AND USERNAME = ? " +
    "ORDER BY TIMESTAMP DESC";
  private PreparedStatement stmt2_ = null;
  
  private static final String sql3_ = "SELECT A.TIMESTAMP,A.MSGNUM,A.USERNAME,A.SUBSCRIPTIONNAME, A.HOSTPORT " +
    "FROM DSY.LOG A " +
    "WHERE A.MSGNUM IN ('DSYS000I','DSYS001I','DSYS002E','DSYS006I','DSYS008I','DSYS009I') " +
    "ORDER BY A.USERNAME,A.TIMESTAMP DESC";
  
  private PreparedStatement stmt3_ = null;

  private String dbName_ = null;
  private String userName_ = null;
  private String password_ = null;

  private Connection conn_ = null;
  private boolean more_ = false;

  /**
   * Identifies the control database where DSY stores its log messages 
   * and opens a connection to it.<P>
   * Function should be called before using SyncUserMonitor to obtain information 
   * about synchronization status.
   * @param iDbName 
   * @param iUserName 
   * @param iPassword 
   * @exception java.lang.Exception 
   */
  public void setControlDatabase (String iDbName, String iUserName, String iPassword) throws Exception
  {
    dbName_ = iDbName;
    userName_ = iUserName;
    password_ = iPassword;

    // Force all statements to be reprepared, this is necessary if
	// the control db changes.
    close();
    stmt1_ = null;
    stmt2_ = null;
    stmt3_ = null;
    simple_stmt1_ = null;
	
	Class driver = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
	// Register the driver only if it isn't already registered.
	Enumeration drivers;
	boolean found = false;
	// The driver is registered only if DriverManager holds no instance of that class yet, so
	// repeated calls do not add duplicate registrations.
	for (drivers = DriverManager.getDrivers(); drivers.hasMoreElements();)
	{
		Object obj = drivers.nextElement();
		Class class1 = obj.getClass();
		if (class1.equals(driver))
		{
			found = true;
			break;
		}
	}

	if (!found)
		DriverManager.registerDriver( (Driver)driver.newInstance());

	// A name without a colon is taken as a plain DB2 database name; for example "SAMPLE" becomes
	// "jdbc:db2:SAMPLE".
	String URL = dbName_;
    if (URL.indexOf(":") == -1)
	  URL = "jdbc:db2:" + URL;
	
    conn_ = DriverManager.getConnection(URL, userName_, password_);
	// Uncommitted reads see log rows that have not been committed yet, and they do not wait for
	// locks on those rows.
	conn_.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

    return;
  }

  /**
   * Close database connection.
   */
  public void close () 
  {
  	try
		{
			// Statements are closed before the connection they belong to. Any exception ends the
			// sequence and is discarded.
			if (simple_stmt1_ != null)
				 {
				 simple_stmt1_.close();
				 simple_stmt1_ = null;
				 }

			if (stmt1_ != null)
				 {
				 stmt1_.close();
				 stmt1_ = null;
				 }
				 
			if (stmt2_ != null)
				 {
				 stmt2_.close();
				 stmt2_ = null;
				 }
			if (stmt3_ != null)
				 {
				 stmt3_.close();
				 stmt3_ = null;
				 }

			if (conn_ != null)
				 {
				 conn_.close();
				 conn_ = null;
				 }

		}
		catch (Exception e)
		{
		//ignore
		}
    return;
  }

  /**
   * Get the status of all users whose last synchronization message 
   * is not DSYS009I.<P>
   * For each user, it shows the last synchronization message generated by DSY 
   * in its log table.
   * @exception java.lang.Exception Exception if it cannot communicate with the database.
   * @return The Vector contains SyncUserStatus where each element represents one DSY user, 
   *   derived from one of the following DSY messages:
   * <br>
   *           DSYS000I <br>
   *           DSYS001I <br>
   *           DSYS002E <br>
   *           DSYS006I <br>
   *           DSYS008I <br>
   */
  public synchronized Vector getAllUsersStatus () throws Exception
  { ResultSet rs1;
    
	Vector ret = new Vector();
    // Fall back to the filtered query if the simple query runs out of memory.
    try {
        // First reads every log row and filters per user in Java. On OutOfMemoryError it falls
        // back to sql1_, which does that filtering in the database, so buildUserStatus is called
        // with simpleRS false.
        ret = getAllUsersStatus_2(ret);
    } catch (OutOfMemoryError err) {
        ret = null;
        ret = new Vector();
        
        if (stmt1_ == null)
            stmt1_ = conn_.prepareStatement(sql1_);

        rs1 = stmt1_.executeQuery();
        if (rs1 == null || !iterateRS(rs1))
            return ret;

        do
        {
            SyncUserStatus sus = buildUserStatus(rs1, false);
            if (sus != null)
            {
                ret.addElement(sus);
                iterateToNextUser(rs1, sus.getUserName());
            }
        }
        while (more_);

        try
        {
           if (rs1 != null)
           {
              rs1.close();
              rs1 = null;
           }
        }
        catch (SQLException sqlE)
        {}
    }

    return ret;
  }

  protected Vector getAllUsersStatus_2 (Vector ret) throws Exception {
      ResultSet rs2;
      if (simple_stmt1_ == null)
            simple_stmt1_ = conn_.prepareStatement(simple_sql1_);

      rs2 = simple_stmt1_.executeQuery();
      try
      {
          if (rs2 == null)
              return ret;

          if (iterateRS(rs2))
          {
              do
              {
                  SyncUserStatus sus = buildUserStatus(rs2, true);
                  if (sus != null)
                  {
                      ret.addElement(sus);
                      iterateToNextUser(rs2, sus.getUserName());
                  }
              }
              while (more_);
          }
      } finally {
                  try
                  {
                      if (rs2 != null)
                      {
                          rs2.close();
                          rs2 = null;
                      }
                  }
                  catch (SQLException sqlE)
                  {}
      }
      return ret;
  }
  

  /**
   * Rows come newest first within a user, so this walks back in time from the current row. It
   * stops at the first iMsg row, at a DSYS009I row, or at another user's row, and leaves the
   * cursor there. It returns null when no iMsg row is found.
   */
  private Date iterateAndGetTimestamp (ResultSet iRs, String iMsg, String iUser) throws SQLException
  {
    Date ret = null;
    String user, msg;

    while (iterateRS(iRs))
    {
      user = iRs.getString(3);
      if (user != null)
        user = user.trim();
      else
        user = "";

      if (!user.equals(iUser))
        break;

      msg = iRs.getString(2);
      if (msg != null)
        msg = msg.trim();
      else
        msg = "";

      if (msg.equals(iMsg))
      {
        ret = iRs.getTimestamp(1);
        break;
      }

      if (msg.equals(SyncUserMonitor.SYNC_COMPLETE_LAST_MSG))
        break;
    }

    return ret;
  }

  /**
   * Every cursor move goes through here so that more_ always tells whether the shared cursor still
   * sits on a row; callers read more_ after the helper methods return, instead of taking a return
   * value.
   */
  private boolean iterateRS (ResultSet iRs) throws SQLException
  {
    more_ = iRs.next();
    return  more_;
  }

  /**
   * Advances to the first row of the next user, or to the end of the rows. The caller must already
   * be on a row of iUser. Rows with a null user name do not end the walk.
   */
  private void iterateToNextUser (ResultSet iRs, String iUser) throws SQLException
  {
    if (!more_)
      return;

    String user;
    do
    {
      user = iRs.getString(3);
      if (user != null)
      {
        user = user.trim();
        if (!user.equals(iUser))
          return;
      }
    }
    while (iterateRS(iRs));
  }

  /**
   * The current row must be the newest row of a user. The status comes from that row, and start
   * times come from older rows of the same user. Example rows for one user: DSYS001I at t5,
   * DSYS000I at t4, DSYS008I at t3. These give state 4 with update t5, subscription start t4 and
   * start t3. Returns null only when the rows run out before a user with a status is found.
   */
  private SyncUserStatus buildUserStatus (ResultSet rs, boolean simpleRS) throws Exception
  {
    Date startTime, subStartTime, updateTime;
    String msg, subscription=null, user=null;
    String hostPort = null;
    int state;

    // Skips users whose last message gives no status until one is found.
    while (true)
    {
      user = rs.getString(3);

      msg = rs.getString(2);
      if (msg != null)
        msg = msg.trim();
      else
        msg = "";
      
      hostPort = rs.getString(5); // Get the Host 
          
      // The simple query does not filter out users whose newest message is DSYS009I, so those
      // users are skipped here.
      if (simpleRS && msg.equals(SYNC_COMPLETE_LAST_MSG))
      {
        iterateToNextUser(rs, user);
        if (!more_)
            return null;
		  
		  continue;
      }
	  else
          updateTime =  rs.getTimestamp(1);
      

      if (msg.equals(SUB_SYNC_FAILED_LAST_MSG))
      {
        subscription = rs.getString(4);
        
        subStartTime = iterateAndGetTimestamp(rs, SUB_SYNC_START_LAST_MSG, user);
        
        // If no DSYS000I comes before the user's rows end or a DSYS009I row is reached, the sync
        // start is not looked up.
        if (subStartTime != null)
          startTime = iterateAndGetTimestamp(rs, SYNC_START_LAST_MSG, user);
        else
          startTime = null;

        state = 0; // subscription sync failed
      }
      else if (msg.equals(SUB_SYNC_START_LAST_MSG))
      {
        subscription = rs.getString(4);
        
        subStartTime = updateTime;
        startTime = iterateAndGetTimestamp(rs, SYNC_START_LAST_MSG, user);
        state = 3; // subscription sync started
      }
      else if (msg.equals(SUB_SYNC_COMPLETE_LAST_MSG))
      {
        state = 4; // subscription sync complete
      
        subscription = rs.getString(4);
        
        subStartTime = iterateAndGetTimestamp(rs, SUB_SYNC_START_LAST_MSG, user);
        
        if (subStartTime != null)
          startTime = iterateAndGetTimestamp(rs, SYNC_START_LAST_MSG, user);
        else
          startTime = null;
      }
      else if (msg.equals(RECEIVING_SUB_SYNC_REQUEST_LAST_MSG))
      {
        subscription = rs.getString(4);       
        
        subStartTime = null;
        startTime = iterateAndGetTimestamp(rs, SYNC_START_LAST_MSG, user);
        state = 2; // receiving subscription sync request
      }
      else if (msg.equals(SYNC_START_LAST_MSG))
      {  
        subscription = null;
        subStartTime = null;
        startTime = updateTime;
        state = 1; // sync started
      }
      else
      {
        // With the single-user query, a newest message of DSYS009I ends here with null, which is
        // why getUserStatus returns null for such a user.
        iterateToNextUser(rs, user);
        if (!more_)
          return null;

        continue;
      }

      break;
    }

    return new SyncUserStatus(user, subscription, startTime, subStartTime, updateTime, state, hostPort);
  }

  /**
   * Get the status of a user's handheld synchronization.<P>
   * @param iUserName Name of user, cannot be null.
   * @exception java.lang.Exception Exception if it cannot communicate with the database.
   * @return SyncUserStatus with the status of a user's last handheld 
   *            synchronization. Returns null if the user has no status 
   *            message, for example when DSY has logged a DSYS009I 
   *            message for the user.
   */
  public synchronized SyncUserStatus getUserStatus (String iUserName) throws Exception
  {
    if (stmt2_ == null)
      stmt2_ = conn_.prepareStatement(sql2_);

    stmt2_.setString(1, iUserName);

    ResultSet rs = stmt2_.executeQuery();

    if (rs == null)
      return null;

    SyncUserStatus ret = null;
    if (iterateRS(rs))
      ret = buildUserStatus(rs, false);
    try
      {
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
      }
    catch (SQLException sqlE)
      {}
    return ret;
  }

  /**
   * Get the status of all users whose last synchronization message 
   *        matches the state requested in the method parms.<P>
   *        For each user, it shows the last synchronization message generated by DSY 
   *        in its log table.
   * @param iState requested state; any other value gives an empty Vector.
   * @exception java.lang.Exception Exception if it cannot communicate with the database.
   * @return The Vector contains SyncUserStatus where each element represents one DSY user 
   *   in the requested state.
   */
  public synchronized Vector getUsersStatus (int iState) throws Exception
  {
    String lastMsg = null;
	
    Vector ret = new Vector();

    switch (iState)
    {
    case 0:
      lastMsg = SUB_SYNC_FAILED_LAST_MSG;
      break;

    case 1:
      lastMsg = SYNC_START_LAST_MSG;
      break;

    case 2:
      lastMsg = RECEIVING_SUB_SYNC_REQUEST_LAST_MSG;
      break;

    case 3:
      lastMsg = SUB_SYNC_START_LAST_MSG;
      break;

    case 4:
      lastMsg = SUB_SYNC_COMPLETE_LAST_MSG;
      break;

    default:
      return ret;
    }

    if (stmt3_ == null)
      stmt3_ = conn_.prepareStatement(sql3_);


    ResultSet rs = stmt3_.executeQuery();
    if (rs == null || !iterateRS(rs))
      return ret;

    String user, msg;
    do
    {
      user = rs.getString(3);
      msg = rs.getString(2);
      msg = msg.trim();

      // Only a user whose newest row is lastMsg is built; any other user is skipped as a whole.
      if (!msg.equals(lastMsg))
      {
        iterateToNextUser(rs, user);
        if (!more_)
          break;
      }
      else
      {
        // lastMsg is always one of the five messages buildUserStatus handles, so this builds from
        // the current row without skipping to another user.
        SyncUserStatus sus = buildUserStatus(rs, false);
        if (sus != null)
        {
          ret.addElement(sus);
          iterateToNextUser(rs, sus.getUserName());
        }
      }
    }
    while (more_);

    try
      {
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
      }
    catch (SQLException sqlE)
      {}
    return ret;
  }



  private final boolean __DEBUG__ = false;
}
