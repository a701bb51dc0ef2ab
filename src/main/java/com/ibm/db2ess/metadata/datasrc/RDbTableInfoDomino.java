/*
 * Loads the column list of a Domino source table from JDBC metadata and prepares it for
 * replication. loadColumns skips underscore-prefixed and internal Note columns, builds each kept
 * column through the column factory, then stores the list and runs the control-database,
 * key-sequence and column-mapping steps, which all work on the stored columns, so setColumns must
 * come first. initKeySequenceForPkColumns numbers the target key columns.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.factory.ColumnFactory;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <code>RDbTableInfoDomino</code> holds the details of a Domino source table.
 * </p>
 */
class RDbTableInfoDomino extends SrcTableInfo
{
  static final String CLASSNAME="RDbTableInfoDomino";
  public static final String copyrightNotice =
  	  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     "
  	+ "All Rights Reserved.  US Government Users Restricted Rights - Use, "
  	+ "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


  
  public void loadColumns(
			Connection conToCtlDb,
			ColumnFactory columnFactory,
			DatabaseMetaData srcMetaData) throws SQLException
	{
		List cols=new ArrayList();
		ResultSet rs=null;
		try
		{
		  // Null catalog and schema do not narrow the search, and the "%" pattern matches every
		  // column of the table.
		  rs = srcMetaData.getColumns(null, null,
		    DSYUtilities.stripDoubleQuotes(getSourceTable()), "%");
		  while (rs.next())
		  {
		    // Column 4 of a getColumns result is COLUMN_NAME.
		    String source=StrUtil.trim(rs.getString(4));
		    //skip underscore-prefixed and internal Note columns
		    if ((source!=null && source.length()>0 && source.charAt(0)=='_')||
		      source.equals("NoteID")||
		      source.equals("NoteRef")||
		      source.equals("NoteFile")||
		      source.equals("NoteForm")||
			  source.equals("NoteFormType")||
		      source.equals("NoteCreated")||
			  source.equals("NoteRefUNID")||
			  source.equals("NoteConflict")||
			  source.equals("NoteAccessed")

		      )
		      continue;

		    // The factory must produce RDbColumnInfoDomino objects, otherwise this cast throws
		    // ClassCastException.
		    RDbColumnInfoDomino col = (RDbColumnInfoDomino)columnFactory.createColumn();
		    col.constructFromMetaData(rs);
        	if (DSYUtilities.tracingInfo())
        	  DSYUtilities.traceInfo(CLASSNAME, "populateColumns",
            	"added column "+col);
		    cols.add(col);
		  }
		}
		finally
		{
		    // The finally block closes the result set whether or not the loop throws.
		    Util.close(rs);
		}
		setColumns(cols);
		initWithDataFromControlDb(conToCtlDb);
		initKeySequenceForPkColumns();
		initColumnMappings(getDbInfo().getSub().getMaster().getDriver());
		columnsAreLoaded_ = true;
	}

  public void initKeySequenceForPkColumns() {
    // Key columns are numbered 1, 2, ... in column order and forced non-nullable; with columns A
    // (key), B, C (key), A gets 1 and C gets 2.
    int size=columns_.length;
    int keySeq=1;
    for (int i=0; i<size; i++) {
      RDbColumnInfo aCol=columns_[i];
      if (aCol.isTargetKey()) {
        aCol.setKeySeq(keySeq++);
        aCol.setNullable(false);
      }
    }
  }
}
