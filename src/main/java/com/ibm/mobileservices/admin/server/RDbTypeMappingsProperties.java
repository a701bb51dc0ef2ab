package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * This class converts RDbColumnInfo instances between the
 * source, mirror, and target systems.
 **/
//**************************************************************************

public class RDbTypeMappingsProperties
{

  /**
   * Created lazily by getSingleInstance and shared by every caller, since the class keeps no
   * per-call state.
   */
  private static RDbTypeMappingsProperties singleInstance = null;
  private final static String CLASSNAME = "RDbTypeMappingsProperties";


  public static final String copyrightNotice = 
    "Licensed Materials -- Property of IBM\n" +
    "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
    "All Rights Reserved.\n" + 
    "US Government Users Restricted Rights -\n" + 
    "Use, duplication or disclosure restricted by\n" +
    "GSA ADP Schedule Contract with IBM Corp.";

  // **************************************************************************
  /**
  *
  * Method:  getSingleInstance()
  *
  * Function:  singleton
  *
  * Input:  none
  *
  * Output:  the single instance
  *
  **/
  //**************************************************************************
  public static synchronized RDbTypeMappingsProperties getSingleInstance()
  {

    // The method is synchronized, so two first callers cannot each create their own instance.
    if (singleInstance == null)
    {

      singleInstance = new RDbTypeMappingsProperties();

    }

    return singleInstance;

  }


// **************************************************************************
/**
 * Constructor
 **/
// **************************************************************************
  private RDbTypeMappingsProperties()
  {}


// **************************************************************************
/**
 * Format the source type
 **/
// **************************************************************************
  private String toDriverColumnTypeString(RDbColumnInfo column, String driverType)
  {

    // Builds the key "<driver> <type>". For example, driver "jdbc" with type 12 gives "jdbc 12".
    // Every lookup tries this key first.
    return new StringBuffer().append(driverType).append(' ').append(column.getType()).toString();

  }


// **************************************************************************
/**
 * Format the source type.length
 **/
// **************************************************************************
  private String toDriverColumnTypeColumnLengthString(RDbColumnInfo column, String driverType)
  {

    // Builds the key "<driver> <type>.<length>". For example, type 12 with length 30 gives "jdbc
    // 12.30", so a rule can target a single column length.
    return new StringBuffer().append(driverType).append(' ').append(column.getType()).append('.').append(column.getLength()).toString();

  }


// **************************************************************************
/**
 * Format the source type and upper-case type name
 **/
// **************************************************************************
  private String toDriverColumnTypeColumnTypeNameString(RDbColumnInfo column, String driverType)
  {

    // Builds the key "<driver> <type> <TYPENAME>". Typename "varchar" gives "jdbc 12 VARCHAR", so
    // property keys must spell the name in upper case. A null type name throws here.
    return new StringBuffer().append(driverType).append(' ').append(column.getType()).append(' ').append(column.getTypeName().toUpperCase()).toString();

  }


// **************************************************************************
/**
 * Map the column to be mirrored
 **/
// **************************************************************************
  public RDbColumnInfo mapColumnToMirror(RDbColumnInfo origcolumn, String sourceDriverName)
  {
  
    // clone the remote column
    RDbColumnInfo column = origcolumn.cloneIt();
  
    // set the mapping type to mirror
    column.setMappingType(1);
  
    // map unsupported types from the source module:
    column = mapUnsupported(column, sourceDriverName);
  
    // map source map mirror
    if (column.isTypeSupported())
    {
      // Runs only when no unsupported rule matched. A column with no Source to Mirror rule keeps
      // its source type unchanged.
      column = mapSourceToMirror(column, sourceDriverName);
    }
  
    // return the remote column to be mirrored
    return column;
  
  }


// **************************************************************************
/**
 * Map the column to the target database
 **/
// **************************************************************************
  public RDbColumnInfo mapColumnToTarget(RDbColumnInfo origcolumn, String sourceDriverName, String mirrorDriverName, String deviceName)
  {

    // clone the remote column
    RDbColumnInfo column = origcolumn.cloneIt();

    // maps through a mirror table:
    if (mirrorDriverName != null)
    {
    
      // just in case the mirror has not been mapped yet:
      if (column.getMappingType() == 0)
      {
        // Mapping type 0 means the column never went through mapColumnToMirror, so it is mapped
        // to the mirror here first, with its unsupported check. The target lookup below keys on
        // the mirror driver.
        column = mapColumnToMirror(column, sourceDriverName);
      }

    }
  
    // set the mapping type to target
    column.setMappingType(2);
  
    // map unsupported types from the mirror module, or the source module without a mirror:
    column = mapUnsupported(column, mirrorDriverName != null ? mirrorDriverName : sourceDriverName);

    // map the source or mirror to the target
    if (column.isTypeSupported())
    {
    
      // has a mirror table, map the mirror to the target; otherwise map the source directly:
      if (mirrorDriverName != null)
      {
        // With a mirror, rules are looked up by the mirror driver in the "Mirror to Target"
        // sections.
        column = mapSourceMirrorToTarget("DatatypeMappings Mirror to Target", column, mirrorDriverName, deviceName);
      }
      else
      {
        // Without a mirror, the source driver is looked up directly in the "Source to Target"
        // sections.
        column = mapSourceMirrorToTarget("DatatypeMappings Source to Target", column, sourceDriverName, deviceName);
      }

    }
  
    // return the column to which the table is mapped
    return column;

  }


// **************************************************************************
/**
 * Map the column for types that have not been mapped
 **/
// **************************************************************************
  public RDbColumnInfo mapUnsupported(RDbColumnInfo column, String driver)
  {
    // Only whether a key exists in this section matters. Its value is never read beyond the null
    // check.
    String propertiesType = "DatatypeMappings Unsupported";

    String mapping;

    // Quick exit when no key begins with "<driver> <type>". Both keys tried below start with that
    // prefix, so neither could match.
    if (!DSYPropertiesInstance.getSingleInstance().hasNameStartsWith(propertiesType, this.toDriverColumnTypeString(column, driver)))
    {
      return column;
    }

    // 1st) try to match the type specified:
    mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType, this.toDriverColumnTypeString(column, driver));

