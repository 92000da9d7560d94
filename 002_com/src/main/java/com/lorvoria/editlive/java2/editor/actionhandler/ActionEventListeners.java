/*
 * Turns an EventListener into Consumer<ActionEvent> callbacks that ignore the ActionEvent itself.
 * Instead they raise a TextEvent produced by applying a function to Unit.INSTANCE. Each public
 * overload only picks how TextEventFactory builds that function, and all of them go through the
 * private overload.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.h.combinators.Functions;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.awt.event.ActionEvent;

public final class ActionEventListeners {

    /**
     * The function runs on every perform call. Its result is cast to TextEvent at that moment, so
     * a function returning anything else fails when the action fires, not when the listener is
     * created.
     */
    private static Consumer<ActionEvent> createListener(final EventListener listener, final Function eventFn) {
        return new Consumer<ActionEvent>() {
            public void perform(ActionEvent actionEvent) {
                listener.raiseEvent((TextEvent) eventFn.apply(Unit.INSTANCE));
            }
        };
    }

    /**
     * The type supplier is composed with TextEventFactory.eventFactory, and that composition
     * becomes the function the private overload applies.
     */
    public static Consumer<ActionEvent> createListener(EventListener listener, Supplier<Integer> eventType) {
        return createListener(listener, Functions.compose(TextEventFactory.eventFactory, eventType));
    }

    public static Consumer<ActionEvent> createListener(EventListener listener, final int eventType) {
        return createListener(listener, (Function) TextEventFactory.supplyEvent(eventType));
    }

    /**
     * The value is handed to supplyEventWithObject together with the event type.
     */
    public static Consumer<ActionEvent> createListener(EventListener listener, int eventType, Object value) {
        return createListener(listener, (Function) TextEventFactory.supplyEventWithObject(eventType, value));
    }

    /**
     * The keepMode argument is passed unchanged to supplyEventWithIndex along with the value.
     */
    public static Consumer<ActionEvent> createListener(EventListener listener, int eventType, Object value, int keepMode) {
        return createListener(listener, (Function) TextEventFactory.supplyEventWithIndex(eventType, value, keepMode));
    }

}
