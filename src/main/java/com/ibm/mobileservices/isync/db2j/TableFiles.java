/*
 * Tracks one downloaded table: its data file under targetDir/data/ and whether that file is
 * complete and committed. appendToBuffer reads a block of bytes from a stream into memory, flush
 * appends that buffer to the file, and close flushes, closes the file, marks it complete and wakes
 * a waiting thread. Serialization keeps only the table name, file name and the two flags, so the
 * driver, metadata and streams are null after reading back.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.debug.DB2jDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds state of tables being downloaded and
 * committed into the database.
 */
public class TableFiles implements Serializable {

  /* ----------------------------
   * Constants
   * ---------------------------- */

  private static final int CLASS_VERSION = 1;

  /* ----------------------------
   * Instance variables
   * ---------------------------- */

  private int version = CLASS_VERSION;

  /**
   * A fixed serialVersionUID keeps stored instances readable while the class stays compatible.
   */
  private static final long serialVersionUID = -4833999990437590634L;

  private String tableName;
  /**
   * Not serialized; after deserialization it stays null until setTableMetaData is called.
   */
  private CSTableMetaData csrs;
  private DB2jSyncDriver driver;
  private String fileName;

  // for data file output
  private ByteArrayOutputStream baOut;
  /**
   * Opened either by createOutputFile, which truncates, or lazily by flush in append mode.
   */
  private FileOutputStream fos;

  // these values are serialized
  private boolean isComplete = false;
  private boolean isCommitted = false;

  public TableFiles(
      DB2jSyncDriver driver, CSTableMetaData csrs, String targetDir, boolean delete)
        throws IOException {
    this.driver = driver;
    this.csrs = csrs;
    tableName = csrs.getTableName();
    // Gives "data/<table>" relative to the working directory when targetDir is null, or
    // "t/data/<table>" for targetDir "t".
    String dirPath = "";
    if (targetDir != null) {
      mkDir(targetDir);
      dirPath = targetDir + "/";
    }
    dirPath += "data/";
    mkDir(dirPath);
    fileName = dirPath + tableName;
    // Removes any leftover file from an earlier download; File.delete returns false for a missing
    // file rather than throwing.
    if (delete) {
      File f = new File(fileName);
      f.delete();
    }
    if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 2) {
      traceln("init", "f " + fileName);
    }
  }

  /**
   * A failed mkdirs is only traced, never thrown; the error shows up later when the file is opened
   * in the missing directory.
   */
  private void mkDir(String path) throws IOException
  {
    File d = new File(path);
    if ((!d.exists())         // make sure directory exists
        && (!d.mkdirs())) {
      if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 15) {
        traceln("mkdir", "mkdirs " + path + " failed"); }
    }
    return;
  }

  void createOutputFile() throws IOException {
    String func = "createOutputFile";
    // This constructor truncates any existing file, unlike the append-mode open in flush.
    fos = new FileOutputStream(fileName);
  }

  void appendToBuffer(DataInputStream din, int len)
    throws IOException {

    String func = "appendToBuffer";

    if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 2) {
      traceln(func, fileName + "+= len " + len); }
    // Copies in chunks of at most 16384 bytes, so len 40000 reads 16384, 16384 and then 7232
    // bytes. readFully throws EOFException if the stream ends early.
    byte[] buf = new byte[16384];
    if (baOut == null) {
      baOut = new ByteArrayOutputStream();
    } else {
      // Resetting drops any bytes not yet flushed, so flush must run between two appends or the
      // earlier block is lost.
      baOut.reset();
    }
    int bytesRead = 0;
    while (len > 0) {
      int tlen = (len > buf.length)?buf.length:len;
      if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 85) {
         traceln(func, fileName + " read " + tlen); }
      din.readFully(buf, 0, tlen);
      baOut.write(buf, 0, tlen);
      len -= tlen;
      bytesRead += tlen;
      if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 85) {
        traceln(func, fileName + " remaining " + len + " bytesRead " + bytesRead);
      }
    }
    if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 15) {
      traceln(func, "Wrote bytes=" + bytesRead); }
    System.out.println(func + " " + fileName + " Wrote bytes=" + bytesRead);

    return;
  }

  int flush() throws IOException {
    String func = "flush";

    int len = 0;
    // With no buffered data, 0 is returned and no file is opened or written.
    if ((baOut == null) || (baOut.size() <= 0)) {
      if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 2) {
        traceln(func,
            fileName + " no data");
      }
      System.out.println(fileName + " no data");
    } else {
      try {
        byte[] ba = baOut.toByteArray();
        len = ba.length;
        if (fos == null) {
          // Append mode keeps whatever the file already holds.
          fos = new FileOutputStream(fileName, true);
        }
        fos.write(ba, 0, len);
        fos.flush();
        // Clearing the buffer after writing stops a later flush or close from writing the same
        // bytes twice.
        baOut.reset();
        if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 15) {
          traceln(func, "Wrote bytes=" + len); }
        System.out.println(func + " " + fileName + " Wrote bytes=" + len);
      } catch (IOException ioe) {
        if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 15) {
          traceln("flush", "cannot flush " + fileName);
        }
        throw ioe;
      }
    }
    return len;
  }

  /**
   * Synchronized because notify requires holding this object's monitor.
   */
  synchronized void close() throws IOException {
    if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 15) {
      traceln("TableFiles.close", "file " + fileName);
    }
    try {
      flush();
    } catch (IOException ioe) {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ce) {
          // the flush failure is the one reported
        }
        fos = null;
      }
      throw ioe;
    }
    try {
      if (fos != null) {
        fos.close();
      }
      fos = null;
      baOut = null;
      isComplete = true;
      // Wakes one thread waiting on this object, now that isComplete is true.
      this.notify();
    } catch (IOException ioe) {
      if (DB2jDebug.TFILE_DEBUG && DB2jDebug.TFILE_LEVEL > 15) {
        traceln("close", "cannot close " + fileName);
      }
      throw ioe;
    }
    return;
  }

  boolean isCommitted() {
    return isCommitted;
  }

  /**
   * Sets the flag regardless of whether the file is complete.
   */
  void committed() {
    isCommitted = true;
  }

  boolean fileComplete() {
    return isComplete;
  }

  public String getTableName() {
    return tableName;
  }

  public CSTableMetaData getTableMetaData() {
    return csrs;
  }

  void setTableMetaData(CSTableMetaData c) {
    this.csrs = c;
  }

  public String getFileName() {
    return fileName;
  }

  public String toString() {
    String s = fileName + " csrs " + csrs;
    return s;
  }

  /**
   * Writes the fields in the same order readObject reads them back.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(version);
    out.writeObject(tableName);
    out.writeObject(fileName);
    out.writeBoolean(isComplete);
    out.writeBoolean(isCommitted);
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {

    // The stored version is read and then ignored. The driver is not restored, so tracing from a
    // deserialized instance goes to standard output.
    version = CLASS_VERSION;
    // stored version is read but not used
    in.readInt();
    tableName = (String)in.readObject();
    fileName = (String)in.readObject();
    isComplete = in.readBoolean();
    isCommitted = in.readBoolean();
  }

  private void traceln(String f, String m) {
    if (driver == null) {
      System.out.println("TableFiles." + f + ": " + m);
    } else {
      driver.traceln("TableFiles", f, m);
    }
  }

} // end of class TableFiles
