/*
 * Holds one candidate row for custom logic: column values in an array parallel to column metadata,
 * a numeric operation code (1 delete, 2 insert, 3 update), the correspondent that produced it, and
 * rejected, modified and row-exists flags. Typed getters cast the stored value and wrap any
 * failure in CLCandidateException. Each setter first checks the index, then asks isFieldModifiable
 * or isOpModifiable. Both of those answer false here, so in this class the setters return false
 * and leave the row unchanged. setOpUnconditional, setRejected, setFields and setColumnInfo change
 * state without that gate, and two helpers copy either the whole row or only its key columns.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.db2ess.cl.CLColumnInfo;
import com.ibm.db2ess.cl.CLCorrespondent;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Concrete default implementation of the CLCandidate 
 * interface.
 *
 */

class CLCandidateImpl implements CLCandidate {
	
	//////////
	// Fields

	protected CLCorrespondent   author_      = null;
	/**
	 * Column metadata indexed like fields_; setters, createFieldsSkeleton and toString read entry
	 * i for field i, so it must be at least as long as fields_.
	 */
	protected CLColumnInfo[]    colInfo_     = null;    
	/**
	 * One value per column; null marks an SQL null, as isNull and setNull treat it.
	 */
	protected Object[]          fields_      = null;
	/**
	 * Operation code: 1 delete, 2 insert, 3 update, per isDelete, isInsert and isUpdate; it is -1
	 * until the constructor sets it, and setOpUnconditional can store any value.
	 */
	protected int               op_          = -1;
	protected boolean           rejected_    = false;
	/**
	 * Per-column change flags set by modified(); sized once in the constructor from the initial
	 * fields_ array.
	 */
	protected boolean[]         modified_    = null;
	protected boolean           rowExists_   = false;
	
	public static final String  copyrightNotice =
		"Licensed Materials - Property of Acme Systems " +
		"(c) Copyright Acme Systems Inc. 1999, 2003     All Rights Reserved.  " + 
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Acme Systems Inc.";
	
	
	////////////////
	// Constructors
	
	protected CLCandidateImpl(Object[]            iFields,
                              CLColumnInfo[]      iColInfo,
                              int                 iOp,
                              CLCorrespondent     iAuthor,
                              boolean             rowExists) 
	{
		// The caller's arrays are kept by reference, not copied, so a later change through either
		// side is seen by the other.
		fields_  = iFields;
		colInfo_ = iColInfo;	
		op_      = iOp;
		author_  = iAuthor;
		// Every flag starts false; a null iFields makes this line throw NullPointerException.
		modified_ = new boolean[fields_.length];
		rowExists_ = rowExists;
	}

	
	////////////////////
    // Internal Methods
	
	private void checkFieldIndex(int iIndex) throws CLCandidateException
	{
		// The valid range is 0 to fields_.length - 1; with 5 columns, both 5 and -1 are rejected.
		if (iIndex < 0 || iIndex >= fields_.length)
		{
            throw new CLCandidateException(this, 
            	"Requested column at index " + String.valueOf(iIndex) +
            	" is out of bounds.");
		}
	}

