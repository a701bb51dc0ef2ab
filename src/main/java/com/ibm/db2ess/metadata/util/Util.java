package com.ibm.db2ess.metadata.util;

import com.ibm.db2ess.metadata.CustomLogic;
import com.ibm.db2ess.metadata.DataLevelProvider;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.DataFilter;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbIndexInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.events.CacheListener;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.FileSubFile;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
/* This section contains global utility methods */

public final static String CRLF = System.getProperty("line.separator");

/* --------------------------------
   SQL error codes
   ----------------------------------------------------------------------- */
public final static int ERR_CODE_SQL_ALREADY_EXIST = -803;
public final static int ERR_CODE_SQL_DEADLOCK_TIMEOUT = -911;
public final static int ERR_CODE_SQL_QUERY_TIMEOUT = -952;

/**
 * A zero-length array has no elements to change, so one shared instance per type can be returned
 * or passed to List.toArray to get a typed array.
 */
public final static Sub[] EMPTY_SUB_ARRAY = new Sub[0];
public final static RDbSub[] EMPTY_RDBSUB_ARRAY = new RDbSub[0];
public final static App[] EMPTY_APP_ARRAY = new App[0];
public final static Group[] EMPTY_GROUP_ARRAY = new Group[0];
public final static Client[] EMPTY_CLIENT_ARRAY = new Client[0];
public final static Object[] EMPTY_OBJECT_ARRAY = new Object[0];
public final static String[] EMPTY_STRING_ARRAY = new String[0];
public final static Device[] EMPTY_DEVICE_ARRAY = new Device[0];
public final static DataFilter[] EMPTY_DATAFILTER_ARRAY = new DataFilter[0];
public final static CustomLogic[] EMPTY_CUSTOM_LOGIC_ARRAY = new CustomLogic[0];
public final static SubTable[] EMPTY_SUB_TABLE_ARRAY = new SubTable[0];
public final static RDbColumnInfo[] EMPTY_COLUMN_INFO_ARRAY = new RDbColumnInfo[0];
public final static RDbIndexInfo[] EMPTY_INDEX_INFO_ARRAY = new RDbIndexInfo[0];
public final static RDbTableInfo[] EMPTY_TABLE_INFO_ARRAY = new RDbTableInfo[0];
public final static DataLevelProvider[] EMPTY_DATA_LEVEL_ARRAY = new DataLevelProvider[0];
public final static FileSubFile[] EMPTY_FILESUBFILE_ARRAY = new FileSubFile[0];
public final static CacheListener[] EMPTY_CACHE_LISTENER_ARRAY = new CacheListener[0];
public final static WeakReference[] EMPTY_WEAK_REFERENCE_ARRAY = new WeakReference[0];
public final static SoftReference[] EMPTY_SOFT_REFERENCE_ARRAY = new SoftReference[0];
public final static Range[] EMPTY_RANGE_ARRAY = new Range[0];


/**
 * Does not throw any exceptions, or NullPointerExceptions 
 * @param rs
 */
public static final void close(ResultSet rs) {
  // Close failures are swallowed, so calling this from a finally block cannot replace an exception
  // already being thrown.
  if(rs != null) {
    try {
      rs.close();
    } catch (Exception ex) {}
  }
}

/**
 * Does not throw any exceptions, or NullPointerExceptions 
 * @param stmt
 */
public static final void close(Statement stmt) {
  if(stmt != null) {
    try {
      stmt.close();
    } catch (Exception ex) {}
  }
}

/**
 * Does not throw any exceptions, or NullPointerExceptions 
 * @param out
 */
public static final void close(OutputStream out) {
  if(out != null) {
    try {
      out.close();
    } catch (Exception ex) {}
  }
}


/**
 * Does not throw any exceptions, or NullPointerExceptions 
 * @param in
 */
final static void close(InputStream in) {
  if(in != null) {
    try {
      in.close();
    } catch (Exception ex) {}
  }
}

/**
 * Gets a list of all of the tables in the specified database
 * @param dbMeta the metadata of the database
 */
