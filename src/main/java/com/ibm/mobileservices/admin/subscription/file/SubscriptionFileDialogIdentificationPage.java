package com.ibm.mobileservices.admin.subscription.file;

import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.SubscriptionPickDeviceTypePanel;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Identification page of the file subscription dialog. It adds the source path with a browse
 * button, the target name and the device types to the common identification fields.
 */
public class SubscriptionFileDialogIdentificationPage extends CommonIdentificationPage implements ActionListener {

/* Class variables */

    private SubscriptionFileDialog parent;
    private SmartField fileSourceTF;    // to send file
    private JButton fileBrowseButton;   // to send file
    private SmartField fileTargetTF;    // to receive file
    /**
     * Existence result for fileSourceExistsFilename. It is rechecked only when the source path
     * changes. The initial "" and false agree, since an empty path is not a file.
     */
    private boolean fileSourceExists = false;   // field validation
    private String fileSourceExistsFilename = "";   // field vaidation
    private SubscriptionPickDeviceTypePanel deviceTypePanel; // field validation
    /**
     * Makes sure DSYM156E is shown at most once for this page.
     */
    private boolean displayedDSYM156E = false;

    public static final String copyrightNotice =
        "Licensed Materials -- Property of Sample Vendor\n" +
        "(c) Copyright Sample Vendor Inc., 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Sample Vendor Inc.";

/**
 * Creates the identification page of the file subscription dialog.
 */
public SubscriptionFileDialogIdentificationPage(SubscriptionFileDialog aParent) {
    super(aParent);
    parent = aParent;
    init();
}
/**
 * Make main panel
 * @param panel
 */
public void makeMainPanel(JPanel panel) {
    super.makeMainPanel(panel);
    /* field Send From
     *     |------------------|
     *      [field] [Browse...]
     *     |------------------|
     */
    fileSourceTF = new SmartField(4096, 255);
    fileSourceTF.setRequired(true);
    fileTargetTF = new SmartField(4096, 255);
    // Target is optional. Browse fills it when it is empty.
    fileTargetTF.setRequired(false);
    fileBrowseButton = new JButton(DSYStringPool.get(124));
    fileSourceTF.addKeyListener(this);
    fileBrowseButton.addActionListener(this);
    fileTargetTF.addKeyListener(this);
    JLabel fileSourceLabel = new JLabel(DSYStringPool.get(333));
    fileSourceLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(333));
    fileSourceLabel.setLabelFor(fileSourceTF);
    getMainPanelLabels().add(fileSourceLabel);
    JLabel fileTargetLabel = new JLabel(DSYStringPool.get(404));
    fileTargetLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(404));
    fileTargetLabel.setLabelFor(fileTargetTF);
    getMainPanelLabels().add(fileTargetLabel);
    // The source field and browse button share one row. The row is wrapped so it takes a single
    // slot in the field column, in the same order as the source and target labels.
    JPanel p1b1 = getPanel();
    p1b1.setLayout(new BorderLayout(0, 0));
    p1b1.add("Center", fileSourceTF);
    p1b1.add("East", fileBrowseButton);
    JPanel p1b2 = getPanel();
    p1b2.setLayout(new BorderLayout(7, 7));
    p1b2.add("Center", p1b1);
    getMainPanelFields().add(p1b2);
    getMainPanelFields().add(fileTargetTF);
    /* device types */
    deviceTypePanel = new SubscriptionPickDeviceTypePanel(this, parent.getSubscription());
    getMainPanel().add(deviceTypePanel);
}
/**
 * Handle button actions and recheck the page.
 * @param e java.awt.event.ActionEvent
 */
public void actionPerformed(java.awt.event.ActionEvent e) {
    if (e.getSource().equals(fileBrowseButton))
        processFileBrowseButton();
    // Every action rechecks the page, including a cancelled browse.
    checkPage();
}
/**
* Get Selected Device Types
* @return String
*/
public String getSelectedDevice_types() { return deviceTypePanel.getSelectedDevice_types(); }
/**
 * Get a file for sending to client(s)
 */
private void processFileBrowseButton() {
    FileDialog fileDlg = new FileDialog(DSYUtilGUI.getJFrame(),DSYStringPool.get(359), FileDialog.LOAD);
    fileDlg.show();
    String completeFileName = "";                                    /* user selected filename */
    String fileDir = fileDlg.getDirectory();
    String fileName = fileDlg.getFile();
    // Both parts null means the dialog was cancelled, and the current text is left alone.
    if (fileDir == null && fileName == null)
        return;  // user did not select a file
    // The path is the directory followed directly by the file name, e.g. "/tmp/" and "a.txt" give
    // "/tmp/a.txt".
    if (fileDir != null)
        completeFileName += fileDir;
    if (fileName != null)
        completeFileName += fileName;
    fileSourceTF.setText(completeFileName);
    // if no remote name, use same name as sent file
    if (fileTargetTF.getText().equals(""))
        fileTargetTF.setText(fileName);
}
/**
 * Validate the information on the page is empty
 *
 * @return boolean
 */
public boolean isEmpty() {
    // The target field plays no part in emptiness.
    if (super.isEmpty() && getFileSource().equals(""))
        return true;
    return false;
}
/**
 * Reset fields
 */
public void resetFields() {
    fileSourceTF.setText("");
    fileTargetTF.setText("");
    super.resetFields();
}
/**
 * Refresh fields
 */
