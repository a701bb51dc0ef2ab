/*
 * Drives a one-time move of queued messages from an older install into the store chosen by
 * MessageStoreRepository. startMigration opens the log file, stops early when the previous version
 * is newer than 8.1.2, and initialises the repository. It then picks FileMigration when the
 * factory is the file-system one, or DBMigration with database settings otherwise. The subclass's
 * migrate reads the old messages and hands each one to moveMessage, which parses the message for
 * its real ids, checks that its device and subscription exist and adds it to the store. Progress
 * lines and any stack trace go to the same PrintStream.
 */
package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.CtrlDBPropertiesLoader;
import com.ibm.db2ess.utils.Versions;
import com.ibm.db2ess.xml.parser.WbxmlReader;
import com.ibm.db2ess.xml.tokens.MdspToks;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.EmptyStackException;
import java.util.Properties;

import org.xml.sax.SAXException;

/**
 * This is the base class for migrating existing data to the new message store.
 */
public abstract class MessageStoreMigration {
  /**
   * These keys are read from the control database properties and supply the old database's driver,
   * URL, user and password to DBMigration.
   */
  private static final String MESSAGESTOREDRIVER = "messagestore.db.driver";
  private static final String MESSAGESTOREURL = "messagestore.db.url";
  private static final String MESSAGESTOREUSER = "messagestore.db.user";
  private static final String MESSAGESTOREPSWD = "messagestore.db.pswd";
  /**
   * Compared with the factory's class name; any other factory is handled as a database-backed
   * store.
   */
  private static final String FILESYSTEMSTOREFACTORY =
          "com.ibm.db2ess.messagestores.FileSystemStoreFactory";
  protected String prevVer = null;
  protected PrintStream out = null;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public MessageStoreMigration(String prevVer, PrintStream out) {
    this.prevVer = prevVer;
    this.out = out;
  }

  /**
   * Usage <prev_install_version> <output_file>
   */
  public static void main(String[] args) throws Exception {
    // Exactly two arguments are accepted: the previous version and the path of the log file.
    if (args.length != 2)
      throw new IllegalArgumentException(
              "Usage: <prev_install_version> <output_file>");

    String prevVer = args[0];
    String outputFile = args[1];

    startMigration(prevVer, outputFile);
  } // end main method

  public static void startMigration(String prevVer, String outputFile) throws
          Exception {
    PrintStream ps = null;

    try {
      // Metadata is set up first because isDevIdAndSubIdValid and the parse handler look up
      // devices and subscriptions through MetaData.
      MetaData.initAdminSide();
      ps = new PrintStream(new FileOutputStream(outputFile));

      // For a newer previous install this logs a line and returns; the finally block still closes
      // the file.
      if (Versions.greaterThan(prevVer, "8.1.2")) {
        ps.println("No migration necessary");
        return;
      }

      ps.println("Initializing new message store version");
      // The repository has to be initialised before getFactory and getStore are called on it.
      MessageStoreRepository.init();

      MessageStoreFactory factory = MessageStoreRepository.getFactory();
      MessageStoreMigration msm = null;

      if (FILESYSTEMSTOREFACTORY.equals(factory.getClass().getName())) {
        ps.println("Migrating file system message store");
        msm = new FileMigration(prevVer, ps);
      } else {
        Properties ctrlDBProps = CtrlDBPropertiesLoader.getInstance();
        String driver = ctrlDBProps.getProperty(MESSAGESTOREDRIVER);
        String url = ctrlDBProps.getProperty(MESSAGESTOREURL);
        String user = ctrlDBProps.getProperty(MESSAGESTOREUSER);
        String pswd = ctrlDBProps.getProperty(MESSAGESTOREPSWD);

        ps.println("Migrating database message store");
        msm = new DBMigration(prevVer, ps, driver, url, user, pswd);
      }

      ps.println("Start migration");
      msm.migrate();
      ps.println("Migration complete");
    } catch (Exception ex) {
      // When the output file is open, the trace goes to it before rethrowing. The finally block
      // still closes the file.
      if (ps != null) {
        ex.printStackTrace(ps);
      }
      throw ex;
    } finally {
      if (ps != null) {
        ps.close();
      }
    } // end finally
  } // end startMigration

