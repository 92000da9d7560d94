/*
 * Supplies the default lifecycle behaviour. init passes only the initial document source to the
 * applet's doDoInit and ignores platform and browser. Destroy, stop, dispose and hide each call
 * startCleanupStuff, so any of them starts cleanup.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.browser.BrowserType;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;

public final class DefaultLifecycleListener implements AppletLifecycleListener {

    public final void init(EditLiveApplet applet, PlatformInfo platformInfo, BrowserType browserType, Option2<String> initialDocSource) {
        applet.doDoInit(initialDocSource);
    }

    public final void onDestroy(EditLiveApplet applet) {
        applet.startCleanupStuff();
    }

    public final void onStop(EditLiveApplet applet) {
        applet.startCleanupStuff();
    }

    public final void onDispose(EditLiveApplet applet) {
        applet.startCleanupStuff();
    }

    public final void onHide(EditLiveApplet applet) {
        applet.startCleanupStuff();
    }
}
