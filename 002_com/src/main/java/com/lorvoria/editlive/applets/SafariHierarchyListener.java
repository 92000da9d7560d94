/*
 * Handles hierarchy changes by walking from the event's component up through its parents until it
 * finds an EditLiveApplet. If it finds one, SafariRemovalAction decides whether the change
 * detached it. If it finds none, nothing happens.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.either.Option2;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

final class SafariHierarchyListener implements HierarchyListener {

    final SafariLifecycleListener listener;

    SafariHierarchyListener(SafariLifecycleListener listener) {
        this.listener = listener;
    }

    public final void hierarchyChanged(HierarchyEvent hierarchyEvent) {
        Component c = hierarchyEvent.getComponent();
        Option2<EditLiveApplet> applet = Option2.none();
        while (c != null) {
            if (c instanceof EditLiveApplet) {
                applet = Option2.some((EditLiveApplet) c);
                break;
            }
            c = c.getParent();
        }
        applet.runSome(new SafariRemovalAction(this, hierarchyEvent));
    }
}
