// Stand-in for Lotus Domino's Java API type lotus.domino.Database.
package lotus.domino;

public interface Database extends Base
{
	Document createDocument() throws NotesException;
	Document getDocumentByUNID(String unid) throws NotesException;
	Document getDocumentByID(String noteId) throws NotesException;
	Agent getAgent(String name) throws NotesException;
}
