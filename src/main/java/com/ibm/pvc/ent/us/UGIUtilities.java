package com.ibm.pvc.ent.us;

import com.ibm.portal.WpsException;
import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wps.command.language.LanguageDescriptorStub;
import com.ibm.wps.puma.GroupManager;
import com.ibm.wps.puma.Principal;
import com.ibm.wps.puma.UserManager;
import com.ibm.wps.puma.UserValidator;
import com.ibm.wps.puma.UserWrapper;
import com.ibm.wps.services.ServiceManager;
import com.ibm.wps.services.puma.PumaService;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import org.apache.soap.encoding.soapenc.Base64;

public class UGIUtilities {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2003 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private java.util.Properties properties = null;
    public static final int ADD_ATTRIBUTES = 0x01;
    public static final int UPDATE_ATTRIBUTES = 0x02;
    public static final int DELETE_ATTRIBUTES = 0x03;
    public static final String KEY_USER_VALIDATOR = "puma.userValidator";
    /**
     * Define the attributes
     */
    public static final String UID = "uid";
    public static final String PASSWORD = "userPassword";
    /**
     * The class that will do user validations.
     */
     protected  com.ibm.wps.puma.UserValidator userValidator;
    /**
     * The default language.
     */
     protected String defaultLanguage;
     private RASMessageLogger msgLog = null;
     private RASTraceLogger traceLog = null;
     private ResourceBundle messages = null;

