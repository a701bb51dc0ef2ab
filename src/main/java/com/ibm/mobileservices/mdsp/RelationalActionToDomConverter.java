package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.dom.Xml4j;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * converts a stream of RelationalAction objects into a series of Doms. Each DOM can be
 * synchronized down to the device to change the contents of that device's Record Store
 * and Runtime Database.
 */
public class RelationalActionToDomConverter
{
   /** Client-id of the device being synchronized. */
   protected String fClient;
   /** Session number of the synchronization. */
   protected int fSession;
   /** Name of the target "surrogate device". */
   protected String fDeviceName;
   /** Type of synchronization operation to perform. */
   protected int fOpType;
   /** name of synch store for this device */
   protected String fSyncStoreName;
   /** WBXML character set handler. */
   protected CharSetHandler fCharsetHandler;
   /** Cumulative errors to report in the messages. */
    protected CumulativeErrorsInfo fErrorsInfo;
   /** the maximum wbxml length of any message */
    protected int fMaxMessageSize;
   /** The document for the current message. */
   protected Document fDoc;
   /** The current MDSP_MESSAGE element. */
   protected Element fMdspMessage;
   /** The current parent for item elements. */
   protected Element fItemParent;
   /** count of the number of verbs we have output since last message was flushed */
   protected int fVerbCount;
   public  static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

  /**
   * constructs an empty <code>RelationalActionToDomConverter</code>
   */
  public RelationalActionToDomConverter(String clientIdArg, int sessionIdArg, String deviceNameArg, String syncStoreNameArg, int synchTypeArg, CharSetHandler charSetHandlerArg, CumulativeErrorsInfo errorsInfoArg, int maxMessageSize)
  {
      fClient = clientIdArg;
      fSession = sessionIdArg;
      fDeviceName = deviceNameArg;
      fSyncStoreName = syncStoreNameArg;
      fOpType = synchTypeArg;
      fCharsetHandler = charSetHandlerArg;
      fErrorsInfo = errorsInfoArg;
      fMaxMessageSize = maxMessageSize;
   // set up the empty Dom
      fDoc = Xml4j.createDocument();
      fMdspMessage = fDoc.createElement("MDSP_MESSAGE");
        fMdspMessage.setAttribute("version", "1.0");
        fMdspMessage.setAttribute("session", new String(String.valueOf(fSession)));
        fMdspMessage.setAttribute("target", fDeviceName + ":" + fClient);
      // put the message element into the document as the root
      fDoc.appendChild(fMdspMessage);
   }

   /**
    * This is the main function of this class. It takes the relational data changes
    * and produces the MDSP messages necessary to cause those changes to happen on the device.
 * @param actions is the iterator of relational data actions that need to be sent down
 * to the device
 * @param doms is the structure that will accept the converted messages
    */
   public void convertActionsToDoms(RelationalActionInputIterator actions, DomOutputIterator doms)
   {
      // Each call builds its own RdbOutputIterator with a fresh document and message count.
      TraceMgr.getInstance().traceEntry(1, 1, getClass().getName() + ".convertActionsToDoms", new Object[0], fClient);
      // this local object is created, maybe referenced and then discarded as the iterator gets completed
      RdbOutputIterator rdbs = new RdbOutputIterator(doms, fMaxMessageSize, fClient, fSession, fDeviceName, fSyncStoreName, fOpType, fCharsetHandler, fErrorsInfo);
      // while there are more actions to go...
      while (actions.gotoNextAction())
    {
        /* we have now moved the action one position over, make the
         * action become the "current" one again so we can use it
         * to create a relational data block.  the relational data
         * block iterator decides when it's time to create a new
         * message chunk.
         */
        actions.gobackOneAction();
        // Advances at least one action per call. On return the iterator is positioned so the next
        // gotoNextAction yields the first unprocessed action; the probe-and-step-back above
        // depends on this.
        makeRelationalData(actions, rdbs);
    }
      // all actions have been made into output, send the last message
      rdbs.close();

      TraceMgr.getInstance().traceExit(1, 1, getClass().getName() + ".convertActionsToDoms", new Object[0], fClient);
   }

    /**
     * Produces exactly one message, marked last, holding the header, an empty operation element
     * and any cumulative errors.
     */
    public void convertNoActionToDoms(DomOutputIterator doms)
    {
        TraceMgr.getInstance().traceEntry(1, 1, getClass().getName() + ".convertNoActionToDoms", new Object[0], fClient);
        // this local object is created, maybe referenced and then discarded as the iterator gets completed
        RdbOutputIterator rdbs = new RdbOutputIterator(doms, fMaxMessageSize, fClient, fSession, fDeviceName, fSyncStoreName, fOpType, fCharsetHandler, fErrorsInfo);
        // send the (empty) last message
        rdbs.close();
        TraceMgr.getInstance().traceExit(1, 1, getClass().getName() + ".convertNoActionToDoms", new Object[0], fClient);
    }

