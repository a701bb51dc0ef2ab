// Stand-in for the administration host's navigator.NavTrace (host not available): entry/exit trace, printed when -Dnavtrace=true.
package navigator;

public class NavTrace {
    private static final boolean on = Boolean.getBoolean("navtrace");
    private String where;

    public NavTrace(Object owner, String method) {
        where = (owner instanceof String ? owner : owner.getClass().getName()) + "." + method;
        if (on) System.err.println("> " + where);
    }

    public static void write(String s) { if (on) System.err.println(s); }

    public void x() { if (on) System.err.println("< " + where); }
    public void x(Object rc) { if (on) System.err.println("< " + where + " " + rc); }
    public void x(boolean rc) { x(String.valueOf(rc)); }
    public void x(int rc) { x(String.valueOf(rc)); }
}
