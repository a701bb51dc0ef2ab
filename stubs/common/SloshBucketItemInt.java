// Stand-in for the administration host's common.SloshBucketItemInt (host not available): an item of a two-list (available/selected) chooser.
package common;

public interface SloshBucketItemInt {
}
