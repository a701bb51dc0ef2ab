/*
 * Supplies the tab title, list captions and create-button settings for a CommonSloshBucketPage,
 * using DSYStringPool entries or fixed values. All other behaviour is inherited.
 */
package com.ibm.mobileservices.admin.common;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.mobileservices.admin.DSYStringPool;

public class CommonApplicationsPage extends CommonSloshBucketPage {
    public static final String copyrightNotice =
        "Licensed Materials -- Property of IBM" + '\n' +
        "(c) Copyright International Business Machines Corporation, 2000-2003." + '\n' +
        "All Rights Reserved." + '\n' +
        "US Government Users Restricted Rights -" + '\n' +
        "Use, duplication or disclosure restricted by" + '\n' +
        "GSA ADP Schedule Contract with IBM Corp.";

    public CommonApplicationsPage(CommonDialog aParent) {
        super(aParent);
    }

    /**
     * Static, so the tab title can be read without building the page.
     */
    public static String getTabTitle() {
        return DSYStringPool.get(25);
    }

    /**
     * No instruction text is supplied.
     */
    public String getInstructionText() {
        return null;
    }

    /**
     * The create button is both shown and enabled, with no condition attached.
     */
    public boolean enableCreateButton() {
        return true;
    }

    public boolean displayCreateButton() {
        return true;
    }

    public String getAvailableText() {
        return DSYStringPool.get(29);
    }

    public String getSelectedText() {
        return DSYStringPool.get(310);
    }

    /**
     * Adds nothing to the inherited check.
     */
    public void checkPage(){
        super.checkPage();
    }
}
