/*
 * Presents one RDbIndexInfo as a read-only row with two string columns, the index name and its
 * column names. getData copies the two values into the row array, while setData ignores edits and
 * no actions or full name are offered.
 */
package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.server.RDbIndexInfo;

import common.ContainerColumn;
import common.ObjectAction;
import common.ObjectDataInterface;

public class SubscriptionRDbIndexInfoContainerItem extends ContainerItem implements ObjectDataInterface
{
    private RDbIndexInfo indexInfo = null;

    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

    public SubscriptionRDbIndexInfoContainerItem(RDbIndexInfo aIndexInfo)
    {
        setIndexInfo(aIndexInfo);
    }
    /**
     * Wraps the index info's own clone in a new item; indexInfo must be non-null.
     */
    public SubscriptionRDbIndexInfoContainerItem cloneIt()
    {
        return new SubscriptionRDbIndexInfoContainerItem(getIndexInfo().cloneIt());
    }

    public static ContainerColumn[] getContainerColumns()
    {
        // The name column is 16 wide and the column-names column 128; the String class is resolved
        // on the first call and cached in stringClass.
        return(
            new ContainerColumn[]
            {
                new ContainerColumn(DSYStringPool.get(252),    (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),    16),
                new ContainerColumn(DSYStringPool.get(312),    (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),    128),
            });
    }

    public ContainerColumn[] getColumns(Object scopeIgnored)
    {
        return getContainerColumns();
    }

    public void getData(Object[] data, Object scopeIgnored)
    {
        // The row array needs at least two slots and indexInfo must be set, or the indexing or the
        // getter call fails.
        data[0] = getIndexInfo().getName();
        data[1] = getIndexInfo().getColnames();
    }

    public String getFullName()
    {
        return null;
    }

    public void setData(Object aData, int index)
    {
    }

    public ObjectAction[] getActions()
    {
        return null;
    }

    public String toString()
    {
        // The index info's own string form follows the class name, and reads "null" when none is
        // set.
        return(getClass().getName() + ' ' + getIndexInfo());
    }

    public RDbIndexInfo getIndexInfo() { return indexInfo; }
    public void setIndexInfo(RDbIndexInfo aIndexInfo) { indexInfo = aIndexInfo; }

    // Lazily resolved column value class
    static Class stringClass;
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the column array can
     * call it inline.
     */
    static Class classForName(String s) { try { return Class.forName(s); } catch (ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); } }
}
