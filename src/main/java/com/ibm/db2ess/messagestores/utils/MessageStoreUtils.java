/*
 * Command-line tool that runs one message-dump task: recreating stores from dumps, converting
 * stores to XML, exporting them to CSV, or pruning old dumps. main takes the option from the first
 * argument minus its leading dash and validates the argument count and the messagestore.type
 * system property. It then gets the MsgDumps implementation for that type and routes to an
 * instance method that delegates to MsgDumps or to MessageStoreToCSV. Invalid input prints a
 * message and the usage text and returns before any store is touched.
 */
package com.ibm.db2ess.messagestores.utils;

import com.ibm.db2ess.messagestores.MessageStoreException;

import java.io.File;

public class MessageStoreUtils {

	/**
	 * Matched against the first argument after its leading '-' is removed, e.g. "-csv" matches
	 * "csv".
	 */
	public static final String OPTION_MSGDUMPS = "msgdumps";
	public static final String OPTION_XML = "xml";
	public static final String OPTION_CSV = "csv";
	public static final String OPTION_PRUNEDUMPS = "prune";
	
	private MsgDumps dumps = null;
	
	MessageStoreUtils(MsgDumps dumps) {
		this.dumps = dumps;
	}
	
	/**
	 * @param days
	 * @throws MessageStoreException
	 */
	public int cleanupMsgDumps(double days) throws MessageStoreException {
		// Fractional days are accepted because the value is a double; MsgDumps.daysAgoToLong turns
		// it into the cutoff passed to pruneOlderThan.
		long oldest = MsgDumps.daysAgoToLong(days);
		int count = dumps.pruneOlderThan(oldest);
		System.out.println("Pruned "+count+" messages older than "+days+ " days");
		return count;
	}
	
	/**
	 * @param inputDir
	 * @param outputDir
	 * @throws MessageStoreException
	 */
	public void moveMsgDumpsFromTo(File inputDir, File outputDir) throws MessageStoreException {

		dumps.recreateMessageStore(inputDir, outputDir);
		
	}
	
	public void generateXMLForMessageStore(File inputDir, File outputDir) throws MessageStoreException {
		
		dumps.messageStoreToXML(inputDir, outputDir);
		
	}
	
	public void toCSV(File msgDumpDir, File outputDir) throws MessageStoreException {
		
		// Uses the dumps' factory, so the store type chosen by messagestore.type also decides
		// where the CSV export reads stores from.
		MessageStoreToCSV converter = new MessageStoreToCSV(dumps.getFactory());
		converter.export(msgDumpDir, outputDir);
		
	}
	
	public static void main(String[] args) throws MessageStoreException {
	
		if (args.length == 0) {
			printUsage();
			return;
		}

		// Called before the try below, so its exception for a missing '-' leaves main instead of
		// printing the usage text.
		String option = getOption(args);

		try {
			validateArgsWithOptions(args, option);
		} catch (IllegalArgumentException ex) {
			System.out.println(ex.getMessage());
			printUsage();
			return;
		}
		
		System.out.println("Command starting");
		
		String msgStoreType = System.getProperty("messagestore.type");
		MsgDumps dumps = null;
		dumps = MsgDumps.getInstance(msgStoreType);
		
		MessageStoreUtils utils = new MessageStoreUtils(dumps);
		
		if (OPTION_MSGDUMPS.equals(option)) {
			
			// Validation allows 2 arguments for DB (output directory only) and 3 for FS; with 2,
			// null is passed as the input directory.
			if (args.length == 3) {
				utils.moveMsgDumpsFromTo(new File(args[1]), new File(args[2]));
			} else if (args.length == 2) {
				utils.moveMsgDumpsFromTo(null, new File(args[1]));
			}
			
		} else if (OPTION_XML.equals(option)) {
			
			utils.generateXMLForMessageStore(new File(args[1]), new File(args[2]));
											
		} else if (OPTION_CSV.equals(option)) {
			
			utils.toCSV(new File(args[1]), new File(args[2]));

		} else if (OPTION_PRUNEDUMPS.equals(option)) {

			// The number was already checked by validateArgsWithOptions, so this parse does not
			// fail here.
			utils.cleanupMsgDumps(Double.parseDouble(args[1]));
		}		
		
		System.out.println("Command complete");
	}

