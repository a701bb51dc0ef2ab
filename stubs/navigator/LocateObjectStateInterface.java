// Stand-in for the administration host's navigator.LocateObjectStateInterface (host not available).
package navigator;

public interface LocateObjectStateInterface {
}
