/*
 * Contract for objects that append their add and drop XML to a shared StringBuffer at a given
 * indent.
 */
package com.ibm.db2ess.metadata;

public interface XMLProvider {
	public static final String copyrightNotice = com.ibm.db2ess.metadata.MetaConstants.COPYRIGHTNOTICE;
    public void getAddXML(StringBuffer sb,int indentSize);
    public void getDropXML(StringBuffer sb,int indentSize);
}
