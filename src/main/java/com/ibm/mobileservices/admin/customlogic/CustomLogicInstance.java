package com.ibm.mobileservices.admin.customlogic;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import common.Context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * One custom logic class registered for a table or mirror database (row of DSY.CL_IMPL_MAP):
 * the object id, the point where it runs (type), the class name and whether it is enabled.
 * Types follow com.ibm.db2ess.metadata.CustomLogic: 0 before and 1 after database replication,
 * 2 table replication, 3 before and 4 after it, 5 table sync-in, 6 before and 7 after it.
 */
public class CustomLogicInstance
{
    /** The string pool ids of the type names, by type. */
    private static final int[] TYPE_NAMES = { 74, 73, 394, 396, 395, 398, 400, 399 };

    private String object_id;
    private int type;
    private String className;
    private String enabled = "N";
    private Object parent;

    public CustomLogicInstance(String anObject_id, int aType, String aClassName, String anEnabled)
    {
        object_id = anObject_id;
        type = aType;
        className = aClassName;
        enabled = anEnabled;
    }

    /** The control database always holds DSY.CL_IMPL_MAP. */
    public static boolean isSupported()
    {
        return true;
    }

    /** The instances stored for the object id, by type; empty when there are none or the read fails. */
    public static Vector retrieveInstances(String objectId)
    {
        Vector v = new Vector();
        if (objectId == null)
            return v;
        Connection con = null;
        PreparedStatement ps = null;
        DSYDatabase db = DSYDatabase.getSingleInstance();
        try
        {
            con = db.getConnection();
            ps = con.prepareStatement(
                "SELECT TYPE, CLASSNAME, ENABLED FROM DSY.CL_IMPL_MAP WHERE OBJECT_ID = ? ORDER BY TYPE");
            ps.setBytes(1, DSYUtilities.toDecimal(objectId));
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                v.addElement(new CustomLogicInstance(objectId, rs.getInt(1), rs.getString(2).trim(), rs.getString(3)));
            ps.close();
        }
        catch (Exception e)
        {
            if (DSYUtilities.tracingException())
                DSYUtilities.traceException(CustomLogicInstance.class.getName(), "retrieveInstances", e);
        }
        finally
        {
            if (ps != null)
                try { ps.close(); } catch (Exception ignored) { }
            if (con != null)
                db.releaseConnection(con);
        }
        return v;
    }

    /** Deletes every instance of the object id, on the context's connection. */
    public static void delete(Context context, String objectId)
    {
        run(context, "DELETE FROM DSY.CL_IMPL_MAP WHERE OBJECT_ID = ?", objectId, null);
    }

    /** Inserts this instance on the context's connection; an instance without a class name is not stored. */
    public void insert(Context context)
    {
        if (className == null || className.trim().length() == 0)
            return;
        run(context, "INSERT INTO DSY.CL_IMPL_MAP (OBJECT_ID, TYPE, CLASSNAME, ENABLED) VALUES (?, ?, ?, ?)", object_id, this);
    }

    private static void run(Context context, String sql, String objectId, CustomLogicInstance cl)
    {
        context.setSQL(sql);
        PreparedStatement ps = null;
        try
        {
            ps = context.getConnection().prepareStatement(sql);
            ps.setBytes(1, DSYUtilities.toDecimal(objectId));
            if (cl != null)
            {
                ps.setInt(2, cl.getType());
                ps.setString(3, cl.getClassName().trim());
                ps.setString(4, cl.isEnabled() ? "Y" : "N");
            }
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e)
        {
            context.setException(e);
        }
        finally
        {
            if (ps != null)
                try { ps.close(); } catch (Exception ignored) { }
        }
    }

    public CustomLogicInstance cloneIt()
    {
        CustomLogicInstance c = new CustomLogicInstance(object_id, type, className, enabled);
        c.setParent(parent);
        return c;
    }

    public String getTypeToString()
    {
        return type >= 0 && type < TYPE_NAMES.length ? DSYStringPool.get(TYPE_NAMES[type]) : String.valueOf(type);
    }

    public String getObject_id() { return object_id; }
    public void setObject_id(String s) { object_id = s; }
    public int getType() { return type; }
    public void setType(int t) { type = t; }
    public String getClassName() { return className; }
    public void setClassName(String s) { className = s; }
    public boolean isEnabled() { return "Y".equals(enabled); }
    public void setEnabled(String yn) { enabled = yn; }
    public Object getParent() { return parent; }
    public void setParent(Object p) { parent = p; }

    public String toString()
    {
        return "type=" + type + "; className=" + className + "; enabled=" + enabled;
    }
}