    // 2nd) try to match the type specified and typename specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType, this.toDriverColumnTypeColumnTypeNameString(column, driver));
    }

    // set the remote column to not supported if we have a rule for it:
    if (mapping != null)
    {
      // This method only ever clears the flag. A column already marked unsupported stays that way.
      column.setTypeSupported(false);
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(CLASSNAME, "mapUnsupported", "column unsupported; " + column);
      }
    }

    return column;

  }


// **************************************************************************
/**
 * Map the column to a generic target
 **/
// **************************************************************************
  private RDbColumnInfo mapGenericTarget(RDbColumnInfo column, String deviceName)
  {
    // Keys here are the bare type number with no driver, such as "12". The device is carried in
    // the section name, "DatatypeMappings Generic Target:<device>".
    String propertiesType = "DatatypeMappings Generic Target";

    String mapping;

    // 1st) try to match the deviceName and type specified:
    mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceName, "" + column.getType());

    // 2nd) if no target specific mapping, try to match the generic mapping:
    if (mapping == null)
    {
      // The ":*" section covers every device that has no rule of its own.
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*", "" + column.getType());
    }

    // if no target specific mapping or generic mapping found, return the same column
    if (mapping == null)
    {
      return column;
    }

    // apply the mapping
    return applyMappingValue(column, mapping);

  }


// **************************************************************************
/**
 * Applies the source to mirror map
 **/
// **************************************************************************
  private RDbColumnInfo mapSourceToMirror(RDbColumnInfo col, String driver)
  {
    // Lookups run in order: type, then type plus typename, then type plus length. The first hit
    // wins, so a type-only rule hides more specific rules for the same type.
    String propertiesType = "DatatypeMappings Source to Mirror";

    String mapping;

    // 1st) try to match the driver and type specified:
    mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType, this.toDriverColumnTypeString(col, driver));

    // 2nd) try to match the driver, type, and typename specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType, this.toDriverColumnTypeColumnTypeNameString(col, driver));
    }

    // 3rd) try to match the driver, type, and length specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType, this.toDriverColumnTypeColumnLengthString(col, driver));
    }

    // if no mapping found, return the same column
    if (mapping == null)
    {
      return col;
    }

    // apply the mapping
    return applyMappingValue(col, mapping);

  }


// **************************************************************************
/**
 * Map the column to a target database
 **/
