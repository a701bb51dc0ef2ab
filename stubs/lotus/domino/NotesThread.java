// Stand-in for Lotus Domino's Java API type lotus.domino.NotesThread (per-thread Notes runtime set-up).
package lotus.domino;

public class NotesThread extends Thread
{
	public static void sinitThread() { }

	public static void stermThread() { }
}
