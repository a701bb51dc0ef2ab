// Stand-in for Lotus Domino's Java API type lotus.domino.Agent.
package lotus.domino;

public interface Agent extends Base
{
	int runOnServer(String noteId) throws NotesException;
}
