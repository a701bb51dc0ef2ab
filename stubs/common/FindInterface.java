// Stand-in for the administration host's common.FindInterface (host not available): a searchable container.
package common;

public interface FindInterface {
}
