package com.ibm.mobileservices.isync.shared;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class JavaCommonISync {

	protected Log log;
	protected boolean trace = false;

	protected long perSubscriptionApplyTime;

	protected Vector allSubSets = new Vector(); // all subscription sets

	protected Vector diffConfigSubSets; // differential config subscription sets

	private boolean readConfig;
	
	protected String deviceName;
	private ISyncSubscriptionSet cfgLastSubSet;
	private Hashtable cfgLastHashTable;
	protected boolean cancelSync;
	boolean gotConfig;  // true once a full CONFIG section was read
	protected boolean gotDifferentialConfig; // flag to indicate differential config was processed
	TableMetaData lastTableMD;

	private byte[] binarySchema;

	private void updateAllSubSets(ISSSet dcSubSet, ISSSet curSubSet, int curSS) {
		String func = null;
		if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
			func = "updateAllSubSets";
			traceln(func, "dcSubSet " + dcSubSet + " curSubSet " + curSubSet);
		}

		if (dcSubSet == null || curSubSet == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "dc or cur subset are null " + dcSubSet + " cur "
						+ curSubSet);
			}
			return;
		}
		// Differential sync will send a op code to specify what to do with the
		// subset.
		if (dcSubSet.operation == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "no operation, return");
			return;
		}

		curSubSet.setName(dcSubSet.getName());
	}

	private void updateSubscriptions(ISSSet dcSubSet, ISSSet curSubSet,
			ISyncSubscription dcSub, ISyncSubscription curSub, int curS) {
		String func = "updateSubscriptions";
		String operation = dcSub.getOperation();
		int[] ret = new int[2];

		if (dcSubSet == null && curSubSet == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "XXXXXXXXXXXXXXX no dc or cur subset");
			return;
		}

		Vector subs = curSubSet.getSubscriptions();
		// D removes the entry at curS, A appends curSub, and U replaces the entry at curS with
		// dcSub, appended at the end.
		if (operation.equals("D")) {
			subs.removeElementAt(curS);
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "removed subscription " + dcSub.getName());
		} else if (operation.equals("A")) {
			subs.addElement(curSub);
		} else if (operation.equals("U")) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "U: Remove at " + curS);
			subs.removeElementAt(curS);

			// use TMD from curSub
			Vector tables = curSub.getTableMetaDataVector();
			// dcSub takes over curSub's table list, so the tables survive the replacement.
			dcSub.setTableMetaDataVector(tables);

			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "U: add " + dcSub);
			}
			subs.addElement(dcSub);

		}
		dumpSubSets(diffConfigSubSets, "updateSubscriptions DONE");
		dumpSubSets(allSubSets, "allSubSets; updateSubscriptions DONE");
	}

	/**
	 * copy metadata only subscriptions
	 * 
	 * @param dcSubSet
	 * @param curSubSet
	 * @param dcSub
	 * @param curSub
	 * @param curS
	 * @return true if the flag was copied to curSub
	 */
	private boolean updateSubscriptionsMetaData(ISSSet dcSubSet,
			ISSSet curSubSet, ISyncSubscription dcSub, ISyncSubscription curSub,
			int curS) {
		String func = "updateSubscriptionsMetaData";

		if (dcSubSet == null && curSubSet == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "XXXXXXXXXXXXXXX no dc or cur subset");
			return false;
		}
		// The flag is only copied when set; a set flag on curSub is never cleared here.
		if (dcSub.flagIsSet(64)) {
			curSub.setFlag(64);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param dcSubSet
	 *            new subscription set
	 * @param curSub
	 *            current subscription
	 * @param dcTab
	 *            new table
	 * @param curTab
	 *            current table
	 * @param curT
	 *            index of current table
	 */
	private void updateTable(ISSSet dcSubSet, ISyncSubscription curSub,
			TableMetaData dcTab, TableMetaData curTab, int curT) {
		String func = "updateTable";

		if (ServletDebug.JDBC_DEBUG && ServletDebug.JDBC_LEVEL > 2) {
			traceln(func,
					"dcSubSet " + dcSubSet + " curSub " + curSub + " dcTab "
							+ dcTab);
			if (curTab != null)
				traceln(func, "curTab " + curTab + " curT " + curT);
		}

		if (ServletDebug.JDBC_DEBUG && ServletDebug.JDBC_LEVEL > 2) {
			if (dcSubSet != null)
				traceln(func, "dcSubSet " + dcSubSet.getName());
			if (curSub != null)
				traceln(func, "curSub " + curSub.getName());
			if (dcTab != null)
				traceln(func, "dcTab " + dcTab.getTableName());
		}
		String operation = dcTab.operation;
		dcTab.getTableName();

		// operation must hold at least one character.
		char op = operation.charAt(0);
		traceln(func, "\top " + op);
		// A negative curT means no existing table to replace; a failed removal is traced and
		// ignored.
		if (curT >= 0) {
			Vector curTables = curSub.getTableMetaDataVector();
			traceln(func, "Drop table in curSub at " + curT);
			try {
				curTables.removeElementAt(curT);
			} catch (Exception e) {
				traceln(func,
						"Failed to remove element " + e.toString());
			}

		}
		// A and U append dcTab after the removal, so an update moves the table to the end; any
		// other op only removes.
		if (curSub == null || !(op == 'A' || op == 'U')) {
			traceln(func, "No curSubscription to modify");
		}
		else { 
			curSub.addTableMetaData(dcTab);
		}

		dumpSubSets(diffConfigSubSets, "diffConfigSubSets: updateTable DONE");
		dumpSubSets(allSubSets, "allSubSets; updateTable DONE");
	} // updateTable

	// removes the table named like curTab from the subscription
	private void removeTableFromSub(ISyncSubscription sub, TableMetaData curTab) {
		String func = "removeTableFromSub";

		if (sub == null || curTab == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5)
				traceln(func, "no sub or tab");
			return;
		}

		String search_tabName = curTab.getTableName();
		if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
			traceln(func, "" + search_tabName);
		}

		Vector tables = sub.getTableMetaDataVector();
		if (tables == null) {
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "No tables in sub " + sub.getName() + " tab "
						+ search_tabName);
			}
			return;
		}

		for (int t = 0; t < tables.size(); t++) {
			TableMetaData tab = (TableMetaData) tables.elementAt(t);
			String tabName = tab.getTableName();
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "check " + tabName);
			}

			// Matches by name only and removes just the first match; returning at once avoids
			// stepping over the shifted elements.
			if (!tabName.equals(search_tabName)) {
				continue;
			}
			if (DB2jDebug.CONFIG_DEBUG && DB2jDebug.CONFIG_LEVEL > 5) {
				traceln(func, "Found table to remove " + tabName);
			}
			// found it
			tables.removeElementAt(t);
			return;
		}
	}

	private int parseConfigInputStream(DataInputStream din, Vector allSubscriptionSets) throws IOException {
		String func = "parseConfigInputStream";
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1)
			traceln(func, "enter");
		tossHeader(din);
		int ret = 0;
		try {
			ret = readConfig(din, allSubscriptionSets);
		} catch (IOException e) {
			traceln(func, "readConfig got exception " + e.toString());
			throw e;
		}
		return ret;
	}

	private int parseSubscriptionInputStream(DataInputStream din, ISyncSubscription subscription, boolean hasNewClientChanges) throws IOException, Exception {
		
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 1) {
			traceln("parseSubscriptionInputStream", "enter");
		}

		tossHeader(din);

		// Only readSubscriptions is timed; if it throws, perSubscriptionApplyTime keeps its old
		// value.
		long start = System.currentTimeMillis();

		int ret = 0;
		ret = readSubscriptions(din, subscription, hasNewClientChanges);

		perSubscriptionApplyTime = System.currentTimeMillis() - start;

		return ret;
	}

	// reads len bytes of opaque data, growing the buffer only as data arrives
	private static byte[] readOpaque(DataInputStream din, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid opaque data length " + len);
		}
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			din.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Reads a version byte, one ignored byte, the language and the string table size, then skips
	 * the string table; a size of zero or less skips nothing.
	 */
	private void tossHeader(DataInputStream din) throws IOException {
		int wbxmlver = din.readByte();
		din.readByte();
		int lang = getWbInt32(din);
		int strTabSize = getWbInt32(din);
		String func = "tossHeader";
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
			traceln(func, "wbxmlver " + wbxmlver + " lang " + lang + " strTabSize " + strTabSize);
		}

		while (strTabSize-- > 0) {
			din.readByte();
		}
	}

	private int readConfig(DataInputStream din, Vector allSubscriptionSets)
	throws IOException {
		byte tag;
		int savetag;
		boolean hasAttrs = false;
		boolean hasEntities = false;
		int ends = 0;
		String attrVal = null;
		String error = null;
		int errorCnt;
		boolean loop = true;
		DataInputStream l_din = din;
		String trueFalse;

		String configDataType = null;
		String func = "readConfig";
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 5)
			traceln(func, "");

		ends = 0;
		int moreMessages = 0;

		Hashtable hashTable;
		ISyncSubscriptionSet subSet;

		// continue with the state left by a previous message, if any
		hashTable = cfgLastHashTable;
		if (hashTable == null) {
			hashTable = new Hashtable(4);
		}

		subSet = cfgLastSubSet;

		errorCnt = 0;
		int struct_data_end = -1;
		int dataElemEnd = -1;
		int dataColEnd = -1;
		int property_map_end = -1;
		int configSyncMode = 0;
		Vector updateConfigSubSets = allSubscriptionSets;
		while (loop) {
			hasAttrs = false;
			hasEntities = false;
			configDataType = null;

			// Checked once per tag; returning -2 here leaves cfgLastHashTable and cfgLastSubSet
			// untouched.
			if (cancelSync) {
				return -2;
			}

			tag = l_din.readByte();

			if ((tag & 0x80) != 0)
			{
				hasAttrs = true;
				// ends counts elements still open; each flag bit adds one, and handlers that read
				// the attributes subtract it again.
				ends++;
			}
			// VERY important that this is not else-if; a tag can have both attrs and entities!
			if ((tag & 0x40) != 0)
			{
				hasEntities = true;
				ends++;
			}

			savetag = tag;
			// The low six bits are the tag code; savetag keeps the two flag bits.
			tag &= 0x3f;

			if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7) {
				traceln(func, "readConfig ends=" + ends + " tag: 0x"
						+ Integer.toHexString(tag) + "="
						+ ServletDebug.lookupTag(tag) + " attrs="
						+ hasAttrs + 
						" ents="
						+ hasEntities);
			}
			switch (tag) {
			case 1: // end of an element
				// ends is decremented before the compare, so this matches when the element closing
				// now is the one whose depth case 37 recorded in struct_data_end.
				if (struct_data_end == --ends) {
					if (gotDifferentialConfig) {
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
							traceln(func, "END: Zap subSet for diffConfig");
						subSet = null;
					}
					String cdt = (String) hashTable.get("configDataType");
					if (cdt != null && cdt.equals("PROPERTY")) {
						subSet = processProperties(hashTable, updateConfigSubSets, subSet, null);
						hashTable.clear();
					}
				}
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15)
					traceln(func, "\t\tends " + ends);
				// Once every open element is closed, the message is done; any properties still in
				// hashTable are processed before leaving the loop.
				if (ends <= 0) {
					loop = false;
					subSet = processProperties(hashTable, updateConfigSubSets, subSet, null);
				}
				break;

			case 29:
				// The value read here becomes the hashTable key for the next DATA element.
				attrVal = readAttrs(l_din, null, tag, false);
				ends--;
				break;

			case 14: { // DATA
				if (hasAttrs) {
					readAttrs(l_din, null, tag, true);
					ends--;
				}
				tag = l_din.readByte();
				// A DATA element that closes at once stores an empty string under the last
				// attribute name and closes one level.
				if (tag == 1) {
					hashTable.put(attrVal, "");
					ends--;
					break;
				}
				boolean skip = false;
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
					traceln(func, " DATA:  attrVal " + attrVal); //$NON-NLS-1$
					traceln(func, " tag is " //$NON-NLS-1$
							+ Integer.toHexString(tag));
				}

				if (tag == (byte) 0xC3) {
					// Will be one element (len) followed by opaque data
					int len = getWbInt32(l_din);
					// The bytes go to binarySchema; hashTable only records "true" for the
					// attribute.
					binarySchema = readOpaque(l_din, len);
					if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
						traceln(func, " CDATA " + len + " for attrVal " + attrVal + "\n\t'" + binarySchema + "'");
					}

					hashTable.put(attrVal, "true");
				} else if (tag == 3) { // inline string
					String strVal = readInlineString(l_din, skip);
					// Drops the 7-character prefix, so "tables=A,B" is stored as "A,B".
					if (strVal != null && strVal.startsWith("tables=")) {
						strVal = strVal.substring(7);
					}

					if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
						traceln(func, "\ttDATA attrVal " + attrVal
								+ " strVal " + strVal);
					}

					if (!skip) {
						hashTable.put(attrVal, strVal);
					}
				}

				else {
					traceln(func, " WE HAVE A PROBLEM HOUSTON, tag is "
							+ Integer.toHexString((int) tag & 0xff)); //$NON-NLS-1$
				}
				break;
			}
			case 15:
				dataColEnd = ends;
				break;
			case 17:
				dataElemEnd = ends;
				break;

			case 16: // config type description
				// We need an attribute, but I don't care which one!
				configDataType = (String) readAttrs(l_din, null,
						tag, false);

				hashTable.put("configDataType", configDataType); //$NON-NLS-1$
				ends--;

				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
					traceln(func, "t_DESC config type " + configDataType); //$NON-NLS-1$


				if (configDataType.equals("CONFIG")) { //$NON-NLS-1$

					// configSyncMode is 1 only if a SYNCHRONIZE tag (38) came earlier in this
					// message, and 2 after tag 32, so tag order decides which vector is filled.
					if (configSyncMode == 1) {
						// differential config: collect into a new subset vector
						diffConfigSubSets = new Vector();
						gotDifferentialConfig = true;
						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
							traceln(func, "Set new differential config subset vector");
						}
						updateConfigSubSets = diffConfigSubSets;
					} else {
						gotConfig = true;
						// drop all but the first subset, like a refresh
						int sz = allSubscriptionSets.size();
						// Removing from the end down to index 1 keeps the indexes still to be
						// removed valid; elementAt(0) below throws if the vector is empty, so at
						// least one set must exist.
						for (int ss = sz - 1; ss > 0; ss--) {
							allSubscriptionSets.removeElementAt(ss);
						}
						// preserve only the first set
						ISSSet ss = (ISSSet) allSubscriptionSets.elementAt(0);
						// Each break here leaves the switch, so the sync mode is only set as far
						// as the chain is non-null.
						if (ss == null)
							break;
						ss.setSyncMode(configSyncMode);
						Vector subs = ((ISSSet) ss).getSubscriptions();
						if (subs == null)
							break;
						ISyncSubscription s = (ISyncSubscription) subs.elementAt(0);
						if (s == null)
							break;
						s.setSyncMode(configSyncMode);

						if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3) {
							traceln(func, "\t\tREAD CONFIG SECTION");
						}
					}
					break;
				}
				if (configDataType.equals("FILES")) {
					processProperties(hashTable, updateConfigSubSets, subSet, null);
				}

				break;

			case 19: // ERROR
				error = readAttrs(l_din, null, tag, false);
				if (error == null)
					error = "No error sent";
				traceln(func, "\t\t>>>>>> ERROR is " + error);
				// Device "10" writes the error out; all others notify listeners with code 418.
				if (!deviceName.equals("10")) {
					if (trace) 
						traceln("DSYC418E: " + error);
					notifyListener(418, error, 5, null);
				} else
					writeError(0 /* lineNumber */, error);
				ends--;
				break;

			case 20:
				break;

			case 37:
				struct_data_end = ends;
				break;

			case 27: // fall through
			case 32: {
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 7
						&& tag == 32)
					traceln(
							func,
							" CONFIG REFRESH_RESULT");

				trueFalse = null;
				if (hasAttrs) {
					trueFalse = readAttrs(
							l_din, null, tag, true);
					ends--;
				}
				// Tag 27 with an attribute marks that more messages follow; without one it falls
				// through and only tag 32 changes the sync mode.
				if (tag == 27
						&& trueFalse != null) {
					if (ServletDebug.PROTO_DEBUG
							&& ServletDebug.PROTO_LEVEL > 3)
						traceln(func,"\t\tmoreMessages is TRUE");
					moreMessages = 1;
					break;
				}
				if (tag == 32) {
					configSyncMode = 2;
				}
				break;
			}
			case 30:
				property_map_end = ends;
				subSet = processProperties(hashTable, updateConfigSubSets, subSet, null);
				break;

			case 38: { // SYNCHRONIZE
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 3)
					traceln(func, " got t_SYNCHRONIZE: hasAttrs " + hasAttrs);

				if (hasAttrs) {
					readAttrs(l_din, null, tag, true);
					ends--;
				}
				configSyncMode = 1;
				break;
			}
			
			default:

				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 0) {
					traceln(func, "UNHANDLED CASE: "
							+ ServletDebug.lookupTag(tag));
				}

				errorCnt++;

				// Unknown tags throw after the fourth one only when PROTO_DEBUG is on and the
				// level is below 40; otherwise they are counted and skipped.
				if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL < 40) {
					if (errorCnt > 3) {
						throw new IOException(
						"Unknown or Upsupported protocol encountered");
					}
				}
				break;
			} // end of switch

		} // end of while ()
		if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15) {
			if (log != null)
				dumpSubSets(updateConfigSubSets, "FINAL");
		}

		// With moreMessages set, the table and subset are kept so the next call picks up where
		// this one stopped; otherwise all carried state is reset.
		if (moreMessages == 1) {
			cfgLastHashTable = hashTable;
			cfgLastSubSet = subSet;
		} else {
			cfgLastHashTable = null;
			cfgLastSubSet = null;
			lastTableMD = null;
		}
		// The error is thrown only after the carried state above has been saved or cleared, so a
		// failed message still leaves it consistent.
		if (error != null) {
			throw new IOException(func + " failed " + error);
		}
		return moreMessages;
	} // readConfig
} // eof JavaCommonISync
