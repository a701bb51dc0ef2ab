/*
 * Both tests build the page with a null argument and isEdit returning false, with AWT headless
 * set. One test checks the third field row and its Signature label. The other lays the page out in
 * a BorderLayout panel and lengthens the first label's text. Re-validating must then give that
 * label at least its preferred width.
 */
package com.ibm.mobileservices.admin.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import org.junit.Test;

/** The identification tab of the application dialog: name, description and signature, each a label and a field. */
public class ApplicationDialogIdentificationPageTest {

    @Test
    public void signatureRowIsShown() throws Exception {
        // The property is set before any component is built.
        System.setProperty("java.awt.headless", "true");
        ApplicationDialogIdentificationPage page = new ApplicationDialogIdentificationPage(null) {
            public boolean isEdit() { return false; }
        };

        assertEquals(3, page.getMainPanelFields().getComponentCount());
        // Index 2 is the third label, after the name and description labels.
        assertEquals("Signature", ((JLabel) page.getMainPanelLabels().getComponent(2)).getText());
    }

    @Test
    public void changeOnEmptyPageIsLaidOut() throws Exception {
        System.setProperty("java.awt.headless", "true");
        ApplicationDialogIdentificationPage page = new ApplicationDialogIdentificationPage(null) {
            public boolean isEdit() { return false; }
        };
        JPanel dialog = new JPanel(new BorderLayout());
        dialog.add(page);
        dialog.addNotify();
        dialog.setSize(600, 300);
        dialog.validate();

        JLabel name = (JLabel) page.getMainPanelLabels().getComponent(0);
        name.setText("Name of the application");
        // invalidate marks the label as stale, so the next validate lays it out again with the
        // longer text.
        name.invalidate();
        dialog.validate();

        // Holds only if the relayout grew the label to fit its new text.
        assertTrue(name.getWidth() >= name.getPreferredSize().width);
    }
}
