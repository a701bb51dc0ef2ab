// Stand-in for the administration host's common.GenericOVRefresher (host not available): refreshes an object vector.
package common;

public interface GenericOVRefresher {
    java.util.Vector getRefreshedVector();
}
