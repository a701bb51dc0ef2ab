package com.ibm.pvc.ent.us;

import com.ibm.logging.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.Base64;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;

/**
 ** 
 ** This class provides methods that can be used to retrive user and group information from external systems exposed as web serives.
 **
 ********************************************************************************************************************************************/

public class UserGroupInfoWebServiceImplClient
      implements UserGroupInfo {


/*
 *******************************************************************************************************************************************
 *
 *    STATICS
 *
 ********************************************************************************************************************************************/
private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT International Business Machines Corp., 2002.\nAll Rights Reserved * "
                                              + "Licensed Materials - Property of IBM\nUS Government Users Restricted Rights - Use, duplication or "
                                              + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
private transient Logger usLogger = null;
private String className = this.getClass().getName();
public static final String WEBSERVICE_HTTP_USERNAME = "WEBSERVICE_HTTP_USERNAME";
public static final String WEBSERVICE_HTTP_PASSWORD = "WEBSERVICE_HTTP_PASSWORD";
public static final String WEBSERVICE_REALM_ADMINID = "WEBSERVICE_REALM_ADMINID";
public static final String WEBSERVICE_HTTP_SSO_TOKEN = "WEBSERVICE_HTTP_SSO_TOKEN";

private static final String LTPA_TOKEN = "LtpaToken";

public static final String WEBSERVICE_SOAP_ROUTER = "WEBSERVICE_SOAP_ROUTER";
public static final String WEBSERVICE_NAME_TYPE = "WEBSERVICE_NAME_TYPE";
private static final String WEBSERVICE_URN = "urn:UserGroupInfoWebService";
private static final String WEBSERVICE_URN2 = "urn:UserGroupInfoWebServiceAlt";

/*
 *******************************************************************************************************************************************
 *
 *    INSTANCE VARIABLES
 *
 ********************************************************************************************************************************************/

private URL soapRouter = null;
private Properties defaultProps = null;
private String realmAdminId = null;
private final SOAPMappingRegistry smr = new SOAPMappingRegistry();
private final BeanSerializer beanSer = new BeanSerializer();


/*
 *******************************************************************************************************************************************
 *
 *    CONSTRUCTORS
 *
 ********************************************************************************************************************************************/

public UserGroupInfoWebServiceImplClient(Logger usLogger) {
      // usLogger must be non-null and a com.ibm.logging.Gate. Every trace check in this class
      // casts it this way.
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.entry(1064960L,this,"UserGroupInfoWebServiceImplClient-constructor",usLogger);
         }
      this.usLogger = usLogger;

      ((XMLJavaMappingRegistry)smr).mapTypes(
         Constants.NS_URI_SOAP_ENC,
            new QName (WEBSERVICE_URN, "UserV2"),
            concreteUserClass == null ? (concreteUserClass = classForName("com.ibm.pvc.ent.us.ConcreteUser")) : concreteUserClass,
            beanSer, beanSer ) ;
      ((XMLJavaMappingRegistry)smr).mapTypes(
         Constants.NS_URI_SOAP_ENC,
            new QName (WEBSERVICE_URN, "Group"),
            concreteGroupClass == null ? (concreteGroupClass = classForName("com.ibm.pvc.ent.us.ConcreteGroup")) : concreteGroupClass,
             beanSer, beanSer ) ;
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,this,"UserGroupInfoWebServiceImplClient-constructor");
         }
      }

/*
 *******************************************************************************************************************************************
 *
 *    INTERFACE METHODS
 *
 ********************************************************************************************************************************************/

/**
 ** Initialize this UserGroupInfo implementation based on a Properties object. Configuration values will be pulled out based
 ** on the following properties:
 *
 ** <table border="1" cellpadding="1" cellspacing="0" width="95%" align="center">
 **    <tr bgcolor="#F6F6F6">
 **       <td align="left" valign="top" width="15%">WEBSERVICE_SOAP_ROUTER</td>
 **       <td align="left" width="85%">URL of service (MANDATORY)</td>
 **    </tr>
 *
 **    <tr bgcolor="#FFFFFF">
 **       <td align="left" valign="top" width="15%">WEBSERVICE_HTTP_USERNAME</td>
 **       <td align="left" width="85%">username to use for basic authentication.  If not passed, basic authentication will not be sent.</td>
 **    </tr>
 *
 **    <tr bgcolor="#F6F6F6">
 **       <td align="left" valign="top" width="15%">WEBSERVICE_HTTP_PASSWORD</td>
 **       <td align="left" width="85%">password to use for basic authentication.  If not passed, basic authentication will not be sent.</td>
 **    </tr>
 *
 **    <tr bgcolor="#FFFFFF">
 **       <td align="left" valign="top" width="15%">WEBSERVICE_REALM_ADMINID</td>
 **       <td align="left" width="85%">user to be passed as required '@RealmAdminId' by methods of the SoapProvider-NA_SOAP_external_search SLSWS, and by mos
 **       method that change the federation file, such as addUserToGroup...  (default assumes same as basic authentication user)</td>
 **    </tr>
 **
 **    <tr bgcolor="#FFFFFF">
 **       <td align="left" valign="top" width="15%">WEBSERVICE_HTTP_SSO_TOKEN</td>
 **       <td align="left" width="85%">if Single Sign-On is enabled, can provide the cookie that will be sent as header on each SOAP call</td>
 **    </tr>
 ** </table>
 *
 ** @param props configuration properties
 ** @throws UserGroupInfoException if configuration fails.
 **
 ** SYNCHRONIZATION: not thread safe.  Assuming single instance use. Called by single threaded initialization.
 **/

