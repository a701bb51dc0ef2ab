// Stand-in for Lotus Domino's Java API type lotus.domino.DateTime.
package lotus.domino;

public interface DateTime extends Base
{
	java.util.Date toJavaDate() throws NotesException;
	/** Seconds between this time and the other one. */
	int timeDifference(DateTime other) throws NotesException;
}
