package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.common.Messages;

//-------------------------------------------------------------------------------
//
//  Class:      SubscriptionJdbcDialogMirrorPage
//
//  This notebook page is used to edit jdbc mirror datasource.

//-------------------------------------------------------------------------------

public class SubscriptionJdbcDialogMirrorPage extends CommonJdbcDatasourcePage {


//----------------------------- PRIVATE --------------------------------

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Inc., 2000.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor.";

    /**
     * Kept as the concrete dialog type because processDatabaseTFChanged needs its custom logic
     * page.
     */
    private SubscriptionJdbcDialog parentDialog = null;

//----------------------------- PUBLIC  ---------------------------------

    /**
    Constructor for this class

    @param aParent the parent container
    */ 
		
    public SubscriptionJdbcDialogMirrorPage(SubscriptionJdbcDialog aParent) {

        super(aParent);
        parentDialog = aParent;

    }

    /**
    Initialize the data components on this page
    */

    public void initData() {

        // As on the master page, only an existing mirror (one with an id) loads its stored values
        // and runs the shared initialisation.
        if (getMirror().getId() != null) {
            if (getMirror().getDatabase() != null) {
                setDatabase(getMirror().getDatabase());
            }
            if (getMirror().getDriver() != null) {
                setDriver(getMirror().getDriver());
            }
            if (getMirror().getUserid() != null) {
                setUserid(getMirror().getUserid());
            }
            // Password and confirmation get the same stored value, so the two fields start out
            // matching.
            if (getMirror().getPassword() != null) {
                setPassword(getMirror().getPassword());
                setConfirmPassword(getMirror().getPassword());
            }
            super.initData();
        }

    }

    /**
    Get the mirror jdbc datasource object from parent

    @return SubscriptionJdbcMirror the mirror jdbc datasource object
    */

    public SubscriptionJdbcMirror getMirror() {

        // Null when no subscription is attached. initData calls getMirror() without a check, so it
        // needs one to be present.
        if (getSubscriptionJdbc() != null) {
            return getSubscriptionJdbc().getMirrorAs();
        } else {
            return null;
        }

    }

    /**
    Get current database value

    @return String a string
    */

    public String getOrigDatabase() {

        // Gives "" only when there is no mirror. A mirror without a database still yields null.
        if (getMirror() != null) {
            return getMirror().getDatabase();
        } else {
            return "";
        }

    }

    /**
    Get max length of database variable

    @return int the maximum length
    */

    public int getMaxDatabaseLength() {

        // The mirror database name is limited to 18 characters, while the master accepts 255.
        return 18;

    }

    /**
    Is this a required field?

    @return true if required, false otherwise
    */

    public boolean getDatabaseRequired() {

        return true;

    }

    /**
    Is password required field

    @return boolean true if required, false otherwise
    */

    public boolean getPasswordRequired() {

        return true;

    }

    /**
    Get current driver value

    @return String a string
    */

    public String getOrigDriver() {

        if (getMirror() != null) {
            return getMirror().getDriver();
        } else {
            return "";
        }

    }

    /**
    Get max length of driver variable

    @return int the maximum length
    */

    public int getMaxDriverLength() {

        return 255;

    }

    /**
    Is driver required field?

    @return boolean true if it is a required field, false otherwise
    */

    public boolean getDriverRequired() {

        return true;

    }

    /**
    Get the title displayed on tab for this page

    @return String a string signature
    */

    public static String getTabTitle() {

        return DSYStringPool.get(246);

    }

    /**
    Get instruction text on this page

    @return String a string signature
    */

    public String getInstructionText() {

        return DSYStringPool.get(364);

    }

    /**
    Is this page for specifying master jdbc datasource?

    @return true if master datasource, return false otherwise
    */

    public boolean isMaster() {

        return false;

    }

    /**
    Is this page for specifying mirror jdbc datasource?

    @return true if mirror datasource, return false otherwise
    */

    public boolean isMirror() {

        return true;

    }

    /**
    @return String id for password mismatch message
    */

    public String getPasswordMismatchId() {

        return Messages.DSYM080E;

    }

    /**
    Does this page only supports DB2/Local?

    @return boolean true if it supports DB2/Local only, false otherwise
    */

    public boolean supportsOnlyDB2Local() {

        return true;

    }

    /**
    Does this page supports CREATE button?

    @return boolean true if it supports CREATE button, false otherwise
    */

    public boolean supportsCreateButton() {

        return true;

    }

    /**
    Database text field has changed
    */

    public void processDatabaseTFChanged() {
        //If there is a custom logic page, tell it to initialize the custom logic choice
        //based on this new database.
        if(getDatabase()!=null) {
            // Every change to the database text looks up an existing mirror datasource by that
            // name. The custom logic choices are reinitialised from its id only when one is found.
            // Unknown names, a missing dialog or a missing custom logic page leave the choices as
            // they are.
            if(parentDialog!=null) {
                if(parentDialog.getCustomLogicPage()!=null) {
                      SubscriptionDatasourceObject mirror_ds=null;
                      mirror_ds=DSYDatabase.getMirrorDatasourceObject(getDatabase());
                      if(mirror_ds!=null) {
                          parentDialog.getCustomLogicPage().initNewCustomLogicInstances(mirror_ds.getId());
                      }
                }
            }
        }
    }

}