   /**
    * makes the relational data for the next run of actions that share verb, table and error state
    */
   @SuppressWarnings("unchecked")
protected void makeRelationalData(RelationalActionInputIterator actions, RdbOutputIterator rdbs)
   {
      String methodName="makeRelationalData";

      TraceMgr.getInstance().traceEntry(1, 1, getClass().getName() + ".makeRelationalData", new Object[0], fClient);

    // Locale.US fixes '.' as the decimal separator, and grouping is turned off so 1234567.5 prints
    // as "1234567.5" rather than "1,234,567.5".
    NumberFormat nf = NumberFormat.getInstance(Locale.US);
    nf.setGroupingUsed(false);
    nf.setMaximumFractionDigits(22);
    DSYUtilities.traceInfo(getClass().getName(), methodName, "nf.getMaximumFractionDigits()="+nf.getMaximumFractionDigits());

      // move the iterator and see if there are any actions left (this might be the first one)
      if ( ! actions.gotoNextAction () )
      {// there are not any actions left
           TraceMgr.getInstance().traceExit(1, 1, getClass().getName() + ".makeRelationalData", new Object[0], fClient);
         return; // all done
      }// end of there are not any more actions left
      // else there are actions left
      // grab it, it's the next one for processing
      RelationalAction action = actions.getCurrentAction();
      // grab the key elements from the givens
      RDbTableInfo table = action.getTableInfo();
      // these are the values we need to assign
      char verb = action.getVerb();

      // Only the first action's flag decides how the whole run is encoded.
      boolean errorFlag = action.isError();

      // Any cumulative error takes precedence over the per-action flag and verb. Every block is
      // then sent with error "remove" and only primary key columns.
      boolean cumErrorFlag = !fErrorsInfo.isEmpty();

      String errorString = null;

      // set the error string and the columns to send
      Vector verbCols;

      if (cumErrorFlag)
      {
           errorString = "remove";
           verbCols = table.getSourcePrimaryKeyColumns();
      }
      else if (errorFlag)
      {
           errorString = "conflict";
           verbCols = table.getSubscribedColumns();
      }
      else if (verb == 'D')
      {// operating on PK's of the tuple only
          // Deletes send only the source primary key columns.
          verbCols = table.getSourcePrimaryKeyColumns();
      }
      else
      {// everything but deletes
          verbCols = table.getSubscribedColumns();
      }

      String verbString;
      switch (verb)
      {
      case 'D' :
          verbString = "remove";
          break;
      case 'U' :
          verbString = "update";
          break;
      case 'I' :
          verbString = "insert";
          break;
      // An unknown verb is logged, and the block is still emitted with the placeholder verb.
      default :
          LogErrorMgr.getInstance().logError(1, 1, new Object[] { verb + ""}, "verb char not recognized", fClient, null);
          verbString = "<bad verb string>";
      }

      /* write the column values of each action, formatted to the string values
       * the device expects for each column type.
       */
      int columnCount = verbCols.size();
      int currentColumn;
      Object columnValue;
      try
      {
           // One encoder serves the whole run of matching actions; the iterator is given both
           // space limits, so a run can span several messages.
           RelationalDataEncoder encoder = rdbs.makeEncoder(table.getTargetTableName(), verbString, errorString);
           boolean wroteSomeActions = false;

           // For each action's data...
           do
           { // while loop 1

                // Error actions write the error type and description before the column values.
                if (errorFlag)
                {
                     encoder.writeString(action.getErrorType());
                     encoder.writeString(action.getErrorDescription());
                }

                for (currentColumn=0; currentColumn < columnCount; currentColumn++)
                {
                     RDbColumnInfo column = (RDbColumnInfo)verbCols.elementAt(currentColumn);
                     columnValue = action.getValueForColumn(column);
                     if (columnValue == null)
                     {
                          // A null column value is written as a null string whatever the column
                          // type, binary columns included.
                          encoder.writeString(null);
                     }
                     else
                     {
                          String forFormat;
                          switch (column.getType())
                          {
                            case Types.CHAR:
                                // Trailing blanks are removed; an all-blank value is sent as a
                                // single blank.
                                columnValue = trimRight((String)columnValue);
                                        encoder.writeString((String)columnValue);
                              break;
                            case Types.NUMERIC:
                            case Types.DECIMAL:
                                   // The value goes through doubleValue(), so the text carries at
                                   // most double precision.
                                   forFormat = nf.format(((BigDecimal)columnValue).doubleValue());
                                   encoder.writeString(forFormat);
                              break;
                            case Types.FLOAT:
                            case Types.DOUBLE:
                                forFormat = nf.format(((Double)columnValue).doubleValue());
                                // Text of 23 or more characters is cut to its first 21; exactly 22
                                // is kept. The cut does not round.
                                if (forFormat.length() > 22)
                                {
                                    forFormat = forFormat.substring(0,21);
                                }
                                   encoder.writeString(forFormat);
                              break;
                             case Types.REAL:
                                BigDecimal realValue = new BigDecimal(Float.toString(((Float)columnValue).floatValue()));
                                forFormat = nf.format(realValue);
                                // Text of 14 or more characters has its fraction rounded to fit in
                                // 12; integer digits are always kept.
                                if (forFormat.length() > 13)
                                {
                                    int fractionDigits = Math.max(12 - forFormat.indexOf('.') - 1, 0);
                                    forFormat = nf.format(realValue.setScale(fractionDigits, RoundingMode.HALF_UP));
                                }
                                encoder.writeString(forFormat);
                                 break;
                            case Types.DATE:
                                // calls toString on the java.sql.Date
                                encoder.writeString(((Date)columnValue).toString());
                                break;
                             case Types.TIME:
                                // calls toString on java.sql.Time
                                encoder.writeString(((Time)columnValue).toString());
                                 break;
                            case Types.TIMESTAMP:
                                // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..." with
                                // trailing zeros dropped and at least one fraction digit, so index
                                // 20 onward is the fraction.
                                Timestamp tStamp = (Timestamp) columnValue;
                                String retVal = tStamp.toString() ;
                                String afterPeriod = retVal.substring(20, retVal.length());
                                String microString = afterPeriod;

                                // The fraction is capped at 7 digits. Example: "YYYY-MM-DD
                                // hh:mm:ss.123456789" becomes "YYYY-MM-DD-hh.mm.ss.1234567".
                                if (afterPeriod.length()>= 7)
                                    microString = afterPeriod.substring(0,7);

                                int nanos = tStamp.getNanos();
                                int microSeconds = nanos / 1000;
                                // make the string: YYYY-MM-DD-HH.MM.SS.<fraction>
                                retVal = retVal.substring(0,10) + '-' + retVal.substring(11,13)+'.'+retVal.substring(14,16)+'.'+retVal.substring(17,19)+'.'+ microString;
                                encoder.writeString(retVal);
                                break;
                             case Types.BINARY:
                             case Types.VARBINARY:
                             case Types.LONGVARBINARY:
                                encoder.writeByteArray((byte[])columnValue);
                                break;
                            default :
                                   // Any other column type must hold a String here; another class
                                   // throws ClassCastException.
                                   encoder.writeString((String)columnValue);
                                break;
                          }// end of casing on type of this value
                     }// end of else columnValue is not null
                }// end of for each column in verb



               // success writing the data, record which message it went into
               wroteSomeActions = true;
               encoder.finishedTuple();
               // The message number is taken from the encoder after finishedTuple, so it reflects
               // where this tuple was written.
               actions.actionWasPutInDomNumber(encoder.getCurrentMessageNumber());

               // see if the next action belongs to the same block
               if (actions.gotoNextAction())
               {// if there wasn't any more actions we did nothing and quit
                    action = actions.getCurrentAction();

                    // if the next action is another one just like this one
                    if (action.getVerb() == verb
                        && action.getTableInfo().getTargetTableName().equals(table.getTargetTableName())
                        && action.getTableInfo().getTargetSchemaName().equals(table.getTargetSchemaName())
                        && action.getTableInfo().getDbInfo().getName().equals(table.getDbInfo().getName())
                        && action.isError() == errorFlag)
                    {// it is, so continue with while loop 1
                    }// end of next action matches
                    else
                    {
                        // we pulled this action out of the list but didn't do anything
                        // with it, so step the iterator back
                        actions.gobackOneAction();
                        // then break out of the while loop since the next action
                        // belongs to a different block
                        break;
                    }
               }
               else
               {// no data left so quit
                    break;
               }
             }
           // while 1 was just a limit of the scope of the break above
           while ( true ); 

          // cleanup whether or not we "performed the action" in the current group
          if (wroteSomeActions)
          {
            encoder.close();
        }
        }// end of try block
      catch (IOException e)
      {
         // The exception is logged, not rethrown; convertActionsToDoms carries on from wherever
         // the iterator stands.
         LogErrorMgr.getInstance().logError(1, 1, new Object[] { getClass().getName() + ".makeRelationalData" }, "DB2Adapter_internal_error", fClient, e);
      }
      TraceMgr.getInstance().traceExit(1, 1, getClass().getName() + ".makeRelationalData", new Object[0], fClient);
   }
   // end of makeRelationalData

    /**
     * Removes trailing blanks; an all-blank or empty string becomes a single blank.
     */
    private final static String trimRight(String string) {
       // Only spaces are trimmed, not tabs. "AB  " gives "AB"; both "   " and "" give " ".
       int len = string.length();
       int st = 0;
       char[] val = string.toCharArray();
       while ((st < len) && (val[len-1] == ' ')) {
           len--;
       }
       return ((len > 0) ? (string.substring(st, len)) : " ");
    }
   
}
