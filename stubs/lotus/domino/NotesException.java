// Stand-in for Lotus Domino's Java API type lotus.domino.NotesException.
package lotus.domino;

public class NotesException extends Exception
{
	/** The Notes error code. */
	public int id;

	public NotesException(int id, String text)
	{
		super(text);
		this.id = id;
	}
}
