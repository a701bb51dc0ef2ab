package common;

import com.ibm.db2.tools.common.DB2StringPoolFactory;

import java.text.Collator;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import navigator.NavTrace;
import navigator.ObjectCollectionEvent;

/**
 * Observable list of row objects that also observes each Observable element, so changes to one
 * element become notifications about the whole list. Observers receive either a String reason
 * ("Add", "Reorder", "UPDATE", "INSERT", "DELETE", "CLEAR") or an ObjectCollectionEvent.
 */
public class GenericObjectVector extends Observable implements Cloneable, Observer
{
  private static Collator collator;

  private static Object collatorMonitor = new Object();

  protected String className;
  private String profileName;
  private String packageName = "calbefen";
  protected Vector v;            // the vector that contains the objects
  protected GenericOVRefresher refresher; // the refresher called when refresh is requested
  protected GenericObjectInitializerI initializer = null;
  private ColumnSortOrder sortOrder[];
  private Vector comparableObjects;

  protected boolean isNull = true;

  /**
   * Blocks until setCollator has run. The one-second timed wait rechecks the field even if a
   * notify is missed. Interrupts are swallowed, so the loop keeps waiting; it never returns if
   * setCollator is never called.
   */
  public static void waitForCollator()
  {
    synchronized(collatorMonitor)
    {
      NavTrace ssTrace = new NavTrace( CLASSNAME,"waitForCollator()");
      while (collator == null)
      {
        try
        {
          collatorMonitor.wait(1000);
          ssTrace.write(" Waiting for Collator.");
        }
        catch (InterruptedException wsc)
        {
        }
      }
      ssTrace.x();
    }
  }

  /**
   * Builds the collator only once, for the string pool locale. Any Throwable, Errors included,
   * falls back to English. notifyAll runs even when the collator already existed, so waiters are
   * released in either case.
   */
  public static void setCollator()
  {
    synchronized(collatorMonitor)
    {
      try
      {
          if(collator == null)
            collator = Collator.getInstance(DB2StringPoolFactory.getLocale());
      }
      catch(Throwable x)
      {
           // Fall back to an English collator
           collator = Collator.getInstance(Locale.ENGLISH);
      }
      collatorMonitor.notifyAll();
    }
  }

  /**
   * Create a new GenericObjectVector for objects of the given class,
   * with the given initial capacity and capacity increment.
   */
  public GenericObjectVector(String className, String suffix, int i, int j) {
    // For example, class "Table" with suffix "view" gives "Table_view". The other constructors
    // leave profileName null, so getProfileName falls back to the class name.
    this(className,i,j);
	// The profile name is the class name followed by the suffix
    profileName = new StringBuffer().append(className).append("_").append(suffix).toString();


  }

  /**
   * Create a new GenericObjectVector for objects of the given class,
   * with the given initial capacity and capacity increment.
   */
  public GenericObjectVector(String className, int i, int j) {
    v = new Vector(i, j);
    this.className = className;
  }

  /**
   * Create a new GenericObjectVector for objects of the given class,
   * with the given initial capacity.
   */
  public GenericObjectVector(String className, int i) {
    v = new Vector(i);
    this.className = className;
  }

  /**
   * Create a new GenericObjectVector for objects of the given class.
   */
  public GenericObjectVector(String className) {
    v = new Vector();
    this.className = className;
  }

  /**
   * Adopts the caller's Vector rather than copying it, and marks the list not null even when it is
   * empty.
   */
  public GenericObjectVector(Vector listVector) {
    this.v = listVector;
    addObjectsToObservableList();
    markNotNull();
    this.className = "";
  }

  public GenericObjectVector() {
	  this("");
  }

  /**
   * gets the classname of the "real" objects in the vector
   */
  public String getClassName()
  {
    return className;
  }

  public void setClassname(String myClassname)
  {
    className = myClassname;
  }

  /**
   * sets the package name used to qualify the class name
   */
  public void setPackageName(String myPackageName)
  {
    packageName = myPackageName;
  }

