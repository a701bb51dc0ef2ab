// Stand-in for the administration host's calbefen.DSDataString (host not available): a name as typed by the user: unquoted names are upper-cased.
package calbefen;

public class DSDataString {
    private String text;

    public DSDataString(String text) { this.text = text; }

    public String getString() {
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) return text.substring(1, text.length() - 1);
        return text.toUpperCase();
    }
}