public static final Map getListOfTables(DatabaseMetaData dbMeta, String[] tableTypes) throws SQLException{
  Map tables = new HashMap();
  // A null dbMeta gives an empty map rather than an exception.
  if(dbMeta != null) {
    ResultSet rsltSet = null;
    try {
      // A null catalog means catalogs do not narrow the search, and "%" matches every schema and
      // table. In the result, column 2 is TABLE_SCHEM and column 3 is TABLE_NAME.
      rsltSet = dbMeta.getTables(null, "%", "%", tableTypes);
      while(rsltSet.next()) {
        String schema = rsltSet.getString(2);
        String table = rsltSet.getString(3);
        // Keyed by schema and table, so same-named tables in different schemas stay separate; the
        // value is only the table name.
        tables.put(new TableName(schema, table), table);
      }
    } finally {
      // Closing in finally releases the result set even when next or getString throws.
      close(rsltSet);
    }
  }

  return tables;
}



public static final Map getListOfColumns(DatabaseMetaData dbMeta, String schema, String table) throws SQLException {
  Map columns = new HashMap();
  if(dbMeta != null) {
    ResultSet rsltSet = null;
    try {
      rsltSet = dbMeta.getColumns(null, schema, table, null);
      while(rsltSet.next()) {
        // Column 4 of getColumns is COLUMN_NAME. Each name is both key and value, so the map works
        // as a set of names.
        String columnName = rsltSet.getString(4);
        if(columnName != null) {
          columns.put(columnName, columnName);
        }
      }
    } finally {
      close(rsltSet);
    }
  }
  return columns;
}

public static final Domain[] cloneIt(final Domain[] a) {

	if (a == null) return null;

	//create new array of the same type
	final Domain[] temp = ( Domain[] ) Array.newInstance(a.getClass().getComponentType(), a.length);

	for (int i = 0; i < temp.length; i++) {
        temp[i] = ( Domain ) a[i].cloneIt();
    }

	return (temp);
}


/**
 * Returns a list that contains the elements of the first list
 * that are not in the second.
 * Parameters:
 * 1st list/array.
 * 2nd list/array.
 * Compare method.
 */
public static final List diff(final Object[] a1, final Object[] a2, final Comparator comapre) {

	if (a1 == null) {
        return Collections.EMPTY_LIST;
    }

	if (a2 == null) {
        return (a1 != null) ? Arrays.asList(a1) : Collections.EMPTY_LIST;
    }

	final ArrayList list = new ArrayList();

	// Each element of a1 is searched linearly in a2, so the cost grows as a1.length times
	// a2.length.
	for (int j = 0, k = a1.length; j < k; j++) {
		if (Util.find(a2, a1[j], comapre) == -1) {
            list.add(a1[j]);
        }
	}

	return (list);
}



/**
 * Returns a list that contains the elements that are common to both input lists.
 * Parameters:
 * 1st list/array.
 * 2nd list/array.
 * Compare method.
 */
public static final List intersect(final Object[] a1, final Object[] a2, final Comparator compare) {

	if ((a1 == null) || (a2 == null)) return Collections.EMPTY_LIST;

	final ArrayList list = new ArrayList();

	for (int j = 0, k = a1.length; j < k; j++) {
		// Keeps a1's order and any duplicates in a1; {a, b, c} and {d, a, c} give [a, c].
		if (Util.find(a2, a1[j], compare) != -1) list.add(a1[j]);
	}

	return (list);
}

/**
 * Returns a list that contains the elements from both input lists.  If an element is in both
 * input lists only one element will be added to the output list.
 *@param a1 Input list/array
 *@param a2 Input list/array
 *@param compare Compare method
 *@return the union list of a1 and a2
 */
public static final List union(final Object[] a1, final Object[] a2, final Comparator compare) {
	if (a1 == null) {
        // When one side is null the other is returned as a fixed-size Arrays.asList view backed by
        // that array, not a copy.
        return (a2 != null) ? Arrays.asList(a2) : Collections.EMPTY_LIST;
    }

	if (a2 == null) {
        return (a1 != null) ? Arrays.asList(a1) : Collections.EMPTY_LIST;
    }

	final ArrayList list = new ArrayList();
	list.addAll(Arrays.asList(a1));

	// Only a1 is checked, so duplicates within a2 that are absent from a1 are all added. a1 {a, b,
	// c} and a2 {d, a, c} give [a, b, c, d].
	for (int j = 0, k = a2.length; j < k; j++) {
		if (Util.find(a1, a2[j], compare) == -1) list.add(a2[j]);
	}

	return (list);
}


/**
 * Returns a list that contains the elements of the first list
 * that are not in the second.
 * Parameters:
 * 1st list/array.
 * 2nd list/array.
 * Compare method.
 */
