/*
 * Declares the hooks of an applet's lifecycle. init receives the platform, the browser type and an
 * optional initial document source, and four teardown hooks each receive the applet.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.browser.BrowserType;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;

public interface AppletLifecycleListener {
    void init(EditLiveApplet applet, PlatformInfo platformInfo, BrowserType browserType, Option2<String> initialDocSource);

    void onDestroy(EditLiveApplet applet);

    void onStop(EditLiveApplet applet);

    void onDispose(EditLiveApplet applet);

    void onHide(EditLiveApplet applet);
}
