// Stand-in for the administration host's repl.DPSubMembrRow (host not available): one member row of a subscription set: source and target table.
package repl;

public class DPSubMembrRow {
    private String sourceOwner, sourceTable, targetOwner, targetTable;
    private int sourceViewQual;
    private boolean replica;

    public DPSubMembrRow(String sourceOwner, String sourceTable, String targetOwner, String targetTable) {
        this.sourceOwner = sourceOwner;
        this.sourceTable = sourceTable;
        this.targetOwner = targetOwner;
        this.targetTable = targetTable;
    }

    public String getSourceOwner() { return sourceOwner; }
    public String getSourceTable() { return sourceTable; }
    public String getTargetOwner() { return targetOwner; }
    public String getTargetTable() { return targetTable; }
    public int getSourceViewQual() { return sourceViewQual; }
    public boolean isReplica() { return replica; }
}
