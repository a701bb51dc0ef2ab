// Stand-in for the administration host's repl.DPSubMemberDef (host not available): the definition of one subscription member: target type, where clause, target columns and the source indexes.
package repl;

import java.util.Vector;

public class DPSubMemberDef {
    private DPSubSetDefinition setDef;
    private DPSubMember member;
    private int targetTypeID;
    private String whereClause = "";
    private int sourceViewQual;
    private Vector targetColumnList = new Vector();
    private Vector sourceIndexList = new Vector();

    public DPSubMemberDef(DPSubSetDefinition setDef, DPSubMember member) {
        this.setDef = setDef;
        this.member = member;
    }

    public int getTargetTypeID() { return targetTypeID; }
    public void setTargetTypeID(int t) { targetTypeID = t; }
    public String getWhereClause() { return whereClause; }
    public void setWhereClause(String s) { whereClause = s; }
    public int getSourceViewQual() { return sourceViewQual; }
    public Vector getTargetColumnList() { return targetColumnList; }
    public Vector getSourceIndexList() { return sourceIndexList; }
}
