/*
 * Consumer that receives the applet found by SafariHierarchyListener. It cleans up the applet when
 * the event's change flags equal PARENT_CHANGED and the applet has no parent or its parent has
 * none.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.functional.function.Consumer;

import java.awt.Container;
import java.awt.event.HierarchyEvent;

final class SafariRemovalAction extends Consumer {

    private HierarchyEvent event;
    private SafariHierarchyListener owner;

    SafariRemovalAction(SafariHierarchyListener owner, HierarchyEvent event) {
        this.owner = owner;
        this.event = event;
    }

    public final void perform(Object o) {
        EditLiveApplet applet = (EditLiveApplet) o;
        Container parent = applet.getParent();
        // The flags are compared with ==, so an event that carries PARENT_CHANGED together with
        // other flags does not match.
        if (event.getChangeFlags() == HierarchyEvent.PARENT_CHANGED) {
            if ((parent == null) || (parent.getParent() == null)) {
                owner.listener.log.debug("Detected applet removal event in Safari");
                applet.cleanup();
            }
        }
    }
}
