// Stand-in for the administration host's common.Delete (host not available): asks to confirm, then deletes each selected object.
package common;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.swing.JOptionPane;
import navigator.NavObject;

public class Delete {
    public void actionPerformed(ActionEvent e, NavObject object, ObjectDataInterface[] objects, Frame owner) {
        Vector v = new Vector();
        if (objects != null) for (int i = 0; i < objects.length; i++) v.addElement(objects[i]);
        else if (object != null) v.addElement(object);
        if (v.isEmpty()) return;
        if (!GraphicsEnvironment.isHeadless()
            && JOptionPane.showConfirmDialog(owner, "Delete " + v + "?", "Delete", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        for (int i = 0; i < v.size(); i++)
            if (v.elementAt(i) instanceof DeleteInterface) ((DeleteInterface) v.elementAt(i)).delete();
    }
}
