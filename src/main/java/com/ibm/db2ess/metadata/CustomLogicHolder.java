/*
 * Keeps the custom logic entries attached to one synchronization object as an array, reads them
 * from dsy.cl_impl_map by the object's binary id, and writes them alongside it. load and insert
 * extend the base Domain operations by running the custom logic step after the parent's own step.
 * updateCustomLogic reconciles this holder's entries against an older copy of the same object.
 * Loading also checks the static policy cache in CustomLogic, keeping or evicting this object's
 * cached instances. Lookups by policy type fall back to a default singleton policy when no enabled
 * entry matches.
 */
package com.ibm.db2ess.metadata;

import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.db2ess.cl.DefaultCustomLogicPolicy;
import com.ibm.db2ess.metadata.exceptions.CustomLogicInstantiationException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class CustomLogicHolder extends SyncDomain {
  private static final String CLASSNAME = "CustomLogicHolder";

  /**
   * setCustomLogic keeps this non-null by storing the shared empty array for null or empty input,
   * so loops can read length directly.
   */
  protected CustomLogic[] customLogic_ = Util.EMPTY_CUSTOM_LOGIC_ARRAY;

  /**
   * Selects every mapping row for one object id; CustomLogic.construct reads these columns
   * starting at offset 0.
   */
  static final String SQL_LOAD_CL_BY_OBJECT_ID = "select "
                                                 + " cl.object_id, cl.type, cl.classname, cl.enabled "
                                                 + " from " + "dsy.cl_impl_map" + " cl where object_id=?";

  public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

  //==============================================================================
  // DB Access Methods
  //==============================================================================

  public void loadCustomLogic(Connection conn) throws SQLException {
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try {
      pStmt = conn.prepareStatement(SQL_LOAD_CL_BY_OBJECT_ID);
      // Binds this holder's binary id, so byteId_ must already be set by setByteId, setId or a
      // prior load.
      pStmt.setBytes(1, byteId_);
      rs = pStmt.executeQuery();

      ArrayList clSet = new ArrayList();

      // Each row becomes a new entry whose parent is this holder; with no rows, setCustomLogic
      // stores the shared empty array.
      while (rs.next()) {
        CustomLogic cl = createCustomLogic();
        cl.construct(rs, 0);
        cl.setParent(this);
        clSet.add(cl);
      }

      setCustomLogic(clSet);

    } finally {
      Util.close(rs);
      Util.close(pStmt);
    }

    // Only instantiate (eagerly load) custom logic when running in the server.
    if (DSYDatabase.isRunningInServer()) {
      // On the server each enabled entry's policy is created now; the first CLException stops the
      // loop, is traced, and is rethrown as a CustomLogicInstantiationException carrying only its
      // message.
      try {
        for (int i = 0; i < customLogic_.length; i++) {
          if (customLogic_[i].isEnabled()) {
            Debug.print("Instantiating Custom logic '" + customLogic_[i].getClassName() + '\'');
            customLogic_[i].getCustomLogicPolicy(); //call this to instantiate the custom logic
          }
        }
      } catch (CLException e) {
        DSYUtilities.traceException(CLASSNAME, "loadCustomLogic", e);
        throw new CustomLogicInstantiationException(e.getMessage());
      }
    }

    // Invalidate global policy cache entries whose class no longer matches the CustomLogic.
    synchronized (CustomLogic.globalCLPolicyCache_) {
      // Locking on the shared cache map makes the lookup, the flag change and the removal one step
      // for other threads using the same lock. The key is the hex object id followed by the type,
      // so type 2 appends "2". A cached instance in slot 0 whose class name still equals the
      // configured class name gets slot 1 set to TRUE; otherwise the entry is evicted.
      for (int i = 0; i < customLogic_.length; i++) {
        if (customLogic_[i].isEnabled()) {
          String key = DSYUtilities.toHex(customLogic_[i].getObjectId()) + customLogic_[i].getType();
          Object[] ref = (Object[]) CustomLogic.globalCLPolicyCache_.get(key);
          if (ref != null) {
            if (customLogic_[i].getClassName().equals(ref[0].getClass().getName())) {
              // Just mark it as used so that we don't delete it from the cache.
              ref[1] = Boolean.TRUE;
            } else {
              CustomLogic.globalCLPolicyCache_.remove(key);
            }
          }
        }
      }
    }

    Debug.print("Custom logic instance count for " + getName() + " is " + customLogic_.length);
  }

  protected void updateCustomLogic(Connection conn, CustomLogicHolder old) throws SQLException {
    Debug.print("Updating custom logic instances for " + getName());
    // Nothing to reconcile when both the old and the new object have no entries.
    if (customLogic_.length == 0 && old.customLogic_.length == 0)
      return;

    // Entries returned by this name-based diff, taken from the old array, are deleted before any
    // inserts or updates run.
    List removedCLs = Util.diff(old.getCustomLogic(), getCustomLogic(), Domain.comparatorByName);
    CustomLogic cl;
    for (int i = 0; i < removedCLs.size(); i++) {
      cl = (CustomLogic) removedCLs.get(i);
      cl.delete(conn);
    }
    removedCLs = null;

    // The reversed diff yields entries from this holder's array; each gets this holder's id as its
    // object key before insertion.
    List addedCLs = Util.diff(getCustomLogic(), old.getCustomLogic(), Domain.comparatorByName);
    for (int i = 0; i < addedCLs.size(); i++) {
      cl = (CustomLogic) addedCLs.get(i);
      cl.setObjectId(getByteId());
      cl.insert(conn);
    }
    addedCLs = null;

    // Entries are taken from this holder's array, so the stored rows receive the new values.
    List updatedCLs = Util.intersect(getCustomLogic(), old.getCustomLogic(), Domain.comparatorByName);
    for (int i = 0; i < updatedCLs.size(); i++) {
      cl = (CustomLogic) updatedCLs.get(i);
      cl.update(conn);
    }
    updatedCLs = null;

    Debug.print("Custom logic instance count for " + getName() + " is " + customLogic_.length);
  }

  public CustomLogic createCustomLogic() {
    return new CustomLogic();
  }

  public CustomLogic[] getCustomLogic() {
    return customLogic_;
  }

  public void setCustomLogic(List list) {
    if (list == null || list.size() == 0) {
      customLogic_ = Util.EMPTY_CUSTOM_LOGIC_ARRAY;
      return;
    }

    CustomLogic[] temp = new CustomLogic[list.size()];
    customLogic_ = (CustomLogic[]) list.toArray(temp);
  }

  public CustomLogicPolicy getCustomLogicPolicy(int customLogicPolicyType) throws CLException {
    // The type must be 0 to 7 inclusive; -1 or 8 throws IllegalArgumentException before any
    // search.
    if (customLogicPolicyType < 0 || customLogicPolicyType > 7)
      throw new IllegalArgumentException("customLogicPolicyType must be between 0 and 7");

    // The first enabled entry of the requested type wins; e.g. if the only type-3 entry is
    // disabled, a request for 3 returns the default singleton.
    for (int i = 0; i < customLogic_.length; i++) {
      if (customLogic_[i].getType() == customLogicPolicyType && customLogic_[i].isEnabled()) {
        return customLogic_[i].getCustomLogicPolicy();
      }
    }

    return DefaultCustomLogicPolicy.getSingleInstance();
  }

  //==============================================================================
  // DB Access Methods
  //==============================================================================

  public boolean load(Connection conn) throws SQLException {
    // Custom logic is read only when the base row was found; a missing row returns false and
    // leaves the array untouched.
    if (!super.load(conn)) {
      return false;
    }
    loadCustomLogic(conn);
    return true;
  }

  public void insert(Connection conn) throws SQLException {
    // The base insert runs first because it may reload the stored id through getLoadIdStmt; each
    // entry then takes that id as its object key.
    super.insert(conn);

    CustomLogic[] cl = getCustomLogic();
    int n = cl.length;
    for (int i = 0; i < n; i++) {
      cl[i].setObjectId(getByteId());
      cl[i].insert(conn);
    }
  }

  //==============================================================================
  // Custom Logic Related Methods
  //==============================================================================

  public void addCustomLogic(CustomLogic cl) {
    // Null is ignored; otherwise the field is reassigned to the result of Util.grow.
    if (cl == null)
      return;

    customLogic_ = (CustomLogic[]) Util.grow(customLogic_, cl);
  }

  /**
   * Removes a CustomLogic object matching the specified type. 
   * If the specified type matches multiple CustomLogic objects, then
   * this call will remove the first CustomLogic object found matching
   * the specified type.
   * @param clType Custom Logic type to remove.
   */
  public void removeCustomLogicByType(int clType) {
    // Matching is by name: the friendly type name is compared with entry names, and an unknown
    // type with a null name changes nothing.
    String typeName = CustomLogic.getFriendlyTypeName(clType);
    if (typeName != null) {
      removeCustomLogic(Util.findDomainByName(customLogic_, typeName));
    }
  }

  public void removeCustomLogic(int index) {
    // The field is reassigned to the array returned by Util.remove.
    customLogic_ = (CustomLogic[]) Util.remove(customLogic_, index);
  }

  /**
   * Returns a CustomLogic object matching the specified type. 
   * If the specified type matches multiple CustomLogic objects, then
   * this call will return the first CustomLogic object found matching
   * the specified type.
   * @param clType Custom Logic type to obtain.
   * @return CustomLogic object of the specified type. Null if not found.
   */
  public CustomLogic getCustomLogicByType(int clType) {
    String typeName = CustomLogic.getFriendlyTypeName(clType);
    if (typeName != null) {
      // The lookup compares the friendly type name with entry names, so an unknown type with a
      // null name also yields null.
      int index = Util.findDomainByName(customLogic_, typeName);
      if (index > -1) {
        return customLogic_[index];
      }
    }
    return null;
  }

  //==============================================================================
  // XML Related Methods
  //==============================================================================
  protected void appendCustomLogicXML(StringBuffer buff, int indent) {
    // Add all custom logic
    for (int i = 0; i < customLogic_.length; i++) {
      // Each entry appends its own add XML in array order at the same indent.
      customLogic_[i].getAddXML(buff, indent);
    }
  }
}