public void refreshFields() {
    super.refreshFields();
    // Loads the stored source and target, then rechecks so the existence check and status match
    // the loaded path.
    fileSourceTF.setText(parent.getSubscription().getObjectAsFile().getSource());
    fileTargetTF.setText(parent.getSubscription().getObjectAsFile().getTarget());
    checkPage();
}
/**
 * Validate the information on the page is valid
 *
 * @return boolean
 */
public boolean isPageValid() {
    // A valid page needs a non-empty source that exists on disk and at least one device type. The
    // target may be empty.
    if (super.isPageValid()
        && !getFileSource().equals("")
        && fileSourceExists
        && deviceTypePanel.atLeastOneSelected() )
        return true;
    return false;
}
/**
 * Is file source changed
 *
 * @return boolean
 */
public boolean isFileSourceChanged() {
    // With no subscription or no file row, the source is reported as unchanged.
    if (parent.getSubscription() == null || parent.getSubscription().getObjectAsFile() == null)
        return false;
    if (!getFileSource().equals(parent.getSubscription().getObjectAsFile().getSource()))
        return true;
    return false;
}
/**
 * Is file target changed
 *
 * @return boolean
 */
public boolean isFileTargetChanged() {
    if (parent.getSubscription() == null || parent.getSubscription().getObjectAsFile() == null)
        return false;
    if (!getFileTarget().equals(parent.getSubscription().getObjectAsFile().getTarget()))
        return true;
    return false;
}
/**
 * Is the information on the page changed from its original values
 *
 * @return boolean
 */
public boolean isChanged() {
    return super.isChanged() || isFileSourceChanged() || isFileTargetChanged();
}
/**
 * Validate the file - check it exists
 */
private void validateFile() {
    // The file system is queried only when the path differs from the last one checked. A file
    // created or removed later under the same path is not noticed.
    if (!getFileSource().equals(fileSourceExistsFilename)) {
        fileSourceExistsFilename = getFileSource();
        java.io.File file = new java.io.File(fileSourceExistsFilename);
        fileSourceExists = file.exists();
    }
}
/*
 * Check Page
 */
public void checkPage() {
    // Warns once if no device types are supported.
    if (Device.getSupportedDeviceTypes().size() == 0 && !displayedDSYM156E) {
        displayedDSYM156E = true;
        DSYUtilGUI.displayDSYMessage(Messages.DSYM156E);
    }
    validateFile();
    // validateFile runs first so that checkAllPages sees the current existence result.
    parent.checkAllPages();
    // The missing-file status is shown only for a non-empty path.
    if (!getFileSource().equals("") && !fileSourceExists)
        parent.showStatusInfo(DSYStringPool.get(358, UICache.array(getFileSource())));
}
/**
 * Retrieve the file source information
 *
 * @return java.lang.String
 */
public String getFileSource() {
    return fileSourceTF.getText();
}
/**
 * Retrieve the file target information
 *
 * @return java.lang.String
 */
public String getFileTarget() {
    return fileTargetTF.getText();
}
/**
 * Get flag indicating if subscription is being changed.
 *
 * @return boolean
 */
public boolean isEdit() {
    return parent.isEdit();
}
/**
 * Number of rows in the main panel
 * @return int
 */
public int getMainPanelRowCount() {
    return 4;
}
/**
 * This method was generated for support of the 'origName' property.
 *
 * @return The original subscription name
 */
public String getOrigName() {
    return parent.getSubscription().getName();
}
/**
 * This method was generated for support of the 'origDescription' property.
 *
 * @return The original subscription description
 */
public String getOrigDescription() {
    return parent.getSubscription().getDescription();
}
/**
 * This method was generated for support of the 'nameLength' property.
 *
 * @return The name length
 */
public int getNameLength() {
    return 18;
}
/**
 * This method was generated for support of the 'nameRequired' property.
 *
 * @return The name required property
 */
public boolean getNameRequired() {
    return true;
}
/**
 * This method was generated for support of the 'descriptionLength' property.
 *
 * @return The description length
 */
public int getDescriptionLength() {
    return 128;
}
/**
 * This method was generated for support of the 'descriptionRequired' property.
 *
 * @return The description required property
 */
public boolean getDescriptionRequired() {
    return false;
}
/**
 * This method was generated for support of the 'supportsAdapters' property.
 *
 * @return The supportsAdapters property
 */
public boolean supportsAdapters() {
    return true;
}
/**
 * This method was generated for support of the 'adapterId' property.
 *
 * @return The adapterId property
 */
public String getAdapterId() {
    return "00000000000000000000000000";
}
/**
 * This method was generated for support of the 'adapterSignature' property.
 *
 * @return The adapterSignature property
 */
public String getAdapterSignature() {
    return "DSYFILE";
}
/**
 * This method was generated for support of the 'processAdapterChanged' property.
 */
public void processAdapterChanged() {
    parent.processAdapterChanged();
}
/**
 * Subscription accessor
 * @return subscscription instance
 */
public Subscription getSubscription() { return parent.getSubscription(); }
/**
 * Verify if it supports an encryption level
 * @return boolean
 */
public boolean supportsEncryptionLevel() { return true; }
/**
 * Get encryption level
 * @return int
 */
public int getSubscriptionEncryptionLevel() { return getSubscription().getEncryptionLevel(); }

}
