/*
 * Broadcasts the simple editor event that announces a switch to a given mode, either on the
 * caller's thread or queued through SwingRunner for the Swing thread. The queued variant wraps the
 * direct call in an Effect, so both paths send the same event.
 */
package com.lorvoria.editlive.java2.editor.customactions;

import com.lorvoria.editlive.applets.enums.Mode;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.io.Serializable;

public class SwitchEventThing implements Serializable {
    private static final long serialVersionUID = -5216177310107398670L;

    public static void switchTo(final Mode mode, final EditorEventBroadcaster broadcaster) {
        // code mode and the other modes each have their own switch event
        broadcaster.broadcastSimpleEvent(mode == Mode.CODE ? 30 : 29);
    }

    public static void switchToOnSwingThreadLater(final Mode mode, final EditorEventBroadcaster broadcaster) {
        // The anonymous Effect captures the final mode and broadcaster and reads them only when
        // perform runs.
        SwingRunner.swingInvokeLater(new Effect() {
            public void perform() {
                switchTo(mode, broadcaster);
            }
        });
    }
}
