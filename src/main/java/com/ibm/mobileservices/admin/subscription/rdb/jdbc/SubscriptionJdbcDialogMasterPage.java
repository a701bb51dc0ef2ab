package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.util.Vector;

//-------------------------------------------------------------------------------
//
//  Class:      SubscriptionJdbcDialogMasterPage
//
//  This notebook page is used to edit jdbc master datasource.

//-------------------------------------------------------------------------------

public class SubscriptionJdbcDialogMasterPage extends CommonJdbcDatasourcePage {

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor.";

//----------------------------- PUBLIC  ---------------------------------

    /**
    Constructor for this class

    @param aParent the parent container
    */

    public SubscriptionJdbcDialogMasterPage(SubscriptionJdbcDialog aParent) {

        super(aParent);

    }

    /**
    Initialize the data components on this page
    */

    public void initData() {

        if (getMaster().getId() != null) {
            if (getMaster().getDatabase() != null) {
                setDatabase(getMaster().getDatabase());
            }
            if (getMaster().getDriver() != null) {
                setDriver(getMaster().getDriver());
            }
            if (getMaster().getUserid() != null) {
                setUserid(getMaster().getUserid());
            }
            // Password and confirmation get the same stored value, so the two fields start out
            // matching.
            if (getMaster().getPassword() != null) {
                setPassword(getMaster().getPassword());
                setConfirmPassword(getMaster().getPassword());
            }
            // resetTablespaceCB adds the stored control tablespace and selects it, so the saved
            // choice shows without connecting.
            if(getMaster().getControlTablespace() != null) {
                resetTablespaceCB();
            }
            super.initData();
        }

    }

    /**
    Get the master jdbc datasource object from parent

    @return SubscriptionJdbcMaster the master jdbc datasource object
    */

    public SubscriptionJdbcMaster getMaster() {

        // Null when no subscription is attached. initData and resetTablespaceCB call getMaster()
        // without a check, so they need one to be present.
        if (getSubscriptionJdbc() != null) {
            return getSubscriptionJdbc().getMasterAs();
        } else {
            return null;
        }

    }

    /**
    Get current database value

    @return String a string
    */

    public String getOrigDatabase() {

        // Gives "" only when there is no master. A master without a database still yields null.
        if (getMaster() != null) {
            return getMaster().getDatabase();
        } else {
            return "";
        }

    }

    /**
    Get max length of database variable

    @return int the maximum length
    */

    public int getMaxDatabaseLength() {

        // The master accepts 255 characters here, while the mirror page allows only 18.
        return 255;

    }

    /**
    Is database required field

    @return boolean true if required, false otherwise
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

        if (getMaster() != null) {
            return getMaster().getDriver();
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

        return DSYStringPool.get(243);

    }

    /**
    Get instruction text on this page

    @return String a string signature
    */

    public String getInstructionText() {

        return DSYStringPool.get(363);

    }

    /**
    Is this page for specifying master jdbc datasource?

    @return true if master datasource, return false otherwise
    */

    public boolean isMaster() {

        return true;

    }

    /**
    Is this page for specifying mirror jdbc datasource?

    @return true if mirror datasource, return false otherwise
    */

    public boolean isMirror() {

        return false;

    }

    /**
    @return String id for password mismatch message
    */

    public String getPasswordMismatchId() {

        return Messages.DSYM079E;

    }

    /**
    Retrieves the current database value from the database text field, setting 
    a product specific modification to the datastore name when the Lotus
    Drivers are detected

    @return The value contained within the Database text field
    */

	public String getDatabase() {
		// For the driver class checked below, a database string without a "{database}" placeholder
		// is always returned with ";ShowImplicitFlds=1". A string already holding that flag comes
		// back unchanged. Otherwise the flag is appended with exactly one separator: "srv;db"
		// gives "srv;db;ShowImplicitFlds=1", and "srv;db;" gives the same. Only the returned value
		// changes, never the text field.
		String drv = getDriver().trim();
		if("lotus.jdbc.domino.DominoDriver".equals(drv)) {
			String datastore = super.getDatabase();
			if(datastore != null) {
				datastore = datastore.trim();
				if(datastore.indexOf("{database}") == -1) {
					int index = datastore.indexOf(";ShowImplicitFlds=1");
					if(index > -1) 
						return datastore;
					StrUtil.replace(datastore, ";ShowImplicitFlds=0", "");
					if(datastore.endsWith(";"))
						datastore = (new StringBuffer(datastore)).append("ShowImplicitFlds=1").toString();
					else
						datastore = (new StringBuffer(datastore)).append(";ShowImplicitFlds=1").toString();
					return datastore;
				} 
			}
		} 
		return super.getDatabase();
	}

    /**
    Get string identifier for tablespace label.

    @return String the tablespace label string
    */

    public String getTablespaceLabel() {

        return DSYStringPool.get(440);

    }

    /**
    Process the tablespace combo box to populate the list of tablespaces
    which can be a control tablespace for the master database.
    */

    public void processTablespaceCB() {

        // A disabled box is never touched. With more than one item the list counts as already
        // filled, so the connection below runs only while the box holds the reset entries.
        if (getTablespaceCB().isEnabled()) {
            if (getTablespaceCB().getItemCount() > 1) {
                return;
            } else {
                // Reset first, so for an existing master the stored control tablespace leads the
                // list, ahead of the names read from the database.
                resetTablespaceCB();
                // A throwaway master with no parent connects with the values now in the fields, so
                // unsaved edits are used. getDatabase() here includes the flag handling above.
                SubscriptionJdbcMaster m = new SubscriptionJdbcMaster(null);
                m.setDatabase(getDatabase());
                m.setDriver(getDriver());
                m.setUserid(getUserid());
                m.setPassword(getPassword());
                DSYDatabase db = m.connect();
                // A failed connection or an empty name list leaves only what the reset added, with
                // no message.
                if (db == null) {
                    return;
                } else {
                    Vector tablespaces = db.getTablespaceNames();
                    if (tablespaces.size() == 0) {
                        return;
                    } else {
                        for (int i = 0; i < tablespaces.size(); i++) {
                            getTablespaceCB().addItem((String) tablespaces.elementAt(i));
                        }
                        return;
                    }
                }
            }
        }

    }

    /**
    Reset the tablespace combo box; for an existing master its control
    tablespace is added and selected.
    */

    public void resetTablespaceCB() {

        super.resetTablespaceCB();

        // Only an existing master has a stored control tablespace to offer and preselect.
        if (getMaster().getId() != null) {
            getTablespaceCB().addItem(getMaster().getControlTablespace());
            setTablespace(getMaster().getControlTablespace());
        }

    }

}
