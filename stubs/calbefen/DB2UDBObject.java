// Stand-in for the administration host's calbefen.DB2UDBObject (host not available): a host object holding its loaded children and prefilter.
package calbefen;

import common.GenericObjectVector;
import common.Retryable;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;
import navigator.NavFilterCriteria;

public abstract class DB2UDBObject extends DB2UDBObjectUI {
    protected GenericObjectVector objCollection;
    protected boolean gotDetails;
    protected Retryable retry;
    private NavFilterCriteria prefilterCriteria;
    private boolean prefiltered;
    private boolean container;
    private String formalName;

    /** Folder icons of the host; the art is not available, so each is a blank 16x16 image. */
    public static ImageIcon loadCommonIcon(int id) {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public boolean isParent(DB2UDBObject o) { return false; }

    /** The loaded children; they are loaded first when there are none yet or when forced. */
    public GenericObjectVector getChildren(String key, NavFilterCriteria criteria, boolean forceRefresh) {
        if (objCollection == null || forceRefresh) loadChildren(criteria, retry);
        return objCollection;
    }

    public GenericObjectVector getObjCollection() { return objCollection; }

    public void addChildToCollection(DB2UDBObject child) {
        if (objCollection != null && !objCollection.contains(child))
            objCollection.addElement(child);
    }

    /** Tells the views showing this object that it changed. */
    public boolean refresh() {
        setChanged();
        notifyObservers();
        return true;
    }

    public NavFilterCriteria getPrefilterCriteria() { return prefilterCriteria; }
    public void setPrefilterCriteria(NavFilterCriteria c) { prefilterCriteria = c; }
    public boolean isPrefiltered() { return prefiltered; }
    public void setIsPrefiltered(boolean b) { prefiltered = b; }
    public boolean isContainer() { return container; }
    public void setContainer(boolean b) { container = b; }
    public String getFormalName() { return formalName; }
    public void setFormalName(String s) { formalName = s; }
    public void setAbstractGroup(boolean b) { }

    public void setChanged() { super.setChanged(); }
}