	/**
	 * Returns an independent copy of a column value for the types listed, building a new instance
	 * even for immutable wrappers and String. A null input gives null, and a value of any other
	 * type also comes back as null.
	 */
	protected Object cloneField(Object iObject)
	{
		if (iObject == null)
			return null;
		
		if (iObject instanceof Byte)
			return new Byte(((Byte)iObject).byteValue());
		
		if (iObject instanceof byte[])
		{
			// A byte array is mutable, so its elements are copied into a new array rather than
			// shared.
			byte[] tBytes = new byte[((byte[])iObject).length];			
			System.arraycopy((byte[])iObject, 0, tBytes, 0, ((byte[])iObject).length);
			return tBytes;
		}
		
		if (iObject instanceof Double)
			return new Double(((Double)iObject).doubleValue());
		
		if (iObject instanceof Float)
			return new Float(((Float)iObject).floatValue());
		
		if (iObject instanceof Integer)
			return new Integer(((Integer)iObject).intValue());

		if (iObject instanceof Long)
			return new Long(((Long)iObject).longValue());

		if (iObject instanceof Short)
			return new Short(((Short)iObject).shortValue());
			
		if (iObject instanceof String)
		{
		    return new String((String)iObject);
		}	
		
		if (iObject instanceof BigDecimal)
		{
		    // Rebuilding from unscaled value and scale keeps the scale: 12.50 has unscaled value
		    // 1250 and scale 2, and it copies as 12.50, not 12.5.
		    return new BigDecimal(((BigDecimal)iObject).unscaledValue(),
		                          ((BigDecimal)iObject).scale());
		}    
		
	    if (iObject instanceof Date)
	    {
	        return new Date(((Date)iObject).getTime());
	    }
	    
	    if (iObject instanceof Time)
	    {
	        return new Time(((Time)iObject).getTime());
	    }
	    
	    if (iObject instanceof Timestamp)
	    {
	        // getTime carries only whole milliseconds, so the nanosecond part is set again
	        // afterwards; without this, 10:00:00.123456789 would copy as .123000000.
	        Timestamp ts = new Timestamp(((Timestamp)iObject).getTime());
	        ts.setNanos(((Timestamp)iObject).getNanos());
	        return ts;
	    }
	    
	    return null;
	}
	

    /**
     * Deep-copies every column value through cloneField, giving an array of the same length that
     * shares no mutable value with this row.
     */
    Object[] createFieldsCopy()
	{
		Object[] tFields = new Object[fields_.length];
		for (int i = 0; i < fields_.length; ++i)
			tFields[i] = cloneField(fields_[i]);
		return tFields;
	}

	
    /**
     * Copies only key columns, those whose key sequence is above zero, and leaves every other slot
     * null; with key sequences {1, 0, 2}, slots 0 and 2 are copied and slot 1 stays null.
     */
    Object[] createFieldsSkeleton()
	{
		Object[] tFields = new Object[fields_.length];		
		for (int i = 0; i < fields_.length; ++i)
		{
			if (colInfo_[i].getKeySeq() > 0)
			    tFields[i] = cloneField(fields_[i]);
		}
		return tFields;
	}	
	
	
	//////////////////////
    // From CLCandidate
	
	public boolean fromCustomLogic()
	{
		// The from* methods delegate to the author given at construction.
		return author_.isCustomLogic();
	}
	
	
	public boolean fromSource()
	{
		return author_.isSource();
	}


	public boolean fromUser()
	{
		return author_.isUser();
	}


	public CLCorrespondent getAuthor()
	{
		return author_;
	}


	/**
	 * Returns the internal array itself, so a caller that changes it changes this candidate's
	 * metadata.
	 */
	public CLColumnInfo[] getColumnsInfo()
	{
		return colInfo_;
	}
	
	
	public BigDecimal getBigDecimal(int iIndex) throws CLCandidateException
	{
        // None of the typed getters check the index first. An out-of-range index raises
        // ArrayIndexOutOfBoundsException and a wrong type raises ClassCastException, and both are
        // wrapped in CLCandidateException. A null value is returned here as null.
        try
        {
            return (BigDecimal)fields_[iIndex];
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a BigDecimal.", e);
        }
	}
	
	
	public byte getByte(int iIndex) throws CLCandidateException
	{
        try
        {
            // Any Number is accepted and narrowed, so an Integer of 300 comes back as 44 (300 -
            // 256).
            return ((Number)fields_[iIndex]).byteValue();
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a byte.", e);
        }
	}


	public byte[] getBytes(int iIndex) throws CLCandidateException
	{
        try
        {
            return (byte[])fields_[iIndex];
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a byte array.", e);
        }
	}


