// Stand-in for the administration host's license.LicenseCenter (the License Center; host tool not available): the tool is absent, so getSingleInstance gives null.
package license;

public class LicenseCenter extends common.HotKeyFrame {
    private LicenseCenter() {
        super("");
    }

    public static LicenseCenter getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
