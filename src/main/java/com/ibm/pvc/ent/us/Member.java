package com.ibm.pvc.ent.us;

/**
 * This abstract interface represents an entity in the registry , i.e. <tt>User</tt> or
 * <tt>Group</tt>.
 */
public interface Member
{

  /**
   * Retrieve the unique identifier of the member.
   */
  public String getUniqueId();

  /**
   * Retrieve the distinguished name of the member.
   *
   * @return The distinguished name of the member.
   */
  public String getDN();

  /**
   * Retrieve the fully qualified security name of the <tt>Member</tt>.
   *
   * @return The fully qualified security name of the member.
   */
  public String getSecurityName();

  /**
   * Retrieve the unique identifier of the member.
   *
   * @return The unique identifier of the member.
   */
  public String getUniqueIdentifier();

}