  /**
   * gets the package name used to qualify the class name
   */
  public String getPackageName()
  {
    return packageName;
  }

  /**
   * gets the profile name for this vector.
   */
  public String getProfileName()
  {
    if (profileName != null)
    {
      return profileName;
    }
    else
    {
      return getClassName();
    }
  }

  /**
   * sets the profile name for this vector.
   */
  public void setProfileKey(String myProfileKey)
  {
    profileName = myProfileKey;
  }

  /**
   * set the contents of the vector based on another objectcollection
   * NOTE: This method should be used with a vector that has the same type of
   * objects as the objects in this vector
   */
  public void setVectorContents(GenericObjectVector ov) {

    // Deregister from the old elements before v is replaced; otherwise they would keep notifying
    // this list.
    deleteObjectsFromObservableList();

    v = null;
    // Both lists now share one Vector, so changes through either are seen by both. No notification
    // is sent and isNull is unchanged.
    v = ov.v;

    addObjectsToObservableList();
  }

  /**
   * set the contents of the vector based on the listVector provided.
   * NOTE: This method should be used with a vector that has the same type of
   * objects as the objects in this vector
   */
  public void setVectorContents(Vector listVector)
  {
    setVectorContents(listVector,false);
  }

  public void setVectorContents(Vector listVector, boolean sendNotification)
  {
    deleteObjectsFromObservableList();

    v = null;
    v = listVector;

    addObjectsToObservableList();

    if (sendNotification)
      notifyOf("UPDATE");
  }

  private void addObjectsToObservableList()
  {
    if ( v != null)
    {
      // Add this vector to observer list of new objects
      for (int i=0; i < v.size(); i++)
      {
        // Elements that are not Observable are kept, but their changes are never reported.
        if ( v.elementAt(i) instanceof Observable )
          ( (Observable) v.elementAt(i)).addObserver(this) ;
      }
    }
  }

  private void deleteObjectsFromObservableList()
  {
    if ( v != null)
    {
      // Delete this vector from observer list of objects
      for (int i=0; i < v.size(); i++)
      {
        if ( v.elementAt(i) instanceof Observable )
          ( (Observable) v.elementAt(i)).deleteObserver(this) ;
      }
    }
  }


  /**
   * returns the current contents of the vector.
   */
  public Vector getVectorContents() {
    return v;
  }

  /**
   * returns this GenericObjectVector object.
   */
  public GenericObjectVector getVector()
  {
    return this;
  }

    /**
   * sets the refresher for the list. The refresher supplies the new
   * contents of the vector when refresh() is called.
   */
  public void setRefresher(GenericOVRefresher r) {
    refresher = r;
  }

    /**
   * sets the initializer for the vector.
   */
  public void setInitializer(GenericObjectInitializerI i_)
  {
    initializer = i_;
  }

  /**
   * Default implementation: returns an empty column order.
   */
  public int[] getColumnOrder()
  {
    return new int[0];
  }

  public void setColumnOrder(int newOrder[])
  {

  }


    /**
     * Does nothing by default.
     */
  public void setRunTimeColumnOrder(int [] newOrder)
  {

  }

    /**
     * Does nothing by default.
     */
  public void setRunTimeSortOrder(int [] newOrder)
  {

  }

  /**
   * Default implementation: returns no filter info.
   */
  public FilterInfo[] getFilterInfo()
  {
    return new FilterInfo[0];
  }

  public void setFilterInfo(FilterInfo filterInfo[])
  {

  }


  /**
   * Default implementation: returns no filter info.
   */
  public FilterInfo[] getCfgFilterInfo()
  {
    return new FilterInfo[0];
  }

  public void setCfgFilterInfo(FilterInfo[] newFilterInfo)
  {

  }


