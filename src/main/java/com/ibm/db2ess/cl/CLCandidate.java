/*
 * Interface to one candidate row change handed to custom logic. Its column values are read and
 * written by column index through typed get and setField methods, with getColumnsInfo describing
 * the columns. Its operation is an Op code that can be read with getOp, tested with isInsert,
 * isUpdate and isDelete, or changed through setOp and its shorthand forms. Modifiable checks,
 * reject with isRejected, and the origin flags with getAuthor sit alongside. The typed accessors
 * declare CLCandidateException, and the setters return a boolean whose meaning the implementation
 * decides.
 */
package com.ibm.db2ess.cl;

import java.math.BigDecimal;
import java.util.Date;

public interface CLCandidate {

    /**
     * Operation codes for getOp and setOp; MIN_VALUE and MAX_VALUE bound the real operations 1 to
     * 3, so NONE (0) lies outside that range.
     */
    public static interface Op {

        public static final int NONE     = 0;
        public static final int DELETE   = 1;
        public static final int INSERT   = 2;
        public static final int UPDATE   = 3;
        public static final int MIN_VALUE = DELETE;
        public static final int MAX_VALUE = UPDATE;

    }

	static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";


    public boolean fromCustomLogic();

    public boolean fromSource();

    public boolean fromUser();

    public CLCorrespondent getAuthor();

    public CLColumnInfo[] getColumnsInfo();
    
    public BigDecimal getBigDecimal(int index) throws CLCandidateException;

    public byte getByte(int index) throws CLCandidateException;

    public byte[] getBytes(int index) throws CLCandidateException;

    public Date getDate(int index) throws CLCandidateException;

    public double getDouble(int index) throws CLCandidateException;

    public float getFloat(int index) throws CLCandidateException;

    public int getInt(int index) throws CLCandidateException;

    public long getLong(int index) throws CLCandidateException;

    public Object getObject(int index) throws CLCandidateException;

    public int getOp();

    public short getShort(int index) throws CLCandidateException;

    public String getString(int index) throws CLCandidateException;

    public boolean isDelete();

    /**
     * Neither modifiable check declares an exception, so callers can test them before calling
     * setField or setOp.
     */
    public boolean isFieldModifiable(int index);

    public boolean isFieldModified(int index);

    public boolean isInsert();

    public boolean isOpModifiable();

    public boolean isNull(int index);

    public boolean isRejected();

    public boolean isUpdate();

    public boolean reject();

    /**
     * The overload is picked by the static type of value, so a boxed Integer goes to the Object
     * form, not the int form.
     */
    public boolean setField(int index, BigDecimal value) throws CLCandidateException;

    public boolean setField(int index, byte value) throws CLCandidateException;

    public boolean setField(int index, byte[] value) throws CLCandidateException;

    public boolean setField(int index, Date value) throws CLCandidateException;

    public boolean setField(int index, double value) throws CLCandidateException;

    public boolean setField(int index, float value) throws CLCandidateException;

    public boolean setField(int index, int value) throws CLCandidateException;

    public boolean setField(int index, long value) throws CLCandidateException;

    public boolean setField(int index, Object value) throws CLCandidateException;

    public boolean setField(int index, short value) throws CLCandidateException;

    public boolean setField(int index, String value) throws CLCandidateException;

    public boolean setNull(int index) throws CLCandidateException;

    /**
     * Takes a raw int and declares CLCandidateException, unlike setOpDelete, setOpInsert and
     * setOpUpdate, which name the code themselves and declare nothing.
     */
    public boolean setOp(int op) throws CLCandidateException;

    public boolean setOpDelete();

    public boolean setOpInsert();

    public boolean setOpUpdate();

    public boolean rowExists();

}
