// Stand-in for Lotus Domino's Java API type lotus.domino.Document.
package lotus.domino;

import java.util.Vector;

/**
 * Declares part of Document; replaceItemValue returns Object, not Item.
 */
public interface Document extends Base
{
	Object replaceItemValue(String name, Object value) throws NotesException;
	Vector getItemValue(String name) throws NotesException;
	boolean save(boolean force, boolean makeResponse) throws NotesException;
	boolean remove(boolean force) throws NotesException;
	DateTime getCreated() throws NotesException;
	DateTime getLastModified() throws NotesException;
	String getUniversalID() throws NotesException;
	String getNoteID() throws NotesException;
	boolean isNewNote() throws NotesException;
}
