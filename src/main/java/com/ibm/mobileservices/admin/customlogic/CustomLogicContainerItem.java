package com.ibm.mobileservices.admin.customlogic;

import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.ContainerColumn;
import common.ObjectAction;
import common.ObjectDataInterface;

/**
 * Wraps one CustomLogicInstance as a container row with three read-only columns. Column order in
 * getContainerColumns must match the slot order filled by getData.
 */
public class CustomLogicContainerItem
       extends ContainerItem
       implements ObjectDataInterface
{
     private CustomLogicInstance customLogicInstance = null;

     public static final String copyrightNotice = "Licensed Materials -- Property of Example Corp\n"
         + "(c) Copyright Example Corp, 2000-2003.\n"
         + "All Rights Reserved.\n"
         + "US Government Users Restricted Rights -\n"
         + "Use, duplication or disclosure restricted by\n"
         + "GSA ADP Schedule Contract with Example Corp.";

     /**
      * This constructor takes a CustomLogicInstance and produces
      * a CustomLogicContainerItem.
      *
      * @param aCustomLogicInstance A CustomLogicInstance.
      */
     public CustomLogicContainerItem(CustomLogicInstance aCustomLogicInstance)
     {
          /**
           * Preserve the CustomLogicInstance.
           */
          customLogicInstance = aCustomLogicInstance;
     }

     /**
      * This method produces and returns a new cloned instance.
      *
      * @return A CustomLogicContainerItem.
      */
     public CustomLogicContainerItem cloneIt()
     {
          // The new item holds the result of cloneIt on the instance, never this item's own
          // instance. A null instance throws NullPointerException here.
          CustomLogicInstance clonedCustomLogicInstance = customLogicInstance.cloneIt();

          CustomLogicContainerItem containerItem = new CustomLogicContainerItem(clonedCustomLogicInstance);

          return containerItem;
     }

     /**
      * These are cached lazily by getContainerColumns and stay set for later calls.
      */
     static Class jCheckBoxClass;
     static Class stringClass;

     /**
      * This method returns the Columns for this Object.
      *
      * @return The Columns for this Object.
      * @see #getColumns(Object)
      */
     public static ContainerColumn[] getContainerColumns()
     {
          // Slots 0 to 2 are the enabled check box, the type and the class name. They must stay in
          // step with getData slots 0 to 2.
          ContainerColumn[] columns =
          {
              /*  0 */ new ContainerColumn(DSYStringPool.get(176), (jCheckBoxClass == null ? (jCheckBoxClass = loadClass("javax.swing.JCheckBox")) : jCheckBoxClass), 4),
              /*  1 */ new ContainerColumn(DSYStringPool.get(288), (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass), 32),
              /*  2 */ new ContainerColumn(DSYStringPool.get(38), (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass), 32),
          };

          return columns;
     }

     /**
      * This method returns the Columns for this Object.
      * Refer to getContainerColumns().
      *
      * @param  scope Not used.
      * @return The Columns for this Object.
      * @see    #getContainerColumns()
      */
     public ContainerColumn[] getColumns(Object scope)
     {
         // The scope is ignored, and every call builds a new array.
         return getContainerColumns();
     }

     /**
      * This method returns the Data from this Object.
      *
      * @param array The Data Object[] array to set.
      * @param scope Not used.
      */
     public void getData(Object[] array, Object scope)
     {
         // Starting at -1 makes the pre-increments write slots 0, 1 and 2. The caller's array
         // needs at least three elements, or ArrayIndexOutOfBoundsException is thrown.
         int index = -1;

         /*  0 */ array[++index] = DSYUtilities.getBoolean(customLogicInstance.isEnabled());
         /*  1 */ array[++index] = customLogicInstance.getTypeToString();
         /*  2 */ array[++index] = customLogicInstance.getClassName();
     }

     /**
      * This method returns the full name of the Object.
      * There is none, so null is returned.
      *
      * @return null.
      */
     public String getFullName()
     {
          return null;
     }

     /**
      * This method will be called if an editable Column's Data has
      * been edited.  If a Container has no editable columns then
      * this method is never called.
      * @param value  The Object being set.
      * @param column The 0-based number of the column being edited.
      * @see #getColumns(Object)
      */
     public void setData(Object value, int column)
     {
         // not editable
     }

     /**
      * This method returns the context specific Actions that can be
      * performed on this Object.  There are none.
      *
      * @return null.
      */
     public ObjectAction[]	getActions()
     {
         return null;
     }

     /**
      * This method provides a printable name of this item.
      *
      * @return A printable name.
      */
     public String toString()
     {
         // A null instance appends as "null" rather than failing.
         return new StringBuffer().append(getClass().getName()).append(' ').append(customLogicInstance).toString();
     }

     /**
      * This method returns the CustomLogicInstance.
      *
      * @return CustomLogicInstance.
      */
     public CustomLogicInstance getCustomLogicInstance()
     {
          return customLogicInstance;
     }

     /**
      * This method sets the CustomLogicInstance.
      *
      * @param customLogicInstance CustomLogicInstance.
      */
     public void setCustomLogicInstance(CustomLogicInstance customLogicInstance)
     {
          this.customLogicInstance = customLogicInstance;
     }

    /**
     * This method is used to load a class.
     *
     * @param className The Class name.
     * @return A Class.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }

        catch (ClassNotFoundException e)
        {
            // This rethrows as an unchecked error so the helper can be called inside the column
            // array initializer without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
