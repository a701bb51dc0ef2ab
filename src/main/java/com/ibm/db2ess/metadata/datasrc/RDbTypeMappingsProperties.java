package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;

/**
 * Singleton that rewrites a column's type, length and type name from the "DatatypeMappings ..."
 * configuration sections. Lookup keys are built by the three to...String helpers below. In every
 * chain the first key that finds an entry wins.
 */
public class RDbTypeMappingsProperties
{
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
	"     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";	


	private static final String CLASSNAME = "RDbTypeMappingsProperties";

	private static RDbTypeMappingsProperties singleInstance = null;


	//------------------------------------------------------------------------------------------------------------------------------------------
	public static synchronized RDbTypeMappingsProperties getSingleInstance()
	{
		if(singleInstance == null){
			singleInstance = new RDbTypeMappingsProperties();
		}
		return singleInstance;
	} // getSingleInstance

	//------------------------------------------------------------------------------------------------------------------------------------------
	private RDbTypeMappingsProperties()
	{
	} // RDbTypeMappingsProperties() constructor

	//------------------------------------------------------------------------------------------------------------------------------------------
	private String toDriverColumnTypeString(RDbColumnInfo column, String driver){

		// Key "driver type", e.g. driver "drv" and type 12 give "drv 12".
		return new StringBuffer().append(driver).append(' ').append(column.getType()).toString();

	} // toDriverColumnTypeString

	//------------------------------------------------------------------------------------------------------------------------------------------
	private String toDriverColumnTypeColumnLengthString(RDbColumnInfo column, String driver){

		// Key "driver type.length", e.g. "drv 12.40" for a column of length 40.
		return new StringBuffer().append(driver).append(' ').append(column.getType()).append('.')
								 .append(column.getLength()).toString();

	} // toDriverColumnTypeColumnLengthString

	//------------------------------------------------------------------------------------------------------------------------------------------
	private String toDriverColumnTypeColumnTypeNameString(RDbColumnInfo column, String driver){

		// Key "driver type TYPENAME"; the type name is upper-cased, e.g. "drv 12 VARCHAR". A null
		// type name throws here.
		return new StringBuffer().append(driver).append(' ').append(column.getType()).append(' ')
								 .append(column.getTypeName().toUpperCase()).toString();

	} // toDriverColumnTypeColumnTypeNameString

	//------------------------------------------------------------------------------------------------------------------------------------------
	public RDbColumnInfo mapColumnToMirror(RDbColumnInfo origcolumn, String sourceDriver)
	{
		// The trace below logs origcolumn as received, and all mapping changes go to the object
		// returned by cloneIt.
		RDbColumnInfo column = (RDbColumnInfo) origcolumn.cloneIt();

		if(DSYUtilities.tracingInfo())
			TraceMgr.traceInfo("mapColumnToMirror", CLASSNAME, "COLUMNINFO(" + origcolumn + "; " + origcolumn.toStringVerbose() + ')');

		// mark the column as mapped to the mirror
		column.setMappingType(1);

		// check if the column is supported
		column = mapUnsupported(column, sourceDriver);
		// Source-to-mirror mapping runs only when mapUnsupported left the column supported.
		if(column.isTypeSupported()){
			column = mapSourceToMirror(column, sourceDriver);
		}

		if(DSYUtilities.tracingInfo())
			TraceMgr.traceInfo("mapColumnToMirror", CLASSNAME, "COLUMNINFO(" + column + "; " + column.toStringVerbose() + ')');

		return column;
	} //mapColumnToMirror

	//------------------------------------------------------------------------------------------------------------------------------------------
	public RDbColumnInfo mapColumnToTarget(RDbColumnInfo origcolumn,
										   String sourceDriver,
										   String mirrorDriver,
										   String deviceType)
	{
		RDbColumnInfo column = (RDbColumnInfo) origcolumn.cloneIt();

		if(DSYUtilities.tracingInfo())
			TraceMgr.traceInfo("mapColumnToTarget", CLASSNAME, "COLUMNINFO(" + origcolumn + "; " + origcolumn.toStringVerbose() + ')');

		// if a mirror driver exists and the column has not been mapped yet, map it to the mirror first
		if(mirrorDriver != null){
			// Mapping type 0 means not yet mapped. Such a column is first mapped to the mirror
			// with source-driver keys, with its unsupported check, so the target lookup below sees
			// mirror types.
			if(column.getMappingType() == 0){
				column = mapColumnToMirror(column, sourceDriver);
			}
		}

		// mark the column as mapped to the target
		column.setMappingType(2);

		// check if the column is supported
		column = mapUnsupported(column, mirrorDriver != null ? mirrorDriver : sourceDriver);

		// The section name depends on whether a mirror exists. With a mirror, keys are built from
		// the mirror driver; otherwise from the source driver.
		if(column.isTypeSupported()){

			if(mirrorDriver != null){
				column = mapSourceMirrorToTarget("DatatypeMappings Mirror to Target", column,
												 mirrorDriver, deviceType);
			} else {
				column = mapSourceMirrorToTarget("DatatypeMappings Source to Target", column,
												 sourceDriver, deviceType);
			}
		}

		if(DSYUtilities.tracingInfo())
			TraceMgr.traceInfo("mapColumnToTarget", CLASSNAME, "COLUMNINFO(" + column + "; " + column.toStringVerbose() + ')');

		return column;
	}// mapColumnToTarget


