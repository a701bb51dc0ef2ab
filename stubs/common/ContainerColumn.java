// Stand-in for the administration host's common.ContainerColumn (host not available): a container column's heading, value class and width.
package common;

public class ContainerColumn {
    private String name;
    private Class columnClass;
    private int width;

    public ContainerColumn(String name, Class columnClass) {
        this(name, columnClass, 20);
    }

    public ContainerColumn(String name, Class columnClass, int width) {
        this.name = name;
        this.columnClass = columnClass;
        this.width = width;
    }

    public String getName() { return name; }
    public String getColumnName() { return name; }
    public Class getColumnClass() { return columnClass; }
    public int getWidth() { return width; }
}
