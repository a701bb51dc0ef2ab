/*
 * Holds one change record for a configuration object: the object's id, name and type, its parent's
 * id, name and type, a state code and a configuration level. The ResultSet constructor reads the
 * current row by column position, so the query must supply these eight columns in exactly this
 * order. Getters expose the fields for ChangeDescriptor, and toString renders them as key=value
 * pairs, each ending with ';'.
 */
package com.ibm.db2ess.metadata.util;

import com.ibm.db2ess.metadata.ChangeDescriptor;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConfigChangeRecord implements ChangeDescriptor
{
  /**
   * The fields are public and can be written directly; the no-argument constructor leaves them at
   * 0, null and '\0'.
   */
  public int configLevel_;
  public String  objectId_;
  public String  objectName_;
  public char        objectType_;
  public String  parentObjectId_;
  public String  parentObjectName_;
  public char  parentObjectType_;
  public char        state_;

  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;

  public ConfigChangeRecord() { }

  public ConfigChangeRecord(ResultSet rs)
  throws SQLException
  {
    // State, object type and parent type take the first character of their column. A null or empty
    // value in column 1, 4 or 7 throws NullPointerException or StringIndexOutOfBoundsException.
    state_             = rs.getString(1).charAt(0);
    // Binary ids are turned into hex strings, so ids are held and compared as text.
    objectId_          = DSYUtilities.toHex(rs.getBytes(2));
    objectName_        = rs.getString(3);
    objectType_        = rs.getString(4).charAt(0);
    parentObjectId_    = DSYUtilities.toHex(rs.getBytes(5));
    parentObjectName_  = rs.getString(6);
    parentObjectType_  = rs.getString(7).charAt(0);
    configLevel_       = rs.getInt(8);
  }

  public String getObjectId()
  {
    return objectId_;
  }

  public String getObjectName()
  {
    return objectName_;
  }

  public char getObjectType()
  {
    return objectType_;
  }

  public String getParentObjectId()
  {
    return parentObjectId_;
  }

  public String getParentObjectName()
  {
    return parentObjectName_;
  }

  public char getParentObjectType()
  {
    return parentObjectType_;
  }

  public char getState()
  {
    return state_;
  }

  public int getConfigLevel()
  {
    return configLevel_;
  }

  /**
   * Output looks like "Config_Level=3;object_id=...;...;state=X;", with every field in the same
   * order and none omitted.
   */
  public String toString()
  {
    return ("Config_Level="+String.valueOf(configLevel_)+';')+
           ("object_id="+objectId_+';')+
           ("object_name="+objectName_+';')+
           ("object_type="+String.valueOf(objectType_)+';')+
           ("parent_object_id="+parentObjectId_+';')+
           ("parent_object_name="+parentObjectName_+';')+
           ("parent_object_type="+parentObjectType_+';')+
           ("state="+state_+';');
  }

}
