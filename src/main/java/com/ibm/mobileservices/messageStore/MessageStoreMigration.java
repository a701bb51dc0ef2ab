package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.MDSSServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;

/**
 * This class implements the message store migration utility. 
 * <p>
 * It migrates the syncml messages from the local file store to
 * DB2 Store or viceversa. This class has a main method and exits
 * when it has re-created the messages in the target message store.
 */

public class MessageStoreMigration {

	/**
	 * Set only by main from args[0]. Both migration methods write to log_ and close it, so they
	 * rely on main having opened it first.
	 */
	static File logFile_ = null;
	static FileWriter log_ = null;
	public static final String copyrightNotice =
		"Licensed Materials - "
			+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";

	/**
	 * Migrates the incoming and outgoing messages from DB2 to Local File
	 * 
	 * @param   args                  The arguments passed at startup
	 * @param   sourceQNames          Ann array of the source adapter names
	 * @param   targetQNames          An array of the destination adapter names
	 *                                (The source and destination arrays have the same number
	 *                                 of elements and are in the same order.
	 *                                 If adapterName is RDB
	 *                                you have RDB,CONFIG,FILE in sourceQueues and
	 *                                        RDB,CONFIG,CONFIG in destinationQueues
	 *                                 else you have adapterName in both sourceQueues
	 *                                 and destinationQueues arrays.
	 */

	public static void db2ToLocalFile(
		String[] args,
		String[] sourceQNames,
		String[] targetQNames) {
		// This part supports migration from DB2 message store to Local File 
		// message store.
		// The direction value is DB2ToLocalFile.
		int i = 0;
		int j = 0;
		int l = 0;
		// get the adapterName from the second argument
		String adapterName = args[1];
		DB2 messageStoreSource = null;
		LocalFile messageStoreTarget = null;
		Connection conn = null;
		try {
			// *********** This is the migration code to Local File Message Store **************
			// build the DB2 message store control block
			messageStoreSource = new DB2();
			messageStoreSource.init(adapterName);
			// conn stays null if init or startTransaction throws, so the finally block commits
			// only when a transaction was started.
			conn = messageStoreSource.startTransaction(false);
			// build the Local File message store control block

			messageStoreTarget = new LocalFile(adapterName, targetQNames);
			// The target queues are emptied before copying, so a rerun replaces what an earlier
			// run left there instead of adding to it.
			messageStoreTarget.deleteAllMessages(targetQNames);

			// Queues are taken in sourceQNames order (RDB, CONFIG, FILE for the RDB adapter). For
			// each queue, inbound messages are copied before outbound ones.
			for (i = 0; i < sourceQNames.length; ++i) {
				// migrate the inbound messages

				// get the input messages
				Vector inputMsgVect =
					messageStoreSource.getAllInputMsgs(
						adapterName,
						sourceQNames[i]);
				for (j = 0; j < inputMsgVect.size(); ++j) {
					// for each input message
					InputMsg inputMsg = (InputMsg) inputMsgVect.elementAt(j);
					String queueName = sourceQNames[i];
					// if you are migrating RDB adapter the source config files
					// are inside the FILE queue but the destination directory
					// is CONFIG 
					if (adapterName.equalsIgnoreCase("RDB")
						&& sourceQNames[i].equals("FILE"))
						queueName = "CONFIG";
					messageStoreTarget.putInMsg(
						inputMsg.getMsgBytes(),
						queueName,
						inputMsg.getDeviceType(),
						inputMsg.getDeviceId(),
						inputMsg.getSession(),
						inputMsg.getMessageNumber());
				}

				// then migrate the outbound messages

				// get the output messages
				Vector outputMsgVect =
					messageStoreSource.getAllOutMsgs(
						adapterName,
						sourceQNames[i]);
				for (l = 0; l < outputMsgVect.size(); ++l) {
					// for each outbound message
					String queueName = sourceQNames[i];
					// if you are migrating RDB adapter the source config files
					// are inside the FILE queue but the destination directory
					// is CONFIG 					
					if (adapterName.equalsIgnoreCase("RDB")
						&& sourceQNames[i].equals("FILE"))
						queueName = "CONFIG";
					OutputMsg outputMsg =
						(OutputMsg) outputMsgVect.elementAt(l);
					messageStoreTarget.putOutMsg(
						queueName,
						outputMsg.getDeviceType(),
						outputMsg.getDeviceId(),
						outputMsg.getSubscriptionId(),
						outputMsg.getSession(),
						outputMsg.getMessageNumber(),
						outputMsg.getLastMsg(),
						outputMsg.getMsgBytes());
				}
			}
			log_.write("dsymsgstoremigrate from DB2 to Local File ok");
		} catch (Exception e) {
			// migration failed
			try {
				log_.write(
					"dsymsgstoremigrate from DB2 to Local File failed"
						+ e.toString());
				log_.flush();
			} catch (IOException ioe) {
			}
			// System.exit does not return, so the finally block does not run on this path. Nothing
			// is committed and the source messages stay in place.
			System.exit(1);
		} finally {
			// commit the transaction, empty the source store and close the log
			try {
				if (conn != null)
					messageStoreSource.commitTransaction(conn);
				// Reached only after the copy loops finished, because the failure path exits
				// first. The source is emptied after the commit, so the messages are moved rather
				// than copied.
				messageStoreSource.deleteAllMessages(sourceQNames);
				log_.flush();
				log_.close();
			} catch (Exception e) {
				// Any failure while committing, deleting or closing the log ends the run with
				// status 1.
				System.exit(1);
			}
		}
	}

