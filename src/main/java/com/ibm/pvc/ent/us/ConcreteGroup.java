package com.ibm.pvc.ent.us;

/**
 * A concrete implementation of the <tt>Group</tt> interface.  Clients
 * can use this implementation as the return type for <tt>UserGroupInfo</tt> queries, or can define
 * their own implementation of the <tt>Group</tt> interface for use in the <tt>UserGroupInfo</tt>
 * query return set.
 */
public class ConcreteGroup extends ConcreteMember implements Group
{
  private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Sample Vendor Ltd., 2002.\nAll Rights Reserved * Licensed Materials - Property of Sample Vendor Ltd.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";

  // Constructors
  public ConcreteGroup()
  {
  }

  /**
   * The group name is stored as the security name. All three values go to ConcreteMember
   * unchanged, and any may be null.
   */
  public ConcreteGroup(String securityGroupName, String dn, String uniqueId)
  {
    super(securityGroupName, dn, uniqueId);
  }

}
