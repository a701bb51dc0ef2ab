/*
 * Read-only wrapper that forwards each getter to the RDbColumnInfo passed to its constructor,
 * exposing column metadata to custom logic without any getter returning that object.
 */
package com.ibm.db2ess.cl;

import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;

public class CLColumnInfo {

    private RDbColumnInfo info_;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    /**
     * No null check here, so a null iInfo surfaces only later, as a NullPointerException on the
     * first getter call.
     */
    public CLColumnInfo(RDbColumnInfo iInfo) {
        info_ = iInfo;
    }

    public short getKeySeq() {
        return info_.getKeySeq();
    }


    public int getLength() {
        return info_.getLength();
    }


    public  String getName() {
        return info_.getName();
    }

    public int getScale() {
        return info_.getScale();
    }

    public short getType() {
        return info_.getType();
    }

    public String getTypeName() {
        return info_.getTypeName();
    }

    public boolean isNullable() {
        return info_.isNullable();
    }

}
