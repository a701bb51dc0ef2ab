/*
 * Presents one RDbColumnInfo as a row in a seven-column container view. getContainerColumns gives
 * the headers and value classes. getData first normalises the column's flags, writing them back
 * into the RDbColumnInfo, then copies them into the row array. The item is read-only: setData
 * ignores edits, and there are no actions or full name.
 */
package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;

import common.ContainerColumn;
import common.ObjectAction;
import common.ObjectDataInterface;

public class SubscriptionRDbColumnInfoContainerItem extends ContainerItem implements ObjectDataInterface
{
    private RDbColumnInfo columnInfo = null;

    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

    public SubscriptionRDbColumnInfoContainerItem(RDbColumnInfo aColumnInfo)
    {
        setColumnInfo(aColumnInfo);
    }

    /**
     * The target name is replaced only when aDb2eName is non-null and the current target name is
     * non-empty; the Y/N strings become booleans through DSYUtilities.isY.
     */
    private SubscriptionRDbColumnInfoContainerItem(String aId, RDbColumnInfo aColumnInfo, String aRepl_sub_table_id, String aSubscribe, String aKey, String aDb2eName, String aConstraint, String aDatafilter)
    {
        this(aColumnInfo);
        getColumnInfo().setId(aId);
        getColumnInfo().setRepl_sub_table_id(aRepl_sub_table_id);
        getColumnInfo().setSubscribe(DSYUtilities.isY(aSubscribe));
        getColumnInfo().setTargetKey(DSYUtilities.isY(aKey));
        if(aDb2eName != null && getColumnInfo().getTargetName().length() != 0)
        {
            getColumnInfo().setTargetName(aDb2eName);
        }
        getColumnInfo().setConstraint(aConstraint);
        getColumnInfo().setDatafilter(aDatafilter);
    }

    public SubscriptionRDbColumnInfoContainerItem cloneIt()
    {
        // Wraps the column info's own clone in a new item; columnInfo must be non-null.
        return new SubscriptionRDbColumnInfoContainerItem(getColumnInfo().cloneIt());
    }
    
    public static ContainerColumn[] getContainerColumns()
    {
        // Seven columns in display order: three check boxes (subscribe, key, replicate) and four
        // strings, with widths of 4, 16 or 32, and one column using the two-argument default. The
        // Class values are resolved once and cached in the static fields.
        return(
            new ContainerColumn[]
            {
                new ContainerColumn(DSYStringPool.get(371),    (checkBoxClass != null ? checkBoxClass : (checkBoxClass = classForName("javax.swing.JCheckBox"))),    4),
                new ContainerColumn(DSYStringPool.get(290),    (checkBoxClass != null ? checkBoxClass : (checkBoxClass = classForName("javax.swing.JCheckBox"))),    4),
                new ContainerColumn(DSYStringPool.get(331),    (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),    16),
                new ContainerColumn(DSYStringPool.get(401),    (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),    16),
                new ContainerColumn(DSYStringPool.get(298),    (checkBoxClass != null ? checkBoxClass : (checkBoxClass = classForName("javax.swing.JCheckBox"))),    4),
                new ContainerColumn(DSYStringPool.get(87),    (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))),
                new ContainerColumn(DSYStringPool.get(59),    (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),    32),
            });
    }

    public ContainerColumn[] getColumns(Object scopeIgnored)
    {
        return getContainerColumns();
    }

    public void getData(Object[] data, Object scopeIgnored)
    {
        RDbColumnInfo colInfo  = getColumnInfo();
        if(colInfo != null)
        {
            // These rules run in order and change the stored info, not just the row. A primary key
            // forces target key, replicate and subscribe; a subscribed column is replicated; a
            // non-replicated column that is not nullable and has no default is replicated. Last,
            // an unsupported type clears replicate and subscribe. Example: an unsupported primary
            // key ends with target key true but replicate and subscribe false.
            if(colInfo.isPrimaryKey())
            {
                colInfo.setTargetKey(true);
                colInfo.setReplicate(true);
                colInfo.setSubscribe(true);
            }
            if(colInfo.isSubscribed())
            {
                colInfo.setReplicate(true);
            }
            if(!colInfo.isReplicated() && !colInfo.isNullable()  && colInfo.getDefaultValue() == null)
            {
                colInfo.setReplicate(true);
            }
            if(!colInfo.isTypeSupported())
            {
                colInfo.setReplicate(false);
                colInfo.setSubscribe(false);
            }
        }
        if(colInfo == null)
        {
            return;
        }
        data[0] = DSYUtilities.getBoolean(colInfo.isSubscribed());
        data[1] = DSYUtilities.getBoolean(colInfo.isTargetKey());
        data[2] = colInfo.getName();
        data[3] = colInfo.getTargetName();
        // A row of seven or more slots gets the replicate flag at index 4, with filter and
        // constraint after it; a shorter row, which needs at least six slots, leaves the flag out.
        if(data.length > 6)
        {
            data[4] = DSYUtilities.getBoolean(colInfo.isReplicated());
            data[5] = colInfo.getDatafilter();
            data[6] = colInfo.getConstraint();
        }
        else
        {
            data[4] = colInfo.getDatafilter();
            data[5] = colInfo.getConstraint();
        }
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
        return(getClass().getName() + ' ' + getColumnInfo());
    }

    public RDbColumnInfo getColumnInfo() { return columnInfo; }
    public void setColumnInfo(RDbColumnInfo aColumnInfo) { columnInfo = aColumnInfo; }

    // Lazily resolved column value classes
    static Class checkBoxClass;
    static Class stringClass;
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the column array can
     * resolve classes inline.
     */
    static Class classForName(String s) { try { return Class.forName(s); } catch (ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); } }
}
