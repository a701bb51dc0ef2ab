/*
 * Provides the shared tooling for restoring, converting and pruning stored message dumps. A static
 * factory picks a database-backed or file-system-backed subclass, which supplies pruneOlderThan
 * and recreateMessageStore. Subclasses write each message through addMsgToMessageStore, which
 * stages the bytes in a temp file and then renames it into place. messageStoreToXML walks the
 * resulting devId/subId/in_out/sessId tree and writes a readable .xml copy of each .wbxml file
 * into a parallel tree. copyStream is the byte pump used by both write paths.
 */
package com.ibm.db2ess.messagestores.utils;

import com.ibm.db2ess.messagestores.DB2StoreFactory;
import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStoreException;
import com.ibm.db2ess.messagestores.MessageStoreFactory;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.xml.helpers.WbxmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MsgDumps {
  /**
   * Holds the store factory chosen by getInstance. MsgDumpsFS casts it to FileSystemStoreFactory,
   * so it must be the type that matches the subclass.
   */
  public MessageStoreFactory factory = null;

  /**
   * Deletes dumps older than the cutoff, given in epoch milliseconds, and returns how many were
   * removed.
   */
  public abstract int pruneOlderThan(long date)
      throws MessageStoreException;

  public MsgDumps(MessageStoreFactory factory) {
    this.factory = factory;
  }

  /**
   * Returns the epoch-millisecond instant that lies the given number of days before now, for use
   * as a pruning cutoff.
   */
  public static final long daysAgoToLong(double days) {
    int sec=1000; //ms per seconds
    int min=60; //seconds per minute
    int hour=60; //minutes per hour
    int day=24; //hours per day
    // The product is computed as a double and then truncated, so fractional days work: 7 gives
    // 604800000 ms and 0.5 gives 43200000.
    long daysInMillis=(long)(days*day*hour*min*sec);
    long now=System.currentTimeMillis();
    long oldest=now-daysInMillis;
    return oldest;
  }

  public final static MsgDumps getInstance(String messageStoreType) throws MessageStoreException {
    // Only MsgDumpsDB uses this value. The DELETED default falls through to its DELETED='Y' query.
    String extractType = System.getProperty("messagestore.db.extract", "DELETED");
    MessageStoreFactory factory = null;
    // A null type reuses the configured factory. "FS" builds and initializes a new file-system
    // factory, and any other value builds a new DB2 factory.
    if (messageStoreType == null) {
      // Use the configured factory
      factory = MessageStoreRepository.getFactory();
    } else if ("FS".equals(messageStoreType)) {
      factory = new FileSystemStoreFactory();
      factory.init();
    } else {
      factory = new DB2StoreFactory();
      factory.init();
    }
    MsgDumps dumps;
    // The subclass follows the factory's runtime type, so a configured factory of any other class
    // ends in the exception below.
    if (factory instanceof DB2StoreFactory) {
      dumps = new MsgDumpsDB(factory, extractType);
    }
    else if (factory instanceof FileSystemStoreFactory){
      dumps = new MsgDumpsFS(factory);
    }
    else {
      throw new MessageStoreException("Unknow factory: "+factory);
    }

    return dumps;
  }

  public abstract void recreateMessageStore(File inputDir, File outputDir)
    throws MessageStoreException;


  
  /**
   * Copies into a temp file in the target's own directory before replacing the target, so a failed
   * copy leaves any earlier file untouched. The caller still owns iStream, which is not closed
   * here.
   */
  protected void addMsgToMessageStore(InputStream iStream,
                                      File outMsgFile,
                                      long timestamp) throws IOException {
    // We write in two steps, then rename 
    outMsgFile.getParentFile().mkdirs();
    File tempFile = File.createTempFile("~dsy", null, outMsgFile.getParentFile());
    OutputStream oStream = null;
    try {
      oStream = new FileOutputStream(tempFile);
      copyStream(iStream, oStream);
    }
    finally {
      if (oStream != null) {
        try {oStream.close();} catch (IOException ex) {}
      }
    }

    // We can now safely replace the old file
    outMsgFile.delete();
    tempFile.renameTo(outMsgFile);
    outMsgFile.setLastModified(timestamp);
    System.out.println("Wrote: "+outMsgFile);
  }

  /**
   * Expects the tree devId/subId/in_out/sessId/messages. A missing input directory returns without
   * error. Plain files in the first four levels are skipped.
   */
  public void messageStoreToXML(File inputDir, File outputDir)
    throws MessageStoreException {
    if (!inputDir.exists() || !inputDir.isDirectory()) {
      return;
    }

    File[] devDirs = inputDir.listFiles();
    for (int i=0, j=devDirs.length; i<j; ++i) {
      if (!devDirs[i].isDirectory()) {
        continue;
      }
      File[] subIdDirs = devDirs[i].listFiles();
      for (int k=0, l=subIdDirs.length; k<l; ++k) {
        if (!subIdDirs[k].isDirectory()) {
          continue;
        }
        
        File[] inOutDirs = subIdDirs[k].listFiles();
        for (int m=0, n=inOutDirs.length; m<n; ++m) {
          if (!inOutDirs[m].isDirectory()) {
            continue;
          }
          
          File[] sessIdDirs = inOutDirs[m].listFiles();
          for (int o=0, p=sessIdDirs.length; o<p; ++o) {
            if (!sessIdDirs[o].isDirectory()) {
              continue;
            }
            File[] msgs = sessIdDirs[o].listFiles();
            for (int q=0, r=msgs.length; q<r; ++q) {
              // Every fifth-level entry is passed on, and toXML skips names not ending in .wbxml.
              // A MessageStoreException from toXML ends the whole walk.
              toXML(msgs[q], outputDir);
            }
          }
        }
      }
    }
  }

  /**
   * Rebuilds the devId/subId/in_out/sessId path under baseOutputDir from the names of the file's
   * four ancestor directories.
   */
  private void toXML(File file, File baseOutputDir)
    throws MessageStoreException {
    String SEP = java.io.File.separator;

    String inFileName = file.getName();
    if (!inFileName.endsWith(".wbxml")) {
      return;
    }
    // The name is cut at the first dot, so msg42.wbxml becomes msg42.xml and a.b.wbxml becomes
    // a.xml.
    String outFileName = inFileName.substring(0, inFileName.indexOf('.'))+".xml";
    String sessId = file.getParentFile().getName();
    String in_out = file.getParentFile().getParentFile().getName();
    String subId = file.getParentFile().getParentFile().getParentFile().getName();
    String devId = file.getParentFile().getParentFile().getParentFile().getParentFile().getName();
    File fileOutDir = new File(baseOutputDir, devId + SEP + subId + SEP + in_out + SEP + sessId);
    fileOutDir.mkdirs();
    File outFile = new File(fileOutDir, outFileName);

    // We write in two steps, then rename 
    File tempFile;
    try {
      tempFile = File.createTempFile("~dsy", null, fileOutDir);
    }
    catch (IOException ex) {
      ex.printStackTrace(System.out);
      // Failing to create the temp file is the only error that propagates; conversion errors below
      // are only logged.
      throw new MessageStoreException("Ignoring msg: "+file, ex);
    }
    
    InputStream iStream = null;
    ByteArrayOutputStream temp = null;
    OutputStream oStream = null;
    boolean converted = false;
    try {
      iStream = new FileInputStream(file);
      temp= new ByteArrayOutputStream();
      copyStream(iStream, temp);
      String xml = WbxmlUtils.debugWbxmlAsXml(temp.toByteArray(), true, false, false);
      oStream = new FileOutputStream(tempFile);
      // getBytes encodes the text with the platform default charset.
      oStream.write(xml.getBytes());
      converted = true;
    }
    catch (Exception ex) {
      System.out.println("Ignoring msg: "+file);
      ex.printStackTrace(System.out);
    }
    finally {
      if (iStream != null) {
        try {iStream.close();} catch (IOException ex) {}
      }
      if (oStream != null) {
        try {oStream.close();} catch (IOException ex) {}
      }
    }

    // We can now safely replace the old file
    if (!converted) {
      tempFile.delete();
      return;
    }
    outFile.delete();
    tempFile.renameTo(outFile);
    // The copy keeps the source message's modification time.
    outFile.setLastModified(file.lastModified());
    System.out.println("Wrote: "+outFile);
  }


  private List getAllStoresToParse(File inputDir) throws MessageStoreException {
    List files = new ArrayList();
    return files;
  }

  /**
   * Copies until end of stream in 8096-byte chunks. Neither stream is flushed or closed; that
   * stays with the caller.
   */
  public void copyStream(InputStream is, OutputStream os)
    throws IOException {
    byte[] buf=new byte[8096];
    int bytesRead=0;
    while ((bytesRead = is.read(buf)) != -1) {
      os.write(buf, 0, bytesRead);
    }
  }


  public MessageStoreFactory getFactory() {
    return factory;
  }
}
