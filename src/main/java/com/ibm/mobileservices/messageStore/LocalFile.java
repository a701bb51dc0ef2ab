package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.adapter.rdb.AdapterConst;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.MdspMsg;
import com.ibm.mobileservices.SyncMsg;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class implements a local file-based storage facility for messages
* on behalf of the Sync Server Message Manager.  This implementation
* uses subdirectories with the same root subdirectory for read and write operations.
* The files are deleted when removed from the store. */
public class LocalFile implements MessageStoreInterface, AdapterConst {
    /**
     * All paths come from the constructor's adapter. messagesDir_ is the root,
     * adapterDirectoryPath_ is messagesDir_ + adapterQMName_ + separator, and each queue is a
     * directory holding one file per message.
     */
    private String adapterName_;
    private String adapterQMName_;
    private String messagesDir_;
    private String messagesPath_;
    private String adapterDirectoryPath_;
    private String[] inputQNames_;

    /**
     * Input queue directories end in lower-case "sync", while output queue names contain
     * upper-case "SYNC"; several lookups depend on that case difference.
     */
    public static String SYNC_INPUTQ = "sync";
    public static String SYNC_OUTPUTQ = "SYNC";

    private static String ADAPTERQM = "AdapterQM";
    private static String SYNCSERVER = "SyncServer";
    private static String OUT = "OUT";

    protected static com.ibm.mobileservices.util.TraceMgr tr_ = com.ibm.mobileservices.util.TraceMgr.getInstance();
    protected static com.ibm.mobileservices.util.LogErrorMgr lm_ = com.ibm.mobileservices.util.LogErrorMgr.getInstance();
    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


