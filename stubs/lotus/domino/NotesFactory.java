// Stand-in for Lotus Domino's Java API type lotus.domino.NotesFactory: there is no Notes runtime
// or Domino server here, so every session request is refused with a NotesException.
package lotus.domino;

public class NotesFactory
{
	public static Session createSession() throws NotesException
	{
		throw new NotesException(4063, "No Notes runtime is installed (Domino stand-in).");
	}

	public static Session createSession(String host, String user, String password) throws NotesException
	{
		throw new NotesException(4063, "Could not open a session to Domino server " + host + " (Domino stand-in).");
	}
}
