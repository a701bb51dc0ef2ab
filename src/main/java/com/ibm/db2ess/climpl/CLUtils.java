package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLColumnInfo;

/**
 Class with generic utility methods applicable to Custom Logic
 */

public
class CLUtils
{
	public static final String  copyrightNotice = 
		   "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";    
		    
    /**
     * Get column values as a string.
        All values are stored in an array of Objects; any of them can be null.
     * @param candidate
     * @return string
     */
    public static String getColValues(CLCandidateImpl candidate)
    {
        StringBuffer str=new StringBuffer("{ ");
        if (candidate!=null){
            Object[] fields=candidate.getFields();
            int j=fields.length;
            for (int i=0;i<j;i++){
                // A null field prints as "null". Fields {1, null, "a"} give "{ 1, null, a }". A
                // null candidate or no fields gives "{  }".
                if (fields[i]==null)
                    str.append(fields[i]);
                else
                    str.append(fields[i].toString());
                if (i+1<j)
                    str.append(", ");
            }
        }
        str.append(" }");
        return str.toString();
    }
    
    /**
     * Get the values of the primary key columns as a string.
     */
    public static String  getPkColValues(CLCandidateImpl candidate)
    {
        StringBuffer str=new StringBuffer("{ ");
        if (candidate!=null){
            CLColumnInfo[] clColInfos=candidate.getColumnsInfo();
            Object[] fields=candidate.getFields();
            int numPkCols=0;
            // The first pass counts key columns so that the separator goes only between key
            // values. A key sequence above zero marks a key column.
            for (int i=0;i<clColInfos.length;i++){
                    if (clColInfos[i].getKeySeq()>0)
                        numPkCols++;
            }
            int j=0;
            for(int i=0;i<clColInfos.length;i++){
                if (clColInfos[i].getKeySeq()>0){
                    // Fields are indexed by column position, so they must line up with the column
                    // info and be at least as long. Key sequences {0, 1, 2} with fields {x, 5, 7}
                    // give "{ 5, 7 }".
                    if (fields[i]==null)
                        str.append(fields[i]);
                    else
                        str.append(fields[i].toString());
                    j++;
                    if (j<numPkCols){
                        str.append(", ");
                    }
                }
            }
        }
        str.append(" }");
        return str.toString();
    }
}
