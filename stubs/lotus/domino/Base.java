// Stand-in for Lotus Domino's Java API type lotus.domino.Base (no Domino server is available).
package lotus.domino;

public interface Base
{
	void recycle() throws NotesException;
}
