package com.ibm.mobileservices.isync.shared;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class JavaCommonISync
{
	protected int progress;
	protected boolean trace = false;
	// Enables automation-specific listener events.
	private boolean automationEvents = false;
	protected Vector allSubSets = new Vector();
	protected int msgNO;
	protected boolean cancelSync;


	int maxSubscriptions;

	int phaseCount;



	private int readSubscriptions(
		DataInputStream		din,
		ISyncSubscription	subscription,
		boolean				hasNewClientChanges)

	throws IOException, Exception
	{
		final String func = "readSubscriptions";

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
		{
			traceln(func, "");
		}

		String protoError = null;
		int errorCnt = 0;

		String attrVal = null;
		String a_error = null;

		boolean loop = true;

		Hashtable hashTable = null;

		DataInputStream l_din = din;

		int moreMessages = 0;

		int ends = 0;
		byte tag = 0;
		int tagsRead = 0;

		int resultMode = 0;

		int prop_map_end = -1;

		try
		{
			while (loop)
			{
				if(cancelSync)
				{
					return -2;
				}
				boolean hasAttrs = false;
				boolean hasEntities = false;

				// byte tag
				tag = l_din.readByte();
				tagsRead++;
				if ((tag & 0x80) != 0)
				{
					hasAttrs = true;
					ends++;
				}
				if ((tag & 0x40) != 0)
				{
					hasEntities = true;
					ends++;
				}

				int savetag = tag;

				tag &= 0x3F;

				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				{
					traceln(func, "ends=" + ends + " tag: 0x" +
						Integer.toHexString(tag) + "=" +
						ServletDebug.lookupTag(tag) +
						" attrs=" + hasAttrs + " ents=" + hasEntities);
				}

				switch (tag)
				{
					case 1:
					{
						if (--ends < prop_map_end)
						{
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
								traceln(func, "HIT END OF PROP_MAP " + ends);
							if (hashTable != null)
							{
								processProperties(hashTable, null, null, subscription);
							}
							prop_map_end = -1;
						}

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 27)
							traceln(func, "\t\tends " + ends);
						if (ends <= 0)
							loop = false;
						break;
					}

					case 3:
					{
						ends -= 2;

						int len = getWbInt32(l_din);

						String fileName  = (String)hashTable.get("a_target");

						String tabName  = (String)hashTable.get("a_name");
						String verb = (String)hashTable.get("a_verb");

						a_error = (String)hashTable.get("a_error");

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
						{
							traceln(func, "tableName = " + tabName + " verb " + verb
						 		+ " a_error " + a_error + " fileName " + fileName);
						}

						int verbMode = 4;
						if (verb != null)
						{
							if (verb.equals("insert"))
								verbMode = 1;
							else if (verb.equals("update"))
								verbMode = 2;
						}

						boolean hadErrorConflict = false;

						if (a_error != null && a_error.equals("conflict"))
						{
							hadErrorConflict = true;
							if(trace)
							{
								traceln("DSYC000I: CONFLICTING ROWS " + tabName);
							}
						}

						if (fileName != null)
						{
							readFile(l_din, fileName, len);
							break;
						}

						try
						{
							TableMetaData rs = openTable(subscription, tabName, hadErrorConflict, verbMode, msgNO, resultMode);

							int rows = readRowData(l_din, subscription, rs, len, verbMode, hadErrorConflict, hasNewClientChanges);

							progress = updateProgress(subscription, rs, progress, phaseCount, maxSubscriptions*2);
							if (automationEvents)
							{
								String msg = "action=" + verb + ";rows=" + rows + ";table=" + tabName;
								notifyListener(8011,
														              null, subscription,
														              1,
														              msg,
														              progress);
							}

							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "processed " + rows + " rows");
						}
						catch (Exception e)
						{
							traceException(func, e);
							traceln(func, "failed " + e.toString());
							throw e;
						}

						try
						{
							closeTable(subscription);
						}
						catch (Exception e)
						{
							traceln(func, "closeTable failed " + e.toString());
						}
						
						break;
					}

					case 14:
					{
						if (prop_map_end < 0)
							break;
						// throw away
						if (hasAttrs)
						{
							readAttrs(l_din, null, tag, true);
							ends--;
						}
						// next el must be an END of a property tag
						// skip over
						tag = l_din.readByte();
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
							traceln(func, " DATA: post attr tag is " + Integer.toHexString(tag));

						if (tag == 1)
						{
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
								traceln(func, " DATA: tag is END");

							hashTable.put(attrVal, "");
							ends--;
							break;
						}

						boolean skip = false;
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
							traceln(func, " DATA:  attrVal " + attrVal);

						String strVal;

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
							traceln(func, " tag is " + Integer.toHexString(tag));
						if (tag == -61)
						{
							int clen = getWbInt32(l_din);
							binarySchema = new byte[clen];
							l_din.readFully(binarySchema, 0, clen);

							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, " CDATA " + clen + " for attrVal " + attrVal +
								 "\n\t'" + binarySchema + "'");
						 	hashTable.put(attrVal, "true");
						}
						else if (tag == 3)
						{
							strVal = readInlineString(l_din, skip);
							if (strVal != null && strVal.startsWith("tables="))
								strVal = strVal.substring(7);
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "\ttDATA attrVal " + attrVal + " strVal " + strVal);

							if (!skip)
							{
								hashTable.put(attrVal, strVal);
							}
						}
						else
						{
							traceln(func, " WE HAVE A PROBLEM HOUSTON, tag is " + Integer.toHexString(tag & 0xFF));
						}
						break;
					}

					case 19:
					{
						// ATTRS_EXPECTED: code -- error message
						String error = readAttrs(l_din, null, tag, false);
						traceln(func, " ERROR from Sync Server: " + error);

						postError(error);
						ends--;
						break;
					}

					case 32:
					case 27:
					case 38:
					{
						if (tag == 32)
						{
							resultMode = 2;
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "got REFRESH_RESULT");
						}
						else if (tag == 38)
						{
							resultMode = 1;
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "got SYNCHRONIZE");
						}

						String trueFalse = null;

						// ATTRS_EXPECTED: inline-string code
						if (hasAttrs)
						{
							trueFalse = readAttrs(l_din, null, tag, true);
							ends--;
						}

						if (tag == 27 && trueFalse != null)
						{
							moreMessages = 1;
							if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
								traceln(func, "\t\tmoreMessages is TRUE");
						}

						break;
					}
					

					case 17:
					case 20:
					{
						break;
					}

					case 29:
					{
						// ATTRS_EXPECTED: value
						attrVal = readAttrs(l_din, null, tag, false);
						ends--;

						break;
					}

					case 30:
					{
						prop_map_end = ends;
						if (hashTable == null)
							hashTable = new Hashtable();
						else
							hashTable.clear();

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
							traceln(func, "PROPERTY_MAP ends " + ends);
						break;
					}

					case 15:
					{
						// ATTRS_EXPECTED: name/value
						if (hashTable == null)
							hashTable = new Hashtable();
						else
							hashTable.clear();
						readAttrs(l_din, hashTable, tag, false);
						ends--;
						break;
					}

					case 42:
					{
						// ATTRS_EXPECTED: name/value
						if (hashTable == null)
							hashTable = new Hashtable();
						else
							hashTable.clear();
						readAttrs(l_din, hashTable, tag, false);
						ends--;
						break;
					}

					default:
					{
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 00)
							traceln(func, " readSub UNHANDLED CASE: " + Integer.toHexString(tag) + " " + ServletDebug.lookupTag(tag));

						if (++errorCnt > 3)
						{
							throw new IOException("DSYC105E: Unexpected message format " + Integer.toHexString(tag) + " " + ServletDebug.lookupTag(tag));
						}

						break;
					}
				}
			}
		}
		catch (IOException ioe)
		{
			traceException(func, ioe);
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 00)
				throw new IOException("last tag " + ServletDebug.lookupTag((int)tag) +
									  " tags read " + tagsRead + " " + ioe.toString());
			else
				throw ioe;
		}
		if (protoError != null)
		{
			throw new IOException(protoError);
		}

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
		{
			traceln(func, " DONE");
		}
		return moreMessages;
	}

	private int readFile(
		DataInputStream		din,
		String				fileName,
		int					len)
	throws IOException
	{
		DataInputStream l_din = din;
		final String func = "readFile";

		int ret = 0;

		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
			traceln(func, fileName + " len " + len + " msgNO " + msgNO);

		FileSubscription fileSub = null;
		String subSetName = null;
		String subName = null;

		for (int ss=0; ss<allSubSets.size(); ss++)
		{
			ISSSet subSet = (ISSSet)allSubSets.elementAt(ss);
			Vector subs = subSet.getSubscriptions();

			if (subs != null)
			{
				for (int s=0; s<subs.size(); s++)
				{
					ISyncSubscription sub = (ISyncSubscription)subs.elementAt(s);

					if (sub == null || !(sub instanceof FileSubscription))
							continue;

					String fsName = sub.getName();

					if (fsName != null && fsName.equals(fileName))
					{
						fileSub = (FileSubscription)sub;
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
						{
							traceln(func, "fileSub previously had #bytes " + fileSub.getBytesRead());
						}

						subSetName = subSet.getName();
						subName = fsName;
						break;
					}
				}
			}
		}

		if (fileSub == null)
		{
			traceln(func, " Cannot locate FileSubscription for " + fileName);
			try
			{
				for ( ; len-- > 0 ; )
					l_din.readByte();
			}
			catch (IOException ioe)
			{
				traceln(func, "Failed to read file stream " + ioe.toString());
			}
			return -1;
		}

		String destFileName = null;

		FileOutputStream fos = null;
		boolean openedOk = false;

		try
		{
			destFileName = fileSub.getDestFileName();

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "DEST FILE " + destFileName);

			int ind;
			String path = null;

			if ((ind = destFileName.indexOf("\\")) > 0)
				path = destFileName.substring(0, ind);

			if ((ind = destFileName.lastIndexOf("/")) > 0)
				path = destFileName.substring(0, ind);

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, " > > PATH is " + path);

			String perSubPath = fileSub.getSubscriptionDir();
			String targetDir = getTargetDir();

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "perSubPath " + perSubPath + " targetDir " + targetDir);

			String fullPath = "";
			if (targetDir != null) {
				fullPath = targetDir + "/";
			}

			int err = 0;

			// an absolute per-subscription path is an error
			if (perSubPath != null)
			{
				char c = perSubPath.charAt(0);
				if (c == '/' || c == '~')
					err = 426;

				fullPath += perSubPath + "/";

				if (err == 0 && targetDir != null && !isWithinDir(targetDir, fullPath))
					err = 426;
			}

			if (!fullPath.equals(""))
			{
				destFileName = fullPath + destFileName;

				if (err == 0 && !isWithinDir(fullPath, destFileName))
					err = 426;
			}

			if (path != null) {
				fullPath += path;
			}

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "path " + path + "  fullPath " + fullPath);

			// no path, or exists
			if (fullPath != null && !fullPath.equals(""))
			{
				File f = new File(fullPath);
				if (err != 0 || (!f.isDirectory() && !f.mkdirs()))
				{
					traceln(func, "Could not create path for " + destFileName);
					// Skip the file data; the destination file is not written.
					try
					{
						for ( ; len-- > 0 ; )
							l_din.readByte();
					}
					catch (IOException ioe)
					{
						notifyListener(1013,
											              subSetName, fileSub,
											              1,
											              ioe, progress);
						traceln(func, "Failed to read file stream " + ioe.toString());
					}
					if (err != 0)
					{
						traceln(func, "Invalid target path " + destFileName);
						notifyListener(err,
								              subSetName, fileSub,
								              5,
								              null, progress);
					}
					return -1;
				}
			}

			boolean append = msgNO==1 ? false : true;
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, fileName + " APPEND MODE " + append);
			fos = new FileOutputStream(destFileName, append);
			openedOk = true;

		}
		catch (IOException ioe)
		{
			traceln(func, "readFile " + fileName + " failed " + ioe.toString());
			notifyListener(1013,
								              subSetName, fileSub,
								              1,
								              ioe, progress);
			ret = -1;
		}

		int saveLen = len;

		long start = System.currentTimeMillis();
		try
		{
			// read it in in blocks

			final int BLEN = 16*1024;
			byte [] buf = new byte[BLEN];
			long bytesRead = 0;
			int progressPrcntThisFile = 100/(maxSubscriptions*2);
			// Adjusts for this file making up the rest of the progress
			int updateEvery = progressPrcntThisFile > 0 ? len/progressPrcntThisFile : 0;
			int saveProgress = progress;
			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
				traceln(func, "progress=" + progress + " updateEvery=" + updateEvery + " progressPrcntThisFile=" + progressPrcntThisFile);

			while (len > 0)
			{
				int tlen = len > buf.length ? buf.length : len;
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
					traceln(func, "read " + tlen);
				// DataInputStream.readFully(byte[]) blocks until buf is filled or
				// an IOException is thrown
				l_din.readFully(buf, 0, tlen);
				if (fos != null)
					fos.write(buf, 0, tlen);
				len -= tlen;
				bytesRead += tlen;
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
					traceln(func, "remaining " + len + " bytesRead " + bytesRead);
				// files too small for a progress step leave the progress unchanged
				if (updateEvery > 0)
				{
					if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 30)
						traceln(func, "bytesRead/updateEvery " + bytesRead/updateEvery);
					progress = saveProgress+(int)(bytesRead/updateEvery);
				}
			}

			fileSub.setBytesRead(saveLen);

		}
		catch (IOException ioe)
		{
			traceln(func, "readFile " + fileName + " failed " + ioe.toString());
			notifyListener(1013,
								              subSetName, fileSub,
								              1,
								              ioe, progress);
		}

		if (automationEvents)
		{
			String msg = "file=" + fileName + ";length=" + saveLen;
			notifyListener(8012,
											              subSetName, fileSub,
											              1,
											              msg,
											              progress);
		}

		long end = System.currentTimeMillis();

		fileSub.setIOTime(end-start);

		if (fos == null)
		{
			return -1;
		}
		fos.close();
		return ret;
	}



	private static boolean isWithinDir(String baseDir, String name) throws IOException
	{
		String base = new File(baseDir.equals("") ? "." : baseDir).getCanonicalPath();
		String target = new File(name).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	protected void setCookies(ISyncSubscription sub, Hashtable cookie) throws IOException
	{
	}

	protected boolean gotCookies(ISyncSubscription sub)
	{
		return false;
	}

	protected void sendCookies(ISyncSubscription sub, DataOutputStream dout) throws IOException
	{
	}
	
	protected int updateProgress(ISyncSubscription sub, TableMetaData tmd, int progress, int phaseCount, int maxPhases)
	{
		final String func = "updateProgress";
		
		double ret = ((phaseCount + sub.tablePercentComplete(tmd))*100.0)/maxPhases;
		
		
		if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL>11)
		{
			traceln(func, "phaseCount " + phaseCount + " sub.tablePercentComplete(tmd) " + sub.tablePercentComplete(tmd) + " progress=" + progress + " table progress " + ret);
		}
		if(ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL>10)
		{
			traceln(func, "table progress " + ret);
		}
		
		return (int)ret; 
	}
	
	protected abstract String mungeCreateStmt(String sql);
	protected abstract void postError(String error) throws IOException;

	private byte[] binarySchema;

	private int getWbInt32(DataInputStream din) throws IOException
	{
		return getWbInt32(din, null);
	}

	protected int getWbInt32(DataInputStream din, byte cntRead[])
	                                        throws IOException
	{
		int ret = 0;
		int i;
		byte numRead = 0;
		if (cntRead != null) {
		    cntRead[1] = 0;
		}

		do
		{
			i = din.readByte();

			if (numRead == 0 && (i & 0xFF) == 0x80)
			{
				numRead++;
				ret = 128;
				if (cntRead != null) {
				    cntRead[1] = 1;
				}
				break;
			}

			numRead++;

			if ((i & 0x80) != 0)
				ret = ret << 7 |  (i & 0x7F);
			else
				ret = ret << 7 |  i;
		}
		while((i & 0x80) != 0);

		if (cntRead != null) {
		    cntRead[0] = numRead;
		}

		return ret;
	}

	private byte[] fLengthBuffer = new byte[5];

	protected void writeWbInt32(int length, DataOutputStream dout)
	              throws IOException {

		int value;
		int i;
		int numBytes = 0;
		do
		{
			i = length;
			value = i & 0x7F;
			if (numBytes != 0)
			{
				value |= 0x80;
			}

			fLengthBuffer[numBytes++] = (byte)value;
			length >>= 7;
		}
		while( length != 0);

		for (i = numBytes-1; i>=0; i--)
			dout.writeByte(fLengthBuffer[i]);
	}


}