  /**
   * Default implementation: sort ascending on the first column.
   */
  public ColumnSortOrder[] getColumnSortOrder()
  {
    ColumnSortOrder[] sortOrder = new ColumnSortOrder[1];
    sortOrder[0] = new ColumnSortOrder(0, true);

    return sortOrder;

  }

  public void setColumnSortOrder(ColumnSortOrder newOrder[])
  {

  }

    /**
   * Tells if the contents of the vector is null or not.
   */
  public boolean isNull() {
    return isNull;
  }

  /**
   * Sets Null = false.
   */
  public void markNotNull() {
    isNull = false;
  }

  /**
   * Sets Null = true.
   */
  public void markNull() {
    isNull = true;
  }

  /**
   * Sort the vector
   *
   * @param sortInfo - columns to sort the vector on
   *
   */
  public void sort(ColumnSortOrder sortInfo[])
  {
    // A null or empty vector is left alone and no "Reorder" is sent.
    if ( v != null && v.size() > 0)
       {
         // Keys are built once per row, so the sort compares cached keys instead of re-reading row
         // data. The order and keys stay in fields and are read again by insertElement's
         // binarySearch.
         prepareForSort(sortInfo);
         qsort(0, v.size() - 1);
        // Update the table
        notifyOf("Reorder");
      }
  }

  private void prepareForSort(ColumnSortOrder sOrder[])
  {
      sortOrder = sOrder;
      comparableObjects = generateComparableObjects(sortOrder);
  }


  /**
   * Builds one key per sort column for one row, with keys[k] matching sortOrder[k]. Text columns
   * need the shared collator to be set. Numeric columns accept either the wrapper value or a
   * String; a String that does not parse throws NumberFormatException.
   */
  private ComparableObjectI []generateComparableForObject(ColumnSortOrder sortOrder[],ObjectDataInterface obj)
  {
     ContainerColumn[] colTypes = obj.getColumns(null);

     Object [] itemDetails = new Object[colTypes.length];

     obj.getData(itemDetails,null);

     ComparableObjectI keys[] = new ComparableObjectI[sortOrder.length];

    // Loop through each item using the type info and grab the data.
    // Then generate the key objects needed for sorting.
    for (int k = 0; k < sortOrder.length; k++)
    {
      Object sourceObj;
      int column = sortOrder[k].columnNumber;

      // Column -1 gets a constant key
      if ( column != -1 )
      {
        // Column classes are compared by identity with Class objects looked up by name on first
        // use and cached in the static fields at the end of the class.
        if ( colTypes[column].getColumnClass() == (navObjectClass==null?(navObjectClass=classForName("navigator.NavObject")):navObjectClass))
        {
          // Collation keys make names and strings sort by the collator's locale instead of by char
          // values.
          sourceObj = collator.getCollationKey(((ObjectNameInterface)itemDetails[column]).getName());
        }
        else if ( colTypes[column].getColumnClass() == (navNumberObjectClass==null?(navNumberObjectClass=classForName("navigator.NavNumberObject")):navNumberObjectClass) )
        {
          sourceObj = new Integer(((ObjectNameInterface)itemDetails[column]).getName());
        }
        // If column is numeric, retrieve numeric data
        else if ( colTypes[column].getColumnClass() == (integerClass==null?(integerClass=classForName("java.lang.Integer")):integerClass) )
        {
         if (itemDetails[column] instanceof java.lang.Integer )
           sourceObj = (Integer)itemDetails[column];
         else
           sourceObj = (new Integer((String) itemDetails[column]));
        }

        else if ( colTypes[column].getColumnClass() == (shortClass==null?(shortClass=classForName("java.lang.Short")):shortClass) )
        {
        // Stored values here must be Short. A String value yields an Integer key instead.
        if (itemDetails[column] instanceof java.lang.Number )
            sourceObj = (Short)itemDetails[column];
        else
            sourceObj = (new Integer((String) itemDetails[column]));
        }

        else if ( colTypes[column].getColumnClass() == (longClass==null?(longClass=classForName("java.lang.Long")):longClass) )
	  {
		if (itemDetails[column] instanceof java.lang.Long )
            sourceObj = (Long)itemDetails[column];
        else
            sourceObj = (new Long((String) itemDetails[column]));
        }
        else if ( colTypes[column].getColumnClass() == (doubleClass==null?(doubleClass=classForName("java.lang.Double")):doubleClass) )
        {
        if (itemDetails[column] instanceof java.lang.Double )
            sourceObj = (Double)itemDetails[column];
        else
            sourceObj = (new Double((String) itemDetails[column]));
        }

        else if ( colTypes[column].getColumnClass() == (floatClass==null?(floatClass=classForName("java.lang.Float")):floatClass) )
        {
        if (itemDetails[column] instanceof java.lang.Float )
            sourceObj = (Float)itemDetails[column];
        else
            sourceObj = (new Float((String) itemDetails[column]));
        }

        // If column is date time retrieve date/time/timestamp data
        else if ( colTypes[column].getColumnClass() == (dateFormatClass==null?(dateFormatClass=classForName("java.text.DateFormat")):dateFormatClass) )
        {
        // String values are tried as date-time, then as date only, then as time only. Text that
        // none of them parse becomes Date(0), the epoch, which sorts before later dates when
        // ascending.
        if (itemDetails[column] instanceof Date )
             sourceObj = (Date)itemDetails[column];
        else
        {
             try
             {
                sourceObj = (ScheduleDate.getDateTimeFormat().parse((String) itemDetails[column]));
             }
             catch (ParseException nfe1)
             {
                try
                {
                  sourceObj = (ScheduleDate.getDateFormat().parse((String) itemDetails[column]));
                }
                catch (ParseException nfe2)
                {
                  try
                  {
                    sourceObj = (ScheduleDate.getTimeFormat().parse((String) itemDetails[column]));
                  }
                  catch (ParseException nfe3)
                  {
                    sourceObj = new Date(0);
                  }
                }
              }
            }
          }

        else if ( colTypes[column].getColumnClass() == (stringClass==null?(stringClass=classForName("java.lang.String")):stringClass) )
        {
           sourceObj = collator.getCollationKey((String) itemDetails[column]);
        }
        else
          sourceObj = itemDetails[column];



      }
        else // Sorting on column -1, every item gets the same key
        {
          // Every row gets the same key for column -1, so that column never decides order and ties
          // fall to the next key.
          sourceObj = new Integer(0);
        }

        keys[k] =  ComparableObjectFactory.create(sourceObj);


      }

      return keys;
  }


