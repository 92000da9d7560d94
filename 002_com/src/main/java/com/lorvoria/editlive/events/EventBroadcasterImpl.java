/*
 * Keeps two listener lists and delivers each event to them in a fixed order: bean-editor listeners
 * first, then ordinary listeners, stopping as soon as the event is marked handled. Both broadcast
 * paths share one dispatch task, which is either run at once on the calling thread under
 * OomSafe.runLogged or posted through EditorDispatch. Registration replaces a list field with a
 * new appended or filtered list.
 */
package com.lorvoria.editlive.events;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.EventListeners;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.either.ConsList;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.core.Task;
import com.lorvoria.functional.Predicates;

public class EventBroadcasterImpl implements TextEventBroadcaster {
    private final Log log = LogFactory.getLog(EventBroadcasterImpl.class);

    private ConsList<EventListener> listeners = ConsList.empty();

    private ConsList<EventListener> beanListeners = ConsList.empty();

    public final void addListener(EventListener l) {
        // Appending keeps delivery in registration order; adding the same listener twice makes it
        // receive each event twice.
        listeners = listeners.append(ConsList.singleton(l));
    }

    public final void broadcastFromSource(Consumer<TextEvent> o) {
        addListener(EventListeners.actionCommandListener(341, o));
    }

    public void registerBeanEditorListener(EventListener l) {
        beanListeners = beanListeners.append(ConsList.singleton(l));
    }

    public final void removeListener(EventListener l) {
        // Keeps only entries not equal to l, so every copy of a listener added more than once is
        // removed.
        listeners = listeners.filter(Predicates.notEqualTo(l));
    }

    public void removeBeanEditorListener(EventListener l) {
        beanListeners = beanListeners.filter(Predicates.notEqualTo(l));
    }

    public void broadcastSimpleEvent(int eventId) {
        broadcastEvent(TextEventFactory.newEvent(eventId));
    }

    /**
     * Posts a task that broadcasts the passed-in event to all of the registered listeners
     * on the Swing event thread.
     */
    public void broadcastEventOnSwingThread(TextEvent event) {
        EditorDispatch.postTask(createDispatchTask(event));
    }

    public void broadcastEvent(TextEvent event) {
        OomSafe.runLogged(createDispatchTask(event));
    }

    private Task createDispatchTask(final TextEvent event) {
        return new Task() {
            public final void perform() {
                // The lists are read when the task runs, so a posted task sees the listeners
                // registered at that time.
                for (EventListener beanListener : beanListeners) {
                    if (event.isHandled())
                        return;
                    try {
                        beanListener.raiseEvent(event);
                    } catch (Throwable e) {
                        // Errors that rethrowIfUnsafe lets through are logged, and the loop moves
                        // on to the next bean listener.
                        ExceptionUtils.rethrowIfUnsafe(e);
                        log.error("Error raising event to plugin ", e);
                    }
                }

                if (event.isHandled())
                    return;

                for (EventListener l : listeners) {
                    if (event.isHandled())
                        return;
                    // Not guarded: an exception here stops the remaining listeners and leaves this
                    // task.
                    l.raiseEvent(event);
                }
            }
        };
    }

    /**
     * Removes all listeners.
     */
    public final void clearListeners() {
        // Bean-editor listeners are left in place.
        listeners = ConsList.empty();
    }

    public final void broadcastEventWithData(int eventID, Object data) {
        broadcastEvent(TextEventFactory.newEventWithObject(eventID, data));
    }

    public final void broadcastEmptyEvent() {
        broadcastEvent(new TextEvent(this, 82, null, 12));
    }
}