     /**
      * Constructor creates the default validator
      */
     public UGIUtilities( RASMessageLogger messageLog,
                          RASTraceLogger trcLog ) 
                         throws com.ibm.pvc.ent.us.UserGroupInfoException {
        try {
  	       msgLog = messageLog;
	       traceLog = trcLog;
            InputStream is = this.getClass().getResourceAsStream("/config/puma.properties");
            properties = new java.util.Properties();
            try {
                properties.load(is);
            } finally {
                if( is != null ) {
                    is.close();
                }
            }
	     String classNameUserValidator = properties.getProperty( KEY_USER_VALIDATOR );
            userValidator = (UserValidator)Class.forName(classNameUserValidator).newInstance();
            userValidator.init(properties);
        }
        catch (IOException ex) {
            if( traceLog.isLoggable(8L) ) {
                traceLog.exception( 8L, this,"UGIUtilities", ex );
	       }
            throw new UserGroupInfoException("puma.properties could not be read: " + ex);
        }
        catch (IllegalAccessException ex) {
            if( traceLog.isLoggable(8L) ) {
		  traceLog.exception( 8L, this,"UGIUtilities", ex );
            }
            throw new UserGroupInfoException("UserValidation will not work, UserValidator not accessable" + ex );
        }
        catch (InstantiationException ex) {
            if( traceLog.isLoggable(8L) ) {
		  traceLog.exception( 8L, this,"UGIUtilities", ex );
            }
            throw new UserGroupInfoException("UserValidation will not work, could not instantiate UserValidator " + ex );
        }
        catch (ClassNotFoundException ex) {
            if( traceLog.isLoggable(8L) ) {
		  traceLog.exception( 8L, this,"UGIUtilities", ex );
	     }
            throw new UserGroupInfoException("UserValidation will not work, could not find class " + ex );
        }
    }
    public  com.ibm.wps.puma.User finishNewUser( javax.naming.directory.Attributes attributes ) {
        if( traceLog.isLoggable(4L) ) {
	     traceLog.entry( 4L, this,"finishNewUser" );
        }

        // Inititialize a return New User
        com.ibm.wps.puma.User newUser = new com.ibm.wps.puma.User(null);
        com.ibm.wps.puma.UserState stateOfUser = null;
        com.ibm.wps.puma.User rtnUser = null;

        try {
            // Call the member function to populate the User object
            this.processAttributes( newUser, attributes, ADD_ATTRIBUTES );
            // Normally calling users would ensure that Common Name
            // is not passed, them.  However, just in case, lets
            // call the reserved method to generate CN
            this.generateCN( newUser );
            // Call part of the interface to determine if the
            // New User appears to be valid or not.
            stateOfUser = userValidator.validate( newUser );
            // Question whether or not a new User ID was
            // provided that conflicts with another user
            // already enrolled in this system.
            //
            if( this.existsUserID(newUser) ) {
                if( traceLog.isLoggable(16L) ) {
   		      traceLog.trace( 16L, this,"finishNewUser", getMessage("user.exists", newUser.getUid() ));
                }
                stateOfUser.setState( this.UID , "exists");
            }
            // Note, based on the results from complete validation
            // we can determine here whether or not remove the user
            // password, before performing enrollment.
            //
            if( stateOfUser.isValid() ) {
                if( traceLog.isLoggable(16L) ) {
         	       traceLog.trace( 16L, this,"finishNewUser", getMessage("user.valid", newUser.getUid() ));
                }
                this.enrollUserObject( newUser );
                if( traceLog.isLoggable(16L) ) {
      			traceLog.trace( 16L, this,"finishNewUser", getMessage("user.enroll", newUser.getUid() ));
                }

                UserManager um = getPumaUserManager();
                rtnUser = um.findById( ((Principal)newUser).getId() );

            } else {
                if( traceLog.isLoggable(16L) ) {
   		     	traceLog.trace( 16L, this,"finishNewUser", getMessage("user.invalid", newUser.getUid() ));
                }
			// Clear the user password, as the enrollment was not successful.
			//
     	    	if( !stateOfUser.getState( this.PASSWORD ).equals( "valid" ) ) {
        		      newUser.setPassword("");
			}
                }                           
        } catch( Exception ex) {
                if( traceLog.isLoggable(8L) ) {
        		traceLog.exception( 8L, this,"finishNewUser", ex );
                }
        }
        if( traceLog.isLoggable(4L) ) {
		traceLog.exit( 4L, this,"finishNewUser", rtnUser );
        }
        return rtnUser;                           
    }
    public  boolean validateNewUser( javax.naming.directory.Attributes attributes ) throws UserGroupInfoException {
        if( traceLog.isLoggable(4L) ) {
		traceLog.entry( 4L, this,"validateNewUser", attributes );
        }

        boolean rtnValue = true;

        com.ibm.wps.puma.UserState stateOfUser = null;
        try {
            // Inititialize a New User
            com.ibm.wps.puma.User newUser = new com.ibm.wps.puma.User(null);
            // Call the member function to populate the User object with
            // a collection of Attributes/Objects from a different
            // schema.
            //
            this.processAttributes( newUser, attributes, ADD_ATTRIBUTES );
            // Normally calling users would ensure that Common Name
            // is not passed, them.  However, just in case, lets
            // call the reserved method to generate CN
            this.generateCN( newUser );
            // Call part of the interface to determine if the
            // New User appears to be valid or not.
            stateOfUser = userValidator.validate( newUser );
            // Now let the validator check the user password as well.
            stateOfUser = userValidator.validatePwd( newUser, stateOfUser );

            // Question whether or not a new User ID was
            // provided that conflicts with another user
            // already enrolled in this system.
            //
            if( stateOfUser.getState( this.UID ).equals("valid") ) {
                if(this.existsUserID(newUser) ) {
   	   		  		if( traceLog.isLoggable(16L) ) {
				
				    		traceLog.trace( 16L, this,"validateNewUser", getMessage("user.exist", newUser.getUid() ));
                    		}
                    		stateOfUser.setState( this.UID , "exists");
                	}
            }
            // Note, based on the results from complete validation
            // we can determine here whether or not remove the user
            // password.
            //
            if( !stateOfUser.isValid() ) {
   		        if( traceLog.isLoggable(16L) ) {
				traceLog.trace( 16L, this,"validateNewUser", getMessage("user.invalid", newUser.getUid() ));
                	}

                	// Clear the user password, as the validation was not successful.
			      //
     	         	if( !stateOfUser.getState( this.PASSWORD ).equals( "valid" ) ) {
	          	      	newUser.setPassword("");
		     	}
				throw new UserGroupInfoException( getMessage("user.invalid", newUser.getUid() ) );
            }
        } catch ( WpsException e) {
            	if( traceLog.isLoggable(8L) ) {
            	    traceLog.exception( 8L, this,"validateNewUser", e );
		}
	    	throw new UserGroupInfoException( e.getLocalizedMessage() );
        }
	rtnValue = true;
        if( traceLog.isLoggable(4L) ) {
	   traceLog.exit( 4L, this,"validateNewUser", new Boolean(rtnValue) );
        }
        return rtnValue;                           
    }

