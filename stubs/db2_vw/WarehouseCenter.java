// Stand-in for the administration host's db2_vw.WarehouseCenter (the Warehouse Center; host tool not available): the tool is absent, so getSingleInstance gives null.
package db2_vw;

public class WarehouseCenter extends common.HotKeyFrame {
    private WarehouseCenter() {
        super("");
    }

    public static WarehouseCenter getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