  private Vector generateComparableObjects(ColumnSortOrder[] sortOrder)
  {
    // Element i of the result holds the keys for row i. Every row must implement
    // ObjectDataInterface.
    Vector comparableObj = new Vector(v.size());

    GenericObjectVector.waitForCollator();

    // Loop through each item in vector and retrieve the sort keys into an array
    if ( v.size() > 0 )
    {
      ContainerColumn[] colTypes = null;

      // Retrieve the data for the item
      for (int i = 0; i < v.size(); i++)
      {
        ObjectDataInterface item = (ObjectDataInterface)v.elementAt(i);
        comparableObj.addElement(generateComparableForObject(sortOrder, item));
      }
    }

    return comparableObj;
  }


  /**
   * quick sort a range of the vector
   */
  private void qsort(int leftStartIndex, int leftEndIndex) {

    // Quick sort over the inclusive range, with the last row as pivot. i scans right for a row
    // that belongs at or after the pivot, and j scans left for one that belongs at or before it.
    // They swap until they cross, and then the pivot is swapped into i, which is its final place.
    // A range of zero or one rows ends the recursion.
    if ( leftEndIndex > leftStartIndex )
    {
      ComparableObjectI testKeys[] =  (ComparableObjectI[]) comparableObjects.elementAt(leftEndIndex); // test against last element
      int i = leftStartIndex - 1;
      int j = leftEndIndex;
      int comparison=0;

      while (true)
      {
        // The bound keeps i inside the range; at most it stops on the pivot itself.
        while ( i < leftEndIndex) {
          ComparableObjectI[] tempKeys = (ComparableObjectI[]) comparableObjects.elementAt(++i);

          int k=0;
          // Compare each key; k ends one past the deciding key
          while (k < sortOrder.length)
          {
            // k ends one past the deciding key, so sortOrder[k-1] gives the direction of that key.
            // When every key ties, the last key's direction applies. For example, ascending row
            // key 5 against pivot key 3 gives comparison > 0, so the scan stops.
            comparison = compare(tempKeys[k],testKeys[k]);
            k++;
            if (comparison != 0)
              break;
          }
          // if item >= test item and isAscending flag or
          // if item < test item and !isAscending flag then break
          if ((comparison >= 0) == sortOrder[k-1].isAscending)
            break;

        }

        while ( j > leftStartIndex) {
          ComparableObjectI[] tempKeys = (ComparableObjectI[]) comparableObjects.elementAt(--j);

          int k=0;
          // Compare each key; k ends one past the deciding key
          while (k < sortOrder.length)
          {
            comparison = compare(tempKeys[k],testKeys[k]);
            k++;
            if (comparison != 0)
              break;

          }
          // if item <= test item and isAscending flag or
          // if item > test item and !isAscending flag then break
          if ((comparison <= 0) == sortOrder[k-1].isAscending)
            break;
        }

        // Crossed scans end the partition. Everything left of i now belongs before the pivot.
        if ( i >= j )
          break;

        swap(i, j);
      }

      swap(i, leftEndIndex);
      qsort(leftStartIndex, i - 1);
      qsort(i + 1, leftEndIndex);
    }
  }


