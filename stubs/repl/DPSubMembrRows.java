// Stand-in for the administration host's repl.DPSubMembrRows (host not available): the member rows of a subscription set.
package repl;

import java.util.Vector;

public class DPSubMembrRows {
    private Vector rows = new Vector();

    public Vector getRows() { return rows; }
}