// **************************************************************************
  private RDbColumnInfo mapSourceMirrorToTarget(String propertiesType, RDbColumnInfo col, String driver, String deviceName)
  {

    // Every "<propertiesType>:<deviceName>" key is tried before any ":*" key. Within each section
    // the order is type, then typename, then length.
    String mapping;

    // 1st) try to match the deviceName, driver, and type specified:
    mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceName, this.toDriverColumnTypeString(col, driver));

    // 2nd) try to match the deviceName, driver, type, and typename specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceName, this.toDriverColumnTypeColumnTypeNameString(col, driver));
    }

    // 3rd) try to match the deviceName, driver, type, and length specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceName, this.toDriverColumnTypeColumnLengthString(col, driver));
    }

    // 4th) try to match the deviceName represented by * and driver, and type specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*", this.toDriverColumnTypeString(col, driver));
    }

    // 5th) try to match the deviceName represented by * and driver, type, and typename specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*", this.toDriverColumnTypeColumnTypeNameString(col, driver));
    }

    // 6th) try to match the deviceName represented by * and driver, type, and length specified:
    if (mapping == null)
    {
      mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*", this.toDriverColumnTypeColumnLengthString(col, driver));
    }

    // 7th) if no target specific mapping found, try to match the generic mapping:
    if (mapping == null)
    {
      // The generic fallback matches on type number alone and ignores the driver.
      return mapGenericTarget(col, deviceName);
    }

    // apply the mapping
    return applyMappingValue(col, mapping);

  }


// **************************************************************************
/**
 * Apply map values to the column.
 **/
// **************************************************************************
  private RDbColumnInfo applyMappingValue(RDbColumnInfo col, String mapping)
  {

    if (DSYUtilities.tracingEntry())
    {
      DSYUtilities.traceEntry(CLASSNAME, "applyMappingValue", new Object[]
      {
        col, mapping
      });
    }

    // find delimiter
    int index = mapping.indexOf(" ");
    // A mapping has the form "<type>[.<length>] <typename>". Without a space, the column is
    // returned unchanged and keeps its supported flag.
    if (index == -1)
    {
      if (DSYUtilities.tracingInfo())
      {
        DSYUtilities.traceInfo(CLASSNAME, "applyMappingValue", "ERROR: mapping ignored, mapping string is invalid: '" + mapping + "')");
      }

      // apply nothing
      if (DSYUtilities.tracingExit())
      {
        DSYUtilities.traceExit(CLASSNAME, "applyMappingValue", new Object[]
        {
          col
        });
      }
      return col;
    }

    // For example, "12.40 VARCHAR" splits into type "12.40" and typename "VARCHAR". Everything
    // after the first space, spaces included, becomes the typename.
    String columnType = mapping.substring(0, index);
    String columnLength = null;
    String columnTypeName = mapping.substring(index + 1);

    index = columnType.indexOf(".");
    if (index > -1)
    {
      // "12.40" yields type "12" and length "40". With no dot, the length is left untouched.
      columnLength = columnType.substring(index + 1);
      columnType = columnType.substring(0, index);
    }

    // If parsing fails partway through, setters already called keep their new values and the
    // supported flag is not changed. The column is still returned.
    try
    {
      // set properties in the column
      col.setType(Short.parseShort(columnType));
      if (columnLength != null)
      {
        if (columnLength.indexOf("*") > -1)
        {
          // "*n" scales the current length rather than replacing it. For example, "12.*2 VARCHAR"
          // turns length 30 into 60.
          String cmult = columnLength.substring(columnLength.indexOf("*") + 1);
          col.setLength(col.getLength() * Integer.parseInt(cmult));
        }
        else
        {
          col.setLength(Integer.parseInt(columnLength));
        }

      }
      if (columnTypeName != null)
      {
        col.setTypeName(columnTypeName);
      }
      // Any mapping applied in full marks the column supported again, even if it was unsupported
      // before.
      col.setTypeSupported(true);
    }
    catch (Exception exc)
    {

      if (DSYUtilities.tracingError())
        DSYUtilities.traceError(
          CLASSNAME, "applyMappingValue", 
          "apply mappings failed; "
          + "type=" + columnType + "; "
          + "length=" + columnLength + "; "
          + "typeName=" + columnTypeName + "; "
          + "column=" + col + "; "
          + "exception=" + exc
        );

    }

    if (DSYUtilities.tracingExit())
    {
      DSYUtilities.traceExit(CLASSNAME, "applyMappingValue", new Object[] { col });
    }
    return col;

  }


}
