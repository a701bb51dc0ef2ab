package com.ibm.pvc.ent.us;

/**
 * A concrete <tt>Member</tt> implementation representing a user, identified by its security
 * name, distinguished name and unique identifier.
 */
public class ConcreteUserV1 extends ConcreteMember
{
  private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Sample Vendor Ltd., 2002.\nAll Rights Reserved * Licensed Materials - Property of Sample Vendor Ltd.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";

  // Constructors

  public ConcreteUserV1()
  {
  }

  /**
   * Same values as ConcreteUser without a preferred language. This class implements Member only,
   * not User.
   */
  public ConcreteUserV1(String securityUserInfo, String dn, String uniqueId)
  {
    super(securityUserInfo, dn, uniqueId);
  }

}
