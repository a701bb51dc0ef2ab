// Stand-in for the administration host's common.DeleteInterface (host not available): an object the host's Delete action can drop.
package common;

public interface DeleteInterface {
    Context delete();
}
