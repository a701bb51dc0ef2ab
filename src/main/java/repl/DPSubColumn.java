package repl;

import com.ibm.extend.awt.ContainerItem;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;

import common.ContainerColumn;
import common.ObjectAction;
import common.ObjectDataInterface;

/**
 * Container item used to display column information for the Advanced dialog box.
 */
public class DPSubColumn extends ContainerItem
  implements ObjectDataInterface
{

  // Private vars
  private boolean     iPrimaryKey;
  private String      iColumnName;
  private boolean     iSubscribe;
  
  private String      iTargetOwner;
  private String      iTargetTable;
  private String      iOriginalName;
  private String      iOriginalOwner;
  private String      iOriginalTable;
  private String      iColumnType;
  private String      iExpression;
  private boolean     iEnableDataUpdate;
  private boolean iMaster;
  
  private boolean iLOBcolumn;
  private boolean iDatalinkColumn;
 
  private RDbColumnInfo rdbColumnInfo;
   
  /**
   * These Class objects are looked up on first use and then shared by all instances.
   */
  static Class jCheckBoxClass;
  static Class stringClass;

  /**
   * DPSubColumn constructor    
   *    
   * @param primaryKey Indicates if column is part of the primary key
   * @param columnName The name of the column
   * @param subscribe Indicates if the column should be subscribed
   * @param targetOwner The target table schema name
   * @param targetTable The target table name
   * @param originalName The original column name
   * @param originalOwner The source table schema
   * @param originalTable The source table name
   * @param columnType The specific type of the column 
   * @param expression The SQL expression to apply to this column.
   * @param enable The enable state
   * @param master Indicates if the column is part of the master key
   */
  public DPSubColumn(boolean primaryKey, 
	                 String  columnName, 
					 boolean subscribe,
					 String  targetOwner,
                     String  targetTable,
                     String  originalName,
					 String  originalOwner,
                     String  originalTable,
                     String  expression,
                     String  columnType,
					 boolean enable,
                     boolean master,
                     boolean LOBcolumn,
                     boolean DatalinkColumn) 
  {
    // rdbColumnInfo stays null until MDAC_Init() or setRDbColumnInfo() is called.
    super(null, "Subscription column");
    iPrimaryKey   = primaryKey;
    iColumnName   = columnName;
    iSubscribe    = subscribe;
    
    iTargetOwner  = targetOwner;
    iTargetTable  = targetTable;
    iOriginalName = originalName;
    iOriginalOwner = originalOwner;
    iOriginalTable = originalTable;
    iColumnType   = columnType;
    iExpression   = expression;
    iMaster       = master;
    iLOBcolumn    = LOBcolumn;
    iDatalinkColumn = DatalinkColumn;
  }

  /**
   * DPSubColumn constructor    
   */
  public DPSubColumn() 
  { 
	super();
  }

  /**
   * DPSubColumn finalize method    
   */
  public void finalize() 
  {
    iColumnName   = null;

    iTargetOwner  = null;
    iTargetTable  = null;
    iOriginalName = null;
    iOriginalOwner = null;
    iOriginalTable = null;
    iColumnType   = null;
    iExpression   = null;

    rdbColumnInfo = null;
    
    try {super.finalize();}catch(Throwable t){};
  }

  /**
   * getPrimaryKey method    
   */
  public boolean getPrimaryKey() 
  { 
	  return iPrimaryKey; 
  }

  /**
   * Sets the target table primary key state   
   *    
   * @param flag The boolean value indicating the primary key attribute state
   */
  public void setPrimaryKey(boolean flag) 
  { 
	  iPrimaryKey = flag; 
	  
      // When an RDbColumnInfo is attached, the primary key flag is mirrored into its target key.
      if (getRDbColumnInfo() != null)
        getRDbColumnInfo().setTargetKey(getPrimaryKey());
  }

  /**
   * getSubscribe method    
   */
  public boolean getSubscribe() 
  { 
	  return iSubscribe;
  }

  /**
   * Sets the target table subscribe state   
   *    
   * @param flag The boolean value indicating the subscribe attribute state
   */
  public void setSubscribe(boolean flag) 
  { 
	  iSubscribe = flag; 

      // The subscribe flag is mirrored into the info's replicate flag, not its subscribe flag.
      if (getRDbColumnInfo() != null)
        getRDbColumnInfo().setReplicate(getSubscribe());
  }

  /**
   * Returns the target column name.   
   *    
   * @return The target column name
   */
  public String getColumnName() 
  { 
    // This getter has a side effect. Each call pushes both the target name and the source name
    // into the attached info.
    if (getRDbColumnInfo() != null)
      getRDbColumnInfo().setTargetName(iColumnName);

    if (getRDbColumnInfo() != null)
      getRDbColumnInfo().setName(getOriginalName());

	  return iColumnName; 
  }

  /**
   * Sets the target column name.   
   *    
   * @param columnName The name of the target column 
   */
  public void setColumnName(String columnName) 
  { 
	  iColumnName = columnName; 
      // Because getColumnName() itself pushes both names, a rename keeps the attached info in
      // step.
      if (getRDbColumnInfo() != null)
        getRDbColumnInfo().setTargetName(getColumnName());
      if (getRDbColumnInfo() != null)
        getRDbColumnInfo().setName(getOriginalName());
  }

  /**
   * Returns the source column name.   
   *    
   * @return The source column name
   */
  public String getOriginalName() 
  { 
	  return iOriginalName; 
  }

  /**
   * getColumnType method    
   */
  public String getColumnType() 
  { 
	  return iColumnType; 
  }

  /**
   * Sets the column type.   
   *    
   * @param columnType The column type
   */
  public void setColumnType(String columnType) 
  { 
	  iColumnType = columnType; 
  }

  /**
   * getSQLExpr method    
   */
  public String getSQLExpr() 
  { 
	  return iExpression; 
  }

  /**
   * Sets the SQL expression used to populate this target column.   
   *    
   * @param sqlExpr The SQL expression
   */
  public void setSQLExpr(String sqlExpr) 
  { 
	  iExpression = sqlExpr; 
  }

  /**
   * isMaster method    
   */
  public boolean isMaster() 
  { 
	return iMaster; 
  }

  /**
   * isLOBcolumn method    
   */
  public boolean isLOBcolumn() 
  { 
	return iLOBcolumn; 
  }

  /**
   * isDatalinkColumn method    
   */
  public boolean isDatalinkColumn() 
  { 
	return iDatalinkColumn; 
  }


  /**
   * Returns the actions of this column.   
   *    
   * @return null, this column has no actions
   */
  public ObjectAction[] getActions()
  {
    return null;
  }

  /**
   * Returns the fully qualified name of this column.   
   *    
   * @return null, this column has no fully qualified name
   */
  public String getFullName()
  {
    return null;
  }

  /**
   * getColumns method    
   *    
   * @param pane The scope
   */
  public ContainerColumn[] getColumns(Object pane)
  {
	  // The seven-column layout is used when the center is visible or info is attached. Otherwise
	  // the four-column layout is used. getData() must fill the same indexes in the same order.
	  if ( (DSYCenter.getInstance() != null && DSYCenter.getInstance().isVisible()) ||
		   getRDbColumnInfo() != null)
	  {
		  return new ContainerColumn[]{
			  new ContainerColumn(
									ReplStringPool.get(78),
									(jCheckBoxClass == null) ?
								  (jCheckBoxClass =
								   classForName("javax.swing.JCheckBox")) : jCheckBoxClass,
									4),
			  new ContainerColumn(
									ReplStringPool.get(48),    
									(jCheckBoxClass == null) ?
								  (jCheckBoxClass =
								   classForName("javax.swing.JCheckBox")) : jCheckBoxClass,
									4),
			  new ContainerColumn(
									ReplStringPool.get(66),
									(stringClass == null) ?
								  (stringClass =
								   classForName("java.lang.String")) : stringClass,
									16),
			  new ContainerColumn(
									ReplStringPool.get(16),
									(stringClass == null) ?
								  (stringClass =
								   classForName("java.lang.String")) : stringClass,
									16),
			  new ContainerColumn(
									DSYStringPool.get(298),
									(jCheckBoxClass == null) ?
								  (jCheckBoxClass =
								   classForName("javax.swing.JCheckBox")) : jCheckBoxClass,
									4),
			  new ContainerColumn(
									DSYStringPool.get( 87 ),
									(stringClass == null) ?
								  (stringClass =
								   classForName("java.lang.String")) : stringClass ),
			  new ContainerColumn(
									DSYStringPool.get( 59 ),
									(stringClass == null) ?
								  (stringClass =
								   classForName("java.lang.String")) : stringClass,
									32 )

		  };
	  }   
      else
      {
		  return new ContainerColumn[]{
			  new ContainerColumn(
									ReplStringPool.get(48),    
									(jCheckBoxClass == null) ?
								  (jCheckBoxClass =
								   classForName("javax.swing.JCheckBox")) : jCheckBoxClass),
			  new ContainerColumn(
									ReplStringPool.get(66),
									(stringClass == null) ?
								  (stringClass =
								   classForName("java.lang.String")) : stringClass),
			  new ContainerColumn(
									ReplStringPool.get(16),
									(stringClass == null) ?
								  (stringClass =
								   classForName("java.lang.String")) : stringClass),
			  new ContainerColumn(
									ReplStringPool.get(78),
									(jCheckBoxClass == null) ?
								  (jCheckBoxClass =
								   classForName("javax.swing.JCheckBox")) : jCheckBoxClass)
     
		  };
      }
  }


  /**
   * Method getData will load the data for a row in the container   
   *    
   * @param colData The data row 
   * @param scope The ObjectScope
   */
  public void getData(Object[] colData, Object scope)
  {
	  if ( (DSYCenter.getInstance() != null && DSYCenter.getInstance().isVisible()) ||
		   getRDbColumnInfo() != null)
  {
		  // This branch reads rdbColumnInfo when it is attached and otherwise falls back to this
		  // column's own fields. Index 0 shows the info's subscribed state, while index 4 shows the replicate
		  // flag that setSubscribe() updates.
		  colData[0] = new Boolean(rdbColumnInfo != null ? rdbColumnInfo.isSubscribed() : iSubscribe);
		  colData[1] = new Boolean(iPrimaryKey);
		  colData[2] = iOriginalName;
		  colData[3] = iColumnName;
		  colData[4] = new Boolean(rdbColumnInfo != null ? rdbColumnInfo.isReplicated() : iSubscribe);
		  colData[5] = rdbColumnInfo != null ? rdbColumnInfo.getDatafilter() : null;
		  colData[6] = rdbColumnInfo != null ? rdbColumnInfo.getConstraint() : null;
	  }   
      else
      {
		  // Indexes 0 to 3 here follow the four-column layout: key, source name, target name,
		  // subscribe.
		  colData[0] = new Boolean(iPrimaryKey);
		  colData[1] = iOriginalName;
		  colData[2] = iColumnName;
		  colData[3] = new Boolean(iSubscribe);
	  }
  }


  /**
   * Method setData does nothing for this item.   
   *    
   * @param o The value
   * @param num The column index
   */
  public void setData(Object o, int num)
  {
    
  }

  /**
   * getRDbColumnInfo method    
   */
  public RDbColumnInfo getRDbColumnInfo()
  {
	  return rdbColumnInfo;
  };

  /**
   * Method to set the RDbColumnInfo object associated with this DPSubColumn object.
   *    
   * @param newRdbColumnInfo The RDbColumnInfo object.
   */
  public void setRDbColumnInfo(RDbColumnInfo newRdbColumnInfo)
  {
	  rdbColumnInfo = newRdbColumnInfo;
  }

  /**
   * MDAC_Init Method   
   *    
   * @param col The MDAC column I am creating a subscribe column object from
   */
  public void MDAC_Init(RDbColumnInfo col)
  {

    // A null argument gets a fresh info with replicate and subscribe set to true and the target
    // key taken from this column. A non-null info is adopted as is, and this column's fields are
    // not pushed into it.
    if (col == null) 
    {
      col = new RDbColumnInfo(); // Make an empty RDbColumnInfo
      col.setTargetKey(getPrimaryKey());
      col.setReplicate(true);
      col.setSubscribe(true);
    }

    setRDbColumnInfo(col);
  }

  /**
   * Method to get a Class for the specified Class name
   *    
   * @param className The name of the Class for which an object is required
   */
  static Class classForName(String className)
  {
    try 
    {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException ce) 
    {
      // The checked exception is rethrown as an Error, so the array initializers in getColumns()
      // need no try block.
      throw new NoClassDefFoundError(ce.getMessage());
    }
  }

  
}
