// Stand-in for the administration host's repl.DPConnection (host not available): the connection list of the replication screens (they open none in the stand-in).
package repl;

public class DPConnection {
    public static void removeDummyConnsFromList() { }
    public static void cleanUpConnsList() { }
}
