/*
 * Provides the identification tab of the custom-subscription dialog. It adds a free-text OTHER
 * area and a Launch button for an adapter customizer to the name, description and adapter fields
 * of the base page. checkPage switches between the two: when the selected adapter has a
 * customizer, Launch is enabled and the text area is disabled, and the other way round. Once a
 * customizer has been launched, it is kept and the adapter combo is locked. isChanged adds an
 * OTHER text difference to the base page's change check.
 */
package com.ibm.mobileservices.admin.subscription.custom;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.adapter.AdapterCustomizer;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
* Title:        SubscriptionCustomDialogIdentificationPage
* Description:  Provide a GUI for modifying the parameters of a
*               custom synchronization subscription.  This dialog
*               is designed to be viewed as a tab within
*               SubscriptionDialog.
*/

public class SubscriptionCustomDialogIdentificationPage extends CommonIdentificationPage implements ActionListener {

    private SubscriptionCustomDialog parent;

    private JTextArea  otherTA;
    private JButton    launchButton;
    private Adapter    selectedAdapter;
    /**
     * Created on the first launch and reused after that.
     */
    private AdapterCustomizer customizer;

    public final static String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor Inc.";

    public SubscriptionCustomDialogIdentificationPage(SubscriptionCustomDialog aParent) {
        super(aParent);
        parent = aParent;
        // init runs after parent is stored, because the overrides read it.
        init();
    }

    public void makeMainPanel(JPanel p) {
        super.makeMainPanel(p);

        otherTA      = new JTextArea();
        launchButton = new JButton(DSYStringPool.get(230));
        launchButton.addActionListener(this);
        launchButton.setMnemonic(DSYStringPool.getMnemonicCode(230));
        JPanel p1 = getPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.setBorder(new TitledBorder(new EtchedBorder(), DSYStringPool.get(279)));
        JScrollPane scroller = new JScrollPane(otherTA);
        // Preferred size 300x60, so the text area has a fixed starting size inside its titled
        // panel.
        scroller.setPreferredSize(new Dimension(300, 60));
        p1.add("Center", scroller);
        JPanel bp = getPanel();
        bp.setLayout(new BorderLayout());
        bp.add("East", launchButton);
        p1.add("South", bp);
        p.add("Center", p1);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(launchButton)) {
            processLaunchButton();
        }
        // Runs after every action, not only Launch, so the enablement stays up to date.
        checkPage();
    }

    public void resetFields() {
        otherTA.setText("");
    }

    public void refreshFields() {
        super.refreshFields();
        // Assumes the subscription's custom object exists, unlike isOtherChanged, which checks for
        // null.
        otherTA.setText(parent.getSubscription().getObjectAsCustom().getOther());
        checkPage();
    }

    public boolean isOtherChanged() {
        // With no subscription or no custom object there is nothing to compare against, so this
        // reports unchanged.
        if ((parent.getSubscription() == null) ||
            (parent.getSubscription().getObjectAsCustom() == null)) {
            return false;
        }
        // Exact comparison: stored values are trimmed on load, so stored "abc" against text "abc "
        // counts as changed.
        if (!getOther().equals(parent.getSubscription().getObjectAsCustom().getOther())) {
            return true;
        }
        return false;
    }

    public boolean isChanged() {
        return (super.isChanged() || isOtherChanged());
    }

    public String getOther() {return otherTA.getText();}
    public void setOther(String other) {otherTA.setText(other);}

    public boolean isEdit() {return parent.isEdit();}

    public String getOrigName() {return parent.getSubscription().getName();}

    public String getOrigDescription() {return parent.getSubscription().getDescription();}

    /**
     * Limits and required flags handed to the base page: name up to 18 and required, description
     * up to 128 and optional.
     */
    public int     getNameLength() {return 18;}
    public boolean getNameRequired() {return true;}
    public int     getDescriptionLength() {return 128;}
    public boolean getDescriptionRequired() {return false;}

    public boolean supportsAdapters() {return true;}

    /**
     * No fixed adapter id or signature is supplied.
     */
    public String getAdapterId() {return null;}
    public String getAdapterSignature() {return null;}

    /**
     * The encryption-level control is turned off, but the stored level can still be read.
     */
    public boolean supportsEncryptionLevel() {return false;}
    public int getSubscriptionEncryptionLevel() {return getSubscription().getEncryptionLevel();}

    public Subscription getSubscription() {return parent.getSubscription();}

    /**
     * Rechecks all pages first, then lets a customizer, when there is one, take the place of
     * typing OTHER by hand.
     */
    public void checkPage() {
        parent.checkAllPages();

        boolean enabled = isAdapterCustomizer();
        launchButton.setEnabled(enabled);
        otherTA.setEnabled(!enabled);
    }

    public void processAdapterChanged() {
        selectedAdapter = getSelectedAdapter();
    }

    private boolean isAdapterCustomizer() {
        // After a launch, the kept customizer plus a locked combo is enough to return true.
        if ((getCustomizer() != null) && !getAdapterCB().isEnabled()) {
            return true;
        }

        AdapterCustomizer foo = null;
        try {
            // Builds a new customizer instance just to test for one; any exception, including a
            // null selected adapter, counts as no customizer.
            foo = getSelectedAdapter().getCustomizerInstance();
        } catch (Exception e) {
            // the adapter has no usable customizer
        }
        if (foo != null) {
            return true;
        }
        return false;
    }

    /**
     * Creates the customizer only once. An exception shows DSYM125E with the adapter name, class
     * name and error; a null instance shows DSYM124E. Either case returns before anything is
     * locked.
     */
    private void processLaunchButton() {
        try {
            if (getCustomizer() == null) {
                setCustomizer(getSelectedAdapter().getCustomizerInstance());
            }
        } catch (Exception e) {
            DSYUtilGUI.displayDSYMessage(Messages.DSYM125E, new String []{getSelectedAdapter().getName(), getSelectedAdapter().getClassname(), e.toString()});
            return;
        }
        if (getCustomizer() == null) {
            DSYUtilGUI.displayDSYMessage(Messages.DSYM124E, new String []{getSelectedAdapter().getName(), getSelectedAdapter().getClassname()});
            return;
        }
        // Locks the adapter choice so the kept customizer stays tied to this adapter.
        getAdapterCB().setEnabled(false);
        getCustomizer().setSubscriptionCustomDialog(parent);
        if (parent != null) {
            getCustomizer().setSubscription(parent.getSubscription());
        }
        getCustomizer().showCustomizer();
    }

    public AdapterCustomizer getCustomizer() { return customizer; }
    public void setCustomizer(AdapterCustomizer param) { this.customizer = param; }

}