     /**
     * validateExistingUser  Apply the given attributes to a copy of the
     * selected user, validate the result and store the user if it is valid.
     *
     * @param selectedUser com.ibm.wps.puma.User
     * @param attrs javax.naming.directory.Attributes
     * @return true if the user is valid and was stored
     */
    public boolean validateExistingUser( com.ibm.wps.puma.User selectedUser,
                                         javax.naming.directory.Attributes attrs ) {

        if( traceLog.isLoggable(4L) ) {
            Object[] parms = { selectedUser, attrs };
	     traceLog.entry( 4L, this,"validateExistingUser", parms ); 
        }
        boolean valid = true;
        boolean passwordChanged = false;
        com.ibm.wps.puma.UserState scUserState = new com.ibm.wps.puma.UserState();

        try {
            com.ibm.wps.puma.User tmpUser = new com.ibm.wps.puma.User(null);
            Enumeration attribNames = selectedUser.getAttributeNames();
            while( attribNames.hasMoreElements() ) {
                String name = (String)attribNames.nextElement();
                Object attrib = selectedUser.getAttribute( name );
                    tmpUser.setAttribute( name, attrib );
            }
            // Now process attributes with full validation

            passwordChanged = this.processAttributes( tmpUser, attrs, UPDATE_ATTRIBUTES );
            // ensure that common name has not been altered by the user.
            this.generateCN( tmpUser );

            scUserState = userValidator.validate( tmpUser );
            // If the password was changed, then ensure that
            // it is revalidated.

            if( passwordChanged ) {
                scUserState = userValidator.validatePwd( tmpUser, scUserState );
            }
            if( !scUserState.isValid() ) {
                if( traceLog.isLoggable(16L) ) {
	   		traceLog.trace( 16L, this,"validateExistingUser", getMessage("user.invalid", selectedUser.getUid() ));
                }
     	    	    	if( !scUserState.getState( this.PASSWORD ).equals( "valid" ) ) {
	     	      	      	selectedUser.setPassword("");
		        }
                valid = false;
            } else {
                if( traceLog.isLoggable(16L) ) {
   	   		 traceLog.trace( 16L, this,"validateExistingUser", 
                        getMessage("user.valid", selectedUser.getUid() ));
                }
                Enumeration attribNames1 = tmpUser.getAttributeNames();
                while( attribNames1.hasMoreElements() ) {
                    String name = (String)attribNames1.nextElement();
                    Object attrib = tmpUser.getAttribute( name );
                        selectedUser.setAttribute( name, attrib );
                }
                storeUserObject( selectedUser );
                valid = true;
            }
        }
        catch ( Exception ex ) {
            if( traceLog.isLoggable(8L) ) {
	       traceLog.exception( 8L, this,"validateExistingUser", ex );
            }
            valid = false;
	    }
       if( traceLog.isLoggable(4L) ) {
           traceLog.exit( 4L, this,"validateExistingUser", new Boolean(valid) );
       }
       return valid;
    }
    private java.util.Vector getRequiredUserAttributes() {
         java.util.Vector requiredAttributes = new java.util.Vector();

		String attributes = properties.getProperty("puma.requiredUserAttributes");
		StringTokenizer st = new StringTokenizer(attributes, ",");
		while (st.hasMoreTokens()) {
			requiredAttributes.add(st.nextToken());
		}
      return requiredAttributes;
    }

