// Stand-in for the administration host's common.ObjectDataInterface (host not available): a row shown in a host container.
package common;

public interface ObjectDataInterface {
    ContainerColumn[] getColumns(Object scope);

    void getData(Object[] data, Object scope);
}