  /**
   * Migrates the message store.
   */
  protected abstract void migrate() throws Exception;

  /**
   * Moves a message to the new message store. The meta data specified here will be overwritten with the
   * meta data as specified in the message.
   *
   * @param in_out
   * @param devId
   * @param subId
   * @param sessId
   * @param msgId
   * @param isLastMsg
   * @param msg
   * @throws Exception
   */
  protected void moveMessage(String in_out,
                             String devId,
                             String subId,
                             String sessId,
                             String msgId,
                             boolean isLastMsg,
                             byte[] msg) throws Exception {
    MigrationMsgMetaData msgMeta = new MigrationMsgMetaData();

    msgMeta.setDevId(devId);
    msgMeta.setSubId(subId);
    // Old message ids are shifted up by one, so an old id of "4" becomes "5". The value is kept
    // only if the parsed message has no message_id attribute. A non-numeric id makes parseInt
    // throw, and that exception ends the whole migration.
    msgMeta.setMsgId(String.valueOf(Integer.parseInt(msgId) + 1));

    WbxmlReader wr = new WbxmlReader();

    wr.addToks(new MdspToks());
    wr.setContentHandler(msgMeta);

    out.print("Parsing message for more meta data...");

    // A SAXException does not stop the message: any meta data collected before the failure is
    // still used. When the cause is an EmptyStackException, the last byte of the message is
    // dropped before storing; any other parse failure leaves the bytes unchanged.
    try {
      wr.parse(msg);
    } catch (SAXException ex) {
      Exception innerEx = ex.getException();

      if (innerEx != null && innerEx instanceof EmptyStackException) {
        byte[] copy = new byte[msg.length - 1];

        System.arraycopy(msg, 0, copy, 0, msg.length - 1);
        msg = copy;
      }
    }

    out.println("Done");

    // Each value from the parser replaces the caller's argument. sessId and isLastMsg come only
    // from the message, because the handler starts them as null and false.
    devId = msgMeta.getDevId();
    subId = msgMeta.getSubId();
    sessId = msgMeta.getSessId();
    msgId = msgMeta.getMsgId();
    isLastMsg = msgMeta.isLastMsg();

    out.println("Found meta data: in_out=" + in_out + ", devId=" + devId +
                ", subId=" + subId + ", sessId=" + sessId + ", msgId=" + msgId +
                ", isLastMsg=" + isLastMsg);

    // Any null skips the message with a log line instead of an error; for example, a message
    // without a session attribute is never stored.
    if (in_out == null || subId == null || devId == null || sessId == null ||
        msgId == null || msg == null) {
      out.println(
              "Message meta data is incomplete; this message will be ignored");
      return;
    }

    if (!isDevIdAndSubIdValid(subId, devId))
      return;

    MessageStore ms = MessageStoreRepository.getStore(in_out, subId, devId,
            sessId);

    // The parsed message number and last-message flag decide where the message goes inside the
    // store for its direction, subscription, device and session.
    ms.addMessage(Integer.parseInt(msgId), isLastMsg, msg);
    return;
  }

  /**
   * Returns false and logs the reason when either lookup returns null. A SQLException from a
   * lookup goes to the caller.
   */
  protected final boolean isDevIdAndSubIdValid(String subId, String devId) throws
          SQLException {
    Device dev = MetaData.getDevicePlus(devId);
    if (dev == null) {
      out.println("Device id '" + devId +
                  "'does not exists; message will not be migrated");

      return false;
    }

    Sub sub = MetaData.getSubById(subId);
    if (sub == null) {
      out.println("Subscription '" + subId +
                  "' does not exist message will not be migrated");
      return false;
    }

    return true;
  }
} // end MessageStoreMigration
