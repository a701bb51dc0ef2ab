package com.ibm.mobileservices.properties;

/** A typed name/value pair with an optional description,
 * as stored in the dsy.properties table.
 */
public class DSYProperty {
    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

    private String type=null;
    private String name=null;
    private String value=null;
    private String description=null;

    /** Default ctor
      */
    public DSYProperty() {
    }

    /** Ctor; each attribute is normalized by its setter
      */
    public DSYProperty(String aType,String aName,String aValue,String aDescription) {
        setType(aType);
        setName(aName);
        setValue(aValue);
        setDescription(aDescription);
    }

    /** toString; values of password properties are masked
     */
    public String toString() {
        // Masks the value when the name contains PASSWORD in any case; for example, "Db.Password"
        // prints "********".
        if (getName().toUpperCase().indexOf("PASSWORD")>-1)
        {
            return "["+getType()+"] "+getName()+"=********";
        }

        return "["+getType()+"] "+getName()+"="+getValue();
    }

    /** toUserFriendlyString
     * Prefixes the description, if any, as a "# " comment line.
     */
    public String toUserFriendlyString() {
        String foo="";
        if (getDescription()!=null) {
            // The description becomes a "# " line ahead of the name=value line.
            foo=foo+"# "+getDescription()+"\n";
        }

        foo=foo+toString();
        return foo;
    }

    // doubles single quotes so the text is safe inside an SQL string literal
    private static String escapeQuotes(String text) {
        // Doubles each quote so the text stays inside an SQL string literal; for example, O'Brien
        // becomes O''Brien.
        return text==null ? null : text.replace("'","''");
    }

    /** Attributes and accessor methods
     */
    public String getType() {
        return type;
    }

    /**
     * Trimmed, and blank input becomes null, so toSQLType then returns the bare keyword null.
     */
    public void setType(String param) {
        // set the attribute
        type=param;

        // be safe
        if (type!=null) {
            // trim it
            type=type.trim();

            // set empty string back to null
            if (type.equals("")) {
                type=null;
            }
        }
    }

    public String toSQLType() {
        // be safe with nulls
        if (getType()==null) {
            return "null";
        }
        else {
            return "'"+escapeQuotes(getType())+"'";
        }
    }


    public String getName() {
        return name;
    }

    /**
     * Trimmed but, unlike the other setters, an empty name stays "" rather than becoming null.
     */
    public void setName(String param) {
        name=param;

        // be safe
        if (name!=null) {
            // trim it
            name=name.trim();
        }
    }

    public String toSQLName() {
        return "'"+escapeQuotes(getName())+"'";
    }


    public String getValue() {
        return value;
    }

    public void setValue(String param) {
        value=param;

        // be safe
        if (value!=null) {
            // trim it
            value=value.trim();

            // set empty string back to null
            if (value.equals("")) {
                value=null;
            }
        }
    }

    /**
     * Returns the bare keyword null or a quoted, escaped literal; for example, "it's" becomes
     * 'it''s'. setProperty compares these strings to detect a change.
     */
    public String toSQLValue() {
        // be safe with nulls
        if (getValue()==null) {
            return "null";
        }
        else {
            return "'"+escapeQuotes(getValue())+"'";
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String param) {
        description=param;

        // be safe
        if (description!=null) {
            // trim it
            description=description.trim();

            // set empty string back to null
            if (description.equals("")) {
                description=null;
            }
        }
    }

    public String toSQLDescription() {
        // be safe with nulls
        if (getDescription()==null) {
            return "null";
        }
        else {
            return "'"+escapeQuotes(getDescription())+"'";
        }
    }
}
