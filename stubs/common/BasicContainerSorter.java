// Stand-in for the administration host's common.BasicContainerSorter (host not available): a container model that can keep itself sorted.
package common;

public interface BasicContainerSorter {
    void setAutoResort(boolean b);

    int getTrueRowIndex(int row);
}
