/*
 * Base of every policy type here, with capability queries that default to true and a destroy that
 * does nothing. The Before and After subclasses pin updatesData to false, while
 * DefaultCustomLogicPolicy returns false from all three queries.
 */
package com.ibm.db2ess.cl;

public abstract class CustomLogicPolicy {
    
	public static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public CustomLogicPolicy() {}
    
    /**
     * Empty default, so subclasses override it only when they hold something to release.
     */
    public void destroy() throws CLException { }
    
    public boolean implementsExecute() { return true; }
    
    public boolean readsData() { return true; }

    public boolean updatesData() { return true; }

}
