package com.ibm.pvc.ent.us;

/**
 * A concrete implementation of the <tt>Member</tt> interface. Clients can use this
 * implementation as the return type for <tt>UserGroupInfo</tt> queries, or can define their own
 * implementation of the <tt>Member</tt> interface for use in the <tt>UserGroupInfo</tt> query
 * return set.
 */
public class ConcreteMember implements Member
{
  private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Sample Vendor Ltd., 2002.\nAll Rights Reserved * Licensed Materials - Property of Sample Vendor Ltd.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";

  private String securityName = null;

  private String dn = null;

  private String uniqueId = null;

  /**
   * Null fields print as "null", for example securityName=a/dn=null/uniqueId=u.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer(500);
    buffer.append("securityName=");
    buffer.append(securityName);
    buffer.append("/dn=");
    buffer.append(dn);
    buffer.append("/uniqueId=");
    buffer.append(uniqueId);
    return new String(buffer);
  }

  // Constructors
  public ConcreteMember()
  {
  }

  public ConcreteMember(String securityName, String dn, String uniqueId)
  {
    this.securityName = securityName;
    this.dn = dn;
    this.uniqueId = uniqueId;
  }

  public String getDN()
  {
    return dn;
  }

  public void setDN(String dn)
  {
    this.dn = dn;
  }

  /**
   * Returns the DN, not the uniqueId field. That field is read only through getUniqueIdentifier.
   */
  public String getUniqueId()
  {
    return getDN();
  }

  /**
   * Overwrites the DN, so a later getDN returns this value. The uniqueId field is left as it was.
   */
  public void setUniqueId(String uniqueId)
  {
    setDN(uniqueId);
  }

  public String getSecurityName()
  {
    return securityName;
  }

  public void setSecurityName(String securityInfo)
  {
    this.securityName = securityInfo;
  }

  public String getUniqueIdentifier()
  {
    return uniqueId;
  }

  public void setUniqueIdentifier(String uniquId)
  {
    this.uniqueId = uniquId;
  }

}
