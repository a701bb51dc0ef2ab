package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The ClientFactory provides methods to create and read a Client.<p>
 */
public interface ClientFactory

{
  /**
   * Interface fields are implicitly public, static and final, so every implementation shares this
   * one constant. The lookup methods below need a connection the caller opens and keeps open.
   */
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  /** 
   * Factory method for returning a client.
   * @return The newly created client.
   */
  public Client createClient();

 /** 
  * Factory method for finding a client by name.
  * @param con An open SQL connection
  * @param name the name of the client
  * @param withGroups true to pull groups
  * @return null if the client is not found, the client otherwise.
  * @exception SQLException
  */
  public Client getClientByName(Connection con, 
                                String name,
                                boolean withGroups) 
    throws SQLException;

 /** 
  * Factory method for finding a client given a known ID.
  * @param con An open SQL connection
  * @param id The ID of the client
  * @param withGroups true to pull groups
  * @return null if client not found, the client otherwise.
  * @exception SQLException
  */
  public Client getClientById(Connection con, 
                              String id,
                              boolean withGroups) 
    throws SQLException;
  
 /**
  * Factory method to get a Client by name, validated with an ltpa token.
  * @param con An open SQL connection
  * @param name The name of the client
  * @param ltpaToken validating the username/password
  * @param withGroups true to pull groups
  * @return null if the client is not found, the client otherwise.
  * @exception SQLException, DSYLDAPException
  */
  public Client getClientByNameAndLtpaToken(Connection con, 
                                            String name, 
                                            String ltpaToken, 
                                            boolean withGroups) 
       throws DSYLDAPException, SQLException;

 /** 
  * Factory method to get all Clients from the data store.
  * @param con An open SQL connection
  * @return An empty list if no clients are found, the list of clients otherwise.
  * @exception SQLException
  */
  public List getClients(Connection con) 
    throws SQLException;

 /**
  * Factory method to get all the clients with the selected group.
  * @param con An open SQL connection
  * @param group The group whose clients are wanted
  * @return An empty list if no clients are found, the list of clients otherwise.
  * @exception SQLException
  */
  public List getClientsForGroup(Connection con, 
                                 Group group) 
    throws SQLException;
}