public static final List diff(final List a1, final List a2, final Comparator comapre) {

	if (a1 == null) { //if first list is null
        return Collections.EMPTY_LIST;
    }

	if (a2 == null) { //if second list is null
        return (a1 != null) ? a1 : Collections.EMPTY_LIST;
    }

	final ArrayList list = new ArrayList();

	for (int j = 0, k = a1.size(); j < k; j++) {
		if (Util.find(a2, a1.get(j), comapre) == -1) list.add(a1.get(j));
	}
	return (list);
}

/**
 * Returns a list that contains the elements that are common to both input lists.
 * Parameters:
 * 1st list/array.
 * 2nd list/array.
 * Compare method.
 */
public static final List intersect(final List a1, final List a2, final Comparator compare) {

	if ((a1 == null) || (a2 == null)) return Collections.EMPTY_LIST;

	final ArrayList list = new ArrayList();

	for (int j = 0, k = a1.size(); j < k; j++) {
		if (Util.find(a2, a1.get(j), compare) != -1) list.add(a1.get(j));
	}

	return (list);
}


/**
 * Returns a list that contains the elements from both input lists.  If an element is in both
 * input lists only one element will be added to the output list.
 *@param a1 Input list/array
 *@param a2 Input list/array
 *@param compare Compare method
 *@return the union list of a1 and a2
 */
public static final List union(final List a1, final List a2, final Comparator compare) {
	if (a1 == null) {
        // When one side is null the caller's other list itself is returned, so changing the result
        // changes that list.
        return (a2 != null) ? a2 : Collections.EMPTY_LIST;
    }

	if (a2 == null) {
        return (a1 != null) ? a1 : Collections.EMPTY_LIST;
    }

	final ArrayList list = new ArrayList();
	list.addAll(a1);

	for (int j = 0, k = a2.size(); j < k; j++) {
		if (Util.find(a1, a2.get(j), compare) == -1) list.add(a2.get(j));
	}

	return (list);
}


/**
  returns the index at which a matching item resides, or -1. Uses the given
  comparator to match two items.
*/
public static final int find(Object[] items, Object anItem, Comparator comparator) {

	for (int i = 0, n = items.length; i < n; i++) {
		// The comparator receives the array element first and anItem second. Only a result of 0
		// counts as a match, and the first match wins.
		if (comparator.compare(items[i], anItem) == 0) return i;
	}
  return -1;
}


public static final int find(List items, Object anItem, Comparator comparator) {

	for (int i = 0, n = items.size(); i < n; i++) {
		if (comparator.compare(items.get(i), anItem) == 0) return i;
	}
  return -1;
}


/**
  returns the index at which a matching item resides. strict object match.
	Requires no Comparator.
*/
public static final int find(Object[] items, Object anItem) {
 
	for (int i = 0, n = items.length; i < n; i++) {
		// Matches by identity (==), not equals, so an equal but distinct String is not found.
		if (items[i] == anItem) return i;
	}
  return -1;
}

public static final int findDomain(Domain[] items, Domain anItem, DomainComparator comparator) {

	for (int i = 0, n = items.length; i < n; i++) {
		if (comparator.compare(items[i], anItem) == 0) return i;
	}
  return -1;
}


/**
 * Compares domain list and a name and return the index of the matching domain
 * @param items A list of domains to check the name against
 * @param name Name to check
 * @return -1 No domain matching name found
 */
public static final int findDomainByName(Domain[] items, String name) {
	if(name == null) {
		return -1;
	}

	for (int i = 0, n = items.length; i < n; i++) {
		// equals is called on name, so items whose name is null never match.
		if (name.equals(items[i].getName())) return i;
	}
	return -1;
}

public static final int findDomainByName(final List items, final String name) {
	if(name == null) {
		return -1;
	}

	for (int i = 0, n = items.size(); i < n; i++) {
		if (name.equals( ((Domain)items.get(i)).getName() )) return i;
	}
	return -1;
}


public static final int findDomainById(Domain[] items, String id) {
	if(id == null) {
		return -1;
	}
	
	for (int i = 0, n = items.length; i < n; i++) {
		if (id.equals(items[i].getId())) return i;
	}
	return -1;
}

public static final int findDomainById(List items, String id) {
	if(id == null) {
		return -1;
	}

	for (int i = 0, n = items.size(); i < n; i++) {
		if (id.equals(  ((Domain)items.get(i)).getId() )) return i;
	}
	return -1;
}

/**
 * Grows an array by one element
 */
static final Object[] grow(final Object[] a) {

	//create new array of the same type
	final Object[] temp = ( Object[] ) Array.newInstance(a.getClass().getComponentType(),
		a.length + 1);

	//copy original
	System.arraycopy(a, 0, temp, 0, a.length);

	return (temp);
}

