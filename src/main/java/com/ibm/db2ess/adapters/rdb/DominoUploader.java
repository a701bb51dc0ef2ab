package com.ibm.db2ess.adapters.rdb;

import com.ibm.db2ess.adapters.config.CtrlDBSyncMonitor;
import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.conpool.SQLExceptionHandler;
import com.ibm.db2ess.engines.MsgDecoder;
import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgEncoder;
import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.UploadSub;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.SubscriptionDoesNotExistException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Registration;
import lotus.domino.Session;

import org.xml.sax.SAXException;

/**
 * Uploads the rows sent by the client into a Lotus Domino database.
 * Each uploaded row is saved as a new document whose form is the
 * source table name.
 */
public class DominoUploader extends Uploader
{
  private String sourceName_ = null;
  /**
   * These Notes objects are created in the constructor and recycled in deregisterUploader.
   */
  private Session dominoSession_ = null;
  private DbDirectory dominoDirectory_ = null;
  private Database dbDominoSource_ = null;

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

/**
 * constructs an uploader instance
 * @param decoder the message decoder
 * @param encoder the message encoder
 * @param syncSession session parameters
 * @param subscription information about the subscription
 * @throws NotesException if the Notes session, the ID switch or the database open fails
 */
public DominoUploader(MsgDecoder decoder,
                         RelMsgEncoder encoder,
                         SyncSession syncSession,
                         UploadSub subscription)
   throws NotesException
 { // super class stores the values
    super(decoder, encoder, syncSession, subscription);

    //get the source db name
    String databaseUrl = subscription.getDatabaseUrl();
    sourceName_ = getSourceDatabaseName(databaseUrl);

    // get the server
    String serverName = getSourceServerName(databaseUrl);
    // get the userid from the subscription
    String userid = subscription.getUserid();

    // get the password from the subscription.
    String password = subscription.getPassword();
    // serverName is optional
    try
    {
      // Without a server name, a local session is used and switches to the subscription's ID with
      // the password. With a server name, the user id and password go straight to createSession.
      if(serverName==null)
      {
        dominoSession_ = NotesFactory.createSession();
        Registration reg = dominoSession_.createRegistration();
        reg.switchToID(userid, password);
        dominoDirectory_ = dominoSession_.getDbDirectory(null);
      }   else
      {
        //	   establish the notes Session.
          dominoSession_ = NotesFactory.createSession(serverName, userid, password);
          dominoDirectory_ = dominoSession_.getDbDirectory("");
      }
      dbDominoSource_ = dominoDirectory_.openDatabase(sourceName_);
    }
    catch (NotesException ne)
    {
        // Without the database no row can be uploaded, so construction fails and the session
        // already made is released here, as no uploader is left to deregister it.
        ne.printStackTrace();
        if (dominoSession_ != null)
          dominoSession_.recycle();
        throw ne;
    }
 }

/**
* processes the insertions, updates, and deletions for each of
* the subscribed tables
* @param sm the sync monitor holding the subscription lock
* @throws SAXException
* @throws IOException
* @throws SQLException
*/
  public void upload(CtrlDBSyncMonitor sm) throws SAXException,
                                                   SQLException,
                                                   IOException
  {

      ConnectionFactory conFactory = null;
      //To get the device id + type
      String devId = ((Domain)sSess.getDevice()).getId();
      String devType = sSess.getDevice().getType();
      // For example, type "4" and id "17" give "4_17".
      String devType_Id = new StringBuffer().append(devType).append("_").append(devId).toString();
      //To get subscription id
      String subId = ((Domain)upSub).getId();
      //get the Session number
      String sessId = sSess.getSessId();
      // sessId must be numeric. A NumberFormatException here is thrown before the lock is
      // attempted and is not caught below.
      int sessNum = Integer.parseInt(sessId);

      boolean lockResult = false;
      boolean uploadSuccessful = true;
       try
       {
           // The lock is taken before any connection is opened, so the early return leaves nothing
           // to release.
           lockResult = sm.lockAndCheckSMEntryState(devType_Id, subId, sessNum, 0, false); //uploader specific
           if(!lockResult)
           {
            return;
           }
          conFactory = ((DataSource)((RDbSub) this.upSub).getMaster()).connect();
          con = conFactory.getConnection();
          // Must be set before startDecoding so that the decoder's callbacks, such as startTable
          // and newResultSet, reach this uploader.
          decoder.setMsgHandler(this);

        /*
         * perform any processing required at the start.
         */
        encoder.start();
         // The start and database sections are written before decoding, so every table section the
         // callbacks write nests inside them.
         encoder.startDatabase(((DataSource) ((RDbSub)upSub).getMaster()).getDatabase(),
                                                           false);

        decoder.startDecoding();
        // The session is marked successful only after the whole message has been decoded without
        // an exception.
        sSess.sessionSuccessful();
      }
      catch (Exception ex)
      {
        uploadSuccessful = false;

        // Callbacks such as startTable wrap their IOException in a SAXException. The wrapped cause
        // is reported when there is one, and the SAXException itself otherwise.
        Exception innerEx = ex;
        if (ex instanceof SAXException)
        {
          innerEx = ((SAXException)ex).getException();
          innerEx = (innerEx == null) ? ex : innerEx;
        }
        sSess.sessionFailed(innerEx);
        TraceMgr.traceException(innerEx, sSess.toString());
        // Any open operation and table are closed first, innermost first, so the error list is
        // written at database level.
        if (this.curOp != null)
        {
          encoder.endOperation(curOp, this.isReject);
        }

        if (this.tableInfo != null)
        {
          encoder.endTable(((SubTable) this.tableInfo).getTargetTable());
        }
        encoder.start_ERROR_LIST();
        encoder.add_ERROR("server.result_assembly", "server.internal_error",
                          null);
        encoder.endDatabase(true);
        encoder.end();
      }
      finally
      {
        try
        {
         if (uploadSuccessful && lockResult)
         {
                encoder.endDatabase(true);
                encoder.end();
            sm.updateSMEntryState(devType_Id, subId, 8);
            decoder.endDecoding();
         }
         else if (!uploadSuccessful)
         {
            // A failed upload frees the entry so it can be locked again; a successful one records
            // state 8 instead.
            sm.unlockSMEntry();
         }
        }
        finally
        {
       // no factory exists when the lock was not obtained or connecting failed
       if (conFactory != null)
         conFactory.release(con);
        }
    }
  }

/**
 * signals the start of processing of rows to be applied to the
 * given table
 * @param tablename the target database table name
 */
public void startTable(String tablename) throws SAXException
{
    // tableInfo, tableName and allCols must all be set before setDefaultValues, which reads them.
    try
    {
        encoder.startTable(tablename);
        tableInfo = (((RDbSub) upSub).getTable(tablename));
        this.tableName = ((SubTable)tableInfo).getFullSourceTableName();

        //list used to store the columns from subtable Table Columns
        allCols =  this.tableInfo.getColumns();
        //To get the list of subscribed PK columns
        List pkColList = this.tableInfo.getSubscribedPrimaryKeyColumns();
        // The typed array keeps pkCols as RDbColumnInfo[]; an empty list gives a zero-length
        // array.
        pkCols = (RDbColumnInfo [])
        pkColList.toArray(new RDbColumnInfo[pkColList.size()]);

        setDefaultValues();
    }
    catch(IOException ex)
    {
        // The handler callbacks may only throw SAXException, so the IOException is wrapped; upload
        // unwraps it again.
        throw new SAXException(ex);
    }
}

/**
 * Apply the given resync result set rows to the given table
 * @param rs the result set of data rows
 * @param cols corresponding column information from the table
 */
protected void applyToSourceTable(RDBResultSet rs, RDbColumnInfo [] cols)
{
 int nTotal = 0;
        int nApplied = 0;
        int nSQLE = 0;

        try
        {
            Document doc = null;
            DateTime  dt = null;
            // The loop ends at end of data or when next throws a SQLException, which the outer
            // catch turns into a "MalformedData" reject.
            while (rs.next()) //true until eof or exception
            {
       nTotal++;
       try
       {
          doc =  dbDominoSource_.createDocument();
          // Each row becomes a new document whose form is the source table name, the same form
          // setDefaultValues uses.
          doc.replaceItemValue("Form", tableName);

              for (int i=0, j=cols.length; i<j; i++)
                {
                    //ONLY SUBSCRIBED COLUMNS FORMING PK AND NONPK ARE SENT
                    if (cols[i].isSubscribe())
                    {
           String colName = cols[i].getName();
           String colData = rs.getString(cols[i]);
               int colType = cols[i].getType();

           // A null value sets no item, so the document simply lacks that field.
           if (colData != null)
           {
              // Numeric and float text is converted so Domino stores numbers. Date and time text
              // is parsed by the Notes session, and every other type is stored as text.
              switch (colType)
              {
                case Types.NUMERIC:
                case Types.DECIMAL:
                      {
                            BigDecimal bd = new BigDecimal(colData);
                              doc.replaceItemValue(colName, bd);
                            break;
                      }
                case Types.FLOAT:
                      {
                            Double f = Double.valueOf(colData);
                              doc.replaceItemValue(colName, f);
                            break;
                      }
                // added for domino upload
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                  {
                      if (dt != null)
                        dt.recycle();
                      dt = dominoSession_.createDateTime(colData);
                      doc.replaceItemValue(colName, dt);
                      break;
                  }
                default:
                      {
                      doc.replaceItemValue(colName, colData);
                      break;
                           }
              } //switch
           }
                    }
                }
         doc.save(true,true);
         nApplied++;

       }
       catch (SQLException ex)
       {
            // Either state rejects the row and ends the loop, so no later rows of this result set
            // are applied.
            if ("End-of-file".equals(ex.getSQLState()) ||
                "Array Index Out-Of-Bounds".equals(ex.getSQLState()))
            {
                     buildRejectRow(rs, cols,"MalformedData");
                     break;
            }
            // A conversion error rejects only this row, and reading goes on with the next one.
            if ("Type Conversion Error".equals(ex.getSQLState()))
            {
                    buildRejectRow(rs, cols,"MalformedField");
                }
                else
                {
                    SQLExceptionHandler.analyze(ex, "Unable to apply row to source", false);
                    buildRejectRow(rs, cols,"DatabaseExecError");
                }
                nSQLE++;
        }
          catch (NotesException ne)
          {
             // A Notes failure on one row rejects that row and the loop continues.
             buildRejectRow(rs, cols,"MalformedData"); //needs to be a better reject value here
             nSQLE++;
          }
          catch (NumberFormatException nfe)
          {
             buildRejectRow(rs, cols,"MalformedField");
             nSQLE++;
          }
          finally
          {
             try
             {
               if (dt != null)
                 dt.recycle();
               if (doc != null)
                 doc.recycle();
             }
             catch (NotesException ne)
             {
               ne.printStackTrace();
             }
             dt = null;
             doc = null;
          }
            }
        }
        catch (SQLException ex)
        {
            buildRejectRow(rs, cols,"MalformedData");
        }
        finally
        {
          // Traced as name(total/applied/rejects).
          TraceMgr.traceInfo("newResultSet", "Uploader",
                           new StringBuffer().append(tableInfo.getName())
                           .append("(")
                           .append(nTotal)
                           .append("/")
                           .append(nApplied)
                           .append("/")
                           .append(nSQLE)
                           .append(")").toString());

          if (nSQLE > 0)
          {

          TraceMgr.traceException(
                      new SQLException("StackDump"),
              new StringBuffer()
              .append("There were ")
              .append(nSQLE)
              .append(" malformed/duplicate/constraint rejects on source table ")
              .append(((SubTable)tableInfo).getFullSourceTableName())
              .toString(), false);
          }
      }
}


/**
 * Saves a document holding the default values of the unsubscribed columns
 * of the current table.
 */
protected void setDefaultValues()
{

  try
    {
      // One extra document per table holds the default values of the unsubscribed columns. It is
      // saved even when no column gets a value.
      Document doc =  dbDominoSource_.createDocument();
      doc.replaceItemValue("Form", tableName);

     for ( int i=0, j=allCols.length; i<j; i++)
        {
          String colName = allCols[i] .getName();
            if (!allCols[i].isSubscribe())
                    {
                 // the note id columns are left out
                 if (!colName.equals("NoteUNID") && !colName.equals("NoteModified"))
                 {
                   Object dv = client.getDefaultValueForColumn(allCols[i]);
                   {
                             // A column without a default value is left out of the document after
                             // the event is raised.
                             if (dv == null)
                             {
                                    createEventInvalidDefaultValue();
                             }
                       else
                             {
                               doc.replaceItemValue(colName, dv);
                     }
                   }
                  }
         }
       }

      doc.save(true,true);
      if (doc != null)
          doc.recycle();
    }   catch (NotesException ne)
    {
      ne.printStackTrace();
    }
}

/**
 * De-registers the uploader.
 * @throws SubscriptionDoesNotExistException
 * @throws NoSuchMethodException
 * @throws NotesException
 */
protected void deregisterUploader() throws SubscriptionDoesNotExistException,
                                           NoSuchMethodException,
                                           NotesException
{
    // Dereg code.
    if (dbDominoSource_ != null)
      dbDominoSource_.recycle();
    // Recycled in reverse order of creation, with the session last. Null checks skip any object
    // that is not set.
    if (dominoDirectory_ != null)
      dominoDirectory_.recycle();
    if (dominoSession_ != null)
      dominoSession_.recycle();

    BlockMechanism.getSingleInstance(true).finishedSyncThread(((Domain)upSub).getId());
}

/**
 * extracts the database name from the given database url.
 * <i>note:</i> takes everything from position 13 up to the first '/'
 * after the protocol or, if there is none, up to the first ';'.
 * @param databaseUrl the database connection string
 * @return the name of the database to connect to.
 */
public String getSourceDatabaseName(String databaseUrl)
{
  // The name always starts at index 13, and the '/' search begins at index 14. For example, with
  // '/' at 20 the name is characters 13 to 19. With no '/', the name runs to the first ';', and a
  // url without ';' then makes substring throw StringIndexOutOfBoundsException.
  int indexOfFwdSlash = databaseUrl.indexOf('/', 14);
  int indexOfSemiCol = databaseUrl.indexOf(';');
  if(indexOfFwdSlash!=-1)
  {
    return databaseUrl.substring(13, indexOfFwdSlash);
  }
  else
  {
    return databaseUrl.substring(13, indexOfSemiCol);
  }
}

/**
 * extracts the server name from the given database url.
 * <i>note:</i> takes everything between the first '/' after the protocol
 * and the first ';'.
 * @param jdbcServer the database connection string
 * @return the name of the server, or null if the url names none.
 */
public String getSourceServerName(String jdbcServer)
{
  // For example, with '/' at 20 and ';' at 30 the server name is characters 21 to 29. A null
  // result makes the constructor open a local session.
  int indexOfFwdSlash = jdbcServer.indexOf('/', 14);
  int indexOfSemiCol = jdbcServer.indexOf(';');
  if(indexOfFwdSlash!=-1)
  {
    return jdbcServer.substring(indexOfFwdSlash +1, indexOfSemiCol);
  }
  else
  {
    return null;
  }
}
}
