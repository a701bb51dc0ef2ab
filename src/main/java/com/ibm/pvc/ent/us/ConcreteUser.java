package com.ibm.pvc.ent.us;

/**
 * A concrete implementation of the <tt>User</tt> interface.  Clients can use this implementation as
 * the return type for <tt>UserGroupInfo</tt> queries, or can define their own implementation of the
 * <tt>User</tt> interface for use in the <tt>UserGroupInfo</tt> query return set.
 */
public class ConcreteUser extends ConcreteMember implements User
{
  private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Sample Vendor Ltd., 2002.\nAll Rights Reserved * Licensed Materials - Property of Sample Vendor Ltd.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";
  String preferredLanguage = null;

  /**
   * Appends to the member string, for example
   * securityName=a/dn=d/uniqueId=u/preferredLanguage=null when no language was set.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer(super.toString());
    buffer.append("/preferredLanguage=");
    buffer.append(preferredLanguage);
    return new String(buffer);
  }

  // Constructors

  public ConcreteUser()
  {
  }

  /**
   * The first argument becomes the security name. preferredLanguage is set only here or through
   * its setter.
   */
  public ConcreteUser(String securityUserInfo, String dn, String uniqueId, String preferredLanguage)
  {
    super(securityUserInfo, dn, uniqueId);
    this.preferredLanguage = preferredLanguage;
  }

  public String getPreferredLanguage()
  {
    return preferredLanguage;
  }

  public void setPreferredLanguage(String preferredLanguage)
  {
    this.preferredLanguage = preferredLanguage;
  }
}