	private static void validateArgsWithOptions(String[] args, String option) {

		String msgStoreType = System.getProperty("messagestore.type");
		
		// Checked first for every option: the property must be exactly "DB" or "FS", and a missing
		// property fails too.
		if (msgStoreType == null || !(msgStoreType.equals("DB") || msgStoreType.equals("FS"))) {
			throw new IllegalArgumentException("The value '"+msgStoreType+"' for the JVM argument messagestore.type must be 'FS' (File System) or 'DB' (Database)");
		}
		
		if (OPTION_MSGDUMPS.equals(option)) {

			String messageStoreType = System.getProperty("messagestore.type","DB");

			// Argument counts include the option itself: DB needs just the output directory, FS
			// needs an input and an output directory, and the input must be a directory.
			if ("DB".equals(messageStoreType)) {
				if (args.length != 2) throw new IllegalArgumentException("Wrong number of arguments for option: "+option);
			} else {
				if (args.length != 3) throw new IllegalArgumentException("Wrong number of arguments for option: "+option);
				validateInputDirectory(args);
			}
			
		} else if (OPTION_XML.equals(option)) {
			if (args.length != 3) throw new IllegalArgumentException("Wrong number of arguments for option: "+option);
			validateInputDirectory(args);
		} else if (OPTION_CSV.equals(option)) {
			if (args.length != 3) throw new IllegalArgumentException("Wrong number of arguments for option: "+option);
			validateInputDirectory(args);
		} else if (OPTION_PRUNEDUMPS.equals(option)) {			
			
			if (args.length != 2) throw new IllegalArgumentException("Wrong number of arguments for option: "+option);
			try {
				Double.parseDouble(args[1]);
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("'"+args[1]+"' is an invalid number of days");
			}
		} else {
			//- No valid options were specified
			throw new IllegalArgumentException("No valid options were specified: "+args[0]);
		}	
		
	}

	private static void validateInputDirectory(String[] args) {
		
		// For every option that takes an input directory, it is args[1].
		File inputDir = new File(args[1]);
		
		if (!inputDir.isDirectory()) {
			throw new IllegalArgumentException("'"+args[1]+"' is not a directory");
		}
		
		if (!inputDir.exists()) {
			throw new IllegalArgumentException("The directory '"+args[1]+"' does not exist");
		}
	}

	private static void printUsage() {
		System.out.println();
		System.out.println("Usage: java -Dmessagestore.type=XX [-Dmessagestore.db.extract=YYYY] com.ibm.db2ess.messagestore.utils.MessageStoreUtils -msgdumps [input_dir] output_dir");
		System.out.println("Usage: java -Dmessagestore.type=XX com.ibm.db2ess.messagestore.utils.MessageStoreUtils -xml input_dir output_dir");
		System.out.println("Usage: java -Dmessagestore.type=XX com.ibm.db2ess.messagestore.utils.MessageStoreUtils -csv input_dir output_dir");
		System.out.println("Usage: java -Dmessagestore.type=XX com.ibm.db2ess.messagestore.utils.MessageStoreUtils -prune days");
		System.out.println();
		System.out.println("                The JVM argument -Dmessagestore.type indicates which MSGDUMPS implementation to use");
		System.out.println("                FS indicates that the MessageStore resides on the File System");
		System.out.println("                DB indicates that the MessageStore resides in the Database (in general, DSYMSGDB)");
		System.out.println();		
		System.out.println("  -msgdumps:    Recreates the MessageStore from the MSGDUMPS");
		System.out.println("                For the JVM argument -Dmessagestore.type=DB only the output_dir argument is specified");
		System.out.println("                For the JVM argument -Dmessagestore.type=FS both arguments need to be specified");
		System.out.println("                The optional JVM argument -Dmessagestore.db.extract=ALL|LEFTOVER|ARCHIVED|DELETED");
		System.out.println("                can be specified in conjunction with -Dmessagestore.type=DB to specify the type ");
		System.out.println("                of messages to extract from the database message store (the defualt is DELETED)");
		System.out.println("  -xml:         converts the MessageStore wbxml messages to xml");
		System.out.println("  -csv:         extracts data to CSV files (control database configuration must match messages");
		System.out.println("  -prune:       prunes the MSGDUMPS based on age (removes permanently)");
		System.out.println();

	}

	private static String getOption(String[] args) {
		// The first argument must begin with '-': "-prune" yields "prune", while "prune" throws.
		if (args[0].indexOf('-') != 0) {
			throw new IllegalArgumentException("No options were found ('-' is missing)");
		}
		return (args[0].substring(1));
	}
	
}