	/**
	 * Migrates the incoming and outgoing messages from Local File to DB2
	 * 
	 * @param   args                  The arguments passed at startup
	 * @param   sourceQNames          Ann array of the source adapter names
	 * @param   targetQNames          An array of the destination adapter names
	 *                                If adapterName is RDB
	 *                                you have RDB,CONFIG in sourceQueues and
	 *                                        RDB,CONFIG,FILE in destinationQueues
	 *                                 else you have adapterName in both sourceQueues
	 *                                 and destinationQueues arrays.
	 */
	public static void localFileToDB2(
		String[] args,
		String[] sourceQNames,
		String[] targetQNames) {
		int i;
		int j;
		// This part supports migration Local File message store to DB2 message
		// store.
		// The direction value is LocalFileToDB2
		// get the adapterName from the second argument
		String adapterName = args[1];
		LocalFile messageStoreSource = null;
		DB2 messageStoreTarget = null;
		Connection conn = null;
		try {
			// *********** This is the migration code to DB2 Message Store **************
			// build the Local File Message Store Control Block
			messageStoreSource = new LocalFile(adapterName, sourceQNames);
			// build the DB2 Message Store Control Block
			messageStoreTarget = new DB2();
			messageStoreTarget.init(adapterName);
			// Every putInMsg and putOutMsg below passes this connection. All writes to DB2
			// therefore belong to one transaction, which is committed only in the finally block.
			conn = messageStoreTarget.startTransaction(false);
			// first delete all the messages for the specified adapter			
			messageStoreTarget.deleteAllMessages(targetQNames);

			// start by migrating the inbound messages
			// dor each source queue
			for (int k = 0; k < sourceQNames.length; ++k) {
				// get the input messages
				Vector inputMsgVect =
					messageStoreSource.getAllInputMsgs(
						adapterName,
						sourceQNames[k]);
				for (i = 0; i < inputMsgVect.size(); ++i) {
					// for each input message
					InputMsgFile inputMsgFile =
						(InputMsgFile) inputMsgVect.elementAt(i);
					// get the message from the file
					File msgFile = inputMsgFile.getMsgFile();
					FileInputStream fis = new FileInputStream(msgFile);
					// The buffer is sized from the file length, narrowed to int, so the whole
					// message is held in memory at once.
					int msgFileLength = new Long(msgFile.length()).intValue();
					byte[] msgBytes = new byte[msgFileLength];
					try {
						fis.read(msgBytes, 0, msgFileLength);
					} finally {
						fis.close();
					}
					// For the RDB adapter the local CONFIG queue holds both config entries and
					// FILE messages. An inbound message carrying a subscription ID goes back to
					// FILE; one without stays in CONFIG.
					String workAdapterName = sourceQNames[k];
					// if you are migrating the RDB adapter, the source config messages
					// are inside the CONFIG queue whilst the dest 
					// FILE queue
					if (sourceQNames[k].equalsIgnoreCase("CONFIG")
						&& inputMsgFile.getSubscriptionId() != null) {
						workAdapterName = "FILE";
					}
					// and put the message properly in message store
					messageStoreTarget.putInMsg(
						msgBytes,
						workAdapterName,
						inputMsgFile.getDeviceType(),
						inputMsgFile.getDeviceId(),
						inputMsgFile.getSession(),
						inputMsgFile.getMessageNumber(),
						conn);
				}
			}

			// then finish by migrating the outbound messages
			// for each source queue
			for (j = 0; j < sourceQNames.length; ++j) {
				// get the output messages
				Vector outputMsgVect =
					messageStoreSource.getAllOutMsgs(
						adapterName,
						sourceQNames[j]);
				for (i = 0; i < outputMsgVect.size(); ++i) {
					// for each output message					
					OutputMsg outputMsg =
						(OutputMsg) outputMsgVect.elementAt(i);
					// Outbound CONFIG messages are split by subscription ID. Only "configentry",
					// in any case, stays in CONFIG; every other subscription ID is written to the
					// FILE queue.
					String workAdapterName = sourceQNames[j];
					// if you are migrating the RDB adapter, the source config messages
					// are inside the CONFIG queue whilst the dest 
					// FILE queue
					if (workAdapterName.equalsIgnoreCase("CONFIG")
						&& !(outputMsg
							.getSubscriptionId()
							.equalsIgnoreCase("configentry")))
						workAdapterName = "FILE";

					// and put the message properly in message store					
					messageStoreTarget.putOutMsg(
						workAdapterName,
						outputMsg.getDeviceType(),
						outputMsg.getDeviceId(),
						outputMsg.getSubscriptionId(),
						outputMsg.getSession(),
						outputMsg.getMessageNumber(),
						outputMsg.getLastMsg(),
						outputMsg.getMsgBytes(),
						conn);
				}
			}
			log_.write("dsymsmigrate from Local file to DB2 ok");
		} catch (Exception e) {
			// migration failed
			try {
				log_.write(
					"dsymsgstoremigrate from Local file"
						+ " to DB2 failed "
						+ e.toString());
				log_.flush();
			} catch (IOException ioe) {
			}
			// System.exit does not return, so the finally block is skipped. DB2 is not committed
			// and the local files are kept.
			System.exit(1);
		} finally {
			// commit the transaction, empty the source store and close the log
			try {
				if (conn != null)
					messageStoreTarget.commitTransaction(conn);
				// Local files are deleted only after the DB2 commit. The failure path exits before
				// reaching here.
				messageStoreSource.deleteAllMessages(sourceQNames);
				log_.flush();
				log_.close();
			} catch (Exception e) {
				System.exit(1);
			}
		}
	} //end of localFileToDB2
	/**
	 * main method 
	 * Arguments: logFile adapterName sourceStore targetStore
	 * where sourceStore and targetStore are DB2 or LocalFile.
	 *
	 * Moves the messages of the adapter queues from the source message store
	 * to the target message store and deletes them from the source message store.
	 */

