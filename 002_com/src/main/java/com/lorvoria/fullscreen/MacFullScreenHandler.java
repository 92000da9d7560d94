/*
 * Decides once, at class load, whether the Mac window full-screen call can be used, and invokes it
 * reflectively on request. The static block looks the method up only on macOS 10.7 or later with
 * Java update 27 or later, and otherwise leaves it null. isAvailable reports whether a Method was
 * obtained, and callers must check it before calling enableFullScreen.
 */
package com.lorvoria.fullscreen;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.capability.FullScreenSupport;
import com.lorvoria.version.platform.JavaEnvironment;
import com.lorvoria.version.platform.OperatingSystem;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.Window;
import java.lang.reflect.Method;

public final class MacFullScreenHandler implements FullScreenSupport {

    private static final Log LOG = LogFactory.getLog(MacFullScreenHandler.class);

    private static final Method FULL_SCREEN_METHOD;

    static {
        final PlatformInfo javaEnv = JavaEnvironment.current();
        final boolean hasFullScreenMethod =
                javaEnv.os == OperatingSystem.MAC &&
                javaEnv.osVersion.isAtLeast(10, 7) &&
                javaEnv.javaVersion.isAtLeastUpdate(27);

        FULL_SCREEN_METHOD = hasFullScreenMethod ? ReflectionUtil.findMethodByName(
                "com.apple.eawt.FullScreenUtilities", "setWindowCanFullScreen", Window.class,
                Boolean.TYPE) : null;
    }

    public boolean isAvailable() {
        return FULL_SCREEN_METHOD != null;
    }

    public void enableFullScreen(final Window window) {
        try {
            FULL_SCREEN_METHOD.invoke(null, window, true);
        } catch (Exception e) {
            // Each failure's cause goes to ExceptionUtils.rethrowIfUnsafe first; if that returns,
            // the exception is logged at debug level and enableFullScreen returns normally.
            ExceptionUtils.rethrowIfUnsafe(e.getCause());
            LOG.debug("Unable to set full screen mode for OS X 10.7", e);
        }
    }
}
