// Stand-in for the administration host's common.LockManager (host not available): the registry of objects locked by open dialogs (none are locked).
package common;

public class LockManager {
    public static boolean objectsStillLocked() { return false; }

    /** Locks the object for the key; null means the lock was granted. */
    public static Context lockForUpdate(Object object, Object key) { return null; }

    public static void unlockFromUpdate(Object object, Object key) { }
}
