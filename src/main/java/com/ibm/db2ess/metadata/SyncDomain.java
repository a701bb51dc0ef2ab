/*
 * Adds a data level, starting at -1, to domain objects, plus a recursive refresh that copies child
 * levels from the database into child providers. refreshDataLevelOfChildren runs the query a
 * subclass returns from getChildDataLevelSQL, bound to this object's byte id, and for each row
 * whose level exceeds minDataLevel sets that level on the matching provider and recurses into it.
 * The base class returns no SQL and no providers, so a subclass must override both for the refresh
 * to do anything.
 */
package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract public class SyncDomain extends Domain implements DataLevelProvider {
    int dataLevel_;
    public static final String copyrightNotice = com.ibm.db2ess.metadata.MetaConstants.COPYRIGHTNOTICE;
    public SyncDomain() {
        dataLevel_=-1;
    }
    public int getDataLevel() {
        return dataLevel_;
    }
    public void setDataLevel(int level) {
        dataLevel_=level;
    }
    public DataLevelProvider[] getDataLevelProviders() {
        return Util.EMPTY_DATA_LEVEL_ARRAY;
    }
    public void refreshDataLevelOfChildren(Connection con,int minDataLevel) throws SQLException {
        // Example: with the default level -1 and minDataLevel 0, the method returns at once
        // without querying.
        if(dataLevel_<=minDataLevel) {
            return;
        }
        String sql=getChildDataLevelSQL();
        if(sql!=null) {
        	PreparedStatement ps=null;
            ResultSet rs=null;
            try {
                ps=con.prepareStatement(sql);
                ps.setBytes(1,byteId_);
                rs=ps.executeQuery();
                DataLevelProvider[] children=getDataLevelProviders();
                while(rs.next()) {
                    // Column 1 carries the child's id bytes and column 2 its level; the id is
                    // turned into hex before being matched against each provider's getId.
                    int dLevel=rs.getInt(2);
                    if(dLevel>minDataLevel) {
                        String childId=DSYUtilities.toHex(rs.getBytes(1));
                        int i;
                        for(i=0;i<children.length;i++) {
                            if(childId.equals(children[i].getId())) {
                                break;
                            }
                        }
                        // Rows with no matching provider are skipped.
                        if(i<children.length) {
                            children[i].setDataLevel(dLevel);
                            children[i].refreshDataLevelOfChildren(con,minDataLevel);
                        }
                    }
                }
            } finally {
                Util.close(rs);
                Util.close(ps);
            }
        }
    }
    public String getChildDataLevelSQL() {
        return null;
    }
}
