package com.ibm.mobileservices.resources;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Vector;

/**
 * Class MobileServices is the default resource bundle for the Mobile Services. 
 * It combines multiple message catalogs into a single resource bundle; a locale
 * specific subclass such as MobileServices_en_US combines the catalogs with the
 * same locale suffix.
 *
 */


public class MobileServices extends ListResourceBundle {
    
    
/**
 * MobileServices, DB2AdapterThread and DB2AdapterDPropr double as simple class names in this
 * package. getContents appends the locale suffix and loads that class, so renaming a catalog class
 * means changing its constant. They must contain no underscore, because getLocaleSuffix takes the
 * first underscore as the start of the suffix.
 */
public static final String MobileServices = "MobileServices";
/**
 * MobileServicesAdmin is not in basenames, so its catalog is not merged into this bundle.
 */
public static final String MobileServicesAdmin = "MobileServicesAdmin";
public static final String DB2AdapterThread = "DB2AdapterThread";
public static final String DB2AdapterDPropr = "DB2AdapterDPropr";
/**
    *  MobileServices enteredServletInit .
    */    
    public static final String MobileServices_enteredServletInit = "MobileServices.enteredServletInit";
    
    /**
    * MobileServices exited Servlet init.
    */
    public static final String MobileServices_exitServletInit = "Mobile Services.exitServletInit";
    
    /**
    * Mobile Services method entry. .
    */
    public static final String MobileServices_entry = "MobileServices.entry";
    
    /**
    * Mobile Services method exit. .
    */
    public static final String MobileServices_exit = "MobileServices.exit";
    /**
    * MobileServices unexpected exception. .
    */
    public static final String MobileServices_exception = "MobileServices.exception";
    /**
    * MobileServices init exception. .
    */
    public static final String MobileServices_init_exception = "MobileServices.initException";
    /**
    * MessageArrived exception. .
    */
    public static final String MobileServices_MessageArrived_exception = "MobileServices.MessageArrivedException";
    /**
    * processMessage exception. .
    */
    public static final String MobileServices_processMessage_exception = "MobileServices.processMessageException";
    /**
    * adapter init exception. .
    */
    public static final String MobileServices_adapter_init_exception = "MobileServices.adapterInitException";
    /**
    * query string. .
    */
    public static final String MobileServices_queryString = "MobileServices.queryString";
    /**
    * wait states doPost. .
    */
    public static final String MobileServices_doPostPhase2WaitStates = "MobileServices.doPostPhase2WaitStates";
    /**
    * wait states putMsgNotify. .
    */
    public static final String MobileServices_putMsgNotifyStates = "MobileServices.putMsgNotifyStates";
    /**
    * wait() .
    */
    public static final String MobileServices_doPostWait = "MobileServices.doPostWait";
    /**
    * WbxmlOutput toString .
    */
    public static final String MobileServices_doPostWbxml = "MobileServices.doPostWbxml";
    /**
    * invalid value in URL Query String. .
    */
    public static final String MobileServices_invalidUrlQueryValue = "MobileServices.invalidUrlQueryValue";   
    /**
    * constant header for response .
    */
    public static final String MobileServices_IBM_DB2Everyplace_Sync = "MobileServices.IBM DB2 Everyplace SyncServer";
    /**
    * MobileServices_badStatusQueryString. .
    */
    public static final String MobileServices_badStatusQueryString = "MobileServices.badStatusQueryString";
    /**
    * MobileServices_encryptInfo. .
    */
    public static final String MobileServices_encryptInfo = "MobileServices.encryptInfo";
    /**
    * MobileServices_receivedDuplicateRequest. .
    */
    public static final String MobileServices_receivedDuplicateRequest = "MobileServices.receivedDuplicateRequest";
    /**
    * adapter destroy exception. .
    */
    public static final String MobileServices_adapter_destroy_exception = "MobilesServices.adapterDestroyException";

    /**
    * message store exception. .
    */
    public static final String MobileServices_messageStore_exception = "MobilesServices.messageStoreException";

    /**
    * message store unsupported method exception. .
    */
    public static final String MobileServices_messageStore_unsupported_method_exception = "MobilesServices.messageStoreUnsupportedMethodException";

    /**
    * message store put in msg exception. .
    */
    public static final String MobileServices_messageStore_putInMsg_exception = "MobilesServices.messageStorePutInMsgException";

