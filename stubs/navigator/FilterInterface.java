// Stand-in for the administration host's navigator.FilterInterface (host not available): an object whose children can be filtered.
package navigator;

public interface FilterInterface {
}
