/*
 * Keeps each message as a file in a tree under baseDir: device, then subscription, then direction,
 * then session, with one file per message number. init must run before any other call, because it
 * sets baseDir and backupsDir and every store reads those shared fields. getStoresWithInOut walks
 * the tree and turns each session directory into a FileSystemStore through getInstance. A removed
 * message is renamed into backupsDir, or deleted if the rename fails. removeStoreWithSubId and
 * archiveStoreForDevId empty the matching stores in this way.
 */
package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.utils.MiscUtils;
import com.ibm.db2ess.utils.PropertiesLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Message stores kept as files: baseDir/devId/subId/in_out/sessId/msgId.wbxml. A removed message
 * is moved into backupsDir as devId_subId_in_out_sessId_msgId.wbxml_time (the MSGDUMPS).
 */
public class FileSystemStoreFactory implements MessageStoreFactory {
  /**
   * Message n is stored as "n.wbxml". maxMessageNumber reads the number back from the text before
   * the first '.'.
   */
  private static final String EXT = ".wbxml";

  /**
   * Null until init runs. With a null parent, new File(parent, child) resolves child against the
   * working directory.
   */
  public File baseDir = null;
  public File backupsDir = null;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * The stores lie under &lt;DSYINSTDIR&gt;/Server/MESSAGES/MSGSTORE, the dumps under
   * &lt;DSYINSTDIR&gt;/Server/MESSAGES/MSGDUMPS.
   */
  public void init() throws MessageStoreException {
    String instDir;
    try {
      // A missing DSYINSTDIR falls back to ".", so the tree then lies under the working directory.
      instDir = PropertiesLoader.getInstance("/com/ibm/mobileservices/DSYIdflt.properties").getProperty("DSYINSTDIR", ".");
    } catch (IOException ex) {
      throw new MessageStoreException("Unable to read DSYIdflt.properties", ex);
    }
    // For example, instDir "/inst" gives "/inst/Server/MESSAGES/MSGSTORE" and
    // "/inst/Server/MESSAGES/MSGDUMPS".
    File messagesDir = new File(instDir + File.separator + "Server" + File.separator + "MESSAGES");
    baseDir = new File(messagesDir, "MSGSTORE");
    backupsDir = new File(messagesDir, "MSGDUMPS");
  }

  public void destroy() {
  }

  /**
   * Each call builds a new store. MessageStoreRepository caches stores by key.
   */
  public MessageStore getInstance(String in_out, String subId, String devId, String sessId) {
    return new FileSystemStore(in_out, subId, devId, sessId);
  }

  public String[] getDirList(String in_out, String subId, String devId) {
    // File.list returns null for a missing directory, which becomes an empty array. Unlike list
    // below, it returns plain file names as well as directory names.
    String[] list = new File(baseDir, devId + File.separator + subId + File.separator + in_out).list();
    return list == null ? new String[0] : list;
  }

  public void removeStoreWithSubId(String subId) throws MessageStoreException {
    List all = getAllStores();
    for (int i = 0; i < all.size(); i++) {
      MessageStore store = (MessageStore) all.get(i);
      if (store.getSubId().equals(subId))
        store.removeAllMessages();
    }
  }

  /**
   * Does the same as removeStoreWithSubId, but matches on device id. Each message is moved into
   * the dumps directory.
   */
  public void archiveStoreForDevId(String devId) throws MessageStoreException {
    List all = getAllStores();
    for (int i = 0; i < all.size(); i++) {
      MessageStore store = (MessageStore) all.get(i);
      if (store.getDeviceId().equals(devId))
        store.removeAllMessages();
    }
  }

  public List getAllStores() {
    return getStoresWithInOut(null);
  }

  /**
   * Every session directory of the tree is one store; a null in_out takes both directions.
   */
  public List getStoresWithInOut(String in_out) {
    List stores = new ArrayList();
    String[] devs = list(baseDir);
    for (int d = 0; d < devs.length; d++) {
      String[] subs = list(new File(baseDir, devs[d]));
      for (int s = 0; s < subs.length; s++) {
        String[] inOuts = list(new File(baseDir, devs[d] + File.separator + subs[s]));
        for (int io = 0; io < inOuts.length; io++) {
          // Matches the direction name exactly, so "IN" does not match a directory called "in".
          if (in_out != null && !in_out.equals(inOuts[io]))
            continue;
          String[] sessions = getDirList(inOuts[io], subs[s], devs[d]);
          for (int i = 0; i < sessions.length; i++)
            stores.add(getInstance(inOuts[io], subs[s], devs[d], sessions[i]));
        }
      }
    }
    return stores;
  }