	public static void main(String[] args) {
		String[] sourceQNames = null;
		String[] targetQNames = null;
		// Expected arguments: args[0] log file path, args[1] adapter name, args[2] source store,
		// args[3] target store. Fewer than two arguments fail here, before the log is opened.
		String adapterName = args[1];

		try {
			// open the log file
			logFile_ = new File(args[0]);
			// FileWriter truncates an existing log file. If the file cannot be created, the run
			// exits with status 1 and nothing is written.
			log_ = new FileWriter(logFile_);
		} catch (Exception e) {
			// cannot create external  files
			System.exit(1);
		}
		// The local file store lies under DSYINSTDIR/Server/, as the server's init sets it.
		MDSSServlet.messagesPath_ = DSYIdfltProperties.getSingleInstance().getString("DSYINSTDIR") + File.separator + "Server" + File.separator;
		// By default the only queue is the adapter's own, with the same name on both sides.
		sourceQNames = new String[1];
		targetQNames = new String[1];
		sourceQNames[0] = adapterName;
		targetQNames[0] = adapterName;
		// check which is the source store and which is the target store
		if (args[2].equalsIgnoreCase("DB2")
			&& args[3].equalsIgnoreCase("LocalFile")) {
			if (adapterName.equalsIgnoreCase("RDB")) {
				// if we are migrating RDB adapter, the CONFIG and FILE
				// queues are migrated as well
				sourceQNames = new String[3];
				// DB2 keeps FILE separate from CONFIG, but on local file both are stored under
				// CONFIG, so FILE maps to CONFIG.
				sourceQNames[0] = "RDB";
				sourceQNames[1] = "CONFIG";
				sourceQNames[2] = "FILE";
				targetQNames = new String[3];
				targetQNames[0] = "RDB";
				targetQNames[1] = "CONFIG";
				targetQNames[2] = "CONFIG";
			}
			// mi,grate DB2 to LocalFile
			db2ToLocalFile(args, sourceQNames, targetQNames);
		}
		// Store names are compared ignoring case. If neither pair matches, nothing is migrated,
		// yet the run still prints done and exits 0.
		if (args[2].equalsIgnoreCase("LocalFile")
			&& args[3].equalsIgnoreCase("DB2")) {
			if (adapterName.equalsIgnoreCase("RDB")) {
				// if we are migrating RDB adapter, the CONFIG queue is
				// migrated as well and split into CONFIG and FILE
				sourceQNames = new String[2];
				// Only RDB and CONFIG are read from local file. The FILE target is filled by
				// splitting CONFIG messages on their subscription ID in localFileToDB2.
				sourceQNames[0] = "RDB";
				sourceQNames[1] = "CONFIG";
				targetQNames = new String[3];
				targetQNames[0] = "RDB";
				targetQNames[1] = "CONFIG";
				targetQNames[2] = "FILE";
			}
			// migrate LocalFile to DB2
			localFileToDB2(args, sourceQNames, targetQNames);
		}
		// exit nicely

			System.out.println("done");
		// Reached only when the chosen migration succeeded or no direction matched, since each
		// migration method exits with status 1 on failure.
		System.exit(0);
	} // End of main
} // End of MessageStoreMigration
