// Stand-in for the administration host's com.ibm.db2.tools.common.smart.SmartPassword (host not available): a password field with a length limit and a required flag.
package com.ibm.db2.tools.common.smart;

import javax.swing.JPasswordField;

public class SmartPassword extends JPasswordField {
    private boolean required;
    private int maxLength;

    public SmartPassword(boolean required, String text, int style, int columns, int maxLength) {
        super(text, columns);
        this.required = required;
        this.maxLength = maxLength;
    }

    public void setRequired(boolean b) { required = b; }

    public boolean isValueValid() {
        int n = getPassword().length;
        return (n > 0 || !required) && n <= maxLength;
    }
}
