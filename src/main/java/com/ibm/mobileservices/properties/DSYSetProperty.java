package com.ibm.mobileservices.properties;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.Vector;

/**
 *
 * Command line tool that displays or sets a Mobile Services property. The first parameter is the
 * property type, for example, a syncwindow. The second parameter is the property
 * name. The third parameter is the property value.
 * With only a type, all properties of that type (or of every type for ALL) are displayed;
 * with a type and a name, the matching property is displayed.
 *
 */
public class DSYSetProperty{

    public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n"
            + "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
            + "All Rights Reserved.\n"
            + "US Government Users Restricted Rights -\n"
            + "Use, duplication or disclosure restricted by\n"
            + "GSA ADP Schedule Contract with IBM Corp.";

	public DSYSetProperty(){
		super();
	}

    /**
	 *
	 * It displays the command syntax
	 *
	 */
    private static void displayInstructions(){
        System.out.println(DSYStringPool.get(152));
	}

    /**
    *
    * It displays all properties of the given type, or all properties for ALL.
    *
    */
    public static void displayAllPropertyType(String aType){
    	Vector props = DSYPropertiesInstance.getSingleInstance().getProperties();
    	for (int i=0; i< props.size(); i++)  
    	{
    		DSYProperty prop = (DSYProperty) props.elementAt(i);
    		// "ALL" is matched ignoring case and selects every property. Any other type must match
    		// exactly, case included.
    		if (aType.equalsIgnoreCase("ALL") || prop.getType().equals(aType))    		
    			System.out.println(((DSYProperty)props.elementAt(i)).toUserFriendlyString() + "\n");
    	}
	}

    /**
    *
    * It displays one property.
    *
    */
    public static void displayProperty(String aType, String aName){
    	Vector props = DSYPropertiesInstance.getSingleInstance().getProperties();
    	for (int i=0; i< props.size(); i++)  
    	{
    		DSYProperty prop = (DSYProperty) props.elementAt(i);
    		// Prints nothing when no property matches, and prints each one when several share the
    		// type and name.
    		if ((aType.equalsIgnoreCase("ALL") || prop.getType().equals(aType)) && prop.getName().equals(aName))    		
    			System.out.println(prop.toUserFriendlyString());
    	}
	}

	public static void main(String args[]){
		String                                           type   = null;
		String                                           name   = null;
		String                                           value  = null;
		DSYProperty                                      prop   = null;
        boolean                                          success;
        
    TraceMgr.getSingleInstance(false);
		if ( args == null || args.length == 0 ){
			displayInstructions();
			return;
		}

		// type
		if (args.length >= 1){
			// args has at least one element here, so type is always set past this point.
			type = args[0].trim();
		}

		// name
		if (args.length > 1){
			name = args[1].trim();
		}

		// value
		if (args.length > 2){
			value = args[2].trim();
		}

		System.out.print(DSYSetProperty.class.getName()+" ["+type+"] ");
		if (name!=null){
			System.out.print(name);
			if (value!=null){
				System.out.print("="+value);
			}
		}

        System.out.println();
        // Type alone lists all properties of that type, and type with name shows one. Only when a
        // value is also given does the code go on to set it.
        if (type!=null && name==null && value == null){
            displayAllPropertyType(type);
            return;
        }
        else if (type!=null && name!=null && value == null){
            displayProperty(type,name);
            return;
        }

        try {
                
	    // The current value, if there is one, is printed before it is replaced.
	    prop = DSYPropertiesInstance.getSingleInstance().getProperty(type,name);
	    if (prop != null){
	        System.out.println(DSYStringPool.get(154)+" "+prop.toString());
	    }
		
        prop = new DSYProperty( type, name, value, null);
       
        success = DSYPropertiesInstance.getSingleInstance().setProperty(prop);
        // When setProperty returns false, nothing more is printed.
        if (success) {
            System.out.println(DSYStringPool.get(153)+" "+
	    		DSYPropertiesInstance.getSingleInstance().getProperty(type,name));
            }

        } catch (Exception  exc) {
        System.out.println(exc);
		}
	}

}
