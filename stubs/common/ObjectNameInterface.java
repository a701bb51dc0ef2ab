// Stand-in for the administration host's common.ObjectNameInterface (host not available): an object with a name.
package common;

public interface ObjectNameInterface {
    String getName();
}
