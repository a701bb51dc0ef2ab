package common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Filtering a container: a disabled filter does not stop the enabled ones after it. */
public class CommonContainerTest {

	/** A row with one name column (navigator.NavObject class, filtered by its name). */
	public static class Row implements navigator.NavObject, ObjectNameInterface {
		final String name;
		public Row() { this(""); }
		Row(String name) { this.name = name; }
		public String getName() { return name; }
		public ContainerColumn[] getColumns(Object scope) { return new ContainerColumn[] { new ContainerColumn("Name", navigator.NavObject.class) }; }
		public void getData(Object[] data, Object scope) { data[0] = this; }
	}

	@Test
	public void enabledFilterAfterDisabledOneFilters() {
		GenericObjectVector v = new GenericObjectVector(Row.class.getName(), 2);
		v.addElement(new Row("a"));
		v.addElement(new Row("b"));
		CommonContainer c = new CommonContainer(null, v, false, false, "CommonContainerTest", "");
		FilterInfo off = new FilterInfo();
		FilterInfo nameIsA = new FilterInfo();
		nameIsA.columnNumber = 0;
		nameIsA.comparison = 0;
		nameIsA.values = new String[] { "a" };
		c.setFilterInfo(new FilterInfo[] { off, nameIsA });
		assertEquals(1, c.getTable().getRowCount());
	}
}