/**
 * Grows an array with the specified element
 */
public static final Object[] grow(final Object[] a, final Object o) {

	//create new array of the same type
	final Object[] temp = ( Object[] ) Array.newInstance(a.getClass().getComponentType(),
		a.length + 1);

	//copy original
	System.arraycopy(a, 0, temp, 0, a.length);
	// The runtime component type is kept, so o must be assignable to it or an ArrayStoreException
	// is thrown.
	temp[a.length] = o;

	return (temp);
}


/**
 * Remove an element from an array
 */
public static final Object[] remove(final Object[] a, final int index) {

	// An empty array or an out-of-range index returns the same array, not a copy. Otherwise the
	// result is one shorter; with length 5 and index 2, a[0..1] goes to temp[0..1] and a[3..4]
	// goes to temp[2..3].
	if ((a.length <= 0) || (index <= -1) || (index >= a.length)) {return (a);}

	//create new array of the same type
	final Object[] temp = ( Object[] ) Array.newInstance(a.getClass().getComponentType(),
		a.length - 1);
	int len;

	//copy the first part of the array
	if (index > 0) System.arraycopy(a, 0, temp, 0, index);

	//copy the remaining part of the array
	len = (temp.length - index) + 0;

	// len counts the elements after the removed slot: temp.length - index, which is 4 - 2 = 2 in
	// the example above.
	if (len > 0) System.arraycopy(a, index + 1, temp, index, len);

	return (temp);
}

public static final Map mapDomainsById(final List domains) {
	final Map map = new HashMap(); // id > domain
	Domain aDomain;
	for (int i = 0, n = domains.size(); i < n; i++) {
		aDomain = (Domain) domains.get(i);
		// When an id repeats, the last domain with that id is kept.
		map.put(aDomain.getId(), aDomain);
	}
	return (map);
}


public static final char[] repeat(final int n, final char[] a) {
	// An n of 0 or 1, or a null or empty input, returns a itself, not a copy. len * n must fit in
	// an int.
	if ((n <= 1) || (a == null) || (a.length <= 0)) return a;

	final int len = a.length;
	final char[] c = new char[len * n];
	// j wraps to 0 at the end of each copy; n = 3 with {'a', 'b'} gives "ababab".
	for (int i = 0, j = 0, k = c.length; i < k; i++, j++) {
		if (j == len) {j = 0;}
		c[i] = a[j];
	}

	return (c);
}


/* --------------------------------
  Removes quotes around a table or column name if found!
  -------------------------------------------------------- */
public static final String unQuote(final String str) {

	if (str == null) {return null;}

	final int len = str.length();

	// The length must exceed 2, so a bare pair of quotes is returned unchanged. "\"T1\"" becomes
	// T1, and only the outer pair is removed.
	if ((len > 2) && (str.charAt(0) == '\"') && (str.charAt(len - 1) == '\"')) {
		return (str.substring(1, len - 1));
	}

	return (str);
}

/**
 * The identifier (table name or column name) is checked to see if its
 * value is in the default case of the string handler.  If it is not,
 * then it must be quoted.  
 * @param name the identifier to check
 * @param stringHandler string handler to determine the default case the represent identifiers
 * @return null if name is null, the name if it is already in the default case,
 * otherwise the name in quotes.  
 */
public static final String quote(String name, IdentifierStringHandler stringHandler) {
  if (name != null) {
  	String upc = stringHandler.toDefaultCase(name);
  	// Quotes are added only when toDefaultCase changes the name.
  	return !upc.equals(name) ? '"' + name + '"' : name;
  } else {
  	return null;
  }
}

/**
 * Swap array elements
 */
public static final void swap(final Object[] a, final int i, final int j) {

	final Object temp = a[i];
	a[i] = a[j];
	a[j] = temp;
}

/**
 * ReOrder an array by a value - locate its existing index position and re-order it.
 */
public static final void reOrder(final Object[] a, final Object o, final int newIndex) {

	if (a.length == 0) return; // N/A for empty array.

	// An item not present by identity gives -1, which the index overload ignores, leaving the
	// array unchanged.
	final int oldIndex = Util.find(a, o); // get current order.
	Util.reOrder(a, oldIndex, newIndex);
}


/**
 * Re-order an array by an index. Move an item from an old position to a new one.
 * A negative old index is ignored; the new index is clamped to the array bounds.
 */
