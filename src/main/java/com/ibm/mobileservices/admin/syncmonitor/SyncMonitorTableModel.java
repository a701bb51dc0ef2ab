/*
 * Holds the SyncUserStatus records behind the monitor table and turns each one into row cells,
 * with column 0 being the 0-based row number. Display positions (1-based keys of visibleCols) are
 * mapped to column names and then to a 1-based position in originalOrder, which getVal uses to
 * pick the field. Sorting runs a stable merge sort on a copy of the current array and replaces it;
 * originalData keeps the order as it was given, so cancelSortByColumn can restore it. Only one
 * listener is kept, and changes are reported to it with a single whole-table event.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import com.ibm.mobileservices.SyncUserStatus;
import com.ibm.mobileservices.util.ReuseFactory;
import com.ibm.mobileservices.util.StrUtil;

import java.text.Collator;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/*
 * The model that stores sync-ed clients' information
 */
class SyncMonitorTableModel implements TableModel {
	/**
	 * Holds at most one listener; adding another replaces it.
	 */
	TableModelListener listener;
	TableModelEvent tableChangedEvent = new TableModelEvent(this);
	SyncUserStatus[] userStatusInfo;
	/**
	 * Copy of the vector last passed to setUserStatusInfo, used to undo sorting.
	 */
	Vector originalData;
	/**
	 * Maps Integer display position (from 1) to column name.
	 */
	Hashtable visibleCols = new Hashtable();
	static Hashtable colDesc = null;
	static String STR_USER_COL = StrUtil.getTextMessage("SM_Usr");
	static String STR_SUB_COL = StrUtil.getTextMessage("SM_Sub");
	static String STR_STAT_COL = StrUtil.getTextMessage("SM_Status");
	static String STR_START_COL = StrUtil.getTextMessage("SM_Start");
	static String STR_SUB_START_COL = StrUtil.getTextMessage("SM_SubStart");
	static String STR_UPDATE_COL = StrUtil.getTextMessage("SM_Upd");
	static String STR_SERVER_COL = StrUtil.getTextMessage("SM_Srvr");

	/**
	 * Fixed order whose 1-based positions are the field codes used by getVal and compare.
	 */
	public static final String[] originalOrder = {STR_USER_COL, STR_SUB_COL, STR_STAT_COL, STR_START_COL, STR_SUB_START_COL, STR_UPDATE_COL, STR_SERVER_COL};
	protected String[] columnNames =      {STR_USER_COL, STR_SUB_COL, STR_STAT_COL, STR_START_COL, STR_SUB_START_COL, STR_UPDATE_COL, STR_SERVER_COL};
	static String colNoStr = StrUtil.getTextMessage("SM_No");
	/**
	 * Stands in for missing dates while sorting, so null dates count as the epoch and come before
	 * all later dates in ascending order.
	 */
	static final Date dummyDate = new Date(0);
	/**
	 * Holds the original-order field code while a sort runs and the clicked display column
	 * afterwards; -1 means unsorted.
	 */
	int sortByColumn = -1;
	boolean isAscending = false;
	Collator collator;
	static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	
	SyncMonitorTableModel(Vector statusInfo) {
		setUserStatusInfo(statusInfo);
		initCols();
	}
	public void initCols() {
		// column keys start from 1; column 0 holds the row number
		for(int i = 0; i < columnNames.length; i++) {
			// With the seven names the keys are 1 to 7: 1 is the user column and 7 is the server
			// column.
			visibleCols.put(ReuseFactory.getInteger(i + 1), columnNames[i]);
		}
	}
	public void cancelSortByColumn() {
		// Rebuilds the array from the saved vector, so rows return to the order they had when they
		// were set.
		userStatusInfo = toArray(originalData);
		sortByColumn = -1;
		isAscending = false;
	}

