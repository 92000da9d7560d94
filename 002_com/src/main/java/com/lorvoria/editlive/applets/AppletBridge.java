/*
 * Gives outside callers a narrow view of an EditLiveApplet by reaching into its context. It
 * exposes the bean, the broadcaster and the command handler, turns action strings into text events
 * on that broadcaster, reads a flag under the applet's lock, assigns the document source and runs
 * the applet's pending init task.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.java2.editor.script.TextEventFactory;

public final class AppletBridge {

    private EditLiveApplet applet;

    public final void performAction(String action) {
        // An empty action is only logged, so no event is built or broadcast for it.
        if (action.isEmpty()) {
            applet.log.debug("No action.");
            return;
        }
        applet.log.debug(new StringBuilder("Action: ").append(action).toString());
        TextEvent event = TextEventFactory.create(this, action);
        applet.appletContext.commandHandler.broadcaster.broadcastEvent(event);
    }

    public final ELJBean getBean() {
        return applet.appletContext.appletInfo;
    }

    public final TextEventBroadcaster getBroadcaster() {
        return applet.appletContext.commandHandler.broadcaster;
    }

    public final EditorCommandHandler getCommandHandler() {
        return applet.appletContext.commandHandler;
    }

    public final boolean isEditing() {
        // isEditing reports spellCheckDirty, and it reads the flag inside a block synchronized on
        // applet.lock.
        synchronized (applet.lock) {
            return applet.appletContext.spellCheckDirty;
        }
    }

    public final void setDocumentSource(String source) {
        applet.appletContext.docSource.assign(source);
    }

    public final void runPendingInit() {
        applet.initTask.perform();
    }

    /**
     * The constructor is package-private, so only classes in this package can create a bridge for
     * an applet.
     */
    AppletBridge(EditLiveApplet applet) {
        this.applet = applet;
    }
}
