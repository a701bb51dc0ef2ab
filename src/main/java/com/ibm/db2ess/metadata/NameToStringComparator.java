package com.ibm.db2ess.metadata;

import java.util.Comparator;

/**
 * Compares name of the Domain object to the String.
 */
class NameToStringComparator implements Comparator {
    /**
     * Compares this Domain's name to the specified String
     */
    public int compare(Object o1,Object o2) {
        // A null string sorts after every domain. o1 must be a Domain with a non-null name.
        if(o2==null) {
            return -1;
        }
        String id1=((Domain)o1).getName();
        return id1.compareTo((String)o2);
    }
}
