/*
 * Copies outgoing messages from the old file-system queue folders into the configured message
 * store. migrate builds the messages root from the DSYINSTDIR property and lists the queue folders
 * under Server/MESSAGES/RDbAdapterQM, keeping only the sync output folders. For each kept folder,
 * moveMessages reads every file whole and passes its bytes to moveMessage in the base class.
 * Device, subscription, session and message ids are cut from folder and file names, and the base
 * class may replace them with values parsed from the message.
 */
package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.utils.MiscUtils;
import com.ibm.db2ess.utils.PropertiesLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;

public class FileMigration extends MessageStoreMigration {
  private static final String PROPS_DSYIDFLT = "/com/ibm/mobileservices/DSYIdflt.properties";
  private static final String PROP_DSYINSTDIR = "DSYINSTDIR";
  private static final String SERVER = "Server";
  private static final String MESSAGES = "MESSAGES";
  private static final String RDBADAPTERQM = "RDbAdapterQM";
  private static final String RDBSYNC_OUT = "RDBSYNC.OUT";
  private static final String CONFIGSYNC_OUT = "CONFIGSYNC.OUT";
  private static final String CONFIGENTRY = "configentry";
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public FileMigration(String prevVer, PrintStream out) {
    super(prevVer, out);
  }

  protected void migrate() throws Exception {
    Properties iProps = PropertiesLoader.getInstance(PROPS_DSYIDFLT);
    String dsyInstDir = iProps.getProperty(PROP_DSYINSTDIR);
    File messagesDir = new File(dsyInstDir + File.separator + SERVER +
                                File.separator + MESSAGES);
    File adapterDir = new File(messagesDir, RDBADAPTERQM);
    File[] queues = adapterDir.listFiles();
    String fileName = null;

    // listFiles returns null when the folder is missing or is not a directory, and that case is
    // reported as nothing to migrate.
    if (queues == null) {
      out.println("There are no messages to migrate");
      return;
    }

    for (int i = 0; i < queues.length; i++) {
      File file = queues[i];

      fileName = file.getName();

      // A folder is kept only if its name starts with RDBSYNC.OUT, or starts with CONFIGSYNC.OUT
      // without ending in configentry, and it has at least one entry.
      if ((!fileName.startsWith(RDBSYNC_OUT) && (!fileName.startsWith(
              CONFIGSYNC_OUT) ||
              fileName.endsWith(CONFIGENTRY))) || file.list().length <= 0) {
        out.println("Not migrating directory " + fileName);
        continue;
      }

      out.println("Migrating output directory " + fileName);
      // For a folder named RDBSYNC.OUT_dev.5, the device id is "dev", the text between the first
      // underscore and the last dot, and the subscription id is "5", the text after the last dot.
      String devId = getDeviceIdFromDirName(fileName);
      String subId = getSubIdFromDirName(fileName);

      moveMessages("OUT", devId, subId, file);
    }
  }

  private void moveMessages(String in_out, String devId, String subId, File dir) throws Exception {
    String sessId = null;
    String msgId = null;
    BufferedInputStream bis = null;
    ByteArrayOutputStream baos = null;
    // Files are handled in the order listFiles returns them, which File does not promise to be
    // sorted.
    File[] files = dir.listFiles();

    for (int i = 0; i < files.length; i++) {
      out.println("Migrating " + in_out + " message " + files[i].getName());

      // A file named 12_3 gives session "12" and message id "3"; moveMessage later adds one to the
      // message id.
      sessId = getSessIdFromFileName(files[i].getName());
      msgId = getMsgIdFromFileName(files[i].getName());

      try {
        bis = new BufferedInputStream(new FileInputStream(files[i]), 8192);

        baos = new ByteArrayOutputStream((int)files[i].length());

        MiscUtils.copyStream(bis, baos);

      } finally {
        // Both streams are closed before the bytes are used; closing a ByteArrayOutputStream has
        // no effect, so toByteArray still works below.
        if (bis != null)
          bis.close();
        if (baos != null)
          baos.close();
      }

      super.moveMessage(in_out, devId, subId, sessId, msgId, false,
                        baos.toByteArray());
    }
  }

  private String getDeviceIdFromDirName(String dirName) {
    int firstUnderscore = dirName.indexOf('_');
    int lastDot = dirName.lastIndexOf('.');
    String devId = dirName.substring(firstUnderscore + 1, lastDot);

    return devId;
  }

  private String getSubIdFromDirName(String dirName) {
    int lastDot = dirName.lastIndexOf('.');
    String subId = dirName.substring(lastDot + 1, dirName.length());

    return subId;
  }

  private String getSessIdFromFileName(String fileName) {
    int underscore = fileName.indexOf('_');
    String sessId = fileName.substring(0, underscore);

    return sessId;
  }

  private String getMsgIdFromFileName(String fileName) {
    int underscore = fileName.indexOf('_');
    String msgId = fileName.substring(underscore + 1, fileName.length());

    return msgId;
  }
} // end FileMigration Class
