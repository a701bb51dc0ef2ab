// Stand-in for the administration host's common.ComparableObjectI (host not available): a sort key.
package common;

public interface ComparableObjectI {
    int compareTo(ComparableObjectI o);
}
