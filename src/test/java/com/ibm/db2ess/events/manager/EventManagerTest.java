/*
 * Registers listeners in EventManager's static registry and fires a single event. Each listener
 * counts what it receives and may deregister itself inside handleEvent. One test pairs a leaving
 * listener with another registered for the event's superclass, the other pairs it with one
 * registered for the same type. In both, every listener must receive the event exactly once.
 */
package com.ibm.db2ess.events.manager;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.events.AbstractEvent;
import com.ibm.db2ess.events.listeners.EventListener;
import org.junit.Test;

/** A listener that deregisters itself while handling an event does not keep the event from the others. */
public class EventManagerTest {

    static class BaseEvent extends AbstractEvent {
        BaseEvent() { super("test"); }
    }

    /**
     * SubEvent and OtherEvent add nothing to BaseEvent; they exist only as distinct types to
     * register listeners under.
     */
    static class SubEvent extends BaseEvent {}

    static class OtherEvent extends BaseEvent {}

    /**
     * Listens for a single event type and counts each call; with leaves set, it deregisters itself
     * while the event is still being delivered.
     */
    static class Listener implements EventListener {
        private final Class type;
        private final boolean leaves;
        int received;

        Listener(Class type, boolean leaves) {
            this.type = type;
            this.leaves = leaves;
        }

        public void handleEvent(AbstractEvent event) {
            received++;
            if (leaves)
                EventManager.deregisterListener(this);
        }

        public Class[] getEventTypes() {
            return new Class[] {type};
        }
    }

    @Test
    public void theOtherEventTypeStillGetsTheEvent() {
        // A SubEvent matches both listeners: the leaving one through its own class, the staying
        // one through its superclass.
        Listener leaving = new Listener(SubEvent.class, true);
        Listener staying = new Listener(BaseEvent.class, false);
        EventManager.registerListener(leaving);
        EventManager.registerListener(staying);

        EventManager.newEvent(new SubEvent());

        assertEquals(1, leaving.received);
        assertEquals(1, staying.received);
    }

    @Test
    public void theOtherListenerOfTheTypeStillGetsTheEvent() {
        // Both listeners register the same type, so a count of 1 on the staying one shows that the
        // other's removal during delivery did not skip it.
        Listener leaving = new Listener(OtherEvent.class, true);
        Listener staying = new Listener(OtherEvent.class, false);
        EventManager.registerListener(leaving);
        EventManager.registerListener(staying);

        EventManager.newEvent(new OtherEvent());

        assertEquals(1, leaving.received);
        assertEquals(1, staying.received);
    }
}
