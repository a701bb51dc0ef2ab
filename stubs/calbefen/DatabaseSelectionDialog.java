// Stand-in for the administration host's calbefen.DatabaseSelectionDialog (host not available): the host database chooser: lists the databases of the instance and hands the choice to the result processor.
package calbefen;

import com.ibm.db2.tools.common.ResultProcessor;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class DatabaseSelectionDialog {
    public static final int FILTER_NONE = 0;
    private Database selected;

    public DatabaseSelectionDialog(ResultProcessor rp, java.awt.Component owner, Host host, DB2System system,
                                   Instance instance, Database current, String title, int filter) {
        Object[] dbs = instance == null ? new Object[0] : instance.getDatabases(false).getVectorContents().toArray();
        if (!GraphicsEnvironment.isHeadless() && dbs.length > 0)
            selected = (Database) JOptionPane.showInputDialog(owner, "Database", title, JOptionPane.QUESTION_MESSAGE, null, dbs, current);
        rp.processResult(this, selected);
    }

    public boolean databaseSelected() { return selected != null; }
    public Database getSelectedDatabase() { return selected; }
    public Instance getSelectedInstance() { return selected.getInstance(); }
    public DB2System getSelectedSystem() { return selected.getSystem(); }
}
