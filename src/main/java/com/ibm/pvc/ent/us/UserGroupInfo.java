package com.ibm.pvc.ent.us;

import java.util.List;
import java.util.Properties;

import javax.naming.directory.Attributes;

/**
 * Contract for looking up and maintaining users and groups. Every method takes a Properties
 * argument that is handed through to the implementation, and every method may throw
 * UserGroupInfoException. Methods that need an existing entry also declare EntryNotFoundException.
 * Lists are raw types, so callers must cast each element themselves.
 */
public interface UserGroupInfo {
	
	/**
	 * These version labels are public constants so that implementations and callers compare
	 * against the same text. No method in this interface takes them as a parameter.
	 */
	public static final String 	MD5_V10 = "V10";
	public static final String 	MD5_V11 = "V11";
	
	/**
	 * These name-type labels are shared as constants for the same reason. No method signature here
	 * refers to them, so how they are used is left to the implementation.
	 */
	public static final String	WEBSERVICE_NAME_TYPE_REALM_QUALIFIED 	= "WEBSERVICE_REALM_QUALIFIED";
	public static final String	WEBSERVICE_NAME_TYPE_DEFAULT			= "WEBSERVICE_DEFAULT";
	
   /******************************************************************************************
    * initialize - Allows you to set values required before you can start using
    * the UserGroupInfo object.
    * 
    * @throws UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public void initialize(Properties properties) throws UserGroupInfoException;
    
   /*****************************************************************************************
    * checkPassword - This method will check if the credential is valid and return the
    * user object if it is.
    * 
    * @exception PasswordCheckFailedException If the credential is invalid.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public User checkPassword(String securityName, String clearTextPassword, Properties properties) throws PasswordCheckFailedException, UserGroupInfoException;
	    
	    
               
   /*****************************************************************************************
    * checkMD5 - Will check a user's password using an MD5 digest and nonce.
    * 
    * @exception PasswordCheckFailedException If the credential is invalid.
    * @exception UserGroupInfoException If an error occurs.
    *************************************************************************************************/
    public User checkMD5(String securityName, byte[] digest, String nonce, Properties properties) throws PasswordCheckFailedException, UserGroupInfoException;
    
    
    
   /*****************************************************************************************
    * checkMD5 - Will check a user's password using an MD5 digest, nonce and HTTP method.
    * 
    * @exception PasswordCheckFailedException If the credential is invalid.
    * @exception UserGroupInfoException If an error occurs.
    *************************************************************************************************/
    public User checkMD5(String securityName, byte[] digest, String nonce, String httpMethod, Properties properties) throws PasswordCheckFailedException, UserGroupInfoException;
                                           
   /******************************************************************************************
    * createUser - This will create a new user. You can specify the attributes you want 
    * assigned to the new user.
    * 
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public User createUser(Attributes attributes, Properties properties) throws UserGroupInfoException;
    
	/*****************************************************************************************
     * deleteUser - This method will delete the user specified.
     * 
     * @exception UserGroupInfoException If an error occurs.
     ******************************************************************************************/
	public void deleteUser( String securityName, Properties properties )
                        throws UserGroupInfoException;

    /**
     * createGroup - This method will create a new group.
     * 
     * @param securityName The name of the new group.
     * @exception UserGroupInfoException If an error occurs.
     **/
    public Group createGroup(String securityName, Properties properties) throws UserGroupInfoException;

    /**
     * createGroup - This method will create a new group.
     * 
     * @param securityName The name of the new group.
     * @exception UserGroupInfoException If an error occurs.
     **/
    public Group createGroup(String realm, String securityName, Properties properties) throws UserGroupInfoException;