	public java.util.Date getDate(int iIndex) throws CLCandidateException
	{
        try
        {
            // java.sql.Date, Time and Timestamp all extend java.util.Date, so a value of any of
            // them is returned; a null value comes back as null.
            return (java.util.Date)fields_[iIndex];
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a java.util.Date.", e);
        }
	}

	
	public float getFloat(int iIndex) throws CLCandidateException
	{
        try
        {
            // Only a Float passes the cast, so a Double or Integer value is reported as an error.
            // A null value fails on unboxing and is wrapped as well.
            return ((Float)(fields_[iIndex])).floatValue();
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a float.", e);
        }
	}


	public double getDouble(int iIndex) throws CLCandidateException
	{
        try
        {
            // Unlike getByte and getShort, this needs an exact Double; a Float stored in the
            // column is reported as an error.
            return ((Double)(fields_[iIndex])).doubleValue();
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a double.", e);
        }
	}

	
	public int getInt(int iIndex) throws CLCandidateException
	{
        try
        {
            // Requires an Integer exactly; a Short, a Long or a null value ends in
            // CLCandidateException.
            return ((Integer)(fields_[iIndex])).intValue();
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as an int.", e);
        }
	}

	
	public long getLong(int iIndex) throws CLCandidateException
	{
	    try 
        {
	        return ((Long)(fields_[iIndex])).longValue();
        }
        catch (Exception e)
        {
           throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a long.", e);
        }
	}
	