    /**
    * incomplete message set exception. .
    */
    public static final String MobileServices_incompleteMessageSet_exception = "MobileServices.incompleteMessageSet";

    /**
     * List of basename of resource bundles that make up this span.
     */
    static final String [] basenames = {
                                        MobileServices,
                                        DB2AdapterThread,
                                        DB2AdapterDPropr
                                        };
    
    /**
     * Messages of the MobileServices catalog.
     */ 
    static final Object[][] contents = {
    /* MobileServices:enterServletInit
    /* String */
    {MobileServices_enteredServletInit,"MobileServices: servlet entered init() "},
    /* MobileServices:exitServletInit
    /* String */
    {MobileServices_exitServletInit, "MobileServices: exited servlet init()"},
    /* MobileServices:entry {methodname}
    /* String */
    {MobileServices_entry, "XXX2001I: entered {0} {1} "}, 
    
    /* MobileServices:exit {methodname}
    /* String */
    {MobileServices_exit, "XXX2002I: return from {0} {1}  "},

    /* MobileServices:exception {exception}
    /* String */
    {MobileServices_exception, "XXX2003E: unexpected exception received: {0}"},
    /* MDSSServlet init exception 
     */
    /* String */
    {MobileServices_init_exception, "XXX2004E: MDSSServlet init exception"},
    /* MDSSServlet destroy adapter exception 
     */
    /* String */
    {MobileServices_adapter_destroy_exception, "XXX2005E: MDSSServlet adapter destroy exception"},
    /* MDSSServlet processMessage exception 
    /* String */
    {MobileServices_processMessage_exception, "XXX2004E: MDSSServlet processMessage exception"},
    /* MDSS adapter init exception 
    /* String */
    {MobileServices_adapter_init_exception, "XXX2005E: MDSS adapter init  exception"},
    /* MDSSServlet invalid query value {0} 
     * String */
    {MobileServices_invalidUrlQueryValue, "XXX206E: MDSS invalid query value {0} found in query string {1}"},
    /* message store exception 
     * String */
    {MobileServices_messageStore_exception, "XXX207E: message store exception received: {0}"},
    /* message store unsupported method  exception 
     * String */
    {MobileServices_messageStore_unsupported_method_exception, "XXX208E: message store unsupported method exception: {0}"},
    /* message store put in msg  exception 
     * method adapter deviceType deviceID sessionID messageNo lastMessage
     * String */
    {MobileServices_messageStore_putInMsg_exception, "XXX208E: message store put input message exception: method {0} adapter name {1} deviceType {2} device id {3} session {4} message number {5} last message {6}"},
    /* incomplete message set when the last message has arrived
     * adapter deviceType deviceID sessionID
     * String */
    {MobileServices_incompleteMessageSet_exception, "XXX209E: incomplete message set when last message has arrived adapter name {0} deviceType {1} device id {2} session {3}"},
    /* MobileServices:info queryString
     * String */
    {MobileServices_queryString, "MDSSServlet doPost URL parms: {0}}"},
    /* MobileServices:info doPost waiting for Phase2
     * String */
    {MobileServices_doPostPhase2WaitStates, "MDSSServlet doPost Phase2 Wait States msgNo:{0} maxMsgReady_:{1}  replyWaiters_{2}"},
    /* MobileServices:info putMsg notify wait states
     * String */
    {MobileServices_putMsgNotifyStates, "MDSSServlet putMsg Notify Wait States msgNo:{0} maxMsgReady_:{1}  replyWaiters_{2}"},
    /* MobileServices:info doPost wait
     * String */
    {MobileServices_doPostWait, "MDSSServlet doPost wait()"},
    /* MobileServices:info doPost wbxml data
     * String */
    {MobileServices_doPostWbxml, "MDSSServlet doPost wbxml for {0} data at offset {1}:  {2}"},
    /* MobileServices:response header
     * String */
    {MobileServices_IBM_DB2Everyplace_Sync, "IBM DB2 Everyplace SyncServer"},
    /* MobileServices:bad status query string
     * String */
    {MobileServices_badStatusQueryString, "MDSSServlet doPost exit with bad Status:{0} URL parms: {1}}"},
    /* MobileServices encrypt info
     * String */
    {MobileServices_encryptInfo, "MDSSServlet doPost encrypt info: {0} }"},
    /* MobileServices duplicate request
     * String */
    {MobileServices_receivedDuplicateRequest, "MDSSServlet info: doPost duplicate request: {0} {1} }"}

    }; 
    /**
     * The notice is not a row of contents, so it never becomes a message.
     */
    public static final String copyrightNotice = "Licensed Materials - Property of IBM "
            + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
            + "US Government Users Restricted Rights - Use, duplication or disclosure"
            + " restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Returns an array of the contents of this (union) resource bundle.
     * @return An array of the contents of this resource bundle.
     */
    public Object[][] getContents()
    {
        // For MobileServices_en_US this is "_en_US", and for MobileServices itself it is "". A
        // locale subclass therefore merges only the catalogs with its own suffix.
        String loc = getLocaleSuffix();
        String packageName = getPackagePrefix();
        // must return an array of message objects
        // construct it from the individual arrays provided by all individual message catalogs
        Vector subarrays = new Vector();
        for (int i = 0; i < basenames.length; i++)
        {
            try
            {
                // For example, "com.ibm.mobileservices.resources.DB2AdapterThread_en_US".
                // Class.forName initializes the class, so its static contents array is filled
                // before it is read.
                Class c = Class.forName(packageName + basenames[i] + loc);
                // getDeclaredField sees only fields declared in that class, so each locale catalog
                // must declare its own contents rather than inherit it.
                Field f = c.getDeclaredField("contents");
                // The argument to get is ignored for a static field. The read succeeds because
                // contents is package-private and this class is in the same package.
                Object[][] subarray = (Object[][])(f.get(c));
                subarrays.addElement(subarray);
            }
            catch (Exception e)
            {
                // A missing catalog or field is printed and skipped, and the bundle holds the
                // rest. Keys of the skipped catalog are then looked up in the parent bundle, if
                // there is one.
                System.out.println(e.toString());
            }
        }

        // count the elements in the subarrays
        Enumeration e = subarrays.elements();
        // The rows are counted in a first pass so the merged array is sized exactly.
        int count = 0;
        while (e.hasMoreElements())
        {
             Object[][] subarray = (Object[][])(e.nextElement());
             count += subarray.length;
        }

        // copy the subarrays into the super-array
        Object[][] superarray = new Object[count][2];
        e = subarrays.elements();
        int pos = 0;
        while (e.hasMoreElements())
        {
            Object[][] subarray = (Object[][])(e.nextElement());
            for (int i = 0; i < subarray.length; i++)
            {
                for (int j = 0; j < subarray[i].length; j++)
                {
                     // pos is the first free row. With all three base catalogs loaded (23, 25 and
                     // 30 rows, 78 in all), DB2AdapterThread fills rows 23 to 47 and
                     // DB2AdapterDPropr rows 48 to 77.
                     superarray[pos+i][j] = subarray[i][j];
                }
            }
            pos += subarray.length;
        }
        // A new array is built on every call. ListResourceBundle calls getContents when it first
        // builds its lookup, where a key repeated across catalogs keeps only one of its texts.
        return superarray;
    }

    /**
     * Get derived locale portion of bundle suffix name based on class name.
     *
     * @return Derived locale name string to be appended the base bundle name.
     */
    public String getLocaleSuffix()
    {
        // For example, com.ibm.mobileservices.resources.MobileServices_en_US gives
        // "MobileServices_en_US" and then "_en_US". The suffix keeps its leading underscore so it
        // can be appended to a basename directly.
        String classname = getClass().getName();
        String basename = classname.substring(classname.lastIndexOf('.') + 1);
        int i = basename.indexOf('_');
        if (i < 0)
        {
            // No underscore means the base bundle, with an empty suffix.
            return "";
        }
        return basename.substring(i);
    }

    /**
     * Gets the package name as a prefix for concatenating with each resource bundle name.
     *
     * @return Package name as a start prefix string of each resource bundle name.
     */
    public String getPackagePrefix()
    {
        // For example, "com.ibm.mobileservices.resources.", with the trailing dot kept so
        // basenames append directly.
        String classname = getClass().getName();
        int i = classname.lastIndexOf('.');
        if (i < 0)
        {
            // A class in the default package gives an empty prefix.
            return "";
        }
        return classname.substring(0, i + 1);
    }
}