 /**
  * Compares an entire data row, key by key
  */
  private int compareData(ComparableObjectI[] mainObj, ComparableObjectI[] testObj, ColumnSortOrder[] sortOrder)
  {
    int result = 0;

         // Compare entire row to determine the insertion point
        for ( int i =0; i < sortOrder.length && result == 0; i++ )
        {
        result = compare(mainObj[i],testObj[i]);

        if ( result != 0 && sortOrder[i].isAscending == false )
          result = ( result * -1 );
        }

    return result;
  }

  /**
  * Compares one key of an entire data row
   */
   private int compare(ComparableObjectI mainKey, ComparableObjectI testKey)
   {
   // A null key sorts before any non-null key, and two nulls compare equal.
   int comparison = 0;

      // Compare key using Objects compareTo method to determine ordering
      if ( mainKey!= null && testKey != null )
        comparison = mainKey.compareTo(testKey);

      // Need to treat NULL as a valid value
      else if ( mainKey == null && testKey != null )
          comparison = -1;

       // Need to treat NULL as a valid value
       else if ( mainKey!= null && testKey == null )
          comparison = 1;

      return comparison;
   }


   /**
   * Swaps an object and the data
   *
   * @param i - Index of first object to swap
   * @param j - Index of second object to swap
   */
    private void swap(int i, int j)
    {
    // Rows and their keys are swapped at the same indices so that row i stays paired with keys i.
    // The local v shadows the field.
    Vector v=this.v;
    Object temp = v.elementAt(i);

        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(temp, j);


        v = comparableObjects;
        temp = v.elementAt(i);

        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(temp, j);
    }

    // Determine if 2 single dimension arrays are equal
    private boolean compareArray(Object[] o1, Object[] o2)
    {
      boolean equal = true;

      if ( o1 == null && o2 == null )
        return true;
      else if ( o1 == null || o2 == null )
        equal = false;
      else if ( o1 == o2 )
        return true;
      else if ( o1.length != o2.length )
        equal = false;

      if ( equal == true )
      {
        for ( int i =0; i < o1.length; i++)
        {
          Object obj1 = o1[i];
          Object obj2 = o2[i];

          if ( !obj1.equals(obj2) )
          {
            equal = false;
            break;
          }
        }
      }

      return equal;
    }

