/*
 * Lifecycle listener that passes init, stop and dispose to a DefaultLifecycleListener but does
 * nothing on hide or destroy. On Safari with an OS version of at least 10.6, init also registers a
 * SafariHierarchyListener on the applet. That listener triggers cleanup when the applet is
 * detached from its container.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.browser.BrowserType;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.event.HierarchyListener;

public class SafariLifecycleListener implements AppletLifecycleListener {


    final Log log = LogFactory.getLog(SafariLifecycleListener.class);
    /**
     * A single hierarchy listener instance is kept per lifecycle listener and added during init.
     */
    private HierarchyListener hierarchyListener = new SafariHierarchyListener(this);

    private final AppletLifecycleListener delegate = new DefaultLifecycleListener();

    public static AppletLifecycleListener create() {
        return new SafariLifecycleListener();
    }


    public final void init(EditLiveApplet applet, PlatformInfo platformInfo, BrowserType browserType, Option2<String> initialDocSource) {
        delegate.init(applet, platformInfo, browserType, initialDocSource);
        // The default init runs first. The hierarchy listener is added afterwards, and only when
        // both the browser and version checks pass.
        if (browserType == BrowserType.SAFARI) {
            if (platformInfo.osVersion.isAtLeast(10, 6).isTrue()) {
                applet.addHierarchyListener(hierarchyListener);
            }
        }
    }

    /**
     * Left empty, so hiding does not start cleanup, unlike in DefaultLifecycleListener.
     */
    public final void onHide(EditLiveApplet editLiveApplet) {
    }

    public final void onStop(EditLiveApplet applet) {
        delegate.onStop(applet);
    }

    public final void onDispose(EditLiveApplet applet) {
        delegate.onDispose(applet);
    }

    public final void onDestroy(EditLiveApplet editLiveApplet) {
    }
}
