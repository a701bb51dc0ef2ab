// Stand-in for the administration host's com.ibm.db2.tools.common.smart.SmartField (host not available): a text field with a length limit and a required flag.
package com.ibm.db2.tools.common.smart;

import javax.swing.JTextField;

public class SmartField extends JTextField {
    private boolean required;
    private int maxLength;
    private long min = Long.MIN_VALUE, max = Long.MAX_VALUE;
    private boolean numeric;

    public SmartField(int style, int maxLength) {
        super(16);
        this.maxLength = maxLength;
    }

    /** A numeric field holding a value between min and max. */
    public SmartField(String text, int style, long min, long max) {
        super(text, 8);
        this.min = min;
        this.max = max;
        numeric = true;
    }

    public void setRequired(boolean b) { required = b; }
    public boolean isRequired() { return required; }

    /** The text fits the limit, is present when required, and is a number in range for a numeric field. */
    public boolean isValueValid() {
        String t = getText();
        if (t.length() == 0) return !required;
        if (maxLength > 0 && t.length() > maxLength) return false;
        if (!numeric) return true;
        try {
            long v = Long.parseLong(t.trim());
            return v >= min && v <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
