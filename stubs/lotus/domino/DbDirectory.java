// Stand-in for Lotus Domino's Java API type lotus.domino.DbDirectory.
package lotus.domino;

public interface DbDirectory extends Base
{
	Database openDatabase(String path) throws NotesException;
}