public void initialize ( Properties props )
      throws UserGroupInfoException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.entry(1064960L,className,"initialize",getTraceableProperties(props));
         }

      // props is kept by reference, not copied. Later changes to the caller's object affect every
      // call that falls back to defaultProps.
      defaultProps = props;

      // pull out required property
      String soapRouterString = defaultProps.getProperty(WEBSERVICE_SOAP_ROUTER);
      try {
         // A missing WEBSERVICE_SOAP_ROUTER gives a null string here, which URL rejects with
         // MalformedURLException. The router is therefore mandatory, and initialize fails with
         // "using value=null".
         soapRouter = new URL (soapRouterString);
         }
      catch (MalformedURLException se) {
         if (((com.ibm.logging.Gate) usLogger).isLogging()) {
            usLogger.exception (262656L, className, "initialize", se);
         }
         throw new UserGroupInfoException( se.getMessage () + " using value="+soapRouterString+" from Property key="+WEBSERVICE_SOAP_ROUTER);
         }

      // realmAdminId is only assigned when the property is present. A later initialize without the
      // property keeps the earlier value, and with none at all it stays null and is sent as null.
      String realmAdminIDString = defaultProps.getProperty(WEBSERVICE_REALM_ADMINID);

      // pull out optional property
      if (realmAdminIDString != null)
         realmAdminId = realmAdminIDString;

      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"initialize");
         }
      }

/**
 ** Check a userid and password against the user registry.
 **
 ** If call fails because user/password doesn't meet WebSphere authentication, throws a PasswordCheckFailedException.
 ** In this way, we can tell the difference between user/password failure, and system errors.
 **
 ** @param userId required user id to validate
 ** @param passwd required password to check
 ** @param props optional properties used to connect to the registry.  If no specified, properties used at initialization time will be used.
 **
 ** @return User associated with the userid and password
 **
 ** @throws UserGroupInfoException if some other error occurs.  Description will identify cause.
 **/