	/*
	* Key in visibleCols means where to display; value in visibleCols means the contents of this column.
	* Renumbers visibleCols so that its keys start from 1 and ascend in columnNames order.
	*/
	public void updateColMap() {
		// Keeps only the names still present and renumbers them in columnNames order; {1: status,
		// 3: user} becomes {1: user, 2: status}.
		Hashtable cols = new Hashtable();
		int newIndex = 1;
		for(int i=0; i < columnNames.length; i++) {
			if(Util.containsValue(visibleCols, columnNames[i])) {
				cols.put(ReuseFactory.getInteger(newIndex), columnNames[i]);
				newIndex++;
			}
		}
		visibleCols = cols;
	}
	/**
	 * Returns the 1-based position of the displayed column's name in columnNames.
	 */
	int getColIndex(int index) {
		String name = (String) visibleCols.get(ReuseFactory.getInteger(index));
		for(int i = 0; i < columnNames.length; i++) {
			if(name.equals(columnNames[i])) {
				return i + 1;
			}
		}
		return -1;
	}
	/**
	 * Converts a display position into the getVal field code; 0 (the row-number column) gives -1.
	 */
	int getOrigColIndex(int index) {
		if(index > 0) {
			String name = (String) visibleCols.get(ReuseFactory.getInteger(index));
			for(int i = 0; i < originalOrder.length; i++) {
				if(name.equals(originalOrder[i])) {
					return i + 1;
				}
			}
		}
		return -1;
	}
	/*
	 * Returns the display key of the named column, or -1 if it is not visible.
	 */
	int getVisibleColIndex(String colName) {
		// Linear scan of the map; a name missing from it gives -1.
		for(Enumeration en = visibleCols.keys(); en.hasMoreElements();) {
			Object key = en.nextElement();
			Object value = visibleCols.get(key);
			if(value.equals(colName)) {
				return ((Integer) key).intValue();
			}
		}
		return -1;
	}
	public static String getColDesc(String colName) {
		if(colName == null) {
			return "";
		}
		// Built once on first use and shared by all instances; a name that is not in it gives
		// null.
		if(colDesc == null) {
			colDesc = new Hashtable();
			colDesc.put(STR_START_COL, StrUtil.getTextMessage("SM_StartTm"));
			colDesc.put(STR_STAT_COL, StrUtil.getTextMessage("SM_UsrStat"));
			colDesc.put(STR_SUB_COL, StrUtil.getTextMessage("SM_SubNm"));
			colDesc.put(STR_SUB_START_COL, StrUtil.getTextMessage("SM_SubStartTm"));
			colDesc.put(STR_UPDATE_COL, StrUtil.getTextMessage("SM_UpdTm"));
			colDesc.put(STR_USER_COL, StrUtil.getTextMessage("SM_UsrNm"));
			colDesc.put(STR_SERVER_COL, StrUtil.getTextMessage("SM_HstPrt"));
		}
		return (String) colDesc.get(colName);
	}
	public void setUserStatusInfo(Vector v) {
		userStatusInfo = toArray(v);
		// Vector.clone copies the element list, so later additions or removals on the caller's
		// vector do not change the order that cancel restores.
		originalData = (Vector) v.clone();
		// The listener is cast to SyncMonitorTable so the row-number column can be resized for the
		// new row count.
		if(listener != null) {
			listener.tableChanged(tableChangedEvent);
			((SyncMonitorTable) listener).updateRowHeader();
		}
	}
	public final SyncUserStatus[] toArray(Vector v) {
		int count = v.size();
		SyncUserStatus[] result = new SyncUserStatus[count];
		for(int i = 0; i < count; i++) {
			result[i] = (SyncUserStatus) v.elementAt(i);
		}
		return result;
	}
	public int getRowCount() {
		return userStatusInfo.length;
	}
	public int getColumnCount() {
		// One extra for the row-number column.
		return visibleCols.size() + 1;
	}
	public String getColumnName(int columnIndex) {
		if(columnIndex == 0) {
			return colNoStr;
		} else {
			String colName;
			if((colName = columnNames[getColIndex(columnIndex) - 1]) != null) {
				return colName;
			}
			return columnNames[columnIndex - 1];
		}
	}
	static Class stringClass;
	public Class getColumnClass(int columnIndex) {
		// Every column reports String; the Class is looked up once and cached statically.
		return (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			// The first row shows "0".
			return String.valueOf(rowIndex);
		}
		SyncUserStatus user = userStatusInfo[rowIndex];
		int col = getOrigColIndex(columnIndex);
		// Field codes 4 to 6 are the three time fields, shown in medium date and time format, or
		// "" when missing.
		if(col > 3 && col < 7) {
			Date date = (Date) getVal(user, col);
			if(date == null) {
				return "";
			}
			return dateFormat.format(date);
		} else {
			Object val = getVal(user, col);
			if(val == null) {
				val = "";
			}
			return val;
		}
	}
	private static String getUserStatusDesc(int statusCode) {
		// Codes 0 to 4 map to the frame's status labels; any other code gets the SM_Unk message.
		switch(statusCode) {
			case 0:
				return SyncMonitorFrame.STR_FAILED;
			case 1:
				return SyncMonitorFrame.STR_STARTED;
			case 2:
				return SyncMonitorFrame.STR_RECEIVING;
			case 3:
				return SyncMonitorFrame.STR_PROCESSING;
			case 4:
				return SyncMonitorFrame.STR_COMPLETED;
			default:
				return StrUtil.getTextMessage("SM_Unk");
		}
	}
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// do nothing
	}
	public void addTableModelListener(TableModelListener l) {
		listener = l;
	}
	public void removeTableModelListener(TableModelListener l) {
		if(listener == l) {
			listener = null;
		}
	}
	public void sort(int col, boolean ascending) {
		// compare reads sortByColumn, so it must hold the field code before mergeSort runs.
		sortByColumn = getOrigColIndex(col);
		isAscending = ascending;
		if(col > 0) {
			collator = Collator.getInstance();
			SyncUserStatus[] src = userStatusInfo;
			// Source and destination start with the same contents, because mergeSort swaps their
			// roles at each level and needs valid data in both.
			SyncUserStatus[] dest = src.clone();
			mergeSort(src, dest, 0, dest.length);
			userStatusInfo = dest;
			if(listener != null) {
				listener.tableChanged(tableChangedEvent);
			}
		}
		// Leaves the display column in sortByColumn so the table can tell a repeated click on the
		// same header; col 0 does no sorting but still stores 0.
		sortByColumn = col;
	}
	/*
	 * columnIndex is the 1-based position in originalOrder.
	 */
	public static Object getVal(SyncUserStatus user, int columnIndex) {
		Object result = null;
		switch(columnIndex) {
			case 1:
				result = user.getUserName();
				break;
			case 2:
				result = user.getSubscriptionName();
				break;
			case 3:
				result = getUserStatusDesc(user.getStateCode());
				break;
			case 4:
				result = user.getStartTime();
				break;
			case 5:
				result = user.getSubscriptionStartTime();
				break;
			case 6:
				result = user.getUpdateTime();
				break;
			case 7:
				result = user.getHostPort();
				break;
			default:
		}
		return result;
	}
	private int compare(SyncUserStatus[] users, int i, int j) {
		Object obj1 = getVal(users[i], sortByColumn);
		Object obj2 = getVal(users[j], sortByColumn);
		if(isAscending) {
			// Dates compare by time and the other fields as strings under the default locale's
			// Collator; descending order just swaps the two operands.
			if(sortByColumn > 3 && sortByColumn < 7) {
				Date date1 = ((Date) obj1);
				Date date2 = ((Date) obj2);
				if(date1 == null) {
					date1 = dummyDate;
				}
				if(date2 == null) {
					date2 = dummyDate;
				}
				return date1.compareTo(date2);
			} else {
				if(obj1 == null) {
					obj1 = "";
				}
				if(obj2 == null) {
					obj2 = "";
				}
				return collator.compare(obj1, obj2);
			}
		} else {
			if(sortByColumn > 3 && sortByColumn < 7) {
				Date date1 = ((Date) obj1);
				Date date2 = ((Date) obj2);
				if(date1 == null) {
					date1 = dummyDate;
				}
				if(date2 == null) {
					date2 = dummyDate;
				}
				return date2.compareTo(date1);
			} else {
				if(obj1 == null) {
					obj1 = "";
				}
				if(obj2 == null) {
					obj2 = "";
				}
				return collator.compare(obj2, obj1);
			}
		}
	}
	private void mergeSort(SyncUserStatus[] src, SyncUserStatus[] dest, int low, int high) {
		// Ranges of fewer than 7 elements are insertion-sorted in place in dest by swapping
		// neighbours.
		int length = high - low;
		// Use insertion sort for smaller arrays
		if(length < 7) {
			for(int i = low; i < high; i++) {
				for(int j = i; j > low && (compare(dest, j-1, j) > 0); j--) {
					swap(dest, j, j-1);
				}
			}
			return;
		}
		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		// Each half is sorted into src, using dest as scratch, so the merge below reads from src
		// and writes to dest.
		mergeSort(dest, src, low, mid);
		mergeSort(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.  This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if(compare(src, mid-1, mid) <= 0) {
		   System.arraycopy(src, low, dest, low, length);
		   return;
		}

		// Merge sorted halves (now in src) into dest
		int p = low;
		int q = mid;
		for(int i = low; i < high; i++) {
			// Ties take the left element first, so rows that compare equal keep their earlier
			// relative order.
			if(q >= high || (p < mid && (compare(src, p, q) <= 0))) {
				dest[i] = src[p++];
			} else {
				dest[i] = src[q++];
			}
		}
	}
	private void swap(SyncUserStatus[] x, int a, int b) {
		SyncUserStatus t = x[a];
		x[a] = x[b];
		x[b] = t;
	}
	static Class classForName(String className) {
		try {
			// A missing class is rethrown as NoClassDefFoundError, so callers need no checked
			// exception.
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
