package com.ibm.mobileservices.sample.VNurseCL;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLCorrespondent;
import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CLRecord;
import com.ibm.db2ess.cl.CLResult;

/**
 * Class SampleDataLog is used to log data.
 */

public class SampleDataLog 
{
   public static final String copyrightNotice = 
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
     "    All Rights Reserved.  " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
   * A loging level filter.
   * This filter logs everything.
   * 
   * @see #log(CLRecord, int)
   **/
   public static final int LOG_ALL=999999;

   /**
   * A loging level filter.
   * Intend to log minimum required data.
   * 
   * @see #log(CLRecord, int)
   **/
   public static final int LOG_0=0;

   /**
   * A loging level filter.
   * Intend to log more than <code>LOG_0</code>.
   * 
   * @see #log(CLRecord, int)
   **/
   public static final int LOG_1=1;

   /**
    * Created when the class loads and shared by every policy class. It holds no per-call state.
    */
   private static final SampleDataLog INSTANCE = new SampleDataLog();

   /**
   * Returns the shared instance of <code>SampleDataLog</code>.
   * 
   * @return The <code>SampleDataLog</code> object.
   **/
   public static SampleDataLog getInstance()
   {
      return INSTANCE;
   }

   /** 
   * Used to write data to outputs.
   * @param logRecord
   */
   public void writeOut(String logRecord)
   {
      // Every log method writes through this single method, so changing the output destination
      // here changes it for all of them.
      System.out.println(logRecord);
   }

   /** 
   * Logs all data of an input <code>CLRecord</code>.
   * 
   * @param clRecord
   *        A <code>CLRecord</code> instance to be logged.
   * @param filter
   *        A filter for the logging level, such as <code>LOG_ALL</code>.
   **/
   public void log(CLRecord clRecord, int filter)
   {
      // The header is written even for a null record, and a null record produces nothing else. The
      // numbered prefixes (1 to 5) keep the output in a fixed order for comparison.
      writeOut("=======> Log CLRecord");

      if (clRecord != null)
      {
         if (clRecord.conflictExists() == true)
            writeOut("CLRecord.1.Conflicts - Exists");
         else
            writeOut("CLRecord.1.Conflicts - No conflicts");

         CLColumnInfo[] clColumnInfoArray = clRecord.getColumnsInfo();
         // A null array logs "No column info". An empty array logs a count of 0 and nothing else.
         if (clColumnInfoArray != null)
         {
            writeOut("CLRecord.2.CLColumnInfo - " + clColumnInfoArray.length);
            for(int i=0; i<clColumnInfoArray.length; i++)
            {
               // Each element goes to the overload for its type. A null element logs "No
               // clColumnInfo" instead of failing.
               log(clColumnInfoArray[i], filter);
            }
         }
         else
            writeOut("CLRecord.2.No column info");

         CLCandidate[] clCandidateArray = clRecord.getCandidates();
         if (clCandidateArray != null)
         {
            writeOut("CLRecord.3.CLCandidate - " + clCandidateArray.length);
            for (int i=0; i<clCandidateArray.length; i++)
            {
               log(clCandidateArray[i], filter);
            }
         }
         else
            writeOut("CLRecord.3.No candidate");

         if (clRecord.getRejectNotification() == true)
            writeOut("CLRecord.4.Reject notification - True");
         else
            writeOut("CLRecord.4.Reject notification - False");

         // The prevailing candidate is logged in full here, separately from the candidate list
         // above.
         CLCandidate  clCandidate = clRecord.getPrevailingCandidate();
         if (clCandidate != null)
         {
            writeOut("CLRecord.5.CLCandidate prevailing - Exist");
            log(clCandidate, filter);
         }
         else
            writeOut("CLRecord.5.CLCandidate prevailing - Not exist");
      }
   }

   /** 
   * Logs all data of an input <code>CLCandidate</code>.
   * 
   * @param clCandidate
   *        A <code>CLCandidate</code> instance to be logged.
   * @param filter
   *        A filter for the logging level, such as <code>LOG_ALL</code>.
   **/
   public void log(CLCandidate clCandidate, int filter)
   {
      writeOut("=======> Log CLCandidate");

      if (clCandidate != null)
      {
         // The origin letter is C for custom logic, S for source, U for user, or N if none
         // applies. The tests run in that order, so the first true one wins. For example, a
         // candidate both from source and from user shows 'S'.
         char fromClass='N';
         if (clCandidate.fromCustomLogic() == true)
            fromClass = 'C';
         else
            if (clCandidate.fromSource() == true)
               fromClass = 'S';
            else
               if (clCandidate.fromUser() == true)
                  fromClass = 'U';
         writeOut("CLCandidate.1.from - " + fromClass);

         CLCorrespondent clCorrespondent = clCandidate.getAuthor();
         if (clCorrespondent != null)
         {
            writeOut("CLCandidate.2.Author - Exist");
            log(clCorrespondent, filter);
         }
         else
            writeOut("CLCandidate.2.Author - Not exist");

         writeOut("CLCandidate.3.Operation - " + clCandidate.getOp());

         if (clCandidate.isRejected() == true)
            writeOut("CLCandidate.4.Rejected - true");
         else
            writeOut("CLCandidate.4.Rejected - false");

      }
   }

