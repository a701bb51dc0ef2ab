/*
 * Checks that insertElement places a row at its name-sorted position, both in an empty vector and
 * three times after sorting an unsorted one. Each Row has one column whose value is the row
 * itself, and names() joins row names in vector order so one string states the whole order.
 */
package common;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** insertElement puts a row in sorted place: into an empty list, and twice after a sort. */
public class GenericObjectVectorTest {

	/** A row with one name column (navigator.NavObject class, sorted by its name). */
	static class Row implements navigator.NavObject, ObjectNameInterface {
		final String name;
		Row(String name) { this.name = name; }
		public String getName() { return name; }
		public ContainerColumn[] getColumns(Object scope) { return new ContainerColumn[] { new ContainerColumn("Name", navigator.NavObject.class) }; }
		public void getData(Object[] data, Object scope) { data[0] = this; }
	}

	/**
	 * Both tests sort and insert with this same single order on column 0, so positions agree.
	 */
	private static final ColumnSortOrder[] BY_NAME = { new ColumnSortOrder(0, true) };

	@BeforeClass
	public static void collator() {
		GenericObjectVector.setCollator();
	}

	private static String names(GenericObjectVector v) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.size(); i++)
			b.append(((Row) v.elementAt(i)).name);
		return b.toString();
	}

	@Test
	public void insertIntoEmptyList() {
		GenericObjectVector v = new GenericObjectVector(new Vector());
		v.insertElement(new Row("b"), BY_NAME, false);
		assertEquals("b", names(v));
	}

	@Test
	public void insertTwiceAfterSort() {
		GenericObjectVector v = new GenericObjectVector(new Vector());
		v.addElement(new Row("c"));
		v.addElement(new Row("a"));
		v.addElement(new Row("e"));
		// After sorting (a, c, e), d lands mid-list, f at the end, and b between the first two.
		v.sort(BY_NAME);
		v.insertElement(new Row("d"), BY_NAME, false);
		v.insertElement(new Row("f"), BY_NAME, false);
		v.insertElement(new Row("b"), BY_NAME, false);
		assertEquals("abcdef", names(v));
	}
}