public User checkPassword ( String userId, String passwd, Properties props )
      throws PasswordCheckFailedException, UserGroupInfoException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         // The password is replaced before tracing. doCall's trace masks the passwd parameter
         // again.
         Object[] parms = new Object[] { userId, "********", getTraceableProperties(props) };       // don't trace password.
         usLogger.entry(1064960L,className,"checkPassword",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "userId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userId, null ) );
      params.addElement ( new Parameter( "passwd", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, passwd, null ) );

      // add WEBSERVICE_NAME_TYPE property if set
      String userIdType = props != null ? props.getProperty(WEBSERVICE_NAME_TYPE) : defaultProps.getProperty(WEBSERVICE_NAME_TYPE);
      params.addElement ( new Parameter ("userIdType", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userIdType, null ));
      
      // An empty Properties is passed instead of null, so doCall does not fall back to
      // defaultProps. With no caller props, the call sends no basic-auth credentials and no SSO
      // cookie, and the router falls back to the one set by initialize. userIdType above, by
      // contrast, does come from defaultProps.
      Properties chkPwdProps = props != null ? props : new Properties();

      User user = null;
      try {
         user = (User) doCall( "checkPasswordV2", params, chkPwdProps );
         }
      catch (AuthorizationException ex) {
         // userId must be non-null on this path. The extra 10 covers the 5-character "user="
         // prefix.
         StringBuffer msg = new StringBuffer(userId.length() + 10);
         msg.append("user=");
         msg.append(userId);
         // Bad credentials surface only as PasswordCheckFailedException, whose message names the
         // user and never the password.
         throw new PasswordCheckFailedException(msg.toString());
         }
 
      // The service answers null when the user is unknown or the authenticator refuses the password.
      if (user == null) {
         throw new PasswordCheckFailedException ( "user=" + userId );
         }

      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"checkPassword",user);
         }
      return user;
      }
      
      /**
       * Check a userid and an MD5 digest against the user registry, using MD5 version "V10".
       *
       * If call fails because user/digest doesn't meet WebSphere authentication, throws a PasswordCheckFailedException.
       * In this way, we can tell the difference between user/password failure, and system errors.
       *
       * @param userId - the expected userid string
       * @param digest - the MD5 digest byte[]
       * @param nonce - the nonce used to perform digest function
       * @param props - property Map that contains any reg specific items
       * 
       * @return User associated with the userid and digest
       *
       * @throws AuthorizationException if no user is returned for the digest.
       */
      public User checkMD5 (String userId, byte[] digest, String nonce, Properties props)
      throws PasswordCheckFailedException, UserGroupInfoException {
       return checkMD5(userId, digest, nonce, "V10", props);
      }
      
      /**
       * Check a userid and an MD5 digest against the user registry.
       *
       * If call fails because user/digest doesn't meet WebSphere authentication, throws a PasswordCheckFailedException.
       * In this way, we can tell the difference between user/password failure, and system errors.
       *
       * @param userId - the expected userid string
       * @param digest - the digest byte[]
       * @param nonce - the nonce used to perform digest function
       * @param version - the MD5 version, such as "V10"
       * 
       * @param props - property Object that contains any reg specific items
       * 
       * @return User associated with the userid and digest
       *
       * @throws AuthorizationException if no user is returned for the digest.
       */
      public User checkMD5 (String userId, byte[] digest, String nonce, String version, Properties props)
      throws PasswordCheckFailedException, UserGroupInfoException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         // The digest is masked in trace, but the nonce and version are traced as given.
         Object[] parms = new Object[] { userId, "********", nonce, version, getTraceableProperties(props) };       // don't trace digest.
         usLogger.entry(1064960L,className,"checkMD5",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "userId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userId, null ) );
      // The declared type is taken from the array itself, so digest must be non-null.
      params.addElement ( new Parameter( "MD5Digest", digest.getClass(), digest, null ) );
      params.addElement ( new Parameter( "MD5nonce", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, nonce, null ) );
      params.addElement ( new Parameter( "MD5Version", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, version, null ) );
      params.addElement ( new Parameter ("realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
      
      // add WEBSERVICE_NAME_TYPE property if set
      String userIdType = props != null ? props.getProperty(WEBSERVICE_NAME_TYPE) : defaultProps.getProperty(WEBSERVICE_NAME_TYPE);
      params.addElement ( new Parameter ("userIdType", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userIdType, null ));
      
      // An empty Properties is passed instead of null, so doCall does not fall back to
      // defaultProps. With no caller props, no basic-auth credentials or SSO cookie are sent, and
      // the router from initialize is used.
      Properties chkPwdProps = props != null ? props : new Properties();
      User user = null;
      try {
         user = (User) doCall( "checkMD5", params, chkPwdProps );
         }
      catch (AuthorizationException ex) {
         StringBuffer msg = new StringBuffer(userId.length() + 10);
         msg.append("user=");
         msg.append(userId);
         throw new PasswordCheckFailedException(msg.toString());
         }
      
      // This check sits outside the try, so a null user is thrown as AuthorizationException rather
      // than converted to PasswordCheckFailedException.
      if (user == null ) {
         throw new AuthorizationException ("user= " + userId + " failed MD5 authentication.");
         }
      
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"checkMD5",user);
         }
      return user;
      }
   
      /**
       * Creates a user from the set of Attributes
       *
       * @param attributes the user attributes
       * @param props optional properties to override any default values
       *
       * @exception UserGroupInfoException if properties are not valid, or the user could not be created
       */
      public User createUser (Attributes attributes, Properties props) 
      throws UserGroupInfoException {
      String method ="createUser";
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { attributes, getTraceableProperties(props) };
         usLogger.entry(1064960L,className,method,parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "attributes", hashtableClass == null ? (hashtableClass= classForName("java.util.Hashtable")) : hashtableClass, attributesToMap(attributes), null ) );
      User user = (User) doCall( method, params, props );
      if (user == null ) {
         throw new UserGroupInfoException ("Error occured attempting to create user.");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,method,user);
         }
      return user;
      }

   /** Delete a user based on uid
    * @param uid the uid to delete
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the web service reports an error
    **/
   public void deleteUser (String uid, Properties props) 
   throws UserGroupInfoException {
   String method="deleteUser";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { uid, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector params = new Vector ();
   params.addElement ( new Parameter( "uid", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, uid, null ) );
   
   // add WEBSERVICE_NAME_TYPE property if set
   String userIdType = props != null ? props.getProperty(WEBSERVICE_NAME_TYPE) : defaultProps.getProperty(WEBSERVICE_NAME_TYPE);
   params.addElement ( new Parameter ("userIdType", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userIdType, null ));
   
   // The service returns null on success and an error text otherwise. Any non-null string is
   // thrown as the failure message.
   String errMsg = (String) doCall( method, params, props );
   if (errMsg != null ) {
      throw new UserGroupInfoException (errMsg);
      }
   
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method);
      }
   }

   /** Create a new group
    *
    * The realm admin id, or else the basic authentication user, is passed as the admin of the group.
    *
    * @param groupName the name of group to create
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the group could not be created
    */
   public Group createGroup (String groupName, Properties props) 
   throws UserGroupInfoException {
   String method="createGroup";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { groupName, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector params = new Vector ();
   params.addElement ( new Parameter( "groupName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupName, null ) );

   // pull out required property
   Properties callProps = props != null ? props : defaultProps;
   // callProps is the same choice doCall makes, so by default this is the basic-auth user of the
   // call.
   String userName = (String) callProps.get(WEBSERVICE_HTTP_USERNAME);

   // A non-empty realmAdminId wins over the basic-auth username. An empty one is ignored, and the
   // username, possibly null, is sent.
   if (realmAdminId != null && realmAdminId.length() > 0)
      userName = realmAdminId;

   params.addElement ( new Parameter ("realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userName, null ));

   // props is passed as given, so null here means doCall uses defaultProps.
   Group group = (Group) doCall( method, params, props );
   if (group == null ) {
      throw new UserGroupInfoException ("Error creating group " + groupName);
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method,group);
      }
   return group;
   }

   /** Create a new group
    *
    * @param groupName the name of group to create
    * @param adminUser the admin user for the group
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the group could not be created
    */
   public Group createGroup (String groupName, String adminUser, Properties props) 
   throws UserGroupInfoException {
   String method="createGroup";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { groupName, adminUser, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector params = new Vector ();
   params.addElement ( new Parameter( "groupName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupName, null ) );
   params.addElement ( new Parameter( "adminUser", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, adminUser, null ) );
   Group group = (Group) doCall( method, params, props );
   if (group == null ) {
      throw new UserGroupInfoException ("Error creating group " + groupName);
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method,group);
      }
   return group;
   }

   /** Delete a group based on name
    * @param groupName the group name to delete
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the web service reports an error
    **/
   public void deleteGroup (String groupName, Properties props) 
   throws UserGroupInfoException {
   String method="deleteGroup";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { groupName, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector params = new Vector ();
   
   params.addElement ( new Parameter( "groupName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupName, null ) );
   params.addElement ( new Parameter( "realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
   
   // The service returns null on success. Any non-null string is treated as the error message.
   String errMsg = (String) doCall( method, params, props );
   if (errMsg != null ) {
      throw new UserGroupInfoException (errMsg);
      }

   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method);
      }
   }

   /** Add a user to a group
    * @param uid the uid to add to the group
    * @param groupName the group name to add user to
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the web service reports an error
    **/
   public void addUserToGroup (String uid, String groupName, Properties props) 
   throws UserGroupInfoException {
   String method="addUserToGroup";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] {uid, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector params = new Vector ();
   params.addElement ( new Parameter( "uid", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, uid, null ) );
   params.addElement ( new Parameter( "groupName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupName, null ) );
   params.addElement ( new Parameter ("realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
   
   // add WEBSERVICE_NAME_TYPE property if set
   String userIdType = props != null ? props.getProperty(WEBSERVICE_NAME_TYPE) : defaultProps.getProperty(WEBSERVICE_NAME_TYPE);
   params.addElement ( new Parameter ("userIdType", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userIdType, null ));
   
   // The service returns null on success. Any non-null string is treated as the error message.
   String errMsg = (String) doCall( method, params, props );
   if (errMsg != null ) {
      throw new UserGroupInfoException (errMsg);
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method);
      }
   }

   /** Add a user to a group
    * @param uids the uids to add to the group
    * @param groupName the group name to add user to
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the web service reports an error
    **/
   public void addUserToGroup (List uids, String groupName, Properties props) 
   throws UserGroupInfoException {
   String method="addUserToGroup";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { uids, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector uidList = new Vector ();
   // uids must be non-null. Its elements are copied into a Vector because the parameter is
   // declared with the Vector type.
   uidList.addAll ( uids );
   Vector params = new Vector ();
   params.addElement ( new Parameter( "uids", vectorClass == null ? (vectorClass= classForName("java.util.Vector")) : vectorClass, uidList, null ) );
   params.addElement ( new Parameter( "groupName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupName, null ) );
   params.addElement ( new Parameter ("realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
   
   // add WEBSERVICE_NAME_TYPE property if set
   String userIdType = props != null ? props.getProperty(WEBSERVICE_NAME_TYPE) : defaultProps.getProperty(WEBSERVICE_NAME_TYPE);
   params.addElement ( new Parameter ("userIdType", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userIdType, null ));
   
   // The service returns null on success. Any non-null string is treated as the error message.
   String errMsg = (String) doCall( method, params, props );
   if (errMsg != null ) {
      throw new UserGroupInfoException (errMsg);
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method);
      }
   }

   /** Delete a user from group
    * @param uid the uid to delete
    * @param groupName the group name to delete user from
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the web service reports an error
    **/
   public void deleteUserFromGroup (String uid, String groupName, Properties props) 
   throws UserGroupInfoException {
   String method="deleteUserFromGroup";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { uid, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector params = new Vector ();
   params.addElement ( new Parameter( "uid", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, uid, null ) );
   params.addElement ( new Parameter( "groupName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupName, null ) );
   params.addElement ( new Parameter( "realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
   // The service returns null on success. Any non-null string is treated as the error message.
   String errMsg = (String) doCall( method, params, props );
   if (errMsg != null ) {
      throw new UserGroupInfoException (errMsg);
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method);
      }
   }

   /** Delete a user from group
    * @param uids the uids to delete
    * @param groupName the group name to delete user from
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the web service reports an error
    **/
   public void deleteUserFromGroup (List uids, String groupName, Properties props) 
   throws UserGroupInfoException {
   String method="deleteUserFromGroup";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { uids, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector uidList = new Vector ();
   // uids must be non-null. Its elements are copied into a Vector because the parameter is
   // declared with the Vector type.
   uidList.addAll ( uids );
   Vector params = new Vector ();
   params.addElement ( new Parameter( "uid", vectorClass == null ? (vectorClass= classForName("java.util.Vector")) : vectorClass, uidList, null ) );
   params.addElement ( new Parameter( "groupName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupName, null ) );
   params.addElement ( new Parameter( "realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
   
   // The service returns null on success. Any non-null string is treated as the error message.
   String errMsg = (String) doCall( method, params, props );
   if (errMsg != null ) {
      throw new UserGroupInfoException (errMsg);
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method);
      }
   }

   /** Modify the attributes for an existing user
    * @param uid the uid for the user to modify
    * @param attributes the new set of attributes.
    * @param props optional properties to override any default values
    *
    * @exception UserGroupInfoException if properties are not valid, or the web service reports an error
    **/
   public void updateUserAttributes (String uid, Attributes attributes, Properties props) 
   throws UserGroupInfoException {
   String method="updateUserAttributes";
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { uid, attributes, getTraceableProperties(props) };
      usLogger.entry(1064960L,className,method,parms);
      }
   Vector params = new Vector ();
   params.addElement ( new Parameter( "uid", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, uid, null ) );
   params.addElement ( new Parameter( "attributes", hashtableClass == null ? (hashtableClass= classForName("java.util.Hashtable")) : hashtableClass, attributesToMap(attributes), null ) );
   // The service returns null on success. Any non-null string is treated as the error message.
   String errMsg = (String) doCall( method, params, props );
   if (errMsg != null ) {
      throw new UserGroupInfoException (errMsg);
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,method);
      }
   }

   /**
    * Retrieve a list of all the group names in the user registry.
    * @param props optional properties to override any default values
    *
    * @return A List of unique group names (String instances)
    *
    * @exception UserGroupInfoException if any error occurs.  Description will identify cause.
    */
public List getGroups (Properties props) throws UserGroupInfoException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.entry(1064960L,className,"getGroups",getTraceableProperties(props));
         }
      Vector params = new Vector ();
      // Unlike the lookups below, a null result is returned to the caller unchanged.
      List list = (List) doCall( "getGroups", params, props );
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getGroups",list);
         }
      return list;
      }

   /**
    * Retrieve list of group names by name filter.
    * @param props optional properties to override any default values
    *
    * Note:  the filter name follows the pattern [abc]* where the * means any number of characters after abc
    *
    * @param pattern the filter for the group names.  If null, all groups will be returned.
    *
    * @return A List of group names (String instances)
    *
    * @exception UserGroupInfoException if any error occurs.  Description will identify cause.
    */
   public List getGroupsBySecurityNamePattern (String pattern, Properties props) 
   throws UserGroupInfoException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { pattern, getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getGroupsBySecurityNamePattern",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "pattern", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, pattern, null ) );
      params.addElement ( new Parameter ("realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
      // A null result is returned to the caller unchanged; it is not turned into
      // EntryNotFoundException.
      List list = (List) doCall( "getGroupsBySecurityNamePattern", params, props );
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getGroupsBySecurityNamePattern",list);
         }
      return list;
      }

   /**
    * Get a User by UserSecurityName attribute.
    *
    * @param userSecurityName Name attribute of the user.
    * @return A User object
    *
    * @exception EntryNotFoundException if the security name is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public User getUserBySecurityName (String userSecurityName, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { userSecurityName , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUserBySecurityName",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "userSecurityName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userSecurityName, null ) );
      User user = (User) doCall( "getUserBySecurityNameV2", params, props );
      // Only a null user counts as not found. Any other failure comes from doCall as
      // UserGroupInfoException.
      if (user == null ) {
         throw new EntryNotFoundException ("SecurityName " + userSecurityName + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUserBySecurityName",user);
         }
      return user;
      }

   /**
    * Get a User by the full unique id
    * Matches a unique id in the form of: [UID: <uniqueId> REALM: <realm> PROV: <provider>]
    * @param userUniqueId the unique id of the user.
    * @return A User object
    *
    * @exception EntryNotFound if the uniqueId is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public User getUserByUniqueId (String userUniqueId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { userUniqueId , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUserByUniqueId",parms);
         }
       // The unique id is passed unchanged as the DN, so a not-found error reports it as userDN.
       User user = getUserByDN( userUniqueId, props );
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUserByUniqueId",user);
         }
      return user;
      }

   
   /**
    * Get a User by distinguished name
    * @param userDN the distinguished name (RDN)
    * @return A User object
    *
    * @exception EntryNotFound if the distinguished name is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public User getUserByDN (String userDN, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { userDN , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUserByDN",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "userDN", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userDN, null ) );
      User user = (User)doCall("getUserByDN", params, props);

      if (user == null ) {
         throw new EntryNotFoundException ("userDN " + userDN + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUserByDN",user);
         }
      return user;
      }

   /**
    * Get the unique identifier for a numeric unique id
    * @param numericUniqueId the numeric unique id
    * @return the unique identifier
    *
    * @exception EntryNotFound if the numeric unique id is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public String getUniqueIdentifierFromNumericUniqueId (long numericUniqueId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { new Long(numericUniqueId) , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUniqueIdentifierFromNumericUniqueId",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "getUniqueIdentifierFromNumericUniqueId", longClass == null ? (longClass= classForName("java.lang.Long")) : longClass, new Long(numericUniqueId), null ) );
      String uniqueIdentifier = (String)doCall("getUniqueIdentifierFromNumericUniqueId", params, props);

      if (uniqueIdentifier == null) {
         throw new EntryNotFoundException ("getUniqueIdentifierFromNumericUniqueId " + numericUniqueId + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUniqueIdentifierFromNumericUniqueId",uniqueIdentifier);
         }
      return uniqueIdentifier;
      }

   /**
    * Get a User by unique identifier
    * @param uniqueId the unique identifier
    * @return A User object
    *
    * @exception EntryNotFound if the unique identifier is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public User getUserByUniqueIdentifier (String uniqueId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { uniqueId , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUserByUniqueIdentifier",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "getUserByUniqueIdentifier", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, uniqueId, null ) );
      User user = (User)doCall("getUserByUniqueIdentifierV2", params, props);

      if (user == null) {
         throw new EntryNotFoundException ("uniqueId " + uniqueId + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUserByUniqueIdentifier",user);
         }
      return user;
      }

   /**
    * Get a list of all users with an attribute with a given value.
    *
    * <p>
    * Note: Since the implementors of the registry may or may not be
    * real user registries, but may actually interact with a repository, you should assume that
    * determining all the Users who have a common attribute may put a harsh burden on
    * a native repository.
    *
    * @param attributeName The name of the attribute, any valid supported string
    * @param attributeValue The value of the selected attribute.  Can be null, where only the existence of the attribute name will be used (any value will match).
    * @param filter A subset of attribute names that may be of interest.  User attributes not specified in this list will not be included in the result set.  To get all attributes for each user, pass null.
    * @return A List of User objects that have the value of the attribute specified.
    *
    * @exception UserGroupInfoException if failure occurred searching for users by attribute and value
    * @exception EntryNotFoundException if no user found with that attribute and value. (This could change on the implementation).
    */
   public List getUsersByAttribute ( String attributeName, String attributeValue, List filter, Properties props )
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { attributeName , attributeValue, getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUsersByAttribute",parms);
         }
      // A null filter is sent as a null Vector, which asks for all attributes of each user.
      Vector vFilter = null;
      if (filter != null)
         vFilter = new Vector (filter);

      Vector params = new Vector ();
      params.addElement ( new Parameter( "attributeName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, attributeName, null ) );
      params.addElement ( new Parameter( "attributeValue", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, attributeValue, null ) );
      params.addElement ( new Parameter( "filter", vectorClass == null ? (vectorClass= classForName("java.util.Vector")) : vectorClass, vFilter, null ) );

      // add WEBSERVICE_NAME_TYPE property if set
      String userIdType = props != null ? props.getProperty(WEBSERVICE_NAME_TYPE) : defaultProps.getProperty(WEBSERVICE_NAME_TYPE);
      params.addElement ( new Parameter ("userIdType", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userIdType, null ));

      List list = (List)doCall("getUsersByAttribute", params, props);
      // Only a null result counts as not found. An empty list is returned as is.
      if (list == null) {
         throw new EntryNotFoundException ("no users found with attribute " + attributeName + " = " + attributeValue);
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUsersByAttribute",list);
         }
      return list;
      }

   /**
    * Get a User by the unique number of user
    * @param numericUniqueId the user's numericUniqueId
    * @return A User object
    *
    * @exception EntryNotFound if the numericUniqueId is not found.
    * @exception UserGroupInfoException if some other failure occurs.
    */
   public User getUserByPumaNumericUniqueId (long numericUniqueId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { new Long(numericUniqueId) , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUserByPumaNumericUniqueId",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "getUserByPumaNumericUniqueId", longClass == null ? (longClass= classForName("java.lang.Long")) : longClass, new Long(numericUniqueId), null ) );
      User user = (User)doCall("getUserByPumaNumericUniqueId", params, props);

      if (user == null) {
         throw new EntryNotFoundException ("numericUniqueId " + numericUniqueId + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUserByPumaNumericUniqueId",user);
         }
      return user;
      }

   
   /**
    * Get a Group by the unique number of the group
    * @param numericUniqueId the group's numericUniqueId
    * @return A Group object
    *
    * @exception EntryNotFound if the numericUniqueId is not found.
    * @exception UserGroupInfoException if some other failure occurs.
    */
   public Group getGroupByPumaNumericUniqueId (long numericUniqueId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { new Long(numericUniqueId) , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getGroupByPumaNumericUniqueId",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "getGroupByPumaNumericUniqueId", longClass == null ? (longClass= classForName("java.lang.Long")) : longClass, new Long(numericUniqueId), null ) );
      Group group = (Group)doCall("getGroupByPumaNumericUniqueId", params, props);
      if (group == null)  {
         throw new EntryNotFoundException ("numericUniqueId " + numericUniqueId + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getGroupByPumaNumericUniqueId",group);
         }
      return group;
      }

/**
    * Get all Groups for a given user based on SecurityName attribute.
    *
    * @param userSecurityName Name attribute of the user.
    * @return A List of Strings for the group names (note they are SecurityName attributes which may not match user attribute)
    *
    * @exception EntryNotFoundException if the security name is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getGroupsForUserBySecurityName (String userSecurityName, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { userSecurityName , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getGroupsForUserBySecurityName",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "userSecurityName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userSecurityName, null ) );
      List list = (List)doCall("getGroupsForUserBySecurityName", params, props);
      if (list == null)  {
         throw new EntryNotFoundException ("SecurityName " + userSecurityName + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getGroupsForUserBySecurityName",list);
         }
      return list;
      }

   /**
    * Get all Groups for a given user based on Unique Name attribute.
    *
    * @param userUniqueId Name of the user in full form.
    * @return A List of Strings for the group names (note they are not the full unique id form, just the security name of the group).
    *
    * @exception EntryNotFoundException if the userUniqueId is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getGroupsForUserByUniqueId (String userUniqueId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { userUniqueId , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getGroupsForUserByUniqueId",parms);
         }
       // The unique id is passed unchanged as the DN to getGroupsForUserByDN.
       List list = getGroupsForUserByDN( userUniqueId, props );
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getGroupsForUserByUniqueId",list);
         }
      return list;
      }

   
   /**
    * Get a list of Groups by distinguished name
    * @param userDN the distinguished name (RDN)
    * @return A List of group name Strings
    *
    * @exception EntryNotFound if the distinguished name is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getGroupsForUserByDN (String userDN, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { userDN , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getGroupsForUserByDN",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "userDN", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userDN, null ) );
      List list = (List)doCall("getGroupsForUserByDN", params, props);

      if (list == null) {
         throw new EntryNotFoundException ("userDN " + userDN + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getGroupsForUserByDN",list);
         }
      return list;
      }

   /**
    * Get a list of Groups by unique identifier
    * @param uniqueId the unique identifier
    * @return A List of group name Strings
    *
    * @exception EntryNotFound if the unique identifier is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getGroupsForUserByUniqueIdentifier (String uniqueId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { uniqueId , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getGroupsForUserByUniqueIdentifier",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "getGroupsForUserByNumericUniqueId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, uniqueId, null ) );
      List list = (List)doCall("getGroupsForUserByUniqueIdentifier", params, props);

      if (list == null) {
         throw new EntryNotFoundException ("uniqueId " + uniqueId + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getGroupsForUserByUniqueIdentifier",list);
         }
      return list;
      }

   /**
    * Get all Users for a given Group based on SecurityName attribute of the Group.
    *
    * @param groupSecurityName Name attribute of the group.
    * @return A List of Strings for the User names (note they are SecurityName attributes of the users or DN if the attribute doesn't exist)
    *
    * @exception EntryNotFoundException if the group security name is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getUsersForGroupBySecurityName (String groupSecurityName, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { groupSecurityName , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUsersForGroupBySecurityName",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "groupSecurityName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupSecurityName, null ) );
      params.addElement ( new Parameter( "realmAdminId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, realmAdminId, null ) );
      List list = (List)doCall("getUsersForGroupBySecurityNameV2", params, props);
      if (list == null) {
         throw new EntryNotFoundException ("groupSecurityName " + groupSecurityName + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUsersForGroupBySecurityName",list);
         }
      return list;
      }

   /**
    * Get all Users for a given Group based on Unique Name attribute of the group.
    *
    * @param uniqueGroupId Full unique name attribute of the group.
    * @return A List of Strings for the User names (note they are SecurityName attributes of the users or DN if the attribute doesn't exist)
    *
    * @exception EntryNotFoundException if the group unique name is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getUsersForGroupByUniqueId (String uniqueGroupId, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { uniqueGroupId , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUsersForGroupByUniqueId",parms);
         }
       // The unique id is passed unchanged as the DN to getUsersForGroupByDN.
       List list = getUsersForGroupByDN( uniqueGroupId, props );
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUsersForGroupByUniqueId",list);
         }
      return list;
      }

   
   /**
    * Get the Users of a group by the group's distinguished name
    * @param groupDN the distinguished name (RDN)
    * @return A List of users
    *
    * @exception EntryNotFound if the distinguished name is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getUsersForGroupByDN (String groupDN, Properties props)
      throws UserGroupInfoException, EntryNotFoundException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { groupDN , getTraceableProperties(props)};
         usLogger.entry(1064960L,className,"getUsersForGroupByDN",parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "groupDN", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, groupDN, null ) );
      List list = (List)doCall("getUsersForGroupByDN", params, props);

      if (list == null) {
         throw new EntryNotFoundException ("groupDN " + groupDN + " not found");
         }
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,"getUsersForGroupByDN",list);
         }
      return list;
      }

   /**
    * Get a list of Users by unique identifier
    * @param uniqueGroupId the unique identifier for a group.
    * @return A List of User objects
    *
    * @exception EntryNotFound if the uniqueGroupId is not found.
    * @exception UserGroupInfoException if some other failure occurs.  Detailed Message will identify cause.
    */
   public List getUsersForGroupByUniqueIdentifier (String uniqueGroupId, Properties props)
   throws UserGroupInfoException, EntryNotFoundException {
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      Object[] parms = new Object[] { uniqueGroupId , getTraceableProperties(props)};
      usLogger.entry(1064960L,className,"getUsersForGroupByUniqueIdentifier",parms);
      }
   Vector params = new Vector ();
   params.addElement ( new Parameter( "getUsersForGroupByUniqueIdentifier", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, uniqueGroupId, null ) );
   List list = (List)doCall("getUsersForGroupByUniqueIdentifierV2", params, props);
   if (list == null) {
      throw new EntryNotFoundException ("uniqueGroupId " + uniqueGroupId + " not found");
      }
   if (((com.ibm.logging.Gate) usLogger).isLogging) {
      usLogger.exit(1064960L,className,"getUsersForGroupByUniqueIdentifier",list);
      }
   return list;
   }

   /**
    * Get an attribute for a User entry.  The user can be specified by the id attribute, uniqueId, or numericUniqueId.
    * For example, the 3 different parameters might be:<p>
    *
    * (attributeName, idAttribute) = (numericId, jdoe) <br>
    * (attributeName, uniqueId) = (cn, user:<Realm>jdoe) <br>
    * (attributeName, numericUniqueId) = (mail, 1234) <br>
    *
    * The first two forms are the user's name in short and long (unique) form, as defined by the user registry.  The
    * numericUniqueId is the fixed length hex number that uniquely identifies a user accross multiple registries.
    * If a null value is passed, then the useId short name will be used for the lookup.
    *
    * @param userId Required unique user id.
    * @param attributeName Required attribute name.
    * @return List of String values for attributeName.  Returns an List of 0 elements if attribute not found.
    *
    * @exception UserGroupInfoException if any error occurs.
    */
   public List getAttribute ( String userId, String attributeName, Properties props )
      throws UserGroupInfoException {
      String method = "getAttribute";
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] parms = new Object[] { userId , attributeName, getTraceableProperties(props)};
         usLogger.entry(1064960L,className,method,parms);
         }
      Vector params = new Vector ();
      params.addElement ( new Parameter( "userId", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, userId, null ) );
      params.addElement ( new Parameter( "attributeName", stringClass == null ? (stringClass= classForName("java.lang.String")) : stringClass, attributeName, null ) );
      // A null result is returned unchanged; it is not turned into an empty list here.
      List list = (List)doCall(method, params, props);
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1064960L,className,method,list);
         }
      return list;
   }

   /*
    * Converts Attributes into a Hashtable of attribute id to string value.  A userPassword value is Base64 encoded.
    */
   private Hashtable attributesToMap (Attributes attributes)
     throws UserGroupInfoException{
     Hashtable rtnMap = new Hashtable();
     try {
       for (Enumeration e=attributes.getAll(); e.hasMoreElements(); ) {
       Attribute attr = (Attribute)e.nextElement();
       // Only one value per attribute is sent, so the other values of a multi-valued attribute are
       // dropped. A non-String value fails the cast here.
       String attrValue = (String)attr.get();
       // A null value is sent as an empty string, so the key is still present in the map.
       if (attrValue == null)
          attrValue = "";
       // userPassword is matched ignoring case and sent Base64-encoded from the platform-default
       // bytes. For example, "pw" is sent as "cHc=".
       if (attr.getID().equalsIgnoreCase("userPassword"))
          attrValue = Base64.encode(attrValue.getBytes());
       // The key keeps the attribute ID's original case.
       rtnMap.put(attr.getID(), attrValue);
       }
     return rtnMap;
     } catch( NamingException e ) {
          // Only the NamingException's message is kept in the new exception.
          throw new UserGroupInfoException("Error in attributes: " + e.getMessage());
     }
     }
   /**
    ** Helper method to actually build Call object, invoke the webservice, retrieve result from Call object, parse and return result to calling method.
    **
    ** @param method Call object method name
    ** @param params a Vector of Parameter object to pass to the web service
    ** @param props optional Properties object to use instead of default properties configured at initialization time
    ** @return call result object
    ** @throws UserGroupInfoException on any exception
    **/
   private Object doCall ( String method, Vector params, Properties props ) throws UserGroupInfoException {
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         Object[] pVals = new Object[] { method, getTraceableParams(params), getTraceableProperties(props) };
         usLogger.entry(1056768L,className,"doCall", pVals);
         }

      // pull out optional properties
      Properties callProps = props != null ? props : defaultProps;

      // build the transport
      UGI_SOAPHTTPConnection conn = new UGI_SOAPHTTPConnection( usLogger );

      // set the authentication token as a cookie on a header if SingleSignOn is enabled, and WEBSERVICE_HTTP_SSO_TOKEN property is set to the token
      String ssoToken = (String) callProps.get(WEBSERVICE_HTTP_SSO_TOKEN);
      // The SSO token is likewise taken only from callProps. Per-call props without it send no
      // cookie, even if defaultProps has one.
      if (ssoToken != null) {
         Hashtable headers = new Hashtable();
         
         // build the cookie with the LTPA token name
         StringBuffer cookieString = new StringBuffer(LTPA_TOKEN.length()+ssoToken.length()+1);
         cookieString.append(LTPA_TOKEN);
         cookieString.append("=");
         cookieString.append(ssoToken);
         // This is the only header set here, so the LTPA cookie is the whole Cookie header sent.
         headers.put("Cookie", cookieString.toString());
         conn.setHeaders(headers);
         }

      // set username if WEBSERVICE_HTTP_USERNAME exists
      String userName = (String) callProps.get(WEBSERVICE_HTTP_USERNAME);
      // Credentials are read only from callProps. When a caller passes its own props, nothing is
      // merged from defaultProps, so leaving the username out of those props sends no basic
      // authentication at all.
      if (userName  != null)
         conn.setUserName(userName);

      // set password only if WEBSERVICE_HTTP_PASSWORD exists
      String password = (String) callProps.get(WEBSERVICE_HTTP_PASSWORD);
      if (password  != null)
         conn.setPassword(password);

      // build the call object
      Call call = new Call ();

      // checkPassword, getUsersByAttribute and checkMD5 use the alternate urn with its own mapping registry
      String methodName = method;
      // These calls are sent to the alternate URN, and their user type is mapped under that URN's
      // namespace. The match ignores case. A method name passed by checkPassword, checkMD5 or
      // getUsersByAttribute must stay in this list, or it is sent to the primary URN with the
      // shared registry instead.
      if (methodName.equalsIgnoreCase("checkmd5") || methodName.equalsIgnoreCase("checkPassword") 
            || methodName.equalsIgnoreCase("checkPasswordV2")  || methodName.equalsIgnoreCase("getUsersByAttribute")) {
         // A new registry is built on every alternate-URN call, and it maps only UserV2, not
         // Group. A Group returned through this path has no mapping here.
         SOAPMappingRegistry smr2 = new SOAPMappingRegistry(); 
         ((XMLJavaMappingRegistry)smr2).mapTypes(
               Constants.NS_URI_SOAP_ENC, 
                  new QName (WEBSERVICE_URN2, "UserV2"), 
                  concreteUserClass == null ? (concreteUserClass = classForName("com.ibm.pvc.ent.us.ConcreteUser")) : concreteUserClass, 
                  beanSer, beanSer );         
         call.setSOAPMappingRegistry(smr2);
         call.setTargetObjectURI(WEBSERVICE_URN2);
         }
      else {      
         call.setSOAPMappingRegistry(smr);
         call.setTargetObjectURI(WEBSERVICE_URN);
         }      
      // The wire method name keeps the caller's exact case. Only the URN choice above ignores
      // case.
      call.setMethodName(method);
      call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
      // conn is built fresh for each doCall, so the credentials and SSO header set above never
      // carry over to another call.
      call.setSOAPTransport(conn);
      call.setParams ( params );
      
      // determine the router to use for this call and build a URL
      URL currentSoapRouter = null;
      // A router given in the per-call props replaces the one from initialize for this call only.
      // A malformed per-call value fails the call; it does not fall back to soapRouter.
      String soapRouterString = callProps.getProperty(WEBSERVICE_SOAP_ROUTER);
      if (soapRouterString != null) {
         try {
            currentSoapRouter = new URL (soapRouterString);
            }
         catch (MalformedURLException se) {
            if (((com.ibm.logging.Gate) usLogger).isLogging()) {
               usLogger.exception (262656L, className, "doCall", se);
            }
            throw new UserGroupInfoException( se.getMessage () + " using value="+soapRouterString+" from Property key="+WEBSERVICE_SOAP_ROUTER);
            }
         }
      else {
         currentSoapRouter = soapRouter;
         }

      // invoke the call
      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         // Params are traced through getTraceableParams, so secret parameters appear masked in
         // this line.
         Object[] traceParms = new Object[] { currentSoapRouter, call.getTargetObjectURI(), call.getMethodName(), getTraceableParams(call.getParams())};
         usLogger.text( 1048577L, className,"doCall", "invoking SOAP call: url={0}, urn={1}, method={2}, params={3}", traceParms);
         }
      Response resp = null;
      try {
         // The SOAPAction is sent as an empty string. The router URL alone selects the endpoint.
         resp = call.invoke (currentSoapRouter, "");
         }
      catch (SOAPException se) {
        if (((com.ibm.logging.Gate) usLogger).isLogging()) {
           usLogger.exception (262656L, className, "doCall", se);
        }
        
        // Only a SOAPException carrying the protocol fault code becomes an AuthorizationException.
        // checkPassword and checkMD5 turn that into PasswordCheckFailedException; every other
        // transport failure stays a plain UserGroupInfoException, so callers can tell bad
        // credentials apart from system errors.
        if ( se.getFaultCode() == Constants.FAULT_CODE_PROTOCOL) {
           throw new AuthorizationException (se.getMessage());
        } else {
           throw new UserGroupInfoException (se.getMessage());
        }
      }

      // deal with the result
      if ( resp.generatedFault() ) {
         if (((com.ibm.logging.Gate) usLogger).isLogging()) {
            usLogger.text (262148L, className, "doCall", "SOAP call fault={0}", resp.getFault());
            }
         throw new UserGroupInfoException( "WebService Fault=" + resp.getFault() );
         }
      Parameter result = resp.getReturnValue();

      if (((com.ibm.logging.Gate) usLogger).isLogging) {
         usLogger.exit(1056768L,className,"doCall",result.getValue());
         }
      return result.getValue();
      }

   /*
    * Copies the elements of props into a new Properties object for tracing.  Any secure information, such as passwords, should be
    * encrypted or removed in order to prevent security exposures.
    */
   private Properties getTraceableProperties(Properties props) {
      Properties rtnProps = null;
      if (props != null) {
         rtnProps = new Properties();
         // propertyNames also enumerates any defaults chained inside props, so the trace copy
         // holds them flattened into one Properties.
         for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            rtnProps.setProperty(key, props.getProperty(key));
         }
         // The masking keys are matched exactly, so differently cased keys are traced in clear.
         if (rtnProps.containsKey(WEBSERVICE_HTTP_PASSWORD)) {
            rtnProps.setProperty(WEBSERVICE_HTTP_PASSWORD, "********");
         }

         if (rtnProps.containsKey(WEBSERVICE_HTTP_SSO_TOKEN)) {
            rtnProps.setProperty(WEBSERVICE_HTTP_SSO_TOKEN, "********");
         }

         if (rtnProps.containsKey("passwd"))
         rtnProps.setProperty("passwd", "********");
         return rtnProps;
      }
      // A null props yields null, which is what gets traced.
      return rtnProps;
   }

   /**
    * Copies the elements of Vector params into a new Vector object for tracing.  Any secure information, such as passwords, should be
    * encrypted or removed in order to prevent security exposures.
    */
   private Vector getTraceableParams(Vector params) {
      
      Vector rtnv =null;
      if (params != null) {
         rtnv = new Vector();
         for (Enumeration e = params.elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof Parameter) {
               Parameter p = (Parameter)o;
               // Parameters named passwd or MD5Digest, in any case, are replaced by a new
               // Parameter holding a mask. The original Parameter is left untouched, so the real
               // value is still sent on the call. Masking must never modify p in place.
               if ("passwd".equalsIgnoreCase(p.getName()) || "MD5Digest".equalsIgnoreCase(p.getName()))
                  o = new Parameter(p.getName(), p.getType(), "*******", p.getEncodingStyleURI());   // mask the secret parameter
            }
            rtnv.addElement(o);
         }
         return rtnv;
      }
      return rtnv;
   }
   
   // loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError
   static final Class classForName(String name) {
      try {
         // A missing class becomes NoClassDefFoundError, which callers do not declare or catch.
         // The static Class fields below are filled lazily through this method on first use.
         return Class.forName(name);
         }
      catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
         }
      }

   // String:
   static Class stringClass;

   // Hashtable for Attributes:
   static Class hashtableClass;

   // Vector for uid List and attribute filter:
   static Class vectorClass;

   // Long for numeric unique ids:
   static Class longClass;

   // User type:
   static Class concreteUserClass;

   // Group type:
   static Class concreteGroupClass;

}
