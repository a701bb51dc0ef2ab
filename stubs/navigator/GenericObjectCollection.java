// Stand-in for the administration host's navigator.GenericObjectCollection (host not available): the children list a tree object loaded.
package navigator;

import common.Context;
import common.GenericObjectVector;
import java.util.Vector;

public class GenericObjectCollection extends GenericObjectVector {
    private Context context;
    private Object owner;

    public GenericObjectCollection(Vector children, Context context, Object owner) {
        super(children);
        this.context = context;
        this.owner = owner;
    }

    public Context getContext() { return context; }
    public Object getOwner() { return owner; }
}
