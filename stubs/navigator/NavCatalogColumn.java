// Stand-in for the administration host's navigator.NavCatalogColumn (host not available): a container column bound to a catalog column.
package navigator;

import common.ContainerColumn;

public class NavCatalogColumn extends ContainerColumn {
    private String catalogName;

    public NavCatalogColumn(String name, Class c) { super(name, c); }
    public NavCatalogColumn(String name, Class c, boolean filterable) { super(name, c); }
    public NavCatalogColumn(String name, Class c, boolean filterable, int width) { super(name, c, width); }
    public NavCatalogColumn(String name, Class c, String catalogName) { super(name, c); this.catalogName = catalogName; }
    public NavCatalogColumn(String name, Class c, String catalogName, int width) { super(name, c, width); this.catalogName = catalogName; }

    public String getCatalogName() { return catalogName; }
}
