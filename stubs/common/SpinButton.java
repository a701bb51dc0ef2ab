// Stand-in for the administration host's common.SpinButton (host not available): a number spinner.
package common;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SpinButton extends JSpinner {
    public SpinButton() {
        super(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    }

    public void setRange(int min, int max) {
        setModel(new SpinnerNumberModel(Math.max(min, Math.min(max, ((Number) getValue()).intValue())), min, max, 1));
    }

    /** The host's spin button also takes its value as text, clamped by its range. */
    public void setValue(String value) {
        SpinnerNumberModel m = (SpinnerNumberModel) getModel();
        setValue(Math.max((Integer) m.getMinimum(), Math.min((Integer) m.getMaximum(), Integer.parseInt(value.trim()))));
    }

    public void setResizable(boolean b) { }
}
