/*
 * Static helpers for a Swing admin client: loading image resources that sit next to this class,
 * formatting enumerations and arrays as bracketed lists, scanning a Hashtable by value, and
 * building GridBagConstraints in one call. Both image loaders share the lazily cached utilClass,
 * which classForName fills on first use, so resource names resolve relative to this class's
 * package unless they start with a slash. A missing resource yields null rather than an exception.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class Util {
    public static final String copyrightNotice =
        "Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems."; //$NON-NLS-1$

    /**
     * Null until the first image lookup sets it; later lookups reuse the cached Class.
     */
    static Class utilClass; //$MD-$

	public static Image getImage(String aFileName) {
		// The URL is fetched first only to test whether the resource exists; the icon is then
		// built from a second lookup of the same name.
		URL url = (utilClass == null ? (utilClass = classForName("com.ibm.mobileservices.admin.syncmonitor.Util")) : utilClass).getResource(aFileName); //$MD-$
		if (url != null) {
			ImageIcon anImageIcon = new ImageIcon((utilClass == null ? (utilClass = classForName("com.ibm.mobileservices.admin.syncmonitor.Util")) : utilClass).getResource(aFileName)); //$MD-$
			return anImageIcon.getImage();
		}
		return null;
	}

	public static ImageIcon getImageIcon(String aFileName) {
		URL url = (utilClass == null ? (utilClass = classForName("com.ibm.mobileservices.admin.syncmonitor.Util")) : utilClass).getResource(aFileName); //$MD-$
		if (url != null) {
			return new ImageIcon((utilClass == null ? (utilClass = classForName("com.ibm.mobileservices.admin.syncmonitor.Util")) : utilClass).getResource(aFileName));  //$MD-$
		}
		return null;
	} 

	/**
	 * Consumes the enumeration, so it can't be read again afterwards. Elements become "[ a, b ]";
	 * no elements give "[  ]" with two spaces, and a null element throws NullPointerException from
	 * toString.
	 */
	public static String toString(Enumeration enumeration) {
		StringBuffer sb = new StringBuffer("[ ");  //$NON-NLS-1$

		while (enumeration.hasMoreElements()) {
			sb.append(enumeration.nextElement().toString());
			if (enumeration.hasMoreElements())
				sb.append(", ");  //$NON-NLS-1$
		}
		sb.append(" ]");  //$NON-NLS-1$
		return sb.toString();
	} 

    /**
     * Converts a String[] to a comma-separated list
     **/
    public static String toString(String[] items) {
        StringBuffer sb = new StringBuffer("[ "); //$NON-NLS-1$
        // The separator is skipped after the last index, so {"x","y"} gives "[ x, y ]"; a null
        // entry is written as null, while a null array throws.
        for (int i = 0; i < items.length; i++) {
			sb.append(items[i]);
            if (i < (items.length - 1))
                sb.append(", "); //$NON-NLS-1$
        }
        sb.append(" ]"); //$NON-NLS-1$
        return sb.toString();
    }

	/**
	 * Removes every entry whose stored value's equals accepts val, so several keys mapping to the
	 * same value are all removed.
	 */
	public static void removeValue(Hashtable table, Object val) {
		Enumeration enumeration = table.keys();
		while (enumeration.hasMoreElements()) {
			Object key;
			if (table.get(key = enumeration.nextElement()).equals(val)) {
				table.remove(key);
			}
		}
	} 

	public static boolean containsValue(Hashtable table, Object val) {
		// Despite the variable name, elements() enumerates values; the loop returns at the first
		// value whose equals accepts val.
		Enumeration keys = table.elements();
		while (keys.hasMoreElements()) {
			if (keys.nextElement().equals(val)) { 
				return true;
			}
		}
		return false;
	} 

	public static GridBagConstraints getGridBagConstraints(int gridx, int gridy, 
														   int gridwidth, int gridheight, 
														   double weightx, double weighty, 
														   int anchor, int fill,
														   Insets insets, int ipadx, int ipady) {
		// Each argument is copied into a fresh instance; the Insets object is stored by reference,
		// so callers that share one Insets instance also share later changes to it.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		c.fill = fill;
		c.ipadx = ipadx;
		c.ipady = ipady; 
		c.insets = insets;
		c.anchor = anchor;
		c.weightx = weightx;
		c.weighty = weighty;

		return c;
	} 

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the inline lookups in
	 * the image methods need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);  //$MD-$
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
