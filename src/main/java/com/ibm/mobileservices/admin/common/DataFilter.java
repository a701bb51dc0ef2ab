/*
 * Models a named property with a default value and an optional override value, loads group
 * properties from DSY.GROUP_PROPERTIES, and writes group or client property rows through SQL text
 * built from DSYUtilities quoting helpers. updateDataFilters drives the private associate, update
 * and disassociate helpers through one shared Context, and checks its error state after each
 * statement to choose the next step. Failures are shown to the user through DSYUtilGUI dialogs
 * instead of being thrown. The equal and getChangedProperties methods compare vectors of filters
 * by their text form.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.common.Messages;

import common.Context;
import common.SQLExecute;

import calbefen.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DataFilter
{
    /**
     * The name starts as an empty string, while defaultValue and value start as null, and
     * getClientValue prefers value over defaultValue.
     */
    private String name         = "";
    private String defaultValue      ;
    private String value             ;

    /**
     * isKeyword matches the filter's effective client value against these entries.
     */
    public static String KEYWORDS[] =
       {"$USERNAME"};

    public static final String copyrightNotice =
      "Licensed Materials -- Property of Example Vendor\n"+
      "(c) Copyright Example Vendor, 2000-2003.\n"+
      "All Rights Reserved.\n"+
      "US Government Users Restricted Rights -\n"+
      "Use, duplication or disclosure restricted by\n"+
      "GSA ADP Schedule Contract with Example Vendor.";

    public DataFilter()
    {
    }

    /**
     * Trimming here lets names compare with equals in updateDataFilters and getChangedProperties
     * even when the inputs had stray blanks; a null input stays null.
     */
    public DataFilter(String aName, String aDefaultValue)
    {
        if(aName != null)
            aName = aName.trim();
        if(aDefaultValue != null)
            aDefaultValue = aDefaultValue.trim();
        setName(aName);
        setDefaultValue(aDefaultValue);
    }

    public DataFilter(String aName, String aDefaultValue, String aValue)
    {
        this(aName,aDefaultValue);
        if(aValue != null)
            aValue = aValue.trim();
        setValue(aValue);
    }

    public boolean isKeyword()
    {
        // This uses getClientValue, so when value is null the default value is the one that gets
        // matched.
        return DSYUtilities.contains(KEYWORDS,getClientValue());
    }

    /**
     * Every gid gets its own query, and all rows go into one Vector. Each row becomes a DataFilter
     * whose default value is the stored VALUE and whose value is null. A null gids array throws
     * NullPointerException, and an empty one returns an empty Vector.
     */
    public static Vector getDataFiltersForGroupId(Database database, String[] gids)
    {
        Vector properties = new Vector();
        // A connection failure is recorded in this Context rather than thrown, which is why its
        // SQL exception is checked next.
        Context context = new Context(null);
        Connection con = database.getConnection(context);
        if(context.getSQLException() == null)
        {
            for(int i = 0; i < gids.length; ++i)
            {
                String gid = gids[i];
                String sql = "SELECT DISTINCT DSY.GROUP_PROPERTIES.NAME, DSY.GROUP_PROPERTIES.VALUE";
                sql = sql + " FROM DSY.GROUP_PROPERTIES";
                sql = sql + DSYUtilities.whereId("DSY.GROUP_PROPERTIES.GROUP_ID",gid,false);
                sql = sql + " ORDER BY DSY.GROUP_PROPERTIES.NAME";
                if(DSYUtilities.tracingSQL())
                    DSYUtilities.traceSQL("com.ibm.mobileservices.admin.common.DataFilter","getDataFiltersForGroupId",new Object[]{database,gid},sql);
                // The same Context is reused for every gid; SQLExecute reads the SQL from it and
                // leaves the result set in it.
                context.setSQL(sql);
                SQLExecute sqlExecute = new SQLExecute(context);
                sqlExecute.run();
                ResultSet rs = context.getResultSet();
                // A null result set counts as a failure. The user sees the context's SQL
                // exception, and the loop moves on to the next gid.
                if(rs == null)
                {
                    DSYUtilGUI.handleException(context);
                }
                else
                {
                    try
                    {
                        while(rs.next())
                        {
                            String rs1 = rs.getString(1);
                            if(rs1 != null)
                                rs1 = rs1.trim();
                            String rs2 = rs.getString(2);
                            if(rs2 != null)
                                rs2 = rs2.trim();
                            properties.addElement(new DataFilter(rs1,rs2));
                        }
                        rs.close();
                    }
                    catch(SQLException e)
                    {
                        DSYUtilGUI.handleException(e);
                        try
                        {
                            rs.close();
                        }
                        catch(SQLException e2)
                        {
                        }
                        // This drops everything gathered so far, including rows from earlier gids,
                        // but later gids can still add rows.
                        properties = new Vector();
                    }
                }
            }
        }
        else
        {
            DSYUtilGUI.handleException(context);
        }
        // The connection is handed back on both the success and the failure path.
        database.freeConnection(con);
        return properties;
    }

    /**
     * For a client, all of the id's rows are deleted first and every new filter is inserted. For a
     * group, each new filter is inserted, and any error from that insert leads to an UPDATE with
     * the same values. Afterwards, group rows whose name is absent from newProps are deleted. For
     * example, with orig {A,B} and new {B,C}, C is inserted, B is inserted or else updated, and A
     * is deleted.
     */
    public static void updateDataFilters(boolean isGroup, Context context, String id, Vector origProps, Vector newProps)
    {
        if(!isGroup)
            disassociateAll(isGroup,context,id);

        for(int i = 0; i < newProps.size(); i++)
        {
            DataFilter df = (DataFilter) newProps.elementAt(i);
            associate(isGroup,context,id,df);
            // Errors raised by the fallback update are not checked here.
            if(context.apiError())
            {
                update(isGroup,context,id,df);
            }
        }

        // Client rows were all removed at the start, so there are no stale names left to delete.
        if(!isGroup)
            return;

        for(int i = 0; i < origProps.size(); i++)
        {
            DataFilter c = (DataFilter) origProps.elementAt(i);
            boolean exists = false;
            for(int j = 0; j < newProps.size(); j++)
            {
                DataFilter newProp = (DataFilter) newProps.elementAt(j);
                if(c.getName().equals(newProp.getName()))
                {
                    exists = true;
                    break;
                }
            }
            if(!exists)
            {
                disassociate(isGroup,context,id,c);
                // The first failed delete shows a message and stops, so the remaining stale names
                // are left in place.
                if(context.apiError())
                {
                    if(isGroup)
                        DSYUtilGUI.displayDSYMessage(Messages.DSYM021E,new String[]{c.getName()},context);
                    else
                        DSYUtilGUI.displayDSYMessage(Messages.DSYM020E,new String[]{c.getName()},context);
                    return;
                }
            }
        }
    }

    /**
     * Groups store the default value in VALUE, and clients store the override value. For group g1
     * with name REGION and default EAST, this builds INSERT INTO DSY.GROUP_PROPERTIES
     * (GROUP_ID,NAME,VALUE) VALUES(g1,REGION,EAST), with each value quoted by DSYUtilities.
     */
    private static void associate(boolean isGroup, Context context, String id, DataFilter df)
    {
        String objname = "CLIENT";
        if(isGroup)
            objname = "GROUP";

        String sql = "INSERT INTO DSY." + objname + "_PROPERTIES";
        sql = sql + " (" + objname + "_ID,NAME,VALUE)";
        sql = sql + " VALUES(";
        if(isGroup)
            sql = sql + getSQLGroup_id(id);
        else
            sql = sql + getSQLClient_id(id);
        sql = sql + "," + df.getSQLName() + ",";
        if(isGroup)
            sql = sql + df.getSQLDefaultValue();
        else
            sql = sql + df.getSQLValue();
        sql = sql + ")";
        if(DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL("com.ibm.mobileservices.admin.common.DataFilter","associate",new Object[]{isGroup+"",context,id,df},sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * NAME is set to the same name that the WHERE clause matches, so in effect only VALUE changes
     * on the single row for this id and name.
     */
    private static void update(boolean isGroup, Context context, String id, DataFilter df)
    {
        String objname = "CLIENT";
        if(isGroup)
            objname = "GROUP";

        String sql = "UPDATE DSY." + objname + "_PROPERTIES";
        sql = sql + " SET NAME=" + df.getSQLName() + ", ";
        if(isGroup)
            sql = sql + " VALUE=" + df.getSQLDefaultValue();
        else
            sql = sql + " VALUE=" + df.getSQLValue();
        sql = sql + buildWhere(isGroup, id, df);
        if(DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL("com.ibm.mobileservices.admin.common.DataFilter","update",new Object[]{isGroup+"",context,id,df},sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    private static void disassociate(boolean isGroup, Context context, String id, DataFilter df)
    {
        String objname = "CLIENT";
        if(isGroup)
            objname = "GROUP";

        String sql = "DELETE FROM DSY." + objname + "_PROPERTIES";
        sql = sql + buildWhere(isGroup,id,df);
        if(DSYUtilities.tracingSQL())
            DSYUtilities.traceSQL("com.ibm.mobileservices.admin.common.DataFilter","disassociate",new Object[]{isGroup+"",context,id,df},sql);
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * Passing null makes buildWhere leave out the NAME condition, so every row for the id is
     * deleted.
     */
    private static void disassociateAll(boolean isGroup, Context context, String id)
    {
        disassociate(isGroup,context,id,null);
    }

    /**
     * This produces " WHERE (GROUP_ID=id)" or " WHERE (CLIENT_ID=id)", with " AND NAME=name" added
     * before the closing parenthesis when df is not null.
     */
    private static String buildWhere(boolean isGroup, String id, DataFilter df)
    {
        String objname = "CLIENT";
        if(isGroup)
            objname = "GROUP";

        String sql = " WHERE (" + objname + "_ID=";
        if(isGroup)
            sql = sql + getSQLGroup_id(id);
        else
            sql = sql + getSQLClient_id(id);
        if(df != null)
            sql = sql + " AND NAME=" + df.getSQLName();
        sql = sql + ')';
        return sql;
    }

    /**
     * The comparison ignores order and works on toString text: sizes must match, and each element
     * of v1 must match some element of v2. Duplicates are not counted, so {A,A} equals {A,B}. Two
     * nulls are equal, and exactly one null is not.
     */
    public static boolean equal(Vector v1, Vector v2)
    {
        if(v1 != null && v2 != null)
        {
            int size1 = v1.size();
            int size2 = v2.size();
            if(size1 != size2)
                return false;
            for(int i = 0; i < size1; ++i)
            {
                Object df1 = v1.elementAt(i);
                boolean isEqual = false;
                for(int j = 0; j < size2; ++j)
                {
                    Object df2 = v2.elementAt(j);
                    if(df1.toString().equals(df2.toString()))
                    {
                        isEqual = true;
                        break;
                    }
                }
                if(!isEqual)
                    return false;
            }
            return true;
        }
        else
        {
            if(v1 == null && v2 == null)
                return true;
            return false;
        }
    }

    //-- displayable accessors

    public String getClientValue()
    {
        if(getValue() != null)
            return getValue();
        else
            return getDefaultValue();
    }

    //-- sql coordinated values

    public static String getSQLGroup_id(String s)
    {
        // Group ids and client ids are quoted the same way.
        return DSYUtilities.quoteId(s,false);
    }

    public static String getSQLClient_id(String s)
    {
        return DSYUtilities.quoteId(s,false);
    }

    public String getSQLName()
    {
        return getSQLName(getName());
    }

    public static String getSQLName(String s)
    {
        return DSYUtilities.quote(s,false);
    }

    public String getSQLDefaultValue()
    {
        return getSQLDefaultValue(getDefaultValue());
    }

    public static String getSQLDefaultValue(String s)
    {
        return DSYUtilities.quote(s,true);
    }

    public String getSQLValue()
    {
        return getSQLValue(getValue());
    }

    public static String getSQLValue(String s)
    {
        return DSYUtilities.quote(s,true);
    }

    /**
     * Returns the new filters whose name is missing from oldProperties or whose name;default;value
     * text differs from the old one. Old filters that were removed are not reported. For example,
     * old {A;x;null} and new {A;y;null, B;z;null} gives both new entries. Unless both vectors are
     * null, both must be non-null.
     */
    public static Vector getChangedProperties(Vector oldProperties, Vector newProperties)
    {
        if(equal(oldProperties,newProperties))
            return new Vector();
        Vector changedProps = new Vector();
        DataFilter newdf;
        DataFilter origdf;
        DataFilter df;
        for(int i = 0; i < newProperties.size(); ++i)
        {
            newdf = (DataFilter) newProperties.elementAt(i);
            origdf = null;
            for(int j = 0; j < oldProperties.size(); ++j)
            {
                df = (DataFilter) oldProperties.elementAt(j);
                if(df.getName().equals(newdf.getName()))
                {
                    origdf = df;
                    break;
                }
            }
            if(origdf == null || !newdf.toCompareString().equals(origdf.toCompareString()))
                changedProps.addElement(newdf);
        }
        return changedProps;
    }

    public String toString()
    {
        // Concatenation renders null fields as "null", as in "REGION;EAST;null".
        return getName() + ';' + getDefaultValue() + ';' + getValue();
    }

    public String toCompareString()
    {
        return toString();
    }

    //-- accessor methods

    public String getName()
    {
        return name;
    }
    public void setName(String param)
    {
        name = param;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }
    public void setDefaultValue(String param)
    {
        defaultValue = param;
    }

    public String getValue()
    {
        return value;
    }
    public void setValue(String param)
    {
        value = param;
    }

}
