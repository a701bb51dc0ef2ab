// Stand-in for the administration host's repl.DPSubAdvTgtTyp (host not available): the target type page of a subscription member; the stand-in offers the user copy target type only.
package repl;

import com.ibm.db2.tools.common.CommonPanel;
import javax.swing.JLabel;

public class DPSubAdvTgtTyp extends CommonPanel {
    private DPSubAdvancedDialog parent;
    private DPSubAdvTgtCol colPage;

    public DPSubAdvTgtTyp(DPSubAdvancedDialog parent) {
        this.parent = parent;
        add(new JLabel(ReplStringPool.get(88) + ": user copy"));
    }

    public void initialize() { }
    public void setColPage(DPSubAdvTgtCol page) { colPage = page; }
    public boolean isUserCopy() { return true; }
    public boolean isReadOnly() { return true; }
    public boolean isReplica() { return false; }
    public boolean isStagingTable() { return false; }
    public boolean isUOWTabCol() { return false; }
    public boolean isSrcForFuture() { return false; }
    public boolean isPointInTime() { return false; }
    public boolean isBaseAggregate() { return false; }
    public boolean isChangeAggregate() { return false; }
}
