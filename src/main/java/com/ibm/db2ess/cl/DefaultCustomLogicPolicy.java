/*
 * Final singleton policy that reports false from implementsExecute, readsData and updatesData. The
 * private constructor and final class leave getSingleInstance returning the one instance built
 * when the class loads.
 */
package com.ibm.db2ess.cl;

public final class DefaultCustomLogicPolicy extends CustomLogicPolicy {

	public final static String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";
	
	/**
	 * Built during class initialization, which the JVM runs once, so getSingleInstance needs no
	 * locking and never returns null.
	 */
	private static DefaultCustomLogicPolicy instance_ = new DefaultCustomLogicPolicy();

    private DefaultCustomLogicPolicy() {
		//empty
    }
	
	public static DefaultCustomLogicPolicy getSingleInstance() {
		return instance_;
	}
	
	
    public boolean implementsExecute() { return false; }
    
    public boolean readsData() { return false; }

    public boolean updatesData() { return false; }
    

}