   // Determine if 2 single dimension arrays are equal
    private boolean compareArray(int[] o1, int[] o2)
    {
      boolean equal = true;

      if ( o1 == null && o2 == null )
        return true;
      else if ( o1 == null || o2 == null )
        equal = false;
      else if ( o1 == o2 )
        return true;
      else if ( o1.length != o2.length )
        equal = false;

      if ( equal == true )
      {
        for ( int i =0; i < o1.length; i++)
        {
          int obj1 = o1[i];
          int obj2 = o2[i];

          if ( obj1 != obj2 )
          {
            equal = false;
            break;
          }
        }
      }

      return equal;
    }

  /**
   * Refresh this vector using the objects in my vector  refresher field.
   * The getRefreshedVector() method of the vector refresher will be called.
   *
   * For refresh the vector will be totaly re-created.
   */
  public void refresh() {
    // Without a refresher nothing happens. setVectorContents(Vector) sends nothing itself, so
    // "Reorder" is the only notification.
    if (refresher != null) {
        setVectorContents(refresher.getRefreshedVector());
	 notifyOf("Reorder");
    }
  }

  /**
   * This method is called when an element inside the vector has changed
   */
  public void update(Observable obs, Object parm) {

    // "REPLACE" from an element is passed on to this list's observers as "UPDATE".
    if ( parm instanceof String  && ((String)parm).equals("REPLACE"))
    {
      notifyOf("UPDATE");
    }
    // event type 2: object deleted
    else if ( (parm instanceof String && ((String)parm).equals("DELETE")) || (parm instanceof ObjectCollectionEvent && ((ObjectCollectionEvent)parm).getEventType() == 2))
    {
	// A type-2 event sent by another GenericObjectVector is not acted on. Otherwise obs is cast to
	// ObjectDataInterface and removed without a "DELETE" string, and one ObjectCollectionEvent
	// naming obs is sent instead.
	if (!(obs instanceof GenericObjectVector) || !(parm instanceof ObjectCollectionEvent))
	{
	  removeElement((ObjectDataInterface)obs);

	  setChanged();
	  notifyObservers(new ObjectCollectionEvent(this, 2, obs));
	  clearChanged();
	}
    }
  }

  /**
   * Add an element to the vector
   */
  public void addElement(ObjectDataInterface o) {
	  addElement(o, true);
  }

  /**
   * isNull becomes false even when notification is suppressed.
   */
  public void addElement(ObjectDataInterface o, boolean notifyOurObservers) {
    v.addElement(o);
    if ( o instanceof Observable )
    	((Observable)o).addObserver(this);

    isNull = false;

    if (notifyOurObservers)
    	notifyOf("Add");
  }

  /**
   * Insert an element into the vector and notify observers.
   */
  public void insertElement(ObjectDataInterface o, ColumnSortOrder sortOrder[], boolean notify ) {

    // Searches the inclusive range 0..size-1 against the keys cached by the last sort. The caller
    // must pass the same order that sort used, and no rows may have moved since.
    int insertRow = v.size();
    if ( comparableObjects != null )
    {
      ComparableObjectI keys[] = generateComparableForObject(sortOrder, o);
      if ( insertRow == 0 )
        comparableObjects.removeAllElements();
      else
        insertRow = binarySearch(sortOrder, keys, 0, v.size()-1);
      comparableObjects.insertElementAt(keys, insertRow);
    }

    v.insertElementAt(o, insertRow );

    if ( notify )
      notifyOf("INSERT");
  }

