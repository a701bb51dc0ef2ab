/*
 * Rebuilds a readable message store from a directory of MSGDUMP files. main checks its two
 * directory arguments and calls recreateMessageStore. That method opens each plain file, unzipping
 * names that end in .gz, and hands it to addMessageToStore. addMessageToStore parses the device,
 * subscription, direction, session and message ids from the file name with MessageStoreInfo. It
 * then writes the raw bytes as a .wbxml file and an XML rendering from WbxmlUtils as a .xml file
 * under outputDir/devId/subId/in_out/sessId.
 */
package com.ibm.db2ess.utils;

import com.ibm.db2ess.xml.helpers.WbxmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class MsgDumpsUtil {
	public static final String USAGE_MSG =
		"Usage: <MSGDUMP_DIR> <OUTPUT_DIR>";

	/**
	 * Expects the dump directory first and the output directory second; extra arguments are
	 * ignored, and a missing dump directory raises IllegalAccessException.
	 */
	public static void main(String[] args) throws Exception {

		if (args.length < 2)
			throw new IllegalArgumentException(USAGE_MSG);

		File dumpDir = new File(args[0]);

		if (!dumpDir.exists())
			throw new IllegalAccessException(
				"Directory does not exist: " + dumpDir.getAbsolutePath());

		File outDir = new File(args[1]);

		if (!outDir.exists()) {
			outDir.mkdirs();
			System.out.println(
				"Creating directory '" + outDir.getAbsolutePath() + "'");
		}

		MsgDumpsUtil mdu = new MsgDumpsUtil(dumpDir, outDir);

		mdu.recreateMessageStore();

	}

	private File msgDumpDir = null;
	private File outputDir = null;

	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind Software (c) Copyright Northwind Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";

	public MsgDumpsUtil(File msgDumpDir, File outputDir) {
		this.msgDumpDir = msgDumpDir;
		this.outputDir = outputDir;
	}

	public void recreateMessageStore() throws FileNotFoundException {

		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// is reported as FileNotFoundException.
		File[] msgDumpFiles = msgDumpDir.listFiles();

		if (msgDumpFiles == null)
			throw new FileNotFoundException(
				"Not a directory: " + msgDumpDir.getAbsolutePath());

		InputStream fis = null;

		int j = msgDumpFiles.length;

		for (int i = 0; i < j; i++) {
			File msgDumpFile = msgDumpFiles[i];
			// Subdirectories are skipped rather than searched, so only files directly inside the
			// dump directory are processed.
			if (msgDumpFile.isDirectory()) {
				System.err.println(
					"Ignoring directory: '"
						+ msgDumpFile.getAbsolutePath()
						+ "'");
			} else {
				// A failure on one file is printed and the loop moves on to the next file; closing
				// the GZIP wrapper also closes the file stream it wraps.
				try {

					fis = new FileInputStream(msgDumpFile);
					if (msgDumpFile.getName().endsWith(".gz"))
						fis = new GZIPInputStream(fis);

					addMessageToStore(msgDumpFile, fis);

				} catch (FileNotFoundException ex) {
					System.err.println(
						"MSGDUMP file not found: '" + msgDumpFile + "'");
					ex.printStackTrace();
				} catch (IOException ex) {
					System.err.println(
						"IOException while adding file: '"
							+ msgDumpFile
							+ "'");
					ex.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ex) {
						}
					}
				}
			}
		}
	}

	public void addMessageToStore(File msgDumpFile, InputStream is)
		throws FileNotFoundException, IOException {

		MessageStoreInfo msi = new MessageStoreInfo();

		// setInfo has already printed why the name was rejected, so the file is skipped without
		// further output.
		if (!msi.setInfo(msgDumpFile.getName()))
			return;

		String SEP = File.separator;

		File dir =
			new File(
				outputDir.getAbsolutePath()
					+ SEP
					+ msi.devId
					+ SEP
					+ msi.subId
					+ SEP
					+ msi.in_out
					+ SEP
					+ msi.sessId);

		if (!dir.exists())
			dir.mkdirs();

		// Create wbxml file
		ByteArrayOutputStream fileBAOS = new ByteArrayOutputStream();

		// The whole message is buffered in memory because it is written twice: once as raw bytes
		// and once converted to XML.
		try {
			copyStream(is, fileBAOS);
		} finally {
			if (fileBAOS != null) {
				try {
					fileBAOS.close();
				} catch (IOException ex) {
				}
			}
		}

		ByteArrayInputStream fileBAIS =
			new ByteArrayInputStream(fileBAOS.toByteArray());

		// The message number before the extension names the file.
		int dot = msi.msgId.indexOf('.');
		// A msgId of 12.dat gives 12, so the outputs are 12.wbxml and 12.xml; an id without a dot
		// is used whole.
		String msgNo = dot < 0 ? msi.msgId : msi.msgId.substring(0, dot);
		File wbxmlFile =
			new File(
				dir,
				msgNo + ".wbxml");

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(wbxmlFile);
			copyStream(fileBAIS, fos);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
		}

		// Create xml file 

		File xmlFile = new File(dir, msgNo + ".xml");
		
		fos = new FileOutputStream(xmlFile);

		try {
			// reset rewinds the byte stream to its start, because writing the .wbxml file consumed
			// it.
			fileBAIS.reset();

			pasreFileToOutputStream(fileBAIS, fos);
		} finally {
			try {
				fos.close();
			} catch (IOException ex) {
			}
		}

	}

	/**
	 * Copies until end of stream and leaves both streams open for the caller to close.
	 */
	public void copyStream(InputStream is, OutputStream os)
		throws IOException {
		byte[] buf = new byte[8096];
		int bytesRead = 0;

		while ((bytesRead = is.read(buf)) != -1)
			os.write(buf, 0, bytesRead);
	}

	public void pasreFileToOutputStream(InputStream is, OutputStream os)
		throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		copyStream(is, baos);

		// The WBXML bytes are decoded to an XML string, which is then written out using the
		// platform default charset.
		String xml =
			WbxmlUtils.debugWbxmlAsXml(baos.toByteArray(), true, false,false);
		
		ByteArrayInputStream xmlBAIS = new ByteArrayInputStream(xml.getBytes());

		copyStream(xmlBAIS, os);

	}

	/**
	 * Holds the identifiers parsed from the name of a MSGDUMP file.
	 */
	public class MessageStoreInfo {

		private String devId = null;
		private String subId = null;
		private String in_out = null;
		private String sessId = null;
		private String msgId = null;

		/**
		 * Needs at least five underscores and discards the text after the last one. Fields are
		 * taken right to left, so the device id keeps any underscores of its own. For
		 * D_1_S1_IN_7_12_x.gz this gives msgId=12, sessId=7, in_out=IN, subId=S1 and devId=D_1.
		 */
		public boolean setInfo(String fileName) {

			char token = '_';

			int count = 0;
			int idx = 0;

			while (true) {
				idx = fileName.indexOf(token, idx);
				if (idx == -1)
					break;

				idx += 1;
				count++;
			}

			// With fewer than five underscores there is no room for five fields plus a trailing
			// part, so the name is rejected.
			if (count < 5) {
				System.err.println(
					"Ignoring invalid MSGDUMP file: '" + fileName + "'");
				return false;
			}

			// filename starts at the end and parses
			// from right to left; whatever remains on the left is the devId

			int lastIdx = fileName.length();
			
			try {

				idx = fileName.lastIndexOf(token, lastIdx);

				lastIdx = idx - 1;

				idx = fileName.lastIndexOf(token, lastIdx);

				msgId = fileName.substring(idx + 1, lastIdx + 1);

				lastIdx = idx - 1;

				idx = fileName.lastIndexOf(token, lastIdx);

				sessId = fileName.substring(idx + 1, lastIdx + 1);

				lastIdx = idx - 1;

				idx = fileName.lastIndexOf(token, lastIdx);

				in_out = fileName.substring(idx + 1, lastIdx + 1);

				lastIdx = idx - 1;

				idx = fileName.lastIndexOf(token, lastIdx);

				subId = fileName.substring(idx + 1, lastIdx + 1);

				lastIdx = idx - 1;

				idx = fileName.lastIndexOf(token, lastIdx);

				devId = fileName.substring(0, lastIdx + 1);

			} catch (ArrayIndexOutOfBoundsException ex) {
				System.err.println(
					"Ignoring invalid MSGDUMP file: '" + fileName + "'");
				return false;
			}

			return true;

		}

	}
}
