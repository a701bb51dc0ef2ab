// Stand-in for Lotus Domino's Java API type lotus.domino.Session.
package lotus.domino;

public interface Session extends Base
{
	DbDirectory getDbDirectory(String server) throws NotesException;
	DateTime createDateTime(String time) throws NotesException;
	DateTime createDateTime(java.util.Date time) throws NotesException;
	Registration createRegistration() throws NotesException;
}
