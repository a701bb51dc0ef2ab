package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * LicenseMgr is responsible for getting any license key and validating key (if
 * necessary).
 */
public class LicenseMgr
{
    public static final String copyrightNotice = "Licensed Materials - Property of Northwind Systems " +
            "(c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted " +
            "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems";

    private static final String CLASSNAME = "LicenseMgr";

    private SyncServerKey theKey_ = null;

    private String thePath_ = null;    

    private final String KEY_FILE_NAME = "SyncServer.Key";
    private final long DEFAULT_EVALUATION_DURATION = 180L;
    private final long DEFAULT_EVALUATION_WARNING_DURATION = 15L;

    /**
     * LicenseMgr constructor. Establish path to key and retrieve key.
     */
    public LicenseMgr()
    {
    	// get path to key from idflt property
    	String tStr = DSYIdfltProperties.getSingleInstance().getString("DSYINSTDIR");

        if (tStr != null)
        {
            // The path is built only when DSYINSTDIR is set. Otherwise thePath_ stays null, no key
            // is loaded, and isValid returns false unless running under WPS.
            thePath_ = tStr + File.separator +
                    "Server" + File.separator +
                    "properties" + File.separator +
                        "com" + File.separator + "ibm" + File.separator + "mobileservices";
        }    

        // Get key 
        getKey();
         
        if (DSYUtilities.tracingConstructor())
        {
            DSYUtilities.traceConstructor(CLASSNAME, null);
        }
    }

    /**
     * Get key file into memory.
     */
    private void getKey ()
    {                
        // Without a path, neither the load nor the expiry rewrite happens, so theKey_ stays null.
        if (thePath_ != null)
        {
            try
            {
                FileInputStream fis = new FileInputStream(thePath_ + File.separator + KEY_FILE_NAME);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // A missing, unreadable or wrong-class file leaves theKey_ null, which isValid
                // treats as invalid.
                theKey_ = (SyncServerKey) ois.readObject();
            }
            catch (ClassNotFoundException cnf)
            {
            }
            catch (IOException ioe)
            {
            }
            
            // Determine if the evaluation key is "newly" expired, if so save expired literal to file
            if (theKey_ != null &&  
                theKey_.isEvaluation() &&
                !theKey_.isExpired() &&
                theKey_.getRemainingDays() == 0)
            {
                // The file is rewritten only for an evaluation key not yet marked expired whose
                // remaining days are exactly zero. The marked key is then stored.
                theKey_.setExpired();
                saveKey();
            }
        }                 
    }

    /**
     * isValid is responsible for validating a key if this is required.
     * @return boolean flag indicating that the key is valid
     */
    public boolean isValid()
    {
        // If we in an environment where we don't care if there is a key - we're good to go.
        if (!requireLicenseValidation())
        {
            // With WPS=1 every key check is skipped, so even a missing key passes.
            return true;
        }

        if (theKey_ != null)
        {
            if (theKey_.isStandard())
            {
                return true;
            }

            // If key is disabled, reset the evaluation period and save the key
            if (theKey_.isDisabled())
            {
                // A disabled key gets a fresh period of 180 + 1 = 181 days. The key is saved so
                // the reset survives a restart.
                theKey_.setPeriod(DEFAULT_EVALUATION_DURATION + 1);
                saveKey();
                return true;
            }

            // If key is enabled, log a warning when close to expiration and return true
            if (theKey_.isEnabled())
            {
                long tDur = theKey_.getRemainingDays();
                // The warning starts at 15 days or fewer. For example, 15 days remaining logs
                // DSYG006I with "15", and the key is still accepted.
                if (tDur <= DEFAULT_EVALUATION_WARNING_DURATION)
                {                                        
                    String[] msgArgs = {new Long(tDur).toString()};
                    DSYDatabase.getSingleInstance().log(Messages.DSYG006I, msgArgs);                    
                }
                return true;
            }
        }

        // Log message and return false
        DSYDatabase.getSingleInstance().log(Messages.DSYG005E, null);
        // This is reached when there is no key, or when the key is neither standard, disabled nor
        // enabled.
        return false; 
    }

    /**
     * Save key to file
     */
    private void saveKey ()
    {
        try{
            // This overwrites the key file. Write errors are ignored, so the in-memory change may
            // not reach the file.
            FileOutputStream fos = new FileOutputStream(thePath_ + File.separator + KEY_FILE_NAME);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(theKey_);
            out.flush();
            out.close();
        }
        catch(IOException e){}
    }

    /**
     * requireLicenseValidation returns a boolean indicating whether license key validation should occur.
     * @return boolean flag indicating that validation should occur
     */
    private boolean requireLicenseValidation()
    {
        // Validation is required unless running in a WPS environment.
    	boolean ret = !inWPSEnvironment();   	
        return ret; 
    }

    /**
     * Is this process running in a WPS environment?
     * @return true or false
     */
    private boolean inWPSEnvironment()
    {
    	boolean ret = false;;
    	String wpsValue = DSYIdfltProperties.getSingleInstance().getString("WPS", "0");
    	// Only the exact value "1" selects WPS. A missing property is read as "0", which means
    	// validation is required.
    	if (wpsValue.equals("1"))
    	{
    		ret = true;
    	}
    	return ret;
    }
}