  /**
   * Binary search through the ordered vector to determine where to insert the new item.
   *
   */
    private int binarySearch(ColumnSortOrder[] sortOrder, ComparableObjectI [] insertedObject, int start, int finish)
    {
     ComparableObjectI []compareObject;

     int compare;

     // With one or two rows left, the new row is tested against start and then finish. It can land
     // after the last row: start 4, finish 5, new row greater than both returns 6.
     if ( finish-start <= 1 ) // Close enough on this pass
      {
         // Need to compare again to determine which range it is in
         compareObject = (ComparableObjectI[]) comparableObjects.elementAt(start);
         compare = compareData(insertedObject, compareObject, sortOrder);
         if (compare <= 0)
          {
            return start;
          }
          else
          {
	     compareObject = (ComparableObjectI[]) comparableObjects.elementAt(finish);
            compare = compareData(insertedObject, compareObject, sortOrder);
	     if (compare <= 0)
              {
                return finish;
              }
               else
               {
                return finish+1;
              }
              }
       }

      // middle rounds down and stays inside both halves, so the range shrinks to two rows. Any
      // result other than exactly -1 or 1, including 0, returns middle, placing the new row before
      // that equal row.
      int middle = (start+finish)/2;
     // Get middle element
     compareObject = (ComparableObjectI[]) comparableObjects.elementAt(middle);

     compare = compareData(insertedObject, compareObject, sortOrder);
     if ( compare == -1 )
       return binarySearch(sortOrder, insertedObject,start, middle);
		else
	  if (compare == 1)
       return binarySearch(sortOrder, insertedObject, middle, finish);

     return middle;
   }


  /**
   * Insert an element at a specific position in the vector.
   */
  public void insertElementAt(ObjectDataInterface o, int position ) {
    v.insertElementAt(o, position );

    isNull = false;
    notifyOf("Add");
  }

  /**
   * Adds the element; no sorting is done.
   */
  public void addElementAndSort(ObjectDataInterface o) {
    this.addElement(o);
  }

  /**
   * Return true if an object is already in the vector. The equals
   * method of the object will be used to test the equality.
   */
  public boolean contains(ObjectDataInterface o) {
    if ( v.contains(o) )
      return true;

    int vsize=v.size();
    for( int i=0; i < vsize; i++)
    {
      if ( o.equals((ObjectDataInterface) v.elementAt(i)))
	return true;
    }
    return false;
  }

  /**
   * Return the element located at the position passed in parameter
   */
  public ObjectDataInterface elementAt(int i) {
    return (ObjectDataInterface) v.elementAt(i);
  }

  /**
   * Return the index of an object in the vector.
   * The object passed in parameter must be found using the equals method
   * of the object to determine whether or not two objects are equal.
   */
  public int indexOf(ObjectDataInterface o) {
    return v.indexOf(o);
  }

  /**
   * Return the index of an object in the vector.
   * The object passed in parameter must be found using the equals method
   * of the object to determine whether or not two objects are equal.
   *
   */
  public int indexOf(ObjectDataInterface o, int i)
  {
    // A null object or a negative start returns -1 instead of throwing.
    if ( o == null || i < 0)
      return -1;

    return v.indexOf(o, i);
  }

  /**
   * Return true if the vector is empty
   */
  public boolean isEmpty() {
    return v.isEmpty();
  }

  /**
   * Delete all the elements in the vector without removing the observers.
   */
  public void removeAllElements() {
    // Removed elements keep this list as an observer and still send it notifications.
    v.removeAllElements();
    isNull = true;
    notifyOf("CLEAR");
  }

  /**
   * Remove the object from the vector.
   */
  public boolean removeElement(ObjectDataInterface o) {
	  return removeElement(o, true);
  }

  /**
   * Remove the object from the vector.
   */
  public boolean removeElement(ObjectDataInterface o, boolean suppressNotification) {
    int i = indexOf(o);
    boolean success = false;
    if ( i >= 0 ) {
    	if (suppressNotification) {
  			v.removeElementAt(i);
  			if ( o instanceof Observable ) { ((Observable)o).deleteObserver(this); }
    	} else {
    		removeElementAt(i);
    	}
    	success = true;
    }
    return success;
  }

