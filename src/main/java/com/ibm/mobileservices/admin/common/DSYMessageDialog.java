package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYStringPool;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Modal dialog that shows one DSY message with an OK button. The constructor returns once the
 * user has closed it.
 */
public class DSYMessageDialog
{
    public DSYMessageDialog(JFrame parent, String messageText)
    {
        JOptionPane.showMessageDialog(parent, messageText, DSYStringPool.get(134), JOptionPane.INFORMATION_MESSAGE);
    }
}
