// Stand-in for the administration host's navigator.LocateInterface (host not available): a folder the host's find dialog can search.
package navigator;

public interface LocateInterface extends FilterInterface {
}
