/*
 * Adapts a subscription's sub-table list to the kind of its parent Subscription. The stored Vector
 * holds whatever sub tables the caller set. For a JDBC parent (RDb but not DPropr), the RDb view
 * unwraps each element, while the JDBC view returns the stored list, or an empty one for DPropr.
 * Master and mirror lookups go to the parent's DPropr or JDBC object. setParent must run before
 * either sub-table view, since both call the parent without a null check.
 */
package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcSubTable;

import java.util.Vector;

public class SubscriptionRDb
{
    private Subscription parent = null;

    private Vector subtables = new Vector();

    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

    public Vector getSubscriptionRDbSubTables()
    {
        // Non-RDb and DPropr parents both get the stored Vector itself, so changes the caller
        // makes to it reach this object.
        if(!getParent().isTypeRDb())
        {
            return getSubtables();
        }
        if(getParent().isTypeDPropr())
        {
            return getSubtables();
        }
        // JDBC subscription: unwrap each JDBC sub table to its RDb sub table
        Vector v = new Vector();
        Vector t = getSubtables();
        int size = t.size();
        for(int i = 0; i < size; i++)
        {
            // Each stored element must be a SubscriptionJdbcSubTable here; any other type throws
            // ClassCastException.
            SubscriptionJdbcSubTable st = (SubscriptionJdbcSubTable)(t.elementAt(i));
            v.addElement(st.getSubscriptionRDbSubTable());
        }
        return v;
    }

    public Vector getSubscriptionJdbcSubTables()
    {
        if(!getParent().isTypeRDb())
        {
            return getSubtables();
        }
        if(getParent().isTypeDPropr())
        {
            // A fresh empty Vector, so adding to the result never changes the stored list.
            return (new Vector());
        }
        return getSubtables();
    }

    public Vector getSub_tables()
    {
        return getSubscriptionRDbSubTables();
    }

    public void setSub_tables(Vector v)
    {
        // Stores the Vector unchanged; for a JDBC parent, getSub_tables then returns the unwrapped
        // elements rather than what was set.
        setSubtables(v);
    }

    public SubscriptionDatasourceObject getMaster()
    {
        Subscription aParent  = getParent();
        if(aParent == null)
            return null;
        // Returns null when the parent is neither DPropr nor JDBC, or when its typed object is
        // null; DPropr is checked first.
        if(aParent.isTypeDPropr() && aParent.getObjectAsDPropr() != null)
            return aParent.getObjectAsDPropr().getMasterAs();
        else if(aParent.isTypeJdbc() && aParent.getObjectAsJdbc() != null)
            return aParent.getObjectAsJdbc().getMasterAs();
        return null;
    }

    public SubscriptionDatasourceObject getMirror()
    {
        Subscription aParent  = getParent();
        if(aParent == null)
            return null;
        if(aParent.isTypeDPropr() && aParent.getObjectAsDPropr() != null)
            return aParent.getObjectAsDPropr().getMirrorAs();
        else if(aParent.isTypeJdbc() && aParent.getObjectAsJdbc() != null)
            return aParent.getObjectAsJdbc().getMirrorAs();
        return null;
    }

    public Subscription getParent() { return parent; }
    public void setParent(Subscription subscription) { parent = subscription; }

    public Vector getSubtables() { return subtables; }
    public void setSubtables(Vector tables) { subtables = tables; }
}
