/*
 * Implements pruning and restoring for message dumps kept as flat files. pruneOlderThan deletes
 * entries in the factory's backups directory by modification time. recreateMessageStore reads each
 * dump file from an input directory, decompressing .gz files, and writes it into a
 * devId/subId/in_out/sessId tree. The target path is parsed from the dump's underscore-separated
 * name by convertInputFileNameToOutputFile.
 */
package com.ibm.db2ess.messagestores.utils;

import com.ibm.db2ess.messagestores.FileSystemStoreFactory;
import com.ibm.db2ess.messagestores.MessageStoreException;
import com.ibm.db2ess.messagestores.MessageStoreFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class MsgDumpsFS extends MsgDumps {

  public MsgDumpsFS(MessageStoreFactory factory) {
    super(factory);
  }

  public int pruneOlderThan(long date) {
    int count = 0;
    // listFiles returns null when the directory is missing or unreadable; the loop guard then
    // yields 0.
    File[] list = ((FileSystemStoreFactory)factory).backupsDir.listFiles();
    for (int i=0; list!=null && i<list.length; i++) {
      File oneMsgDump = list[i];
      if (oneMsgDump.lastModified() < date) {
        // Only successful deletions are counted. File.delete removes a directory only when it is
        // empty.
        count += oneMsgDump.delete() ? 1 : 0;
      }
    }
    return count;
  }

  public void recreateMessageStore(File inputDir, File outputDir)
    throws MessageStoreException {
    // Iterate over all files from a dir
    // Convert each name to a directory in the msg store
    outputDir.mkdirs(); // If it doesn't exist

    // This check runs after outputDir is created, so the output directory may exist even when this
    // throws.
    if (!inputDir.exists()) {
      throw new IllegalArgumentException("Input directory '"+inputDir.getAbsolutePath()+
                                         "' does not exist");
    }
    File[] msgDumpFiles = inputDir.listFiles();
    for (int i=0, j=msgDumpFiles.length; i<j; ++i) {
      File inMsgFile = msgDumpFiles[i];
      // Subdirectories are not searched.
      if (inMsgFile.isDirectory()) {
        System.err.println("Ignoring directory: '"+inMsgFile.getAbsolutePath()+"'");
        continue;
      }
      String inFileName = inMsgFile.getName();
      File outMsgFile = convertInputFileNameToOutputFile(inFileName, outputDir);
      // Names that do not parse are skipped.
      if (outMsgFile == null) {
        continue;
      }
    
      InputStream iStream = null;
      try {
        // .gz dumps are decompressed while being read; other files are copied byte for byte.
        if (inMsgFile.getName().endsWith(".gz")) {
          iStream = new FileInputStream(inMsgFile);
          iStream = new GZIPInputStream(iStream);
        }
        else {
          iStream = new FileInputStream(inMsgFile);
        }

        addMsgToMessageStore(iStream, outMsgFile, inMsgFile.lastModified());
      }
      catch (IOException ex) {
        ex.printStackTrace(System.out);
        throw new MessageStoreException("Ignorning message "+inMsgFile.getAbsolutePath(), ex);
      }
      finally {
        if (iStream != null) {
          try {iStream.close();} catch (IOException ex) {}
        }
      }
    }
  }

  /**
   * Maps a message dump file name with at least five '_' separators to
   * devId/subId/in_out/sessId/msgId.ext under the output directory.
   * Returns null if the name does not match.
   */
  public File convertInputFileNameToOutputFile(String fileName, File outputDir) {
    int count = 0;
    int idx = 0;
    // Counts every '_' in the name; the six fields parsed below need at least five.
    while ((idx = fileName.indexOf('_', idx)) != -1) {
      idx++;
      count++;
    }
    if (count >= 5) {
      // Parsed from the end: a suffix after the last '_' (ignored), the extension,
      // then msgId, sessId, in_out, subId, and everything left as devId
      int lastIdx = fileName.length();
      try {
        idx = fileName.lastIndexOf('_', lastIdx);
        // The text after the last '_' is skipped.
        fileName.substring(idx+1, lastIdx);
        lastIdx = idx-1;
        idx = fileName.lastIndexOf('.', lastIdx);
        // For d1_s1_IN_9_17.wbxml_x the steps give ext wbxml, f4 17, f3 9, f2 IN and f1 s1, so the
        // result is outputDir/d1/s1/IN/9/17.wbxml.
        String ext = fileName.substring(idx+1, lastIdx+1);
        lastIdx = idx-1;
        idx = fileName.lastIndexOf('_', lastIdx);
        String f4 = fileName.substring(idx+1, lastIdx+1);
        lastIdx = idx-1;
        idx = fileName.lastIndexOf('_', lastIdx);
        String f3 = fileName.substring(idx+1, lastIdx+1);
        lastIdx = idx-1;
        idx = fileName.lastIndexOf('_', lastIdx);
        String f2 = fileName.substring(idx+1, lastIdx+1);
        lastIdx = idx-1;
        idx = fileName.lastIndexOf('_', lastIdx);
        String f1 = fileName.substring(idx+1, lastIdx+1);
        lastIdx = idx-1;
        idx = fileName.lastIndexOf('_', lastIdx);
        // f0 takes everything before the fifth '_' from the end, so a name starting a_b_s1 keeps
        // a_b as devId.
        String f0 = fileName.substring(0, lastIdx+1);
        
        String SEP = java.io.File.separator;
        return new File(outputDir, f0+SEP+f1+SEP+f2+SEP+f3+SEP+f4+'.'+ext);
      }
      catch (IndexOutOfBoundsException ex) {
        System.err.println("Ignoring invalid MSGDUMP file: '"+fileName+"'");
        return null;
      }
    }
    return null;
  }
}
