// Stand-in for the administration host's navigator.NavNumberObject (host not available): a navigator object whose name is a number.
package navigator;

public interface NavNumberObject extends NavObject {
}
