// Stand-in for the administration host's common.FilterInfo (host not available): one column filter.
package common;

public class FilterInfo {
    public int columnNumber;
    public int comparison;
    public String[] values;

    public boolean enabled() { return values != null; }
}
