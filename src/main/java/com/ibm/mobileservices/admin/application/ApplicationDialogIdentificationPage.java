package com.ibm.mobileservices.admin.application;

import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Identification tab of an ApplicationDialog. It adds a signature field to the common name and
 * description fields. Original values are always read live from the parent's application.
 */
public class ApplicationDialogIdentificationPage extends CommonIdentificationPage
{
    //------------------------------------------------------------------------
    // Instance Data
    //------------------------------------------------------------------------

    /**
     * Parent dialog that this page is part of.
     */
    private ApplicationDialog parent;

    /**
     * Text field for Signature.
     */
    private SmartField signatureTF;

    /**
     * Copyright
     */
    public static final String copyrightNotice = 
    "Licensed Materials -- Property of Example Vendor\n"
    + "(c) Copyright Example Vendor Company, 2000-2003.\n"
    + "All Rights Reserved.\n"
    + "US Government Users Restricted Rights -\n"
    + "Use, duplication or disclosure restricted by\n"
    + "GSA ADP Schedule Contract with Example Vendor.";


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param aParent Parent dialog.
     */
    public ApplicationDialogIdentificationPage(ApplicationDialog aParent)
    {
        // The superclass constructor runs before parent is assigned, so any override it calls
        // (isEdit, getOrig*, checkPage) would see parent as null.
        super(aParent);
        parent = aParent;
        // init() comes only after parent is set, because the overrides it may reach all
        // dereference parent.
        init();
    }


    //------------------------------------------------------------------------
    // Public Instance Methods
    //------------------------------------------------------------------------

    /**
     * Makes the main panel used by this tab page.
     *
     * @param mainPanel Main panel to be created within.
     */
    public void makeMainPanel(JPanel mainPanel)
    {
        // The common fields are built first. signatureTF stays null until this runs, and
        // getSignature, resetFields and refreshFields all dereference it.
        super.makeMainPanel(mainPanel);

        // Signature
        signatureTF = new SmartField(4096, 18);
        signatureTF.addKeyListener(this);
        JLabel signatureLabel = new JLabel(DSYStringPool.get(322));
        signatureLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(322));
        signatureLabel.setLabelFor(signatureTF);
        getMainPanelLabels().add(signatureLabel);
        getMainPanelFields().add(signatureTF);
    }

    /**
     * Returns boolean indicating whether the fields in the dialog
     * are empty.
     *
     * @return True if dialog fields are empty.
     */
    public boolean isEmpty()
    {
        // The page is empty only when the common fields are empty and the signature is exactly "".
        // A signature of blanks counts as not empty.
        if (super.isEmpty() && getSignature().equals(""))
            return true;
        else
            return false;
    }

    /**
     * Resets the fields in the dialog.
     */
    public void resetFields()
    {
        // The signature is cleared before the common fields. Any check triggered by the superclass
        // reset then already sees an empty signature.
        signatureTF.setText("");
        super.resetFields();
    }

    /**
     * Fills the fields using the already existing data in the members.
     */
    public void refreshFields()
    {
        super.refreshFields();
        // The field is reloaded from the application's stored signature, so unsaved edits to it
        // are discarded.
        signatureTF.setText(getOrigSignature());
        // Revalidation runs after every field is refilled, so the checks never see a
        // half-refreshed page.
        checkPage();
    }

    /**
     * Returns boolean indicating whether the fields in the dialog
     * are valid.
     *
     * @return True if dialog fields are valid.
     */
    public boolean isPageValid()
    {
        return super.isPageValid();
    }

    /**
     * Checks whether the signature has changed from its original
     * database value.
     */
    public boolean isSignatureChanged()
    {
        // This is an exact, case-sensitive comparison. If the stored signature is null, any typed
        // text (even "") counts as changed, because String.equals(null) is false.
        if (!getSignature().equals(getOrigSignature()))
            return true;
        else
            return false;
    }

    /**
     * Returns true if this tab page has any changes.
     *
     * @return has this tab page changed.
     */
    public boolean isChanged()
    {
        return super.isChanged() || isSignatureChanged();
    }

    /**
     * Check page for errors.
     */
    public void checkPage()
    {
        // Checking is delegated to the dialog, so every page is validated together rather than
        // this page alone.
        parent.checkAllPages();
    }

    /**
     * Returns the signature that this object is being updated to.
     *
     * @return The signature.
     */
    public String getSignature()
    {
        return signatureTF.getText();
    }


    //------------------------------------------------------------------------
    // Public Pure Virtual Instance Methods
    //------------------------------------------------------------------------

    /**
     * Returns boolean indicating whether the dialog is in edit or create mode.
     *
     * @return boolean indicating whether the dialog is in edit or create mode.
     */
    public boolean isEdit() { return parent.isEdit(); }

    /**
     * Returns the number of rows in the tab list panel.
     * 
     * @return The number of rows in the tab list panel.
     */
    public int getMainPanelRowCount() { return 3; }

    /**
     * Returns the name that this object originally had.
     *
     * @return The original name.
     */
    public String getOrigName() { return parent.getApplication().getName(); }

    /**
     * Returns the description that this object originally had.
     *
     * @return The original description.
     */
    public String getOrigDescription() { return parent.getApplication().getDescription(); }

    /**
     * Returns the Signature that this object originally had.
     *
     * @return The original Signature.
     */
    public String getOrigSignature() { return parent.getApplication().getSignature(); }

    /**
     * Returns the max length of the name field.
     *
     * @return The max length.
     */
    public int getMaxNameLength() { return 18; }

    /**
     * Returns whether the name field is required.
     *
     * @return whether the name field is required.
     */
    public boolean getNameRequired() { return true; }

    /**
     * Returns the max length of the description field.
     *
     * @return The max length.
     */
    public int getMaxDescriptionLength() { return 128; }

    /**
     * Returns whether the description field is required.
     *
     * @return whether the description field is required.
     */
    public boolean getDescriptionRequired() { return false; }
}