     /* deleteGroup - This method will delete the group specified.
     * @param securityName The name of the group you want to delete.
     * @exception UserGroupInfoException If an error occurs.
     **/
    public void deleteGroup(String securityName, Properties properties) throws UserGroupInfoException;
    

                                                          
   /*****************************************************************************************
    * addUserToGroup - This method will add a User to a group.
    * 
    * @param securityName The name of the user you want to add to a group.
    * @param groupName The name of the group you want to add the the User to.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public void addUserToGroup(String securityName, String groupName, Properties properties) throws UserGroupInfoException; 
                                                     
   /*****************************************************************************************
    * addUserToGroup - This method will add several users to a group.
    * 
    * @param securityNamesList A list of the users you want to add to a group.
    * @param groupName The name of the group you want to add the the User to.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public void addUserToGroup(List securityNamesList, String groupName, Properties properties) throws UserGroupInfoException;
                                                               
   /*****************************************************************************************
    * deleteUserFromGroup - This method will delete a User from the specified group.
    * 
    * @param securityName The name of the user you want to delete from a group.
    * @param groupName The name of the group you want to remove the the User to.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public void deleteUserFromGroup(String securityName, String groupName, Properties properties) throws UserGroupInfoException;

   /*****************************************************************************************
    * deleteUserFromGroup - This method will delete several users from the specified group.
    * 
    * @param securityNamesList A list of the users you want to delete from a group.
    * @param groupName The name of the group you want to remove the the User to.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public void deleteUserFromGroup(List securityNamesList, String groupName, Properties properties) throws UserGroupInfoException;

                                                       
   /*****************************************************************************************
    * updateUserAttributes - This method will update the user's attributes with the 
    * specified values passed into the method.
    * 
    * @param userName The name of the user.
    * @param attributes The attributes you want to update.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public void updateUserAttributes(String userName, Attributes attributes, Properties properties) throws UserGroupInfoException;                                               
                                                                                                                        
   /*****************************************************************************************
    * getGroups - This returns a list of all the groups available in the user realm.
    *
    * @return A list of the available groups.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
    public List getGroups(Properties props) throws UserGroupInfoException;

	/**
	 * Looks up one group by a numeric id. EntryNotFoundException is declared separately from
	 * UserGroupInfoException, so a caller can handle a missing group differently from other
	 * failures.
	 */
	public Group getGroupByPumaNumericUniqueId( long numericUniqueId, Properties constraints )
    									  throws UserGroupInfoException, EntryNotFoundException;

   /*****************************************************************************************
    * getUserBySecurityName - This will create a user object for the specified user. Will throw an error
    * if the user can't be found.
    * 
    * @param userName The name of the user you want created.
    * @return A new user object.
    * @exception UserGroupInfoException If an error occurs.
    * @exception EntryNotFoundException If the user can't be found.
    *******************************************************************************************/
	public User getUserBySecurityName( String userName, Properties constraints )
	                         throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Does the same job as getUserBySecurityName but is keyed by a unique id string. That key is a
	 * different parameter from the uniqueIdentifier taken by getUserByUniqueIdentifier. Do not
	 * pass one where the other is expected.
	 */
	public User getUserByUniqueId( String uniqueId, Properties constraints )
	                         throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Does the same job as getUserBySecurityName but is keyed by a distinguished name. An unknown
	 * dn can be reported through the declared EntryNotFoundException.
	 */
	public User getUserByDN( String dn, Properties constraints )
                         throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Turns a numeric id into a String identifier. Because EntryNotFoundException is declared, a
	 * numeric id with no entry can be signalled instead of being returned as a value.
	 */
	public String getUniqueIdentifierFromNumericUniqueId( long numericUniqueId, Properties constraints )
                                                   throws UserGroupInfoException, EntryNotFoundException;
	/**
	 * Keyed by the uniqueIdentifier form, which is a separate key from uniqueId and dn. Keep the
	 * four user lookups, one per key kind, in step when the contract changes.
	 */
	public User getUserByUniqueIdentifier( String uniqueIdentifier, Properties constraints )
                                     throws UserGroupInfoException, EntryNotFoundException;
	/**
	 * Numeric counterpart of the user lookups, matching getGroupByPumaNumericUniqueId for groups.
	 * The long argument has no range stated here.
	 */
	public User getUserByPumaNumericUniqueId( long numericUniqueId, Properties constraints )
                                     throws UserGroupInfoException, EntryNotFoundException;
	

	
   /*****************************************************************************************
    * getUsersByAttribute - This will return a list of user objects that have the same 
    * value in the specified attribute.
    * 
    * @param attributeName The name of the attribute that contains the value we are looking for
    * @param attributeValue The value of the attribute we are looking for.
    * @return A list of user objects with the same value assigned in the specify attribute.
    * @exception UserGroupInfoException If an error occurs.
    * @exception EntryNotFoundException If no user can be found with the specified value in 
    * the attribute you provided.
    *******************************************************************************************/
	public List getUsersByAttribute( String attributeName, String attributeValue
	                         , List realmNameList, Properties properties )
	               throws UserGroupInfoException, EntryNotFoundException;



