package com.ibm.db2ess.utils;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.CL;
import com.ibm.mobileservices.LicenseMgr;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MiscUtils {

	private static final String PROPS_ENCTOMIB =
		"/com/ibm/db2ess/xml/helpers/EncToMib.properties";
	private static final String PROPS_DSYVERSION =
		"/com/ibm/mobileservices/DSYVersion.properties";

	private static Properties mibToEncProps = null;
	private static Properties encToMibProps = null;

	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind Software (c) Copyright Northwind Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";

	static {
		// Any failure here is only traced; the tables may then stay null or be partly filled, and
		// getEncoding and getMibEnum return null and -1.
		try {
			encToMibProps = PropertiesLoader.getInstance(PROPS_ENCTOMIB);
			mibToEncProps = new Properties();
			Iterator it = encToMibProps.keySet().iterator();
			String key = null, val = null;
			while (it.hasNext()) {
				key = (String) it.next();
				val = encToMibProps.getProperty(key);
				// Reverse table: each value becomes a key, so if two encodings share a number,
				// whichever is iterated last wins.
				mibToEncProps.put(val, key);
			}
		} catch (Throwable t) {
			TraceMgr.traceException(t, null);
		}
	}

	/**
	 * @param size int
	 * @return byte[]
	 * 
	 * This method returns an array of random bytes that is sized
	 * according to the parameter in size.
	 */
	public static final byte[] getRandomBytesWithSize(int size) {
		// A negative size throws NegativeArraySizeException.
		byte[] bytes = new byte[size];
		CL.random(bytes, 0, size);
		return bytes;
	}

	/**
	 * Read bytes from an input stream
	 * @param iStream A valid input stream
	 * @param cLen - The number of bytes to read from the input stream
	 * @return A byte array containing the bytes that were read from the
	 *         supplied stream.
	 * @throws java.io.IOException
	 */
	public static byte[] getBytesFromStream(InputStream iStream, int cLen)
		throws IOException {
		byte[] buf = null;
		int off = 0;

		if (iStream != null) {
			buf = new byte[cLen];
			int bytesRead = 0;
			// A single read may return fewer bytes than asked, so this loops until cLen bytes
			// arrive or the stream ends.
			while (off < cLen && bytesRead >= 0) {
				bytesRead = iStream.read(buf, off, cLen - off);
				if (bytesRead < 0)
					break;
				off += bytesRead;
			}
		}

		// A null stream leaves off at 0, so only cLen 0 returns null; a short stream raises
		// EOFException.
		if (off != cLen)
			throw new EOFException(
				"Expected to read "
					+ cLen
					+ " bytes, read "
					+ off
					+ " bytes");

		return buf;
	}

	/**
	 * Read the bytes that are available from an input stream
	 * @param iStream An input stream
	 * @return A byte array containing the bytes that were read from the
	 *         supplied stream, or null if the stream is null.
	 * @throws java.io.IOException
	 */
	public static byte[] getBytesFromStream(InputStream iStream)
		throws IOException {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] ret = null;

		byte[] buf = new byte[8192];

		int bytesRead = -1;

		try {

			if (iStream != null) {

				// Stops once available() reports 0, so it returns only the bytes ready now, not
				// necessarily everything up to end of stream; an open but idle stream gives an
				// empty array.
				while ((iStream.available() > 0)
					&& ((bytesRead = iStream.read(buf)) >= 0)) {
					baos.write(buf, 0, bytesRead);
				}

				ret = baos.toByteArray();
			}

		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (Exception ex) {
			}
		}

		return ret;
	}
	
	
	/**
	 * Read characters from an input stream using the default encoding
	 * @param iStream An input stream
	 * @return A char array containing the characters that were read from the
	 *         supplied stream, or null if the stream is null.
	 * @throws java.io.IOException
	 */
	public static char[] getCharsFromStream(InputStream iStream)
		throws IOException {

			CharArrayWriter charWriter = new CharArrayWriter();

			InputStreamReader iReader = null;

			char[] ret = null;

			char[] buf = new char[8192];

			int charsRead = -1;

		try {

			if (iStream != null) {

				// Decodes with the platform default charset; the caller still owns and closes
				// iStream.
				iReader = new InputStreamReader(iStream);

				while ((charsRead = iReader.read(buf)) != -1) {
					charWriter.write(buf, 0, charsRead);
				}

				ret = charWriter.toCharArray();
			}

		} finally {
			try {
				if (charWriter != null)
					charWriter.close();
			} catch (Exception ex) {
			}
		}

		return ret;
		}
	

	public static boolean isWinDevice(int type) {

		if (type == 2 || type == 7 || type == 9)

			return true;

		return false;
	}

	public static boolean isWinDevice(String type) {

		boolean result = false;

		try {

			// Null or non-numeric text yields false instead of an exception.
			result = isWinDevice(Integer.parseInt(type));
		} catch (Exception ex) {
		}

		return result;
	}

	public static String getEncoding(int mibEnum) {
		// Null when the table did not load or the number has no entry.
		if (mibToEncProps != null)
			return mibToEncProps.getProperty(String.valueOf(mibEnum));
		else
			return null;
	}

	public static int getMibEnum(String encoding) {
		int mibEnumInt = -1;
		if (encToMibProps != null && encoding != null) {
			String mibEnumStr = encToMibProps.getProperty(encoding);
			if (mibEnumStr != null)
				mibEnumInt = Integer.parseInt(mibEnumStr);
		}
		return mibEnumInt;
	}

	/**
	 * Recursively removes a file or directory.
	 */
	public static List removeRecursive(File file) {

		List notDeleted = new ArrayList();

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] filesInDir = file.listFiles();
				int j = filesInDir.length;
				for (int i = 0; i < j; i++) {
					if (filesInDir[i].isDirectory()) {
						// The nested list is not merged; a subdirectory that keeps content shows
						// up only through this directory's own failed delete.
						removeRecursive(filesInDir[i]);
					} else if (!filesInDir[i].delete()) {
						System.err.println(
							"Unable to delete '" + filesInDir[i] + "'");
						notDeleted.add(filesInDir[i]);
					}
				}
			}

			if (!file.delete()) {
				System.err.println("Unable to delete '" + file + "'");
				notDeleted.add(file);
			}
		}

		// Null, not an empty list, when everything was removed or the file did not exist.
		return (notDeleted.isEmpty() ? null : notDeleted);

	}

	/**
	 * Check validity of license
	 */
	public static boolean isLicenseValid() {
		LicenseMgr licMgr = new LicenseMgr();
		return licMgr.isValid();
	}
	
	

	/**
	 * Verify that the JAR file version is same as the DSYCTLDB version
	 * 
	 * @return - true if the versions match, throws SecurityException if not.
	 */
	public static boolean isControlDatabaseCompatible()
		throws SecurityException, IOException, SQLException, ClassNotFoundException {
		//	construct version of jar file
		Properties jarVerProps =
			PropertiesLoader.getInstance(PROPS_DSYVERSION);
		// A missing key makes parseInt throw NumberFormatException.
		int jarVer = Integer.parseInt(jarVerProps.getProperty("DSYVersion"));
		int jarRel = Integer.parseInt(jarVerProps.getProperty("DSYRelease"));
		int jarMod =
			Integer.parseInt(jarVerProps.getProperty("DSYModification"));
		String jarSuf = jarVerProps.getProperty("DSYVRMSuffix");

		Versions jarVersion =
			Versions.getInstance(jarVer, jarRel, jarMod, jarSuf);

		//	construct version of control database
		Properties ctrlProps = CtrlDBPropertiesLoader.getInstance();
		int dsyVer =
			Integer.parseInt(ctrlProps.getProperty("DSYVersion", null));
		int dsyRel =
			Integer.parseInt(ctrlProps.getProperty("DSYRelease", null));
		int dsyMod =
			Integer.parseInt(
				ctrlProps.getProperty("DSYModification", null));
		String dsySuf = ctrlProps.getProperty("DSYVRMSuffix", null);

		Versions dsyVersion =
			Versions.getInstance(dsyVer, dsyRel, dsyMod, dsySuf);

		// A mismatch throws rather than returning false, so callers only ever see true.
		if (!Versions.equalTo(jarVersion, dsyVersion)) {

			throw new SecurityException(
				"JAR version ("
					+ jarVersion
					+ "), "
					+ "DSYCTLDB version ("
					+ dsyVersion
					+ ")");
		}

		return true;
	}

	public static Object getFromMap(Object key, Map map) {
		return map.get(key);
	}

	public static void copyStream(InputStream is, OutputStream os)
		throws IOException {
		byte[] buf = new byte[8096];
		int bytesRead = 0;

		// Neither stream is closed here; the caller owns both.
		while ((bytesRead = is.read(buf)) != -1)
			os.write(buf, 0, bytesRead);
	}

	/**
	 * Formats the given byte array as a hex dump.
	 */
	public static String formatBytes(byte[] bytes) {
		return java.util.HexFormat.ofDelimiter(" ").formatHex(bytes);
	}

}
