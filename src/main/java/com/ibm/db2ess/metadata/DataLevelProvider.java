package com.ibm.db2ess.metadata;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface is implemented by objects that provide data level information
 * from or to child objects.
 * <p/>
 * The meaning of a data level is specific to each implementing class and is not limited to
 * describing data contained in memory, but data in a persisted model.
 * <p/>
 * The methods described in this interface work together to allow each 
 * object to aggregate data level information from child objects when requested.
 * <p/>
 * A data level does not have an specific meaning unless aggregated by its parent.
 * 
 */
public interface DataLevelProvider {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * Identifies this provider to the parent that aggregates it.
   */
  public String getId();

  /**
   * Has no specific meaning on its own; only the parent's aggregation gives it one.
   */
  public int getDataLevel();
  
  /**
   * Written by the parent when it refreshes the data levels of its children, which may be one
   * child or many.
   */
  public void setDataLevel(int dataLevel);

  /**
   * Refreshes its data level based on data levels of its child objects.  The child 
   * object that implements this interface may be in a one-to-one or one-to-many relationship.  
   * Implementation can be generalized to use SQL or may do something smarter.
   * 
   * @param conn a connection
   * @param forceUpdate if set, the parent will update (in the persistent model) 
   * 					   the data level of its children even if their data levels
   * 					   do not change. 
   */
  public void refreshDataLevelOfChildren(Connection conn, int forceUpdate) throws SQLException;

  /**
   * Obtains the array of data level providers whose data levels this parent object
   * aggregates. 
   */
  public DataLevelProvider[] getDataLevelProviders();  
  
  
  /**
   * Obtains the SQL to be used by refreshDataLevelOfChildren.
   */
  public String getChildDataLevelSQL();  
}