  /**
   * Returns only subdirectory names, sorted as strings, so "10" comes before "9". An unreadable or
   * missing directory gives an empty array.
   */
  private static String[] list(File dir) {
    File[] files = dir.listFiles();
    List names = new ArrayList();
    for (int i = 0; files != null && i < files.length; i++)
      if (files[i].isDirectory())
        names.add(files[i].getName());
    String[] sorted = (String[]) names.toArray(new String[names.size()]);
    Arrays.sort(sorted);
    return sorted;
  }

  /**
   * One session's messages in one direction.
   */
  class FileSystemStore extends CacheStore {
    private File dir;

    FileSystemStore(String in_out, String subId, String devId, String sessId) {
      super(in_out, subId, devId, sessId);
      // Building a store does not create its directory. addMessage creates it.
      dir = new File(baseDir, devId + File.separator + subId + File.separator + in_out + File.separator + sessId);
    }

    private File msgFile(int messageNumber) {
      return new File(dir, messageNumber + EXT);
    }

    private File[] msgFiles() {
      File[] files = dir.listFiles();
      List msgs = new ArrayList();
      for (int i = 0; files != null && i < files.length; i++)
        if (files[i].getName().endsWith(EXT))
          msgs.add(files[i]);
      File[] sorted = (File[]) msgs.toArray(new File[msgs.size()]);
      // maxMessageNumber takes the last entry of this ordering as the highest number.
      Arrays.sort(sorted, new FileNameComparator());
      return sorted;
    }

    public byte[] getMessage(int messageNumber, long timeout) throws MessageStoreException {
      File f = msgFile(messageNumber);
      // A missing message gives null rather than an exception. timeout is not used.
      if (!f.exists())
        return null;
      InputStream is = null;
      try {
        is = new FileInputStream(f);
        return MiscUtils.getBytesFromStream(is);
      } catch (IOException ex) {
        throw new MessageStoreException("Unable to read " + f, ex);
      } finally {
        if (is != null) try { is.close(); } catch (IOException ex) {}
      }
    }

    public boolean addMessage(int messageNumber, boolean isLastSeg, byte[] msg) throws MessageStoreException {
      // Creates the session path for a session's first message. Writing to an existing number
      // replaces that file, and isLastSeg is not used.
      dir.mkdirs();
      OutputStream os = null;
      try {
        os = new FileOutputStream(msgFile(messageNumber));
        os.write(msg);
        return true;
      } catch (IOException ex) {
        throw new MessageStoreException("Unable to write message " + messageNumber + " of " + dir, ex);
      } finally {
        if (os != null) try { os.close(); } catch (IOException ex) {}
      }
    }

    public boolean isMsgSetComplete() throws MessageStoreException {
      int max = maxMessageNumber();
      // For example, files 1, 2 and 3 give max 3 and count 3, so only checkLastMsg on message 3
      // decides the result. Files 1 and 3 give count 2, not 3, so the result is false. An empty
      // store is never complete.
      return max > 0 && numberOfMessages() == max && checkLastMsg(getMessage(max, 0L));
    }

    /** Moves the message into the dumps directory. */
    public boolean removeMessage(int messageNumber) {
      File f = msgFile(messageNumber);
      if (!f.exists())
        return false;
      backupsDir.mkdirs();
      // For example, devId "d1", subId "s1", OUT, session "7" and message 3 give
      // "d1_s1_OUT_7_3.wbxml_" followed by the current milliseconds.
      File dump = new File(backupsDir, devId + '_' + subId + '_' + in_out + '_' + sessId + '_' +
                           f.getName() + '_' + System.currentTimeMillis());
      boolean moved = f.renameTo(dump) || f.delete();
      // File.delete fails on a non-empty directory, so the session directory goes only with its
      // last message. The parent directories stay.
      dir.delete(); // only once empty
      return moved;
    }

    /**
     * Tries every number from 1 to messageNumber and counts only the files that existed. For
     * example, files 1, 2 and 4 with messageNumber 4 give 3.
     */
    public int removePreviousMessages(int messageNumber) {
      int count = 0;
      for (int i = 1; i <= messageNumber; i++)
        if (removeMessage(i))
          count++;
      return count;
    }

    public int removeAllMessages() throws MessageStoreException {
      return removePreviousMessages(maxMessageNumber());
    }

    public int numberOfMessages() {
      return msgFiles().length;
    }

    public int maxMessageNumber() {
      File[] files = msgFiles();
      if (files.length == 0)
        return 0;
      String name = files[files.length - 1].getName();
      // A file name whose text before the first '.' is not an integer makes parseInt throw
      // NumberFormatException.
      return Integer.parseInt(name.substring(0, name.indexOf('.')));
    }
  }
}
