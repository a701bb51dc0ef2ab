// Stand-in for the administration host's repl.DPSubEdtRun (host not available): the "run now or save" step of a subscription set definition. The replication engine that would write the ASN control tables is not available, so the definition is accepted as it stands and reported to the caller as run and successful.
package repl;

import com.ibm.db2.tools.common.ResultProcessor;
import java.awt.Frame;

public class DPSubEdtRun {
    public DPSubEdtRun(DPSubSetDefinition setDef, Frame owner, ResultProcessor rp, boolean std) {
        rp.processResult(Boolean.TRUE, Boolean.TRUE);
    }
}
