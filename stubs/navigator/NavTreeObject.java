// Stand-in for the administration host's navigator.NavTreeObject (host not available): a node of the navigator tree.
package navigator;

public interface NavTreeObject extends NavObject {
}