   /*****************************************************************************************
    * getGroupsBySecurityNamePattern - This returns a list of groups that match the specified pattern
    *
    * @return A list of the matching groups.
    * @exception UserGroupInfoException If an error occurs.
    *******************************************************************************************/
	public List getGroupsBySecurityNamePattern( String groupNamePattern
	                                       , Properties constraints )
	                                  throws UserGroupInfoException;


   /*****************************************************************************************
    * getGroupsForUserBySecurityName - This will return a list of all the groups a user belongs to.
    * 
    * @param userName The name of the user you want the group information for.
    * @return A list of groups the user belongs to.
    * @exception UserGroupInfoException If an error occurs.
    ******************************************************************************************/
	public List getGroupsForUserBySecurityName( String userName, Properties constraints )
                                          throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Returns the groups of a user found by unique id. Unlike getGroupsBySecurityNamePattern, each
	 * membership lookup declares EntryNotFoundException for an unknown user rather than relying on
	 * an empty list.
	 */
	public List getGroupsForUserByUniqueId( String uniqueId, Properties constraints )
                                     throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Group membership keyed by distinguished name. Same exceptions and raw List result as the
	 * other variants.
	 */
	public List getGroupsForUserByDN( String dn, Properties constraints )
                                throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Group membership keyed by the uniqueIdentifier form. This completes the set of four user
	 * keys: security name, unique id, dn, unique identifier.
	 */
	public List getGroupsForUserByUniqueIdentifier( String uniqueIdentifier, Properties constraints )
                                             throws UserGroupInfoException, EntryNotFoundException;

  /*****************************************************************************************
    * getUsersForGroupBySecurityName - This will return a list of all the users in the 
    * specified group.
    * 
    * @param groupName The group name.
    * @return A list of users in the group.
    * @exception UserGroupInfoException If an error occurs.
    ******************************************************************************************/
	public List getUsersForGroupBySecurityName( String groupName, Properties constraints )
                                          throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Users in a group found by unique id. It mirrors getGroupsForUserByUniqueId in the opposite
	 * direction and declares the same exceptions.
	 */
	public List getUsersForGroupByUniqueId( String uniqueId, Properties constraints )
                                     throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Members of a group keyed by distinguished name. Same contract as
	 * getUsersForGroupBySecurityName.
	 */
	public List getUsersForGroupByDN( String dn, Properties constraints )
                                throws UserGroupInfoException, EntryNotFoundException;



	/**
	 * Members of a group keyed by the uniqueIdentifier form. Adding a new key kind means adding it
	 * to the user lookups, the groups-for-user methods and the users-for-group methods alike.
	 */
	public List getUsersForGroupByUniqueIdentifier( String uniqueIdentifier
                                          , Properties constraints )
                                   throws UserGroupInfoException, EntryNotFoundException;

   /*****************************************************************************************
    * getAttribute - This will return the values of the specified attribute for a user.
    * 
    * @param securityName The user to retrieve
    * @param attributeName The attribute to retrieve
    * @return A list of values for the attribute.
    * @exception UserGroupInfoException If an error occurs.
    ******************************************************************************************/
	public List getAttribute( String securityName, String attributeName, Properties properties )
	                throws UserGroupInfoException;

}