    /** Constructor for the LocalFile object. The message root is taken from MDSSServlet. */
    public LocalFile (String adapterName, String[] inputQNames) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",constructor", new Object[]{adapterName, inputQNames} ); }

        adapterName_ = adapterName;
        // StringBuffer writes a null adapterName as "null".
        adapterQMName_ = (new StringBuffer()).append(adapterName).append(ADAPTERQM).toString();
        inputQNames_ = inputQNames;

        messagesPath_ = MDSSServlet.messagesPath_;

        // messagesPath_ is appended with no separator, so it must end in one for MESSAGES to be a
        // subdirectory: "/r/" gives "/r/MESSAGES/".
        messagesDir_= (new StringBuffer()).append(messagesPath_).append("MESSAGES").append(File.separator).toString();

        if (adapterName_ != null) {
            // Example: "/r/MESSAGES/" and adapter "A" give "/r/MESSAGES/AAdapterQM/". With a null
            // adapter the else branch gives "/r/MESSAGES/null/", while adapterQMName_ is
            // "nullAdapterQM".
            adapterDirectoryPath_= (new StringBuffer()).append(messagesDir_).append(adapterName_).append(ADAPTERQM).append(File.separator).toString();
        } else {adapterDirectoryPath_= (new StringBuffer()).append(messagesDir_).append(adapterName).append(File.separator).toString(); }

        // mkdirs creates missing parents and leaves existing directories alone; its result is not
        // checked.
        File syncDirFile = new File(messagesDir_);
        syncDirFile.mkdirs();

        if (adapterName_ != null) {
            File adapterDir = new File(adapterDirectoryPath_);
            adapterDir.mkdirs();

            // inputQNames must be non-null whenever adapterName is. Each queue gets its
            // upper-cased name plus lower-case "sync", so "inq" gives "INQsync".
            for (int i = 0; i < inputQNames_.length; i++) {
                File inQueues = new File((new StringBuffer()).append(adapterDirectoryPath_).append(inputQNames_[i].toUpperCase()).append("sync").append(File.separator).toString());
                inQueues.mkdirs();
            }
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",constructor", new Object[]{adapterName, inputQNames_, adapterDirectoryPath_}); }
    }


    /** Constructor for the LocalFile object.
     *  The root of the directory is passed as a parameter. */
     public LocalFile (String adapterName, String[] inputQNames, String messagesPath) {
         if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
             DSYUtilities.traceEntry(getClass().getName(), ",constructor", new Object[]{adapterName, inputQNames} ); }

        this.adapterName_ = adapterName;
        this.adapterQMName_ = (new StringBuffer()).append(adapterName).append(this.ADAPTERQM).toString();
        this.inputQNames_ = inputQNames;

        this.messagesPath_ = messagesPath;

        // This root gets its own separators and uses "SyncServer" rather than "MESSAGES": "/r"
        // gives "/r/SyncServer/".
        this.messagesDir_= (new StringBuffer()).append(messagesPath).append(File.separator).append(this.SYNCSERVER).append(File.separator).toString();

        if (adapterName_ != null) {
            this.adapterDirectoryPath_= (new StringBuffer()).append(messagesDir_).append(this.adapterName_).append(this.ADAPTERQM).append(File.separator).toString();
        } else {this.adapterDirectoryPath_= (new StringBuffer()).append(messagesDir_).append(adapterName).append(File.separator).toString(); }

        File syncDirFile = new File(messagesDir_);
        syncDirFile.mkdirs();

        if (adapterName_ != null) {
            File adapterDir = new File(adapterDirectoryPath_);
            adapterDir.mkdirs();

            for (int i = 0; i < inputQNames_.length; i++) {
                File inQueues = new File((new StringBuffer()).append(adapterDirectoryPath_).append(inputQNames_[i].toUpperCase()).append("sync").append(File.separator).toString());
                inQueues.mkdirs();
            }
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",constructor", new Object[]{adapterName, inputQNames_, adapterDirectoryPath_}); }
    }


    /** Moves the left-over message files of a device output queue into a new
     * timestamped "new_" subdirectory of that queue directory.
     * These are messages that had not been deleted before a cancel caused the session to be lost
     * and were therefore left over in the directory of the message queue.
     * This logic does not keep track of all the files in the directory, so is not safe
     * to run if a second server is processing messages under the same deviceType_deviceId.
     * @param adapterName The adapter name for queue.
     * @param deviceType device type
     * @param deviceId device Id.
     * @param subscriptionId subscription Id.
     * @exception MessageStoreException on failure to archive leftover messages. */
    public void archiveOutMsg(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",archiveOutMsg", new Object[]{adapterName} ); }

        // The name matches getOutMsgDirName, under the adapter directory where putOutMsg writes.
        String qDirName = (new StringBuffer()).append(adapterDirectoryPath_).append(adapterName).append("SYNC.OUT.")
                                              .append(deviceType).append("_").append(deviceId).append(".").append(subscriptionId).toString();
        // The timestamp has one-second resolution; two archives in the same second are told apart
        // by the loop below.
        String subDirName = (new StringBuffer()).append("new_")
                                                .append( (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")).format(new Date()) ).toString();

        // log that we are archiving the messages
        DSYUtilities.traceError("CanceledSessionHandler", "archiveMessage", (new StringBuffer()).append("Copying left-over messages to: ").append(qDirName).append("/").append(subDirName).toString());

        try {
            File qDir = new File(qDirName);
            // Returns without the exit trace.
            if (qDir.exists() == false) return;  // only do if the queue directory already exists

            String[] files = qDir.list();
            if (files == null) {    // should never be null; but it COULD be if not a dir
                DSYUtilities.traceError("CanceledSessionHandler", "archiveMessageFiles", (new StringBuffer()).append("ERROR in File.list(): ").append(qDirName).toString());
                throw new java.io.IOException("File.list() failed");
            }
            if (files.length == 0) return;  // maybe we already cleaned up the dir, so there is nothing to do

            // files exist, so we need to create an archive subdir
            File d = new File(qDir, subDirName);
            // Each retry appends "(i)" to the previous name, so names grow: new_T, new_T(0),
            // new_T(0)(1).
            for (int i=0 ; d.exists() ; ++i) {
                d = new File(qDir, (new StringBuffer()).append(d.getName()).append("(").append(i).append(")").toString() );
            }

            if (d.mkdir() == false) {
                DSYUtilities.traceError("CanceledSessionHandler", "archiveMessageFiles", (new StringBuffer()).append("ERROR creating directory: ").append(qDirName).append("/").append(subDirName).toString());
                throw new java.io.IOException( (new StringBuffer()).append("ERROR creating directory: ").append(qDirName).append("/").append(subDirName).toString() );
            }

            // The listing was taken before the archive directory was made, so the new directory is
            // not in it. Subdirectories, including earlier archives, stay where they are.
            for (int i=0 ; i < files.length; ++i) {
                // special case: This section ignores already created subdirectories in this directory
                if ( (new File(qDir, files[i])).isDirectory() == false) {
                    File tmpFile = new File(d, files[i]);
                    DSYUtilities.traceInfo("CanceledSessionHandler", "archiveMessageFiles", (new StringBuffer()).append("Renaming '").append(new File(qDir, files[i])).append("' to '").append(tmpFile.getAbsolutePath()).append("'").toString());
                    // A failed rename ends the method; files moved before it stay in the archive.
                    if ((new File(qDir, files[i])).renameTo(tmpFile) == false) {
                        DSYUtilities.traceError("CanceledSessionHandler", "archiveMessageFiles", (new StringBuffer()).append("ERROR renameTo(): ").append(qDirName).append("/").append(subDirName).append("/").append(files[i]).toString() );
                        throw new java.io.IOException( (new StringBuffer()).append("ERROR renameTo(): ").append(qDirName).append("/").append(subDirName).append("/").append(files[i]).toString() );
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including the IOExceptions thrown above, becomes a
            // MessageStoreException with no message or cause.
            DSYUtilities.traceError("CanceledSessionHandler", "archiveOutMsg", (new StringBuffer()).append("ERROR copying left-over msgs to: ").append(qDirName).append("/").append(subDirName).toString());
            throw new MessageStoreException();
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",archiveOutMsg", new Object[]{adapterName} ); }
    }


    /**
     * Delete all input and output messages that start with qName in the message store.
     * @param qNames App Server Id - App Server Instance Name
     */
    public void deleteAllMessages(String[] qNames) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",deleteAllMessages", new Object[]{qNames} ); }

        File messagesDirFile = new File(messagesDir_);
        if (messagesDirFile.exists()) {
            File adapterDir = new File(adapterDirectoryPath_);

            if (adapterDir.exists()) {
                String[] qDirList = adapterDir.list(); //get list of queue names, including duplicates and sync queues.

                for (int i = 0; i < qDirList.length; i++) {
                    // A queue directory that starts with several qNames is handled once per match;
                    // once it has been removed, the exists() check skips it.
                    for (int j = 0; j < qNames.length; j++) {
                        boolean deleteDir = true;

                        // startsWith is case-sensitive, unlike the keep test below.
                        if (qDirList[i].startsWith(qNames[j])) {
                            // equalsIgnoreCase matches both qName + "SYNC" and qName + "sync", so
                            // the main output queue and the input queue directory are emptied but
                            // kept.
                            if (qDirList[i].equalsIgnoreCase( (new StringBuffer()).append(qNames[j]).append(this.SYNC_OUTPUTQ).toString() )) {
                                            deleteDir = false; // don't delete sync queue
                            }
                            File queues = new File((new StringBuffer()).append(adapterDir.getPath()).append(File.separator).append(qDirList[i]).toString());
                            if (queues.exists()) {
                                String[] qList = queues.list();

                                // File.delete removes files and empty subdirectories only. A
                                // non-empty subdirectory stays, and then the queue directory
                                // cannot be deleted either.
                                for (int k = 0; k < qList.length; k++) {
                                    File file = new File((new StringBuffer()).append(queues.getPath()).append(File.separator).append(qList[k]).toString());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }

                                if (deleteDir) {
                                    queues.delete();
                                }
                            }
                        }
                    }
                }
            }
        }

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",deleteAllMessages", new Object[]{qNames} ); }
    }

    /**
     * Delete all input and output messages in queues that start with adapterName in the message store.
     * @param adapterName App Server Id - App Server Instance Name
     */
    public void deleteAllMessages(String adapterName) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",deleteAllMessages", new Object[]{adapterName} ); }

        File syncDirFile = new File(messagesDir_);
        File adapterDir = new File(adapterDirectoryPath_);
        // The adapter directory must exist, since list() returns null for a missing directory.
        // Every queue starting with adapterName is removed, sync queues included.
        String[] qDirList = adapterDir.list(); //get list of queue names, including duplicates and sync queues.

        for (int i = 0; i < qDirList.length; i++) {
            if (qDirList[i].startsWith(adapterName)) {
                File queues = new File((new StringBuffer()).append(adapterDir.getPath()).append(File.separator).append(qDirList[i]).toString());
                String[] qList = queues.list();

                for (int j = 0; j < qList.length; j++) {
                    File file = new File((new StringBuffer()).append(queues.getPath()).append(File.separator).append(qList[j]).toString());
                    file.delete();
                }
                queues.delete();
            }
        }
        // Removes the messages root only if nothing else is left in it.
        syncDirFile.delete();

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",deleteAllMessages", new Object[]{adapterName} ); }
    }

    /**
     * Delete the output message in the specified output queue that is
     * numbered with the specified serial number from the message store.
     * @param outputQName current queue path and name
     * @param session sessionId
     * @param messageNumber message number
     * @exception MessageStoreException if a message store error occurs
     */
    public final void deleteOutMsg(String outputQName, int session, int messageNumber) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",deleteOutMsg", new Object[]{outputQName, new Integer(session), new Integer(messageNumber)} ); }

        // outputQName is relative to adapterDirectoryPath_. The file is named session_message, so
        // session 3, message 14 is "3_14".
        String pathName = (new StringBuffer()).append(adapterDirectoryPath_).append(outputQName).toString();

        File replyDir = new File(pathName);
        if (replyDir.exists()) {
            String fileName = getOutMsgFileName(session, messageNumber);
            String filePathName = (new StringBuffer()).append(adapterDirectoryPath_).append(outputQName).append(File.separator).append(fileName).toString();
            File fileQName = new File(filePathName);
            // Names that resolve outside the adapter directory are rejected before anything is
            // deleted.
            requireWithin(new File(adapterDirectoryPath_), fileQName);

            // A file that is already gone is not an error.
            fileQName.delete();
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",deleteOutMsg", null); }
    }


    /**
     * Delete an output message from the output queue of a device subscription
     * in the message store.
     * @param adapterName app server id
     * @param deviceType device type
     * @param deviceId device Id
     * @param session sessionId
     * @param subscriptionId subscription Id
     * @param messageNumber message number
     * @exception MessageStoreException if a message store error occurs
     */
    public void deleteOutMsg(String adapterName, String deviceType, String deviceId, int session, String subscriptionId, int messageNumber) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",deleteOutMsg", new Object[]{adapterName, deviceType, deviceId,
                                                                       new Integer(session), subscriptionId, new Integer(messageNumber)} ); }

        //a particular message is specified. work from the dir name to the file name.
        if (subscriptionId != null) {  //SP may be null if this output msg was first written by queue handler without subscription Id.
            String pathName = (new StringBuffer()).append(adapterDirectoryPath_)
                                                  .append(getOutMsgDirName(adapterName, deviceType, deviceId, subscriptionId)).toString();

            File replyDir = new File(pathName);
            if (replyDir.exists()) {
                String fileName = (new StringBuffer()).append((new Integer(session)).toString()).append("_").append((new Integer(messageNumber)).toString()).toString();
                String filePathName = (new StringBuffer()).append(adapterDirectoryPath_).append(getOutMsgDirName(adapterName, deviceType, deviceId, subscriptionId))
                                                          .append(File.separator).append(getOutMsgFileName(session, messageNumber))
                                                          .toString();

                File fileQName = new File(filePathName);
                requireWithin(new File(adapterDirectoryPath_), fileQName);
                fileQName.delete();
            }
        } else { //no subscription is specified: look through every subscriptionId directory of this device.
            File qm = new File(adapterDirectoryPath_);
            if (qm.exists()) {
                String[] dirNames = qm.list();
                OutputDirNameFilter filt = new OutputDirNameFilter(adapterName, deviceType, deviceId);
                for (int i=0; i < dirNames.length; i++) {

                    if (filt.accept(null, dirNames[i])) {
                        File outDir = new File(qm, dirNames[i]);
                        String[] msgList = outDir.list();
                        for (int j=0; j < msgList.length; j++) {
                            File msg = new File(outDir, msgList[j]);
                            //TODO: determine which messages match the specified sessionId
                        }
                    }
                }
            }
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",deleteOutMsg", null); }
    }


    /**
     * Delete all of the output messages in the specified output queue from the message store.
     * Do not delete the queue - just delete all the messages that it contains.
     * @param qName current queue path and name
     * @exception MessageStoreException if a message store error occurs
     */
    public final void deleteOutMsgs (String qName) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "deleteOutMsgs", new Object[]{qName} ); }

        // For an instance with an adapter name, this is the same directory as
        // adapterDirectoryPath_ + qName. Only files and empty subdirectories are removed; the
        // queue directory stays.
        String pathName = (new StringBuffer()).append(messagesDir_).append(adapterQMName_).append(File.separator).append(qName).toString();
        File fileQName = new File(pathName);
        if (fileQName.exists()) {
            String[] fileNameList = fileQName.list();
            for (int i = 0; i < fileNameList.length; i++) {
                File tempFile = new File((new StringBuffer()).append(pathName).append(File.separator).append(fileNameList[i]).toString());
                tempFile.delete();
            }
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "deleteOutMsgs", null); }
    }

    /**
     * determineLeftOverMsgs
     * Find any left-over messages for the specified device ID.
     * @param adapterName appserver id
     * @param deviceType device type
     * @param deviceId a specified device Id
     * @param subscriptionId subscription Id
     * @exception MessageStoreException if a message store error occurs
     */
    public Vector determineLeftOverMsgs(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",determineLeftOverMsgs", new Object[]{adapterName} ); }

        String qDirName = (new StringBuffer()).append(adapterName).append("SYNC.OUT.")
                                              .append(deviceType).append("_").append(deviceId).append(".").append(subscriptionId).toString();
        // qDir is used only in the error traces; sortOutLeftOverMessageFiles looks under
        // adapterDirectoryPath_.
        String qDir= (new StringBuffer()).append(messagesDir_).append(qDirName).toString();
        try {
            // The exit trace is written before the work, so it appears even when the call below
            // throws.
            if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
                DSYUtilities.traceExit(getClass().getName(), ",determineLeftOverMsgs", new Object[]{adapterName} ); }
            //returns null if dir doesn't exist.
            return sortOutLeftOverMessageFiles(adapterName, deviceType, deviceId, subscriptionId);
        }
        catch (Exception e) {
            // A store failure is rethrown without archiving. Any other failure first moves the
            // leftover files aside with archiveOutMsg.
            if (e instanceof MessageStoreException) {
                DSYUtilities.traceError("CanceledSessionHandler", "getLeftOverMessageFiles", (new StringBuffer()).append("Error in sortOutLeftOverMessageFiles(): ").append(qDir).append(" - ").append(e.toString()).toString());
                throw new MessageStoreException("Message store determine leftover output message exception");
            }

            DSYUtilities.traceError("CanceledSessionHandler", "getLeftOverMessageFiles", (new StringBuffer()).append("Unexpected error in sortOutLeftOverMessageFiles(): ").append(qDir).append(" - ").append(e.toString()).toString());
            //move all out files to new_ directory
            try {
                archiveOutMsg(adapterName, deviceType, deviceId, subscriptionId);
            }
            catch(MessageStoreException mse) {
                throw new MessageStoreException("Message store determine leftover output message exception");
            }
            catch(Throwable err) {
                throw new MessageStoreException("Message store determine leftover output message exception");
            }
            // The caller gets an exception even when archiving succeeded. A normal null return
            // means the queue directory does not exist.
            throw new MessageStoreException("Message store determine leftover output message exception");
        }
    }

    /**
     * flushIn
     * Delete all input messages for the specified appserver instance in
     * a particular XML store from the input message queue of the message store.
     * @param inputDOMsVect vector of request DOMs.
     * @param adapterName app server id
     * @param deviceType - DeviceTypeConfig
     * @param deviceId - single instance from group
     * @param session session number
     * @exception MessageStoreException exception
     */
    public final void flushIn(Vector inputDOMsVect, String adapterName, String deviceType, String deviceId, int session) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "flushIn", new Object[]{inputDOMsVect, adapterName, deviceType, deviceId, new Integer(session)} ); }

        com.ibm.mobileservices.util.TraceMgr.tracePerformance((new StringBuffer()).append(getClass().getName()).append(".flushIn").toString(), new Object[] {"flushIn entry -remove input msgs"});
        // Only the size of inputDOMsVect matters: n entries delete message numbers 1 to n. For
        // example, three entries with type "T", id "D" and session 5 delete T_D_5_1, T_D_5_2 and
        // T_D_5_3.
        for (int i = 0; i < inputDOMsVect.size(); i++) {
            String pathName   = getAdapterInputQueuePath(adapterName);
            String fileName   = getInMsgFileName(deviceType, deviceId, session, i+1);
            String persistName= (new StringBuffer()).append(pathName).append(File.separator).append(fileName).toString();
            File pmFileName = new File(persistName);
            // A rejected name stops the loop; files deleted before it stay deleted.
            requireWithin(new File(pathName), pmFileName);
            pmFileName.delete();  //delete file
        }
        com.ibm.mobileservices.util.TraceMgr.tracePerformance((new StringBuffer()).append(getClass().getName()).append(".flushIn").toString(), new Object[] {"flushIn exit"});
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "flushIn", null); }
    }

    /**
     * Delete all output messages or a whole queue from a particular
     * output message queue in the message store.  If the delete messages
     * boolean is True, then delete the messages; if deleteQ is True, then
     * delete the queue.
     * @param adapterName adapter Name
     * @param session session Id
     * @param outputQName output queue directory name
     * @param client client
     * @param deleteMessages True to delete messages
     * @param deleteQueue True to delete queue
     * @exception MessageStoreException if a store error occurs
     */
    public final void flushOut(String adapterName, int session, String outputQName, String client, boolean deleteMessages, boolean deleteQueue) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "flushOut", new Object[]{adapterName, new Integer(session), outputQName,
                                                      new Boolean(deleteMessages), new Boolean(deleteQueue), client} ); }

        File qNameDir= new File((new StringBuffer()).append(adapterDirectoryPath_).append(outputQName).toString());
        // Checked before exists(), so a rejected name throws even when no such directory exists.
        requireWithin(new File(adapterDirectoryPath_), qNameDir);
        if (qNameDir.exists()) {
            if (deleteMessages == true) {
                String[] fileMsgArray = qNameDir.list();   //outputQName is the directory name
                for (int i = 0; i < fileMsgArray.length; i++) {
                    File msgFile = new File((new StringBuffer()).append(adapterDirectoryPath_).append(outputQName).append(File.separator).append(fileMsgArray[i]).toString());
                    msgFile.delete();
                }
            }
            // delete() succeeds only on an empty directory, so deleteQueue without deleteMessages
            // leaves a non-empty queue in place.
            if (deleteQueue == true) {
                qNameDir.delete();
            }
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "flushOut", new Object[]{client, adapterDirectoryPath_, qNameDir} ); }
    }

    /**
     * Delete all output messages or a whole SP.DT_DI.* queue(s) from a particular
     * output message queue in the message store.  If the delete messages
     * boolean is True, then delete the messages; if deleteQ is True, then
     * delete the queue.
     */
     public void flushOut(String adapterName, String deviceType, String deviceId, String subscriptionId, int session, boolean deleteMessage,
                                 boolean deleteQueue, boolean exceptThisSession, boolean exceptThisSubscription) throws MessageStoreException {
         if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
             DSYUtilities.traceEntry(getClass().getName(), "flushOut", new Object[]{adapterName, deviceType, deviceId,
                                                                                            new Integer(session), new Boolean(deleteQueue)} ); }
        String outputQName= null;
        //a particular subscription queue is specified. work from the dir name to the file name.
        if (subscriptionId != null) {  //SP may be null if this output msg was first written by queue handler without subscription Id.
             // Same name as getOutMsgDirName builds.
             outputQName= (new StringBuffer()).append(adapterName).append(SYNC_OUTPUTQ).append(".").append(OUT).append(".")
                                               .append(deviceType).append("_").append(deviceId).append(".").append(subscriptionId).toString();

            File qNameDir = new File((new StringBuffer()).append(adapterDirectoryPath_).append(outputQName).toString());
            requireWithin(new File(adapterDirectoryPath_), qNameDir);
            if (qNameDir.exists()) {
                if (deleteMessage == true) {
                    String[] fileMsgArray = qNameDir.list();
                    for (int i = 0; i < fileMsgArray.length; i++) {

                        OutputMsgFileName outputMsgFileName = new OutputMsgFileName(fileMsgArray[i]);
                        // With exceptThisSession, files of the given session stay and all others
                        // are deleted.
                        if (exceptThisSession) {
                            if (outputMsgFileName.getSession() == session) {  //  don't delete msgs for this session
                                continue;
                            }
                        }
                        File msgFile = new File((new StringBuffer()).append(adapterDirectoryPath_).append(outputQName).append(File.separator).append(fileMsgArray[i]).toString());
                        msgFile.delete();
                    }
                }
                if (deleteQueue == true) {
                    qNameDir.delete();
                }
            }
        } else { //no subscription is specified: delete the messages and directories of every subscriptionId directory of this device.
            File qm = new File(adapterDirectoryPath_);
            if (qm.exists()) {
                String[] dirNames = qm.list();
                OutputDirNameFilter filt = new OutputDirNameFilter(adapterName, deviceType, deviceId);
                for (int i=0; i < dirNames.length; i++) {
                    // The filter sees the upper-cased name, while OutputDir and the deletes use
                    // the name as listed.
                    if (filt.accept(null, dirNames[i].toUpperCase())) {
                        OutputDir outputDir = new OutputDir(dirNames[i]);
                        // As in the DB2 store, the flag has no effect without a subscription id.
                        if(exceptThisSubscription && subscriptionId != null) {
                            if (outputDir.getSubscriptionId().trim().equals(subscriptionId.trim())) {  //   don't delete any msgs for this queue SP.DT_DI.<SubscriptionId>
                                continue;
                            }
                        }

                        File outDir = new File(qm, dirNames[i]);
                        String[] msgList = outDir.list();
                        for (int j=0; j < msgList.length; j++) {
                            File msg = new File(outDir, msgList[j]);
                            msg.delete();
                        }
                        //now delete the directory
                        outDir.delete();
                    }
                }
            }
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "flushOut", new Object[]{outputQName} ); }
    }


    /**
     * Returns path name for real queue
     * @param adapterName adapter name
     * @return the real queue path name to write to file.
     */
    private final String getAdapterInputQueuePath(String adapterName) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getAdapterInputQueuePath", new Object[]{adapterName} ); }

        String result = null;

        // The directory sits under the constructor's adapter (adapterQMName_) but is named after
        // the adapterName passed here. For example, messagesDir_ "/r/MESSAGES/", adapterQMName_
        // "BAdapterQM" and adapterName "A" give "/r/MESSAGES/BAdapterQM/Async", with no trailing
        // separator; callers add one.
        if (adapterName != null) {
            result= (new StringBuffer()).append(messagesDir_).append(adapterQMName_).append(File.separator).append(adapterName).append(SYNC_INPUTQ).toString();
        } else {
            // StringBuffer writes a null adapterName as "null", and this path ends in a separator.
            result=(new StringBuffer()).append(messagesDir_).append(adapterName).append(File.separator).append(SYNC_INPUTQ).append(File.separator).toString();
        }

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getAdapterInputQueuePath", new Object[]{result} ); }

        return result;
    }

    /**
     * This call returns a vector of all input messages in the adapter's input queue.
     * The file names are parsed as deviceTypeconfig_device_session_message#
     * and each is put into an InputMsgFile object.
     * @param adapterName String app server id, also used as queue name
     * @return Vector of input files in queuemanager.
     */
    public final Vector getAllInputMsgs(String adapterName) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getAllInputMsgs", new Object[]{adapterName} ); }

        Vector result = getAllInputMsgs(adapterName,adapterName);

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getAllInputMsgs", new Object[]{result} ); }

        return result;
    }

    /**
     * This call returns a vector of all input messages in the given input queue.
     * The file names are parsed as deviceTypeconfig_device_session_message#
     * and each is put into an InputMsgFile object.
     * Empty files are deleted together with all other messages of their device.
     * @param adapterName String app server id
     * @param qName String queue Name
     * @return Vector of input files in queuemanager.
     */
    public final Vector getAllInputMsgs(String adapterName, String qName) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getAllInputMsgs", new Object[]{adapterName, qName} ); }

        Vector result = new Vector();

        try{
            String fileNameList[] = null;
            boolean foundQueue = false;
            File syncServerDir = new File(messagesDir_);
            // An instance built with a null adapter name never reads a queue and always returns an
            // empty Vector.
            if ( adapterName_ != null ) {
               File temp = new File(syncServerDir,this.adapterQMName_);
               if (temp.exists()) {
                  // The directory is qName + "sync" exactly as passed. The constructors create
                  // input queues from upper-cased names, so on a case-sensitive file system only
                  // the upper-case qName finds them.
                  File inputQueueFile = new File(temp, ((new StringBuffer()).append(qName).append(SYNC_INPUTQ)).toString() );
                  // list() returns null when the queue directory is missing, which leaves result
                  // empty.
                  fileNameList= inputQueueFile.list();

                  if( fileNameList != null ) {
                      Vector invalidDevices = new Vector();
                      for( int j=0; j<fileNameList.length; j++) {
                         File currentFile = new File((new StringBuffer()).append(inputQueueFile).append(File.separator).append(fileNameList[j]).toString());

                         InputMsgFileName inMsgFileName = new InputMsgFileName(fileNameList[j]);

                         if (currentFile.length() == 0L) {  //  0 length file can cause problems, so delete it and skip...
                            currentFile.delete();
                            invalidDevices.add(inMsgFileName.getDeviceId());
                         } else {
                            InputMsgFile inputMsgFile = new InputMsgFile(adapterName, qName,
                                                                         inMsgFileName.getDeviceType(),
                                                                         inMsgFileName.getDeviceId(),
                                                                         inMsgFileName.getSession(),
                                                                         inMsgFileName.getMessageNumber(),
                                                                         currentFile);
                            result.add(inputMsgFile);
                         }
                      }

                     // Runs after the whole listing, so messages of an invalid device are removed
                     // whether they were listed before or after its empty file.
                     cleanupInputFiles(result, invalidDevices);
                 }
               }
            }
        } catch(Exception e) {
            // Any failure is logged and the messages gathered so far are returned; files already
            // deleted stay deleted.
            LogErrorMgr.logError(1, 1, new Object[]{(new StringBuffer()).append(getClass().getName()).append(".getAllInputMsgs").toString()}, "MobileServices.exception", null, e);
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getAllInputMsgs", new Object[]{result} ); }
        return result;
    }


    /**
    * Removes from the result, and deletes from disk, every message whose device
    * is in the list of invalid devices.
    * @param result Vector of InputMsgFile objects
    * @param invalidDevices Vector of device Ids
    */
    private void cleanupInputFiles(Vector result, Vector invalidDevices) {
        if (result.size() == 0 ||
            invalidDevices.size() == 0 ) {  // don't do anything if there aren't any entries in one of these vectors...
           return;
        }

        // go through the list of messages and remove the message if the deviceId is found in the invalidDevices list

        for (int i=result.size() - 1; i >= 0; i--) {
           InputMsgFile currMsgFile = (InputMsgFile)result.elementAt(i);
           String deviceId = currMsgFile.getDeviceId();

           for (int j=0; j < invalidDevices.size(); j++) {
              String currInvalidDeviceId = (String)invalidDevices.elementAt(j);

              // Device ids are compared ignoring case, and the device type is not compared, so
              // messages of another type with the same id are removed too.
              if (deviceId.equalsIgnoreCase(currInvalidDeviceId) ) {
                 File currFile = currMsgFile.getMsgFile();
                 currFile.delete();
                 result.removeElementAt(i);
                 // The entry is gone, so it must not be tested against the remaining invalid ids.
                 break;
              }
           }
        }
    }

    /**
    * This call returns a vector of all output messages in the output queues
    * that start with inQName, except the main output queue.
    * @return Vector of OutputMsgFile objects
    */
    public final Vector getAllOutMsgs(String adapterName, String inQName) throws MessageStoreException, MdspException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getAllOutputMsgs", new Object[]{adapterName} ); }

        Vector result = new Vector();

        // isAdapterQMDirExist checks the constructor's adapter directory, not the adapterName
        // passed.
        if ( isMessagesDirExist() && isAdapterQMDirExist(adapterName) ) {
           // messagesDir_ already ends with a separator, so this path has two in a row, which File
           // collapses.
           File temp = new File((new StringBuffer()).append(messagesDir_).append(File.separator).append(adapterQMName_).toString());
           String[] fileList = temp.list();

           for (int i = 0; i < fileList.length; i++) {

              // Case is ignored, so the input queue inQName + "sync" is skipped as well.
              if (fileList[i].startsWith(inQName) &&
                  (!(fileList[i].equalsIgnoreCase( (new StringBuffer()).append(inQName).append(SYNC_OUTPUTQ).toString() ) ))) { //ignore main output queue

                 OutputDirFile outputDirFile = new OutputDirFile(adapterDirectoryPath_,
                                                                 fileList[i]);
                 Vector outputMsgFileVect = outputDirFile.getOutputMsgFileVect();
                 for(int j=0; j < outputMsgFileVect.size(); j++) {
                    OutputMsgFile outputMsgFile = (OutputMsgFile)outputMsgFileVect.elementAt(j);

                    // check for last_message before inserting msg.
                    SyncMsg syncMsg = null;
                    // An exception while building MdspMsg ends the call, so no partial list is
                    // returned.
                    syncMsg  = new MdspMsg(outputMsgFile.getMsgBytes());
                    int lastMsg = 0;
                    if (syncMsg.getDOMlast_message().equals("true")){
                       lastMsg = 1;
                    }

                    result.add(outputMsgFile);
                 }
              }
           }
        }

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getAllOutputMsgs", new Object[]{result} ); }

        return result;
    }

    /**
    * Returns string for the input q file name
    * @param deviceType - deviceTypeConfig
    * @param deviceId - device instance
    * @param session - session Id
    * @param messageNumber Eg 14
    * @return the input message file name.
    */
    private static String getInMsgFileName(String deviceType, String deviceId, int session, int messageNumber) throws MessageStoreException {
        // Four fields joined by "_"; a deviceType or deviceId that contains "_" yields more than
        // four underscore-separated parts.
        return (new StringBuffer()).append(deviceType).append("_").append(deviceId).append("_").append(session).append("_").append(messageNumber).toString();
    }


    /**
     * Not supported by this message store.
     * @exception MessageStoreException always
     */
    public Vector getInMsgs(String adapterName, String deviceName, String deviceId, int session) throws MessageStoreException {
        // Always throws; the entry trace is written without the logging-level check.
        DSYUtilities.traceEntry(getClass().getName(), "getInMsgs", null);
        throw new MessageStoreException("Message store method not supported for the configured message store");

    }


    /**
     * Read an output message from the specified output queue
     * numbered with the specified serial number.
     * @param adapterName adapter name
     * @param session session ID
     * @param outputQName output queue name
     * @param messageNumber message number
     * @return the message bytes
     * @exception MessageStoreException if message not available
     */
    public byte[] getOutMsg(String adapterName, int session, String outputQName, int messageNumber) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getOutMsg", new Object[]{adapterName, new Integer(session), outputQName,
                                                                                                           new Integer(messageNumber)} ); }
        byte[] diskMsgBytes = null;
        try {
            String pathName = (new StringBuffer()).append(adapterDirectoryPath_).append(outputQName).toString();
            // session_message, the same name putOutMsg writes.
            String fileName = (new StringBuffer()).append(session).append("_").append(messageNumber).toString();

            File msgFile = new File((new StringBuffer()).append(pathName).append(File.separator).append(fileName).toString());
            requireWithin(new File(adapterDirectoryPath_), msgFile);

            if (msgFile.exists()) {
                FileInputStream fis = new FileInputStream(msgFile);
                try {
                    diskMsgBytes = new byte[(new Long(msgFile.length())).intValue()];
                    fis.read(diskMsgBytes);
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            LogErrorMgr.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.getOutMsg"}, "MobilesServices.messageStoreException", null, e);
            throw new MessageStoreException("Message store exception");
        }
        // A missing file leaves diskMsgBytes null and is reported with the duplicate-message text;
        // an existing empty file returns a zero-length array.
        if (diskMsgBytes == null) {
            throw new MessageStoreException("Message store - received duplicate message");
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getOutMsg", new Object[]{diskMsgBytes} ); }
        return diskMsgBytes;
    }

    public byte[] getOutMsg(String adapterName, String deviceType, String deviceId, int session, String subscriptionId, int messageNumber) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getOutMsg", new Object[]{adapterName, deviceType, deviceId,
                                                         new Integer(session), subscriptionId, new Integer(messageNumber)} ); }
        byte[] diskMsgBytes = null;
        try {
            String pathName = (new StringBuffer()).append(adapterDirectoryPath_).append(getOutMsgDirName(adapterName, deviceType, deviceId, subscriptionId)).toString();
            String fileName = (new StringBuffer()).append(session).append("_").append(messageNumber).toString();

            File msgFile = new File((new StringBuffer()).append(pathName).append(File.separator).append(fileName).toString());
            requireWithin(new File(adapterDirectoryPath_), msgFile);

            if (msgFile.exists()) {
                FileInputStream fis = new FileInputStream(msgFile);
                try {
                    diskMsgBytes = new byte[(new Long(msgFile.length())).intValue()];
                    fis.read(diskMsgBytes);
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            LogErrorMgr.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.getOutMsg"}, "MobilesServices.messageStoreException", null, e);
            throw new MessageStoreException("Message store exception");
        }

        if (diskMsgBytes == null) {
            throw new MessageStoreException("Message store - received duplicate message");
        }

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getOutMsg", new Object[]{diskMsgBytes} ); }
        return diskMsgBytes;
    }


    /**
     * Example: adapter "A", type "T", id "D" and subscription "S" give "ASYNC.OUT.T_D.S". A null
     * part appears as "null".
     */
    private static String getOutMsgDirName(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
        return (new StringBuffer()).append(adapterName).append(SYNC_OUTPUTQ).append(".").append(OUT).append(".")
                                   .append(deviceType).append("_").append(deviceId).append(".").append(subscriptionId).toString();
    }

    /**
     * Example: session 3, message 14 gives "3_14".
     */
    private static String getOutMsgFileName(int session, int messageNumber) {
        return (new StringBuffer()).append(session).append("_").append(messageNumber).toString();
    }

    /**
     * Both paths are made canonical, which resolves "." and ".." segments and symbolic links, so a
     * queue name or device id containing ".." cannot reach outside base. Neither path has to
     * exist. For example, base /r/AQM and file /r/AQM/../BQM/1_1 become /r/AQM and /r/BQM/1_1, and
     * the file is rejected.
     */
    private static void requireWithin(File base, File file) throws MessageStoreException {
        String basePath;
        String filePath;
        try {
            basePath = base.getCanonicalPath();
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            // A failure while resolving is reported with the generic store text, without the
            // cause.
            throw new MessageStoreException("Message store exception");
        }
        // The trailing separator keeps out a sibling that shares the prefix: with base /r/AQM,
        // /r/AQM2/x does not start with "/r/AQM/". It also means base itself is rejected, because
        // its canonical path has no trailing separator.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix)) {
            throw new MessageStoreException("Message store path outside of queue directory");
        }
    }


    /**
    * Get remaining messages stored in the appServer processing queue;
    * these messages have been sent to appserver, but have not been deleted;
    * we need to pass the message number of these messages to the client
    * in order to get these msgs to be resent to the client for this session.
    * @return message numbers of remaining messages to be processed
    * for recovery :
    * 1. do a list on the queue dir
    * 2. for each token, do the following:
    *    put in a vector of integers
    */
    public final Vector getRemainingMsgNumbers(String qName, String adapterName) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getRemainingMsgNumbers", new Object[]{qName, adapterName} ); }

        // an adapterName given as an RDBAdapterQM sync queue path is reduced to its "Config" part
        String tempAdapterName = adapterName;
        // When adapterName is a path that starts with "RDBAdapterQM/" and ends with "sync/", it is
        // replaced by the six characters from its first "Config", which are always the literal
        // "Config". For example, "RDBAdapterQM/XConfigsync/" becomes "Config". In that case the
        // string must contain "Config", since indexOf would return -1 and substring(-1, 5) would
        // throw.
        if (tempAdapterName.startsWith("RDBAdapterQM/") &&
            adapterName.endsWith("sync/")) {
            int configStart = tempAdapterName.indexOf("Config");
            int configLast = tempAdapterName.lastIndexOf("Config");
            adapterName = tempAdapterName.substring(configStart,configStart+6);
        }


        Vector results = new Vector();

        // Example: messagesDir_ "/r/MESSAGES/", adapterName "A" and qName "Q" give
        // "/r/MESSAGES/Async/Q".
        File qNameDir = new File((new StringBuffer()).append(messagesDir_).append(adapterName).append("sync").append(File.separator).append(qName).toString());
        if (qNameDir.exists()) {
            String[] fileMsgArray = qNameDir.list();
            for (int i = 0; i < fileMsgArray.length; i++) {
                // Names are read as session_message and the second token is collected, so "5_14"
                // adds 14. A name with no underscore adds nothing, and a non-numeric second token
                // throws NumberFormatException out of this method. The same message number from
                // two sessions is added twice.
                StringTokenizer st = new StringTokenizer(fileMsgArray[i], "_");
                if (st.hasMoreTokens()) {
                    String temp = st.nextToken();
                    if (st.hasMoreTokens()) {
                        results.addElement(Integer.valueOf(st.nextToken()));
                    }
                }
            }
        }
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getRemainingMsgNumbers", new Object[]{qName, results} ); }

        return results;
    }

    public Vector getRemainingMsgNumbers(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
       if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
           DSYUtilities.traceEntry(getClass().getName(), "getRemainingMsgNumbers", new Object[]{adapterName} ); }

       // qName is built from adapterName as passed, before the rewrite below.
       String qName = getOutMsgDirName(adapterName, deviceType, deviceId, subscriptionId);

       // an adapterName given as an RDBAdapterQM sync queue path is reduced to its "Config" part
       String tempAdapterName = adapterName;
       if (tempAdapterName.startsWith("RDBAdapterQM/") &&
           adapterName.endsWith("sync/")) {
           int configStart = tempAdapterName.indexOf("Config");
           int configLast = tempAdapterName.lastIndexOf("Config");
           adapterName = tempAdapterName.substring(configStart,configStart+6);
       }


       Vector results = new Vector();

       // This reads the queue under adapterDirectoryPath_, where putOutMsg writes it.
       File qNameDir = new File((new StringBuffer()).append(adapterDirectoryPath_).append(qName).toString());
       if (qNameDir.exists()) {
           String[] fileMsgArray = qNameDir.list();
           for (int i = 0; i < fileMsgArray.length; i++) {
               StringTokenizer st = new StringTokenizer(fileMsgArray[i], "_");
               if (st.hasMoreTokens()) {
                   String temp = st.nextToken();  //skip the session number
                   if (st.hasMoreTokens()) {
                       results.addElement(Integer.valueOf(st.nextToken()));
                   }
               }
           }
       }
       if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
           DSYUtilities.traceExit(getClass().getName(), "getRemainingMsgNumbers", new Object[]{qName, results} ); }

       return results;
    }

    public Vector getRemainingOutputMsgs(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
       Vector results = new Vector();

       String qName = (new StringBuffer()).append(adapterName).append(SYNC_OUTPUTQ).append(".").append(OUT).append(".")
                                          .append(deviceType).append("_").append(deviceId).append(".").append(subscriptionId).toString();
       // Reads adapterDirectoryPath_ + qName, where putOutMsg writes.
       File qDir = new File((new StringBuffer()).append(adapterDirectoryPath_).append(qName).toString());

       // Returns null for a missing queue and an empty Vector for an empty one.
       if (qDir.exists() == false) return null;

       String[] files = qDir.list();
       for (int i=0; i < files.length; i++) {
           OutputMsgFileName outputMsgFileName = new OutputMsgFileName(files[i]);

           results.add(new OutputMsg(adapterName, deviceType, deviceId, outputMsgFileName.getSession(), subscriptionId, outputMsgFileName.getMessageNumber()) );
       }

       return results;
    }

    /**
    * Create file name
    * @param deviceType - String DeviceTypeConfig
    * @param deviceId - String device instance
    * @param session - session Id
    * @param messageNumber - incoming message Id
    * @return a file name for writing a message to file.
    */
    public static String inputMsgFileName(String deviceType, String deviceId, int session, int messageNumber) {
        // putInMsg writes names with this and flushIn deletes with getInMsgFileName, so both
        // formats must stay identical. For example, type "T", id "D", session 5, message 1 give
        // "T_D_5_1".
        return (new StringBuffer()).append(deviceType).append("_").append(deviceId).append("_").append(session).append("_").append(messageNumber).toString();
    }

    /**
    * Check if the adapter queue manager directory exists
    * @param adapterName adapter name
    * @return boolean expression
    */
    public final boolean isAdapterQMDirExist(String adapterName) {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "isAdapterQMDirExist", new Object[]{adapterName} ); }
        boolean result = false;

        // The argument is not used; the check is on adapterQMName_ from the constructor.
        File adapterQMDir = new File((new StringBuffer()).append(messagesDir_).append(adapterQMName_).toString());
        if (adapterQMDir.exists()) {
            result = true;
        } else {
            result = false;
        }

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "isAdapterQMDirExist", new Object[]{(result ? Boolean.TRUE: Boolean.FALSE)} ); }

        return result;
    }

    /**
    * Check if directory exists
    * @return boolean expression
    */
    public final boolean isMessagesDirExist() {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "isMessagesDirExist", null); }
        boolean result = false;

        File messagesDir = new File(messagesDir_);
        if (messagesDir.exists()) {
            result = true;
        } else {
            result = false;
        }

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "isMessagesDirExist", new Object[]{(result ? Boolean.TRUE: Boolean.FALSE)} ); }

        return result;
    }

    /**
    * Save input message in file.
    * @param msgBytes - input message
    * @param adapterName - adapter name
    * @param deviceType - String DeviceConfig
    * @param deviceId - String device instance
    * @param session - session Id
    * @param msgNo - incoming message Id
    * @return boolean expression true if previously found.
    */
    public boolean putInMsg(byte[] msgBytes, String adapterName, String deviceType, String deviceId, int session, int msgNo) throws MessageStoreException {
        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "putInMsg", new Object[]{msgBytes, adapterName, deviceType, deviceId,
                                                                             String.valueOf(session), String.valueOf(msgNo)} ); }
        // Returns true for a duplicate. The existing file is kept untouched and the new bytes are
        // dropped.
        boolean previousFileFound = true;
        File pmFileName; // build new file

        File adapterDir = new File(adapterDirectoryPath_);
        if (!adapterDir.exists()) {
            // mkdir creates one level only, so messagesDir_ must already exist, which both
            // constructors ensure.
            adapterDir.mkdir();
        }

        String pathName = getAdapterInputQueuePath(adapterName);
        File path = new File(pathName);

        if (!path.exists()) {
            path.mkdir(); //if they delete the directory and then try to put messages
                          //then we need to create the directory
        }
        String fileName = inputMsgFileName(deviceType, deviceId, session, msgNo);   // returns String objects.
        String persistName = (new StringBuffer()).append(pathName).append(File.separator).append(fileName).toString();

        pmFileName = new File(persistName);
        // Checked after the directories are made and before the file is opened.
        requireWithin(path, pmFileName);
        if (!pmFileName.exists()) {
            previousFileFound = false;
            pmFileName = new File(persistName);

            try {
                FileOutputStream out = new FileOutputStream(pmFileName);
                try {
                    out.write(msgBytes);
                } finally {
                    out.close();
                }

            } catch(IOException ioe) {
                LogErrorMgr.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.getOutMsg"}, "MobilesServices.messageStoreException", null, ioe);
                throw new MessageStoreException("Message store exception");
            }
        } else { // should not happen...
            // A duplicate is logged and traced only; no exception is thrown.
            LogErrorMgr.logError(1, 1, new Object[]{(new StringBuffer()).append(getClass().getName()).append(".doPost URL=").toString(), ""}, "MobileServices.receivedDuplicateRequest", null);
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo(getClass().getName(),"putInMsg", (new StringBuffer()).append("duplicate message was received for file ").append(persistName).toString() );

        }

        if (com.ibm.mobileservices.util.TraceMgr.supportsLogging(com.ibm.mobileservices.util.TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "putInMsg", new Object[]{(previousFileFound ? Boolean.TRUE: Boolean.FALSE)} ); }
        return previousFileFound;
    }

    /**
    * put output message in the output q of the device subscription.
    * @param adapterName adapter name
    * @param deviceType device type
    * @param deviceId device Id
    * @param subscriptionId subscription Id
    * @param session session id
    * @param messageNumber message number
    * @param lastMessage last message flag
    * @param msgBytes output message bytes
    * @exception MessageStoreException if store exception occurred
    */
    public void putOutMsg(String adapterName, String deviceType, String deviceId, String subscriptionId, int session, int messageNumber, int lastMessage, byte[] msgBytes) throws MessageStoreException {
        String pathName = (new StringBuffer()).append(adapterDirectoryPath_).append(getOutMsgDirName(adapterName, deviceType, deviceId, subscriptionId)).toString();
        File replyQueue = new File(pathName);
        requireWithin(new File(adapterDirectoryPath_), replyQueue);
        // mkdir creates only the queue directory, so the adapter directory must already exist.
        if (!replyQueue.exists()) {
            replyQueue.mkdir();
        }

        String fileName = (new StringBuffer()).append(session).append("_").append(messageNumber).toString();
        File replyFile = new File((new StringBuffer()).append(adapterDirectoryPath_)
                                                      .append(getOutMsgDirName(adapterName, deviceType, deviceId, subscriptionId))
                                                      .append(File.separator).append(fileName).toString());

        try {
            // FileOutputStream replaces an existing file of the same name, so writing the same
            // session and message number again overwrites the message.
            FileOutputStream out = new FileOutputStream(replyFile);
            try {
                out.write(msgBytes);
            } finally {
                out.close();
            }
        } catch(IOException ioe){
            LogErrorMgr.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session), new Integer(messageNumber)}, "MobilesServices.messageStorePutInMsgException", null, ioe);
            throw new MessageStoreException("Message store put input message failed");
        }
    }


    /**
     * sortOutLeftOverMessageFiles
     * This method goes through the output message files of a device subscription queue,
     * deletes files with unexpected names or from sessions earlier than the latest one,
     * and returns the messages of the latest session.
     * @param adapterName Object - String All messages that start with adapterName are in msg queue.
     * @param deviceType - Object String Device type
     * @param deviceId - Object - String Device instance
     * @param subscriptionId -  associated client subscriptionId
     * @return Vector of OutputMsgFiles - if null, then dir doesn't exist.
     */
    private Vector sortOutLeftOverMessageFiles(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
        // for this device Type and device, read all of the files in it's directory
        //   parse the files into session and msgId.
        //   remember the latest session, and delete files of earlier sessions.

        Vector results = new Vector();

        // The leftover queue is read under adapterDirectoryPath_, where putOutMsg writes, with the
        // same name getOutMsgDirName builds.
        String qDirName = (new StringBuffer()).append(adapterDirectoryPath_).append(adapterName).append(SYNC_OUTPUTQ)
                                              .append(".").append(OUT).append(".").append(deviceType).append("_").append(deviceId)
                                              .append(".").append(subscriptionId).toString();
        File qDir;
        String[] files;
        try {
            // to find out if the directory already exists:
            qDir = new File(qDirName);
            // Checked before exists(), so a name that resolves outside the adapter directory fails
            // even when no such directory exists.
            requireWithin(new File(adapterDirectoryPath_), qDir);

            // if it doesn't exist, return null
            if (qDir.exists() == false) return null;

            files = qDir.list();     // get the list of files in this directory
            if (files == null) {   // not a directory or an I/O error
                throw new java.io.IOException("File.list() failed");
            }
        } catch (Exception e) {
            DSYUtilities.traceError("LocalFile", "sortOutLeftOverMessageFiles", (new StringBuffer()).append("ERROR in new File or File.exists or File.list: ").append(qDirName).append(" - ").append(e.toString()).toString());
            throw new MessageStoreException("Message store sort leftover output message exception");
        }

        // -1 means "not seen yet" for all three, so message and session numbers are taken to be
        // non-negative.
        int             firstMsgID   = -1;  // -1 == unknown
        int      lastMsgID    = -1;
        int      lastSessionID= -1;
        Vector   msgFiles     = new Vector();  // temp vector
        for (int i=0; i < files.length; ++i) {
            try {
                // special case: directories in these q's will skew the logic, so ignore them
                if ( (new File(qDir, files[i])).isDirectory() ) continue;
            } catch (Exception e) {
                DSYUtilities.traceError("CanceledSessionHandler", "sortOutLeftOverMessageFiles", (new StringBuffer()).append("ERROR calling File.isDirectory: ").append(qDirName).append("/").append(files[i]).append(" - ").append(e.toString()).toString());
                throw new MessageStoreException("Message store sort leftover output message exception");
            }

            int sessionID = -1;
            int msgID     = -1;

            // parse the filename into sessionID and msgID
            // if parsing problems, use the defaults (-1, -1)
            int  us=  files[i].indexOf('_');
            // The name splits at the first underscore, so "5_14" gives session 5 and message 14. A
            // name whose parts do not parse, or one with no underscore, keeps -1 for both.
            if (us != -1) {
                try {
                    sessionID= Integer.parseInt( files[i].substring(0,us) );
                    msgID= Integer.parseInt( files[i].substring(us+1) );
                }
                catch (NumberFormatException e) {
                    sessionID= -1;  msgID= -1;
                }
            }

            // A later session resets lastMsgID to that file's own number, so lastMsgID always
            // belongs to lastSessionID. firstMsgID stays the minimum over every session, including
            // files deleted below.
            if (msgID != -1) {
              //  first, see if this is the latest sessionID we've seen:
              if (lastSessionID == -1 ||
                  lastSessionID < sessionID) {
                lastSessionID = sessionID;
                lastMsgID = msgID;
              }

              // set the first message number to be the smallest one in the list
              if (firstMsgID == -1 ||
                  firstMsgID > msgID) {
                  firstMsgID = msgID;
              }

              // set the last message number to be the largest one in the list (for the latest session)
              if (lastMsgID == -1 ||
                  ((lastMsgID < msgID) && (sessionID == lastSessionID)) ){
                  lastMsgID = msgID;
              }

            }
            // Files with unparsed names are recorded too, so the pass below can delete them.
            MessageFileInfo msgFile = new MessageFileInfo((new StringBuffer()).append(qDirName).append("/").toString(), files[i], sessionID, msgID);
            msgFiles.addElement(msgFile);
        }

        // Reached only when the queue held nothing but subdirectories; the caller gets the same
        // null as for a missing queue.
        if (msgFiles.isEmpty()) return null;

        // remove messages with unexpected names or from earlier sessions
        String s=null;
        MessageFileInfo msgFile= null;
        for (int i= 0;   i < msgFiles.size();   ++i) {
            msgFile= (MessageFileInfo)msgFiles.elementAt(i);
            int msgID= msgFile.getMessageID();
            int sessionID= msgFile.getSessionID();

            s= null;
            // Only the latest session survives; its files stay on disk and make up the result.
            if (msgID == -1) {             // message with unexpected name
                s= "WARNING: deleting message file with unexpected name: ";
            } else if (sessionID < lastSessionID) {      // earlier session
                s= "WARNING: deleting earlier session message file: ";
            }
            if (s != null) {
                DSYUtilities.traceError("CanceledSessionHandler", "sortOutLeftOverMessageFiles", (new StringBuffer()).append(s).append(qDirName).append("/").append(files[i]).toString());
                try {
                    (new File(qDir, msgFile.getFileName())).delete();
                } catch (Exception e) {
                    DSYUtilities.traceError("CanceledSessionHandler", "sortOutLeftOverMessageFiles", (new StringBuffer()).append("ERROR failed to remove file: ").append(msgFile.getFullPathName()).append(" - ").append(e.toString()).toString() );
                    throw new MessageStoreException("Message store sort leftover output message exception");
                } finally {
                    // File.delete reports failure by returning false, which is not checked, so the
                    // catch covers only thrown exceptions. The slot is cleared either way and the
                    // file drops out of the result.
                    msgFiles.setElementAt(null, i);
                }
            }
        }

        // create and fill an array of message file names, indexed by msgID
        //   strings will be non-null for found messages with consecutive message ids.
        String[] fileNames= new String[lastMsgID - firstMsgID + 1];
        // Slots are filled by index below, so the Vector must have its size first; setElementAt
        // past the current size would throw.
        results.setSize(lastMsgID - firstMsgID + 1);
        for (int i= 0;   i < fileNames.length;   ++i) {
            fileNames[i]= null;
        }
        int msgID;

        for (int i= 0; i < msgFiles.size(); ++i) {
            msgFile = (MessageFileInfo)msgFiles.elementAt(i);

            // the message may have been previously deleted
            if (msgFile == null) continue;

            msgID= msgFile.getMessageID();
            fileNames[msgID - firstMsgID]= msgFile.getFullPathName();

            // add to the output vector, too
            OutputMsgFile outputMsgFile = new OutputMsgFile (qDirName, msgFile.getFileName(), adapterName, deviceType, deviceId, msgFile.getSessionID(), subscriptionId, msgFile.getMessageID());
            results.setElementAt(outputMsgFile, (msgID - firstMsgID));

            msgFile= null;
        }

        // find the trailing run of consecutive messages:
        //   the smallest N, s.t. for (i >= N)  [fileNames[i] != null]
        int n= (fileNames.length-1);
        while ((n >= 0) && (fileNames[n] != null)) --n;

        // n stops at the highest empty slot; in the example above it stops at slot 1. If it runs
        // off the front, every number from first to last is present and results is complete, in
        // message-number order. If every name was unexpected, first and last stay -1, there is one
        // empty slot, n is 0 and the Vector returned below is empty rather than null.
        if (n == -1)
          return results;  // no missing messages

        // collect the trailing consecutive messages, indexed by messageID - (n+1)
        String[] names= new String[fileNames.length-1-n];
        results.setSize(fileNames.length-1-n);
        for (int i= 0;   i < names.length;   ++i) {
            names[i]= fileNames[(n+1)+i];

            // parse out sessionID and messageID (again!)
            StringTokenizer st= new StringTokenizer(names[i], File.separator);
            String workFileName= names[i];  // save the end-part (we hope)
            while (st.hasMoreTokens()) {    // get the end-part (we hope)
                workFileName= st.nextToken();
            }
            int  us=  workFileName.indexOf('_');
            int sessionID=-1; // the defaults, in case we get a parsing problem
            msgID=-1;
            if (us != -1) {
                try {
                    sessionID= Integer.parseInt( workFileName.substring(0,us) );
                    msgID= Integer.parseInt( workFileName.substring(us+1) );
                }
                catch (NumberFormatException e) {
                    sessionID= -1;  msgID= -1;
                }
            }

            OutputMsgFile outputMsgFile = new OutputMsgFile(qDirName, workFileName, adapterName, deviceType, deviceId, sessionID, subscriptionId, msgID);
            results.setElementAt(outputMsgFile, i);
        }

        return results;     // the Vector
    }

}