	public Object getObject(int iIndex) throws CLCandidateException
	{
	    // The only getter that validates the index up front, so a bad index gives the bounds
	    // message instead of a wrapped exception; a null value is returned as null.
	    checkFieldIndex(iIndex);	   
        try
        {
            return fields_[iIndex];
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
                "Exception encountered attempting to retrieve " +
                "the value in column[" + String.valueOf(iIndex) + "].", e);
        }
	} 
	

	public int getOp()
	{
		return op_;
	}


	public short getShort(int iIndex) throws CLCandidateException
	{
		try
        {
            // Narrows any Number, so an Integer of 70000 becomes 4464 (70000 - 65536).
            return ((Number)fields_[iIndex]).shortValue();
        }
        catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a short.", e);
	    }
	}


	public String getString(int iIndex) throws CLCandidateException
	{
	    try
	    {
	        // A null value is returned as null; a value that is not a String is wrapped as an
	        // error.
	        return (String)fields_[iIndex];
	    }
	    catch (Exception e)
        {
            throw new CLCandidateException(this, 
               "Exception encountered attempting to retrieve " +
               "the value in column[" + String.valueOf(iIndex) + "] " +
               "as a String.", e);
	    }
	}


	public boolean isDelete()
	{
		return (op_ == 1);
	}


	/**
	 * Always false here, so every setField and setNull overload stops after its index check and
	 * returns false.
	 */
	public boolean isFieldModifiable(int iIndex)
	{
		return false;
	}


	public boolean isFieldModified(int iIndex)
	{
	    // No bounds check; an out-of-range index throws ArrayIndexOutOfBoundsException directly.
	    return modified_[iIndex];
	}

	
	public boolean isInsert()
	{
		return (op_ == 2);
	}


	public boolean isNull(int iIndex)
	{
		// The index is not checked here either; the result is true only for an actual null in the
		// slot.
		return (fields_[iIndex] == null);
	}


	/**
	 * Always false here, so setOp, setOpDelete, setOpInsert and setOpUpdate return false and leave
	 * op_ unchanged.
	 */
	public boolean isOpModifiable()
	{
		return false;
	}


	public boolean isRejected()
	{
		return rejected_;
	}


	public boolean isUpdate()
	{
		return (op_ == 3);
	}
	
	
	/**
	 * Called by each setter when it stores a value; nothing in this class clears these flags.
	 */
	protected void modified(int iIndex)
	{
	    modified_[iIndex] = true;
	}

	public boolean reject()
	{
		// Sets the flag and returns it, so the result is always true.
		setRejected(true);
		return rejected_;
	}


    public void setColumnInfo(CLColumnInfo[] iColInfo)
	{
	    // Replaces the metadata by reference without checking its length against fields_.
	    colInfo_ = iColInfo;
	}
	
	
	public boolean setField(int iIndex, BigDecimal iData)
		throws CLCandidateException
	{
		// Each setter checks the index before the modifiable test, so a bad index throws even when
		// the set would be refused anyway.
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        // The column's JDBC type decides what is allowed: a BigDecimal fits only DECIMAL or
        // NUMERIC columns, and any other type throws.
        switch (colInfo_[iIndex].getType())
        {
        case Types.DECIMAL:
        case Types.NUMERIC:
            fields_[iIndex] = iData;
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
                "Column[" + String.valueOf(iIndex) + "], of type " + 
                colInfo_[iIndex].getTypeName() + 
                ", cannot be set using a BigDecimal.");
        }
	}
	
	
	public boolean setField(int iIndex, byte iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        // Only TINYINT is accepted; the byte is boxed into a Byte, which is a type getByte and
        // cloneField both handle.
        switch (colInfo_[iIndex].getType())
        {
        case Types.TINYINT:
            fields_[iIndex] = new Byte(iData);
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using a byte.");
        }
	}


	public boolean setField(int iIndex, byte[] iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        // Binary column types take the array as given, without a copy.
        switch (colInfo_[iIndex].getType())
        {
        case Types.BINARY:
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
            modified(iIndex);
            fields_[iIndex] = iData;
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using byte[].");
        }
	}
	

	public boolean setField(int iIndex, double iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        switch (colInfo_[iIndex].getType())
        {
        // Both FLOAT and DOUBLE columns store a Double, which matches the exact cast in getDouble.
        case Types.FLOAT:
        case Types.DOUBLE:
            fields_[iIndex] = new Double(iData);
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using a double.");
        }
	}
	
	
	public boolean setField(int iIndex, java.util.Date iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
		
		// A java.util.Date is converted from its millisecond value to the SQL type of the column,
		// while an argument already of that SQL type is stored unchanged; a plain Date given for a
		// TIMESTAMP column becomes a Timestamp with the same milliseconds.
		switch (colInfo_[iIndex].getType())
        {
        case Types.DATE:
            if (iData instanceof java.sql.Date)
                fields_[iIndex] = iData;
            else
                fields_[iIndex] = new java.sql.Date(iData.getTime());
            modified(iIndex);
            break;
            
        case Types.TIME:
            if (iData instanceof java.sql.Time)
                fields_[iIndex] = iData;
            else
                fields_[iIndex] = new java.sql.Time(iData.getTime());
            modified(iIndex);
            break;
            
        case Types.TIMESTAMP:
            if (iData instanceof java.sql.Timestamp)
                fields_[iIndex] = iData;
            else
                fields_[iIndex] = new java.sql.Timestamp(iData.getTime());
            modified(iIndex);
            break;
            
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using java.util.Date.");
        }

        return true;
    }
	
	
	public boolean setField(int iIndex, float iData) 
		throws CLCandidateException
	{			
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        switch (colInfo_[iIndex].getType())
        {
        // Only REAL stores a Float; FLOAT columns take the double overload instead.
        case Types.REAL:
            fields_[iIndex] = new Float(iData);
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using a float.");
        }
	}


	public boolean setField(int iIndex, int iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        switch (colInfo_[iIndex].getType())
        {
        // Only INTEGER is accepted; SMALLINT and BIGINT columns need the short and long overloads.
        case Types.INTEGER:
            fields_[iIndex] = new Integer(iData);
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using an int.");
        }
	}

	
	public boolean setField(int iIndex, long iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        switch (colInfo_[iIndex].getType())
        {
        case Types.BIGINT:
            fields_[iIndex] = new Long(iData);
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using a long.");
        }
	}	
	

	public boolean setField(int iIndex, Object iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
		// No type check against the column: any object, including null, is stored as given without
		// consulting colInfo_.
		fields_[iIndex] = iData;
		modified(iIndex);
		return true;
	}

		
	public boolean setField(int iIndex, short iData) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        switch (colInfo_[iIndex].getType())
        {
        case Types.SMALLINT:
            fields_[iIndex] = new Short(iData);
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using a short.");
        }        
    }


	public boolean setField(int iIndex, String iData)
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
        // Only character column types are accepted, and the string's length is not checked against
        // the column.
        switch (colInfo_[iIndex].getType())
        {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            fields_[iIndex] = iData;
            modified(iIndex);
            return true;
        default:
            throw new CLCandidateException(this, 
               "Column[" + String.valueOf(iIndex) + "], of type " + 
               colInfo_[iIndex].getTypeName() + 
               ", cannot be set using a String.");
        }
	}
	
	
	public boolean setNull(int iIndex) 
		throws CLCandidateException
	{
		checkFieldIndex(iIndex);
		if (!isFieldModifiable(iIndex))
			return false;
		// A non-nullable column refuses null by returning false rather than by throwing.
		if (!colInfo_[iIndex].isNullable())
			return false;
		fields_[iIndex] = null;
		modified(iIndex);
		return true;
	}


	public boolean setOp(int iOp)
		throws CLCandidateException
	{
		if (isOpModifiable())
		{
			// Only 1 to 3 are legal; any other value throws even when the operation is modifiable.
			if (iOp < 1 || iOp > 3)
				throw new CLCandidateException(this, 
				    "Custom Logic attempted to set candidate operation " + 
				    "to illegal value " + String.valueOf(iOp) + ".");
			op_ = iOp;
			return true;
		}
		return false;
	}


	public void setOpUnconditional(int iOp)
	{
		// Bypasses both isOpModifiable and the 1 to 3 range check, so any int, including -1, is
		// stored.
		op_ = iOp;
	}
	
	
	public boolean setOpDelete()
	{
		if (isOpModifiable())
		{
			op_ = 1;
			return true;
		}
		return false;
	}


	public boolean setOpInsert()
	{
		if (isOpModifiable())
		{
			op_ = 2;
			return true;
		}
		return false;
	}


	public boolean setOpUpdate()
	{
		if (isOpModifiable())
		{
			op_ = 3;
			return true;
		}
		return false;
	}


	public void setRejected(boolean iReject)
	{
		rejected_ = iReject;
	}

	
	/**
	 * Returns the live array, not a copy.
	 */
	protected Object[] getFields()
	{
	    return fields_;
	}
	
	
	protected void setFields(Object[] iFields)
	{
	    // Swaps in a new value array by reference; modified_ keeps its original length and flags.
	    fields_ = iFields;
	}


    public boolean rowExists() 
    {
        return rowExists_;
    }

    
    public String toString()
    {
        StringBuffer sb = new StringBuffer("CLCandidate: ");
        // Each field is written as index, column name and type name, then value, with '; ' between
        // fields and '.' after the last; two columns might give 'CLCandidate: field 0 (ID,INTEGER)
        // = 7; field 1 (NOTE,VARCHAR) = null.' and zero columns give just 'CLCandidate: '.
        for (int i = 0; i < fields_.length; ++i)
        {
            try
            {
                // isNull is tested first so a null value prints as null instead of calling
                // toString on it; a field that raises CLCandidateException is left out of the
                // text.
                sb.append("field " + String.valueOf(i) + 
                          " (" + colInfo_[i].getName() + "," +
                                 colInfo_[i].getTypeName() + ") = " +
                          (isNull(i) ? "null" : getObject(i).toString()) +
                          (i != (fields_.length - 1) ? "; " : "."));
            }
            catch (CLCandidateException ce)
            {
            }
        }
        return sb.toString();
    }

}
