/*
 * Calls ComponentUI.getBaseline on a TextUI through reflection, looking the method up once when
 * the class loads and only on Java 6 or later. isReady reports whether that lookup found it.
 * invoke returns the baseline, or -1 when the call fails.
 */
package com.lorvoria.reflection.impl.plaf;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.core.reflection.ReflectionUtils;
import com.lorvoria.reflection.methods.GetBaselineMethod;

import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.TextUI;

final class GetBaseline implements GetBaselineMethod {

    private static final Log log = LogFactory.getLog(GetBaseline.class);
    /**
     * Stays null below Java 6, which makes isReady false.
     */
    private static final Method method = VersionUtils.isJava6OrAbove() ? ReflectionUtils.getDeclaredMethodOrNullAndLog(ComponentUI.class, "getBaseline", new Class[] {JComponent.class, int.class, int.class}) : null;

    public boolean isReady() {
        return method != null;
    }

    public int invoke(TextUI delegate, JComponent c, int width, int height) {
        try {
            // delegate is the receiver, width and height are boxed to fit the int parameters, and
            // the Integer result is unboxed.
            return (Integer) method.invoke(delegate, c, Integer.valueOf(width), Integer.valueOf(height));
        } catch (Exception e) {
            ExceptionUtils.rethrowIfThreadDeath(e.getCause());
            log.debug("Failed to get TextUI baseline.", e);
        }
        // Any caught failure yields -1 after a debug log.
        return -1;
    }

}
