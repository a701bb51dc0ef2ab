// Stand-in for the administration host's common.LockObjectInterface (host not available): a lockable object.
package common;

public interface LockObjectInterface {
}
