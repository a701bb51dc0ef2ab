// Stand-in for Lotus Domino's Java API type lotus.domino.Registration.
package lotus.domino;

public interface Registration extends Base
{
	void switchToID(String idFile, String password) throws NotesException;
}
