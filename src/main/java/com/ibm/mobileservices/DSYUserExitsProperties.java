/*
 * Runs configured user exits for event messages. handleDSYEvent takes the first word of a message
 * as an id and looks up a command template under that id in "com.ibm.mobileservices.DSYUserExits".
 * substituteTags fills in placeholders, and the result either names a class implementing
 * DSYUserExitsInterface, which is loaded and called, or is run as an external process. Creating
 * the singleton records the local host address and name in static fields that substituteTags
 * reads. Failures in lookup, class loading and process start are traced and not rethrown.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.DSYProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class DSYUserExitsProperties extends DSYProperties
{
  public static final String PROPERTIES_NAME = "com.ibm.mobileservices.DSYUserExits";
  private static DSYUserExitsProperties singleInstance;

  /**
   * Filled when the first instance is constructed; they stay null if the local host lookup fails.
   */
  private static String SERVER_IPADDRESS = null;
  private static String SERVER_NAME = null;

  /**
   * The variants ending in "_>" are replaced by the same text with every space turned into an
   * underscore.
   */
  public static final String TAG_DSYID = "<DSYID>";
  public static final String TAG_DSYIDMSG = "<DSYIDMSG>";
  public static final String TAG_DSYIDMSG_ = "<DSYIDMSG_>";
  public static final String TAG_DSYMSG = "<DSYMSG>";
  public static final String TAG_DSYMSG_ = "<DSYMSG_>";
  public static final String TAG_SERVER_IPADDRESS = "<SERVER_IPADDRESS>";
  public static final String TAG_SERVER_NAME = "<SERVER_NAME>";
  
  public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor Co. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Co.";

  /*
  **************************************************
  * METHODS
  **************************************************
  */

  public synchronized static DSYUserExitsProperties getSingleInstance()
  {
    if (singleInstance==null)
    {
      try
      {
        singleInstance = new DSYUserExitsProperties();
      }
      catch(Exception e)
      {
        if (DSYUtilities.tracingException())
          DSYUtilities.traceException("com.ibm.mobileservices.DSYUserExitsProperties","getSingleInstance",e);
        System.out.println("com.ibm.mobileservices.DSYUserExitsProperties.getSingleInstance: file '" + PROPERTIES_NAME + ".properties' is not found; exception=" + e);
        singleInstance = null;
      }
    }
    return singleInstance;
  }
  
  /*
  **************************************************
  * PRIVATE CONSTRUCTOR
  **************************************************
  */
  private DSYUserExitsProperties()
  {
    // Lookup failures are swallowed, leaving the field null.
    try { SERVER_IPADDRESS = InetAddress.getLocalHost().getHostAddress(); } catch (Exception e) { }
    try { SERVER_NAME = InetAddress.getLocalHost().getHostName(); } catch (Exception e) { }
  }
  
  /*
  **************************************************
  * PUBLIC METHODS
  **************************************************
  */

  public String getProperties_Name()
  {
    return PROPERTIES_NAME;
  }
  
  public static void handleDSYEvent(String message)
  {
    if (message==null) return;

    // Turns characters with meaning to a command shell into spaces, along with < and >. This means
    // the message text can never form one of the tag markers when it is substituted later.
    message = DSYUtilities.stripSpecialJavaSlashCharacters(message);
    message = DSYUtilities.replace(message,"<"," ",false);
    message = DSYUtilities.replace(message,">"," ",false);
    message = DSYUtilities.replace(message,"%"," ",false);
    message = DSYUtilities.replace(message,"|"," ",false);
    message = DSYUtilities.replace(message,"&"," ",false);
    message = DSYUtilities.replace(message,"$"," ",false);
    message = DSYUtilities.replace(message,";"," ",false);

    // The message must contain a space here, otherwise substring(0,-1) throws. Example: "DSY123
    // Sync done" gives id "DSY123", idmessage is the whole text and message becomes "Sync done".
    String id = message.substring(0,message.indexOf(" "));
    String idmessage = message;
    message = message.substring(message.indexOf(" ")+1);

    String commandToExecute = null;
    try
    {
      // If getSingleInstance returns null, the resulting NullPointerException is caught and no
      // command runs.
      commandToExecute = getSingleInstance().getString(id);
    }
    catch(Exception e)
    {
      commandToExecute = null;
    }
    
    // Ids with no configured command, or an empty one, are ignored.
    if ((commandToExecute==null)||(commandToExecute.equals(""))) return;
    
    if (message==null) message = "";
    
    String commandTemplate = commandToExecute;
    // Expands the template once for the class-name path and the trace. The raw template is kept
    // because the exec path tokenizes it before substituting.
    commandToExecute = substituteTags(commandTemplate,id,message,idmessage);

    String executable = commandToExecute;
    // The first word of the expanded command decides which path is taken.
    if (commandToExecute.indexOf(" ")>=0) executable = commandToExecute.substring(0,commandToExecute.indexOf(" "));
    
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo("com.ibm.mobileservices.DSYUserExitsProperties","handleDSYEvent","executable=" + executable + "; commandToExecute=" + commandToExecute);
    
    if (executable.endsWith(".class"))
    {
      DSYUserExitsInterface obj = null;

      try
      {
        // executable is a prefix of commandToExecute, so the index of ".class" found in it also
        // cuts commandToExecute: "com.x.MyExit.class arg" gives "com.x.MyExit". The class needs an
        // accessible no-argument constructor and must implement the interface, or the exception is
        // traced and the event is dropped.
        String className = commandToExecute.substring(0,executable.indexOf(".class"));
        Class userClass = Class.forName(className);
        obj = (DSYUserExitsInterface)userClass.newInstance();
        
        obj.handleDSYEvent(id,message,commandToExecute);
      }
      catch(Exception e)
      {
        if (DSYUtilities.tracingException())
          DSYUtilities.traceException("com.ibm.mobileservices.DSYUserExitsProperties","handleDSYEvent; message=" + message,e);
      }
    }
    else
    {
      try
      {
        // Splitting the template before substitution keeps each substituted value inside one
        // argument even when it contains spaces. For example, "notify.sh <DSYMSG>" with message
        // "Sync done" becomes ["notify.sh", "Sync done"], and no shell is involved.
        StringTokenizer st = new StringTokenizer(commandTemplate);
        String[] cmdarray = new String[st.countTokens()];
        for (int i=0; i<cmdarray.length; i++)
          cmdarray[i] = substituteTags(st.nextToken(),id,message,idmessage);
        Runtime runtime = Runtime.getRuntime();
        // The started Process is not kept, so nothing waits for it or reads its output. Only
        // IOException is caught here.
        runtime.exec(cmdarray);
      }
      catch(IOException e)
      {
        if (DSYUtilities.tracingException())
          DSYUtilities.traceException("com.ibm.mobileservices.DSYUserExitsProperties","handleDSYEvent; commandToExecute=" + commandToExecute,e);
      }
    }
  }

  /**
   * Each tag is replaced only if present. Because < and > were stripped from the message,
   * substituted text cannot create a new tag for a later step. "<DSYMSG>" is not contained in
   * "<DSYMSG_>", so the order of the checks does not mix them up.
   */
  private static String substituteTags(String text, String id, String message, String idmessage)
  {
    if (text.indexOf(TAG_DSYID)>-1)
      text = DSYUtilities.replace(text,TAG_DSYID,id,false);
    if (text.indexOf(TAG_DSYMSG)>-1)
      text = DSYUtilities.replace(text,TAG_DSYMSG,message,false);
    if (text.indexOf(TAG_DSYMSG_)>-1)
      text = DSYUtilities.replace(text,TAG_DSYMSG_,message.replace(' ','_'),false);
    if (text.indexOf(TAG_DSYIDMSG)>-1)
      text = DSYUtilities.replace(text,TAG_DSYIDMSG,idmessage,false);
    if (text.indexOf(TAG_DSYIDMSG_)>-1)
      text = DSYUtilities.replace(text,TAG_DSYIDMSG_,idmessage.replace(' ','_'),false);
    if (text.indexOf(TAG_SERVER_IPADDRESS)>-1)
      text = DSYUtilities.replace(text,TAG_SERVER_IPADDRESS,SERVER_IPADDRESS,false);
    if (text.indexOf(TAG_SERVER_NAME)>-1)
      text = DSYUtilities.replace(text,TAG_SERVER_NAME,SERVER_NAME,false);
    return text;
  }
}
