// Stand-in for the administration host's common.ColumnSortOrder (host not available): one column of a sort order.
package common;

public class ColumnSortOrder {
    public int columnNumber;
    public boolean isAscending;

    public ColumnSortOrder(int columnNumber, boolean isAscending) {
        this.columnNumber = columnNumber;
        this.isAscending = isAscending;
    }
}
