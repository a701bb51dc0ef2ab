/*
 * Shows a single shared legend dialog that pairs icons with labels. The base Legend reads the icon
 * and label arrays through the two overridden getters, and getSingleInstance builds the dialog
 * once, then reuses it.
 */
package com.ibm.mobileservices.admin;

import common.ImageRepository;
import common.Legend;

import calbefen.DB2UDBObjectUI;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class DSYCenterLegendDialog extends Legend {
	/**
	 * Entry i pairs with names[i]. Both arrays hold nine entries, so adding or removing an icon
	 * means editing names at the same position.
	 */
	public static Icon[] icons = { ImageRepository.getIcon(413),
									ImageRepository.getIcon(399),
									ImageRepository.getIcon(411),
									ImageRepository.getIcon(409),
									ImageRepository.getIcon(405),
									ImageRepository.getIcon(393),
									ImageRepository.getIcon(407),
									ImageRepository.getIcon(400),
									ImageRepository.getIcon(395)};
	/**
	 * Loads the same ids as icons, in the same order, through a different loader; no getter here
	 * returns it.
	 */
	public static ImageIcon[] imageIcons = { DB2UDBObjectUI.loadIcon(413),
									DB2UDBObjectUI.loadIcon(399),
									DB2UDBObjectUI.loadIcon(411),
									DB2UDBObjectUI.loadIcon(409),
									DB2UDBObjectUI.loadIcon(405),
									DB2UDBObjectUI.loadIcon(393),
									DB2UDBObjectUI.loadIcon(407),
									DB2UDBObjectUI.loadIcon(400),
									DB2UDBObjectUI.loadIcon(395)};

	/**
	 * DSYStringPool loads its pool on first use, so initializing this class triggers that load.
	 */
	public static String[] names = {DSYStringPool.get(1),
									 DSYStringPool.get(24),
									 DSYStringPool.get(69),
									 DSYStringPool.get(127),
									 DSYStringPool.get(190),
									 DSYStringPool.get(195),
									 DSYStringPool.get(225),
                                     DSYStringPool.get(236),
									 DSYStringPool.get(40)};

	public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor";

	private static DSYCenterLegendDialog theLegendInstance = null;

	/**
	 * Gets the single instance of this class, creating it on the first call.
	 */
	public static synchronized DSYCenterLegendDialog getSingleInstance(JFrame parentFrame) {
		// The parent frame matters only on the first call; later calls return the existing dialog
		// whatever frame is passed.
		if (theLegendInstance == null) {
			theLegendInstance = new DSYCenterLegendDialog(parentFrame);
		}
		return theLegendInstance;
	}

	/**
	 * Creates a new Legend object passing a JFrame for specifying
	 * the dialog's parent.
	 * @see Legend
	 */ 
	private DSYCenterLegendDialog(JFrame parentFrame) {
		super(parentFrame);
	}

	protected String[] getNames() {
		return names;
	}

	protected Icon[] getIcons() {
		return icons;
	}

}
