package com.ibm.mobileservices.admin.application;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;
import org.junit.Test;

/** The identification tab of the application dialog: name, description and signature, each a label and a field. */
public class ApplicationDialogIdentificationPageTest {

    @Test
    public void signatureRowIsShown() throws Exception {
        System.setProperty("java.awt.headless", "true");
        ApplicationDialogIdentificationPage page = new ApplicationDialogIdentificationPage(null) {
            public boolean isEdit() { return false; }
        };

        assertEquals(3, page.getMainPanelFields().getComponentCount());
        assertEquals("Signature", ((JLabel) page.getMainPanelLabels().getComponent(2)).getText());
    }
}