   /** 
   * Logs all data of an input <code>CLCorrespondent</code>.
   * 
   * @param clCorrespondent
   *        A <code>CLCorrespondent</code> instance to be logged.
   * @param filter
   *        A filter for the logging level, such as <code>LOG_ALL</code>.
   **/
   public void log(CLCorrespondent clCorrespondent, int filter)
   {
      writeOut("=======> Log CLCorrespondent");

      if (clCorrespondent != null)
      {
         char fromClass='N';
         // Uses the same letter scheme and test order as the candidate origin, but with the
         // correspondent's is* tests.
         if (clCorrespondent.isCustomLogic() == true)
            fromClass = 'C';
         else
            if (clCorrespondent.isSource() == true)
               fromClass = 'S';
            else
               if (clCorrespondent.isUser() == true)
                  fromClass = 'U';

         // Written as one line in the form "letter; user name; device id".
         writeOut("CLCorrespondent: " + fromClass + "; "
            + clCorrespondent.getUserName()  + "; "
            + clCorrespondent.getDeviceId()  );
      }
      else
         writeOut("No clCorrespondent");
   }

   /** 
   * Logs all data of an input <code>CLColumnInfo</code>.
   * 
   * @param clColumnInfo
   *        A <code>CLColumnInfo</code> instance to be logged.
   * @param filter
   *        A filter for the logging level, such as <code>LOG_ALL</code>.
   **/
   public void log(CLColumnInfo clColumnInfo, int filter)
   {
      writeOut("=======> Log CLColumnInfo");

      if (clColumnInfo != null)
      {
         writeOut("CLColumnInfo: "
            + "Name(" + clColumnInfo.getName() + "), "
            + "TypeName(" + clColumnInfo.getTypeName() + "), "
            + "SQLType(" + clColumnInfo.getType() + "), "
            + "KeySeq(" + clColumnInfo.getKeySeq() + "), "
            + "Length(" + clColumnInfo.getLength() + "), "
            + "Scale(" + clColumnInfo.getScale() + "), "
            + "Nullable(" + clColumnInfo.isNullable() + ")"
         );
      }
      else
         writeOut("No clColumnInfo");
   }

   /** 
   * Logs all data of an input <code>CLResult</code>.
   * 
   * @param clResult
   *        A <code>CLResult</code> instance to be logged.
   * @param filter
   *        A filter for the logging level, such as <code>LOG_ALL</code>.
   **/
   public void log(CLResult clResult, int filter)
   {
      writeOut("=======> Log CLResult");
      if (clResult != null)
      {
         // A fatal exception is logged before the row counts, through the CLException overload.
         CLException clException = clResult.getFatalException();
         if (clException == null)
            writeOut("CLResult.1.Fatal Exception - None");
         else
         {
            writeOut("CLResult.1.Fatal Exception - Exist");
            log(clException, filter);
         }
         writeOut("CLResult.2.Number of rows deleted: " + clResult.getUserDeleteCount());
         writeOut("CLResult.3.Number of rows inserted: " + clResult.getUserInsertCount());
         writeOut("CLResult.4.Number of rows rejected: " + clResult.getUserRejectCount());
         writeOut("CLResult.5.Number of rows updated: " + clResult.getUserUpdateCount());


         // A null array logs "None". An empty array logs "Occured 0" and no entries.
         CLCandidateException[] clCandidateExceptions = clResult.getExceptions();
         if (clCandidateExceptions != null)
         {
            writeOut("CLResult.6.CLCandidateExceptions - Occured " + clCandidateExceptions.length);
            for (int i=0; i <clCandidateExceptions.length; i++)
            {
               // Elements are passed on unchecked, and the candidate-exception overload does not
               // test for null.
               log(clCandidateExceptions[i], filter);
            }
         }
         else
            writeOut("CLResult.6.CLCandidateExceptions - None");
      }
      else
         writeOut("No clResult.");
   }

   /** 
   * Logs all data of an input <code>CLCandidateException</code>.
   * 
   * @param clCandidateException
   *        A <code>CLCandidateException</code> instance to be logged.
   * @param filter
   *        A filter for the logging level, such as <code>LOG_ALL</code>.
   **/
   public void log(CLCandidateException clCandidateException, int filter)
   {
      // There is no null check here. The argument must be non-null, because getMessage is called
      // on it directly.
      writeOut("=======> Log CLCandidateException");
      writeOut("CLCandidateException.1.getCandidate()");
      writeOut("CLCandidateException.2.Message: " + clCandidateException.getMessage());

      Exception e = clCandidateException.getOriginalException();
      if (e == null)
         writeOut("CLCandidateException.3.OriginalException - None");
      else
         writeOut("CLCandidateException.3.OriginalException Message: " + e.getMessage());
   }

   /** 
   * Logs all data of an input <code>CLException</code>.
   * 
   * @param clException
   *        A <code>CLException</code> instance to be logged.
   * @param filter
   *        A filter for the logging level, such as <code>LOG_ALL</code>.
   **/
   public void log(CLException clException, int filter)
   {
      // The argument must be non-null, because getMessage is called on it directly. The only call
      // shown, from the CLResult overload, checks for null first.
      writeOut("=======> Log CLException");
      writeOut("CLException.1.Message: " + clException.getMessage());
      Exception e = clException.getOriginalException();
      if (e == null)
         writeOut("CLException.2.OriginalException - None");
      else
         writeOut("CLException.3.OriginalException Message: " + e.getMessage());
   }
}
