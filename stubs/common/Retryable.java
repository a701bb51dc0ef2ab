// Stand-in for the administration host's common.Retryable (host not available): marks a caller that can retry a failed call.
package common;

public interface Retryable {
}
