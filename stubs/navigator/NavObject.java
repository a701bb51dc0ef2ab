// Stand-in for the administration host's navigator.NavObject (host not available): an object of the navigator tree or container.
package navigator;

public interface NavObject extends common.ObjectDataInterface {
}
