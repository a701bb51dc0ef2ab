/*
 * Value holder for one column's index, name, type name and numeric type ID, set together in the
 * constructor and never changed afterwards, since there are no setters.
 */
package com.ibm.mobileservices.isync.shared;

public class XMLColumnObject {
	private int _colIndex;
	private String _colName;
    private String _colType;
    private short _colTypeID;
    
	public XMLColumnObject(int colIndex, String colName, String colType, short colTypeID) {
		super();
		_colIndex = colIndex;
		_colName = colName;
		_colType = colType;
		_colTypeID = colTypeID;
	}
	public int get_colIndex() {
		return _colIndex;
	}
	public String get_colName() {
		return _colName;
	}
	public String get_colType() {
		return _colType;
	}
	public short get_colTypeID() {
		return _colTypeID;
	}
    
    
}