    private void enrollUserObject( com.ibm.wps.puma.User storeUser ) throws com.ibm.pvc.ent.us.UserGroupInfoException
    {
        if( traceLog.isLoggable(4L) ) {
            traceLog.entry( 4L, this,"enrollUserObject", storeUser );
        }
        try {
            UserManager um = getPumaUserManager();
            um.add( storeUser );
        }
        catch( Exception ex ) {
            if( traceLog.isLoggable(8L) ) {
	       traceLog.exception( 8L, this,"enrollUserObject", ex );
            }
            throw new UserGroupInfoException( ex.getMessage() );
        }
        if( traceLog.isLoggable(4L) ) {
	   traceLog.exit( 4L, this,"enrollUserObject" );
        }
    }

    private boolean existsUserID( com.ibm.wps.puma.User user ) throws com.ibm.pvc.ent.us.UserGroupInfoException
    {
        if( traceLog.isLoggable(4L) ) {
	   traceLog.entry( 4L, this,"existsUserID", user );
        }
        boolean exists = false;
        try {
            UserManager um = getPumaUserManager();
        exists = um.exists( user );
        }
        catch( Exception ex ) {
            if( traceLog.isLoggable(8L) ) {
               traceLog.exception( 8L, this,"existsUserID", ex );
            }
            throw new UserGroupInfoException( ex.getMessage() );
        }
        if( traceLog.isLoggable(4L) ) {
	  traceLog.exit( 4L, this,"existsUserID",new Boolean(exists) );
        }
        return exists;
    }
    private void generateCN( com.ibm.wps.puma.User user ) {

        String givenName = ( user.getGivenName()==null ) ? "" : user.getGivenName();
        String surName = null;
        try {
            surName = ( user.getSurName()==null ) ? "" : user.getSurName();
        }
        catch( WpsException wpse ) {
       		if( traceLog.isLoggable(8L) ) {
            		traceLog.exception( 8L, this,"generateCN", wpse );
         	}
	}

      // Obtain the template for the common name attribute.
      //
      String cnTemplate = properties.getProperty( "puma.commonname" );
      String[] arguments = new String[] { givenName, surName };
      String commonName = java.text.MessageFormat.format( cnTemplate, arguments );

      // Finally set the commonName attribute of the user.
      //
      try {
         user.setCommonName( commonName );
      }
      catch( WpsException wpse ) {
            if( traceLog.isLoggable(8L) ) {
                traceLog.exception( 8L, this,"generateCN", wpse );
            }
      }
   }
  /**
   * processAttributes 	Process the attributes, obtaining the desired ones possible for
   * 				a User object that will be stored in the Puma back-end.
   *
   * @param user com.ibm.wps.puma.User
   * @param attr javax.naming.directory.Attributes
   * @param type ADD_ATTRIBUTES, UPDATE_ATTRIBUTES or DELETE_ATTRIBUTES
   * @throws UserGroupInfoException 
   * @return true if the password was changed
   */
    public boolean processAttributes( com.ibm.wps.puma.User user,
                                      javax.naming.directory.Attributes attr,
                                      int type ) 
                                      throws com.ibm.pvc.ent.us.UserGroupInfoException {
        if( traceLog.isLoggable(4L) ) {
            Object[] parms = { user, attr, new Integer( type ) };
            traceLog.entry( 4L, this,"processAttributes", parms );
        }

        boolean passwordChanged = false;
        try {
                //
			// first, check that all of the required attributes are present
			// within the attributes.
			//
			java.util.Vector required = this.getRequiredUserAttributes();
			for (Iterator it = required.iterator(); it.hasNext();) {
				String attrName = (String) it.next();
				//
				// map PASSWORD to userPassword as this is what the 
				// application really uses.
				//
				if (attrName.equalsIgnoreCase("PASSWORD")) {
					attrName = PASSWORD;
				}
				if( traceLog.isLoggable(16L) ) {
					traceLog.trace( 16L, this,"processAttributes", getMessage("checking.req", attrName ));
				}
                	    Attribute at = attr.get(attrName);
					if (type == ADD_ATTRIBUTES) {
						if ((at == null)||(at.get().toString().length() == 0)) {
 							String msg = getMessage("missing.req", attrName );
 		                	if( traceLog.isLoggable(16L) ) { 
							    traceLog.trace( 16L, this,"processAttributes", msg);
						    }
							throw new UserGroupInfoException(msg);
						}
					} else { // UPDATE
						if ((at != null)&&((at.get().toString().length() == 0)) ) {
 							String msg = getMessage("delete.req", attrName );
 		                	if( traceLog.isLoggable(16L) ) { 
							    traceLog.trace( 16L, this,"processAttributes", msg);
						    }
							throw new UserGroupInfoException(msg);
						}
					}
			}
            Enumeration parameterList  = attr.getAll();
            while( parameterList.hasMoreElements() ) {
                Attribute userAttribute = (Attribute)parameterList.nextElement();
                String parameterName = userAttribute.getID();
                String parameterValue = (String)userAttribute.get();

   		    if( traceLog.isLoggable(16L) ) {
                      Object[] parms = { parameterName, parameterValue } ;
		      traceLog.trace( 16L, this,"processAttributes", getMessage("attr.process", parms ));
                }


			if (type == DELETE_ATTRIBUTES) {
				if( parameterName.equalsIgnoreCase( PASSWORD ) ) {
				    user.setPassword("");
            			passwordChanged = true;
				} else {
					//
					// delete the attribute by setting it to an emptyString
					//
					if( traceLog.isLoggable(16L) ) {
				   	    traceLog.trace( 16L, this,"processAttributes", "Deleteing " + parameterName);
					}
					user.put(parameterName, "".trim());
				}
				//
				// if this was delete, then no further processing of any kind is required.
				//
				continue;
			}
				if( parameterName.equalsIgnoreCase( UID ) && (type == UPDATE_ATTRIBUTES) ) {
					//
					// uid cannot be updated at all
					//
					throw new UserGroupInfoException( getMessage("update.uid") );
				}

                if( parameterName.equalsIgnoreCase( "preferredLanguage" ) &&
                         !parameterValue.equals( "" ) ) {
                    
                    UserWrapper userWrapper = new UserWrapper(user);
                    List languages = userWrapper.getAllLanguagesSupportedByPortal();

                    boolean     valid=false;
                    int i = 0;
                    for (Iterator it = languages.iterator(); it.hasNext() && !valid;) {
                        LanguageDescriptorStub langStub = (LanguageDescriptorStub) it.next();
                        Locale locale = langStub.getLocale(); 
                        if( parameterValue.equalsIgnoreCase(locale.toString())) {
                    	    valid = true;
                        }
                        i++;
                    }
                    if( !valid ) {
                        Object[] parms = { parameterValue, parameterName };
                        String  msg = getMessage( "attr.invalid", parms );
                        if( traceLog.isLoggable(16L)  ) {
		            traceLog.trace( 16L, this,"processAttributes", msg );
                        }
                    	throw new UserGroupInfoException( 
                            msg + "\n" + getMessage("valid.values", languages) );
                    }
                }
                if( parameterName.equalsIgnoreCase( PASSWORD ) ) {
                    parameterValue = new String( Base64.decode( parameterValue ) );
                    user.setPassword( parameterValue );
                    passwordChanged = true;
                }
                else {
                    user.put( parameterName, parameterValue );
                }
            }
            // ensure that common name has not been altered by the user.
            this.generateCN( user );
       }
       catch( Exception ex ) {
            if( traceLog.isLoggable(8L) ) {
		  traceLog.exception( 8L, this,"processAttributes", ex );
            }
            throw new UserGroupInfoException( ex.getMessage() );
       }

       if( traceLog.isLoggable(4L) ) {
		traceLog.exit( 4L, this,"processAttributes", new Boolean(passwordChanged) );
       }
       return passwordChanged;
    }
    public void storeUserObject( com.ibm.wps.puma.User storeUser ) throws com.ibm.pvc.ent.us.UserGroupInfoException {
        try {
            UserManager um = getPumaUserManager();
            um.sync( storeUser );
        }
        catch( Exception ex ) {
            if( traceLog.isLoggable(8L) ) {
		  traceLog.exception( 8L, this,"storeUserObject", ex );
            }
            throw new UserGroupInfoException( ex.getMessage() );
        }
    }
    public void storeGroupObject( com.ibm.wps.puma.Group storeGroup ) throws com.ibm.pvc.ent.us.UserGroupInfoException {
        try {
            GroupManager gm = getPumaGroupManager();
            gm.sync( storeGroup );
        }
        catch( Exception ex ) {
            if( traceLog.isLoggable(8L) ) {
		  traceLog.exception( 8L, this,"storeGroupObject", ex );
            }
            throw new UserGroupInfoException( ex.getMessage() );
        }
    }
    public String toHex( byte[] in ) {
        StringBuffer st = new StringBuffer();
        for( int i = 0; i < in.length; i++ ) {
            st.append( Integer.toHexString( ( in[i] & 0xff ) | 0x100 ).substring( 1 ) );
        }
        return st.toString();
    }
    /**
     * createAttributes --- Creates an attribute set from the a Hashtable.
     *
     * @param attr Hashtable
     * @return Attributes
     */
    public Attributes createAttributes( Hashtable attr ) {
       Attributes rtn = new BasicAttributes( true );
       //
       Iterator it = attr.entrySet().iterator();
          while( it.hasNext() ) {
          Map.Entry map = (Map.Entry)it.next();
          rtn.put( (String)map.getKey(), map.getValue() );
       }
       return rtn;
    }

