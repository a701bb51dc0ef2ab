// Stand-in for the administration host's repl.ReplicationSubscription (host not available): names a replication subscription set (source database, set name, apply qualifier, target and control servers).
package repl;

import calbefen.Database;

public class ReplicationSubscription {
    private Database sourceDatabase;
    private String setName;
    private String applyQual;
    private String targetServer;
    private String controlServer;

    public ReplicationSubscription(Database sourceDatabase, String setName, String applyQual, String targetServer, String controlServer) {
        this.sourceDatabase = sourceDatabase;
        this.setName = setName;
        this.applyQual = applyQual;
        this.targetServer = targetServer;
        this.controlServer = controlServer;
    }

    public Database getSourceDatabase() { return sourceDatabase; }
    public String getSetName() { return setName; }
    public String getName() { return setName; }
    public String getFullName() { return applyQual + "." + setName; }
    public String getApplyQual() { return applyQual; }
    public String getTargetServer() { return targetServer; }
    public String getControlServer() { return controlServer; }
}