	// -----------------------------------------------------------------------------------------------------------------------------------------
	// This method marks the column as unsupported if an unsupported combination has been found
	// in the configuration for the given driver
	// -----------------------------------------------------------------------------------------------------------------------------------------
	public RDbColumnInfo mapUnsupported(RDbColumnInfo column, String driver)
	{
		// Marks a column unsupported when an entry exists for "driver type" or else "driver type
		// TYPENAME". Only the presence of the entry matters; its value is never parsed. A later
		// applyMappingValue sets the flag back to true.
		String propertiesType = "DatatypeMappings Unsupported";

		// first, check if there is a configuration for this driver
 		// if there is no configuration, stop here and return immediately
		if(!DSYPropertiesInstance.getSingleInstance().hasNameStartsWith(propertiesType, toDriverColumnTypeString(column, driver))){
			// Without any entry starting with the "driver type" key, neither exact lookup runs and
			// the column is returned untouched.
			return column;
		}

		// Find unsupported columns: check source driver type first
		String mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType,
				 											                         toDriverColumnTypeString(column, driver) );
		// check if the mapping by type has not been found, try by typename
		if (mapping == null){

		    mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType,
		    															  toDriverColumnTypeColumnTypeNameString(column, driver));
		}

		if (mapping != null)	// was unsupported
		{
			column.setTypeSupported(false);

			if(DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "mapUnsupported", "column unsupported; " + column.toStringVerbose());

		}

		return column;
	}// mapUnsupported

	//------------------------------------------------------------------------------------------------------------------------------------------
	private RDbColumnInfo mapGenericTarget(RDbColumnInfo column, String deviceType)
	{
		// Keys here are the bare type number with no driver, e.g. "12". The section for the given
		// device type is tried before the ":*" default section.
		String propertiesType = "DatatypeMappings Generic Target";

		// first, check for specific target driver,
		String mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceType,
																		     ""+column.getType() );
		// if not found, check for the default
		if (mapping == null){
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*",
																		  ""+column.getType() );
		}

		if (mapping == null){	   // no generic mapping existed for this column
			return column;
		}

		// Returning the column unchanged when nothing matches makes this the last fallback of the
		// target chain.
		return applyMappingValue(column, mapping);
	}  // mapGenericTarget

	//------------------------------------------------------------------------------------------------------------------------------------------
	private RDbColumnInfo mapSourceToMirror(RDbColumnInfo col, String driver)
	{
   		// Order is type, then type name, then length. A type-only entry therefore overrides more
   		// specific entries for the same driver and type.
   		String propertiesType = "DatatypeMappings Source to Mirror";

		// first, check by driver and type
		String mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType,
				                                                             toDriverColumnTypeString(col, driver));


		// check if the mapping by type has not been found, try by typename
		if (mapping == null)
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType,
																		  toDriverColumnTypeColumnTypeNameString(col, driver));


		//Phase1: check if the mapping by typename has not been found, try by driver type and length
		if (mapping == null)
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType,
																		  toDriverColumnTypeColumnLengthString(col, driver));

		// no mapping is found,
		// return the original column
		if (mapping == null){
			return col;
		}

		// A column with no mapping is returned as it came in, so its mirror type equals its source
		// type.
		return applyMappingValue(col, mapping);
	}  //  mapSourceToMirror

	//------------------------------------------------------------------------------------------------------------------------------------------
	private RDbColumnInfo mapSourceMirrorToTarget(String propertiesType, RDbColumnInfo col, String driver, String deviceType)
	{
		//Phase2.1: try by driver type for the given device type
		String mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceType,
				                                                          toDriverColumnTypeString(col, driver));

		//Phase2.2: check if the mapping by type has not been found, try by typename
		if (mapping == null)
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceType, 
																		  toDriverColumnTypeColumnTypeNameString(col, driver));

		//Phase2.3: check if the mapping by typename has not been found, try by driver type length
		if (mapping == null)
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ':' + deviceType,
																		  toDriverColumnTypeColumnLengthString(col, driver));

		//Phase2.4:try default by driver type
		if (mapping == null)
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*",
																		  toDriverColumnTypeString(col, driver));

		//Phase2.5: check if the default mapping by type has not been found, try by typename
		if (mapping == null)
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*",
																		  toDriverColumnTypeColumnTypeNameString(col, driver));

		//Phase2.6: check if the default mapping by typename has not been found, try by driver type length
		if (mapping == null)
			mapping = DSYPropertiesInstance.getSingleInstance().getString(propertiesType + ":*",
																		  toDriverColumnTypeColumnLengthString(col, driver));

		//Phase 2.7: no mapping is found,
		//Try to use the generic mapping
		if (mapping == null){
			// Lookup order: device section with type, name, length keys, then the ":*" section
			// with the same three keys, then the generic target mapping.
			return mapGenericTarget(col, deviceType);
		}

		return applyMappingValue(col, mapping);
	} // mapSourceMirrorToTarget

	//------------------------------------------------------------------------------------------------------------------------------------------
	private RDbColumnInfo applyMappingValue(RDbColumnInfo col, String mapping){

		// Mapping value format is "type[.length] typeName". "12.254 VARCHAR" gives type 12, length
		// 254 and name "VARCHAR". "12.*2 VARCHAR" doubles the current length, so 40 becomes 80.
		if(DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "applyMappingValue", new Object[] {col, mapping});

		// Only the first space splits; everything after it, further spaces included, becomes the
		// type name.
		int index = mapping.indexOf(" "); // locate separator

		// make sure the string is formated as expected; any errors are ignored
		if (index == -1) {
			if(DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME, "applyMappingValue", "ERROR: mapping ignored, mapping string is invalid: '" + mapping + "')");

			if(DSYUtilities.tracingExit())
				DSYUtilities.traceExit("RDbTypeMappingsProperties", "applyMappingValue", new Object[] {col});

			// A value without a space is ignored and the column comes back unchanged.
			return(col);
		}

		String columnType = mapping.substring(0, index);	 // numeric type as string
		String columnLength = null;											 // default is "use the one from mapped column"
		String columnTypeName = mapping.substring(index + 1);		 // always present in mapping

		// check if length was provided in configuration file
		index = columnType.indexOf(".");

		if(index > -1){
			// The text after the dot becomes the length; without a dot the column keeps its
			// current length.
			columnLength = columnType.substring(index + 1);
			columnType = columnType.substring(0, index);
		}

		// Any parse failure is only traced. Steps already applied stay, so a bad length can leave
		// the new type with the old length and name.
		try{
		  col.setType(Short.parseShort(columnType));

		  if(columnLength != null)
		  {
			  // multiply source col length when a *n style option is present; no calculation is made on the result of multiplication
			  if(columnLength.indexOf("*") > -1){
			  	  // Only the digits after "*" are read; anything between "." and "*" is ignored.
			  	  String cmult = columnLength.substring(columnLength.indexOf("*") +1);
			  	  col.setLength(col.getLength()*Integer.parseInt(cmult));
			  } else {
			  	col.setLength(Integer.parseInt(columnLength));
			  }

		  }
		  if(columnTypeName != null) col.setTypeName(columnTypeName);

		  // reset isSupported back to true since it might be set false by unsupported method
		  col.setTypeSupported(true);

		  // For booleans check to make sense

		  Object defVal = col.getDefaultValue() ;
		  if( defVal != null )
		  {
			// TRUE or FALSE defaults, in any case, become "1" or "0" when the mapped type name
			// contains INT, e.g. SMALLINT or INTEGER. Other type names keep the text.
			String defaultVal = defVal.toString().toUpperCase();
			if("TRUE".equals(defaultVal) || "FALSE".equals(defaultVal) )
			{
				// Read after setTypeName, so this is the mapped type name.
				String type = col.getTypeName();
				// for all int type
				if(type.toUpperCase().indexOf("INT") > -1)
				{

					 if("TRUE".equals(defaultVal))
					    col.setDefaultValue("1") ;
					 else
					    col.setDefaultValue("0");

				}
			}
		  }
		}// try
		catch(Exception exc){
		  if (DSYUtilities.tracingError())
			DSYUtilities.traceError(CLASSNAME, "applyMappingValue", "apply mappings failed; type=" + columnType + "; length=" + columnLength +
									"; typeName=" + columnTypeName + "; column=" + col + "; exception=" + exc);
		}

		if(DSYUtilities.tracingExit())
			DSYUtilities.traceExit("RDbTypeMappingsProperties", "applyMappingValue", new Object[] {col});

		return(col);

	} // applyMappingValue

} // RDbTypeMappingsProperties