    /**
     * getPumaUserManager --- Method to obtain the User Manager.
     *
     * @return UserManager object
     */
     private UserManager getPumaUserManager() {
        PumaService ps = (PumaService) ServiceManager.getService( PumaService.class, true );
        UserManager um = ps.userManagerInstance();
        if( um == null ) {

            if( traceLog.isLoggable(8L) ) {
				traceLog.trace( 8L, this,"getPumaUserManager", getMessage("no.usermanager") );
            }
        }
	return um;
    }
    /**
     * getPumaGroupManager --- Method to obtain the Group Manager.
     *
     * @return GroupManager object
     */
      private GroupManager getPumaGroupManager() {
        PumaService ps = (PumaService) ServiceManager.getService( PumaService.class, true );
        GroupManager gm = ps.groupManagerInstance();
        if( gm == null ) {
            if( traceLog.isLoggable(8L) ) {
		  	traceLog.trace( 8L, this,"getPumaGroupManager", getMessage("no.groupmanager") );
            }
        }
	return gm;
    }
    /**
     * Return the internationalized message for key.
     */
     public String getMessage( String key ) {
		if( messages == null ) {
		    try {
                	messages = ResourceBundle.getBundle( "com.ibm.pvc.ent.us.UGIMessages", Locale.getDefault() );
			} catch( MissingResourceException e ) {
 		  		if( traceLog.isLoggable(8L) ) {
           				traceLog.exception( 8L, this,"getMessage", e );
         			}
			return null;
              	  }
		}
 		String rtnMsg = messages.getString( key );
		if( rtnMsg == null ) {
			if( traceLog.isLoggable(16L) ) {
				traceLog.trace( 16L, this,"getMessage", key + " not found." );
			}
		}

     		return rtnMsg;
	}
	public String getMessage( String key, Object parm ) {
		Object[] parms = new Object[1];
		parms[0] = parm;
		return getMessage( key, parms );
	}
	public String getMessage( String key, Object[] parms ) {
		return MessageFormat.format( getMessage(key), parms );
	}
}
