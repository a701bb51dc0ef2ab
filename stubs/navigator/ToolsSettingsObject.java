// Stand-in for the administration host's navigator.ToolsSettingsObject (host not available): the tools settings values.
package navigator;

public class ToolsSettingsObject {
    /** The tools setting of the index; the settings notebook is not available, so each is "0". */
    public static String getToolSetting(int index) { return "0"; }
}
