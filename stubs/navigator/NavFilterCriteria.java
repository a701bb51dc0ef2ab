// Stand-in for the administration host's navigator.NavFilterCriteria (host not available): a prefilter's SQL condition.
package navigator;

public class NavFilterCriteria {
    private String sqlPart;

    public NavFilterCriteria(String sqlPart) {
        this.sqlPart = sqlPart;
    }

    /** The SQL condition; the two flags (qualified names, leading AND) are not used by this stand-in. */
    public String getSQLPart(boolean qualified, boolean withAnd) { return sqlPart; }
}
