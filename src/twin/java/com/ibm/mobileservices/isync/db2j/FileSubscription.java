package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.midp.ISyncSubscription;

/**
 * A subscription to a device configuration file related to the file adapter. 
 * 
 *
 */
public class FileSubscription extends ISyncSubscription
{
    /**
     * Returned by getTarget. getAdapterName returns "CONFIG" instead, so the two are not
     * interchangeable.
     */
    private final static String FILE_ADAPTER = "FileAdapter";
    private String destinationFile; // Filename suggested for the device for this mobile config item
	
	//----------------------------------------------------------------------
    /**
     * Creates a file configuration subscription setting relating it to a 
     * file adapter.
     * @param id       user defined id of the subscription.
     * @param dstFile  name of the file that will be used on the device to store the info
     * @param srcFile  file subscription name 
     */
    public FileSubscription(String id, String dstFile, String srcFile)
    {
        // The superclass takes the source file first and the id second, the reverse of this
        // constructor's order.
        super(srcFile, id);
        destinationFile = dstFile; // destination file name on device
		setSubscriptionType(2); // configuration file subscription
    }

    //----------------------------------------------------------------------
    
    /**
     * gets the target adapter
     */
    public String getTarget()
    {
        return FILE_ADAPTER;
    }
    
    /**
	 * Returns the file adapter name
     */
    public String getAdapterName()
        {
            return "CONFIG";
        }
    
    /**
     * returns the name of the file on the device
     */
    public String getDestFileName()
    {
         return destinationFile;
    }
     	
    /**
     * returns a textual representation of the subscription
     */
    public String toString()
    {
        // id and subName are inherited fields.
        return "name=" + destinationFile +
            " id=" + id + " srcFile=" + subName;
    }

} // end of FileSubscription
