// Stand-in for the administration host's sg.DatabaseNewSg (host not available): the create-database wizard of the host (not available): tells that databases are created outside this tool.
package sg;

import calbefen.Database;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class DatabaseNewSg {
    public DatabaseNewSg(Database near) {
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(null, "Create the database with the database tools, then press Refresh.");
    }
}
