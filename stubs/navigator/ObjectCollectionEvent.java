// Stand-in for the administration host's navigator.ObjectCollectionEvent (host not available): a change of an object vector.
package navigator;

public class ObjectCollectionEvent {
    private Object source;
    private int eventType;
    private Object object;

    public ObjectCollectionEvent(Object source, int eventType, Object object) {
        this.source = source;
        this.eventType = eventType;
        this.object = object;
    }

    public int getEventType() { return eventType; }
    public Object getObject() { return object; }
}