public static final void reOrder(final Object[] a, final int oldIndex, final int newIndex) {

	if (a.length == 0) return; // N/A for empty array.
	if (oldIndex < 0) return; // N/A for invalid index.

	int i, n, j;

	// newIndex is clamped into 0..a.length-1, so on a three-element array -5 acts as 0 and 10 acts
	// as 2.
	if (newIndex < 0) {
		n = 0;
	} else if (newIndex >= a.length) { // clamp on out of bound.
		n = a.length - 1;
	} else {
		n = newIndex;
	}

	/* Move item down */
	if (oldIndex < n) {
		i = oldIndex;
		j = oldIndex + 1;

		// Moving down by adjacent swaps shifts every item in between up by one; [a, b, c] with a
		// moved to 2 becomes [b, c, a].
		while (i < n) {
			Util.swap(a, i, j);
			i++;
			j++;
		}
	}


	/* Move item up */
	else if (oldIndex > n) {
		i = oldIndex;
		j = oldIndex - 1;

		// Moving up shifts the items in between down by one; [b, c, a] with a moved to 0 becomes
		// [a, b, c].
		while (i > n) {
			Util.swap(a, i, j);
			i--;
			j--;
		}
	}
}

/**
 * Orders the tables
 * @param tables an array of tables to order.  If the array passed is null or of length 0,
 * this array is returned.
 * @return an array of tables that have been ordered.
 */

public static final RDbTableInfo[] orderTables(final RDbTableInfo[] tables) {

	if ((tables == null) || (tables.length == 0)) return tables;

	ArrayList list = new ArrayList(Arrays.asList(tables));
	Collections.sort(list, RDbTableInfo.orderComparator);
	// The list has the same size as tables, so toArray writes the sorted order into the caller's
	// array and returns that same array.
	RDbTableInfo[] tempTables = ( RDbTableInfo[] ) list.toArray(tables);

	for (int i = 0, n = tempTables.length; i < n; i++) {
		if (i > 0) {

			// After sorting, a table with no id whose order equals i - 1 is put before its
			// neighbour that has an id. This is a single pass, so a swapped table is compared
			// again at the next index.
			if ((tempTables[i].getOrder() == (i - 1)) && (tempTables[i].getId() == null) &&
				(tempTables[i - 1].getId() != null)) {
				swap(tempTables, i, i - 1);
			}
		}
	}

	return tempTables;
}
   


public static final ArrayList toList(final Object[] a) {

	final ArrayList list = new ArrayList(a.length);

	for (int i = 0; i < a.length; i++) list.add(a[i]);

	return (list);
}


static class StringComp implements Comparator {

	public int compare(Object o1, Object o2) {

		// Two nulls give -1, never 0, so find with this comparator does not match null against
		// null.
		if ((o1 == null) && (o2 == null)) return -1;

		String s1 = (String) o1;
		String s2 = (String) o2;

		return s1.compareTo(s2);
	}
}

public static void main(String args[]) {

	Object[] a1 = new Object[] {"a", "b", "c"};
	Object[] a2 = new Object[] {"d", "a", "c"};

	// Prints [a, b, c, d], then [a, c], then abab.
	System.out.println(Util.union(a1, a2, new StringComp()));
	System.out.println(Util.intersect(a1, a2, new StringComp()));
	System.out.println(Util.repeat(2, new char[] {'a', 'b'}));


	// a1 starts as [a, b, c]; these calls print [b, c, a], [a, b, c], [b, c, a], [c, b, a], [c, b,
	// a] and [b, c, a].
	Util.reOrder(a1, "a", 2);
	System.out.println(Arrays.asList(a1));
	Util.reOrder(a1, "a", -5);
	System.out.println(Arrays.asList(a1));
	Util.reOrder(a1, "a", 10);
	System.out.println(Arrays.asList(a1));

	Util.reOrder(a1, "b", 1);
	System.out.println(Arrays.asList(a1));
	Util.reOrder(a1, "b", 1);
	System.out.println(Arrays.asList(a1));
	Util.reOrder(a1, "b", 0);
	System.out.println(Arrays.asList(a1));
}

public static final ProgressListener simpleProgressListener = new SimpleProgressListener();


// Indent of three spaces
static public final char[] xmlspace = {' ', ' ', ' '};
	
public static final Range RANGE_A_Z  = new Range('A', 'Z');
public static final Range RANGE_a_z  = new Range('a', 'z');
public static final Range RANGE_0_9  = new Range('0', '9');

}