  /*
   * Remove the element at a specific position in the vector
   */
  public void removeElementAt(int position) {
    Object o=v.elementAt(position);
    v.removeElementAt(position);

    if ( o instanceof Observable )
    {
      ((Observable)o).deleteObserver(this);
    }
    notifyOf("DELETE");
  }

  /*
   * Moves the position of a element up
   */
  public void moveElementAtUp(int currIdx)
  {
       // currIdx must be at least 1. Observers receive "Add" for the move.
       Object tmpObj = (ObjectDataInterface) v.elementAt(currIdx);
       v.removeElementAt(currIdx);
       v.insertElementAt(tmpObj,currIdx-1);
       notifyOf("Add");
  }

  /*
   * Moves the position of a element down
   */
   public void moveElementAtDown(int currIdx)
   {
       // currIdx must be at most size-2. With size 5 and currIdx 3, the row is removed and then
       // appended at index 4.
       Object tmpObj = (ObjectDataInterface) v.elementAt(currIdx);
       v.removeElementAt(currIdx);
       v.insertElementAt(tmpObj, currIdx + 1);
       notifyOf("Add");
   }

  protected void finalize() {
  }

  /**
   * Replace the element at the specified index with the specified object.
   */
  public void setElementAt(ObjectDataInterface o, int index, boolean doNotify ) {
    v.setElementAt(o, index);
    if(doNotify)
    	notifyOf("UPDATE");
  }

  public void setElementAt(ObjectDataInterface o, int index ) {
      setElementAt(o, index, true);
  }

  /**
   * Return the number of elements inside the vector.
   */
  public int size() {
    return v.size();
  }

  /**
   * This method sets a change flag to true and notifies all the observers
   * that the vector has changed.
   *
   * @param caller - Identifies why the vector changed, e.g. Add, Reorder, UPDATE,
   *						   INSERT, DELETE, CLEAR
   *
   */
  public void notifyOf(Object caller)
  {
    setChanged();
    notifyObservers(caller);
    clearChanged();
  }

  /**
   * A class name without a dot is qualified with packageName, so "Table" becomes "calbefen.Table"
   * by default. A throwaway instance is built only to read its columns; a class that is missing,
   * inaccessible or not instantiable returns null.
   */
  public ContainerColumn[] getVectorColumns(Object detailType)
  {
       String className;
    	// Prefix the package name when the class name is not qualified
		if((getClassName()).indexOf(".") < 0)
		 	className = new StringBuffer().append(packageName).append(".").append(getClassName()).toString();
		else
			className = getClassName();

        ObjectDataInterface dummy;
        try
        {
          dummy=(ObjectDataInterface)(Class.forName(className)).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        catch (IllegalAccessException i)
        {
            return null;
        }
        catch (InstantiationException x)
        {
            return null;
        }

    if(initializer != null)
    {
      // The initializer sets up the instance before its columns are read.
      initializer.construct(dummy);
    }


    return dummy.getColumns(detailType);
  }

  String[] getDetailStrings(ContainerColumn[] largeDetails)
  {
      String[] strArray = new String[largeDetails.length];

      for(int i=0; i<largeDetails.length; i++)
      {
        strArray[i]=largeDetails[i].getColumnName();
      }

      return strArray;
  }

  /**
   * Turns the checked ClassNotFoundException into an Error so the lookup can be used inside field
   * initializers and expressions.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  static Class genericObjectVectorClass;

  /**
   * Static fields initialize in text order. genericObjectVectorClass is declared above and is
   * still null here, so it gets filled now.
   */
  private static final String CLASSNAME = (genericObjectVectorClass==null?(genericObjectVectorClass=classForName("common.GenericObjectVector")):genericObjectVectorClass).getName();
  static Class navObjectClass;
  static Class navNumberObjectClass;
  static Class integerClass;
  static Class shortClass;
  static Class longClass;
  static Class doubleClass;
  static Class floatClass;
  static Class dateFormatClass;
  static Class stringClass;
}
