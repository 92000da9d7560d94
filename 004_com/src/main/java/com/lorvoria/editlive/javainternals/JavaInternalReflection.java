/*
 * Reaches JDK-internal classes, methods and fields through reflection, with one nested holder per
 * targeted class. Each accessor repeats its lookup on every call and returns the helper's result
 * directly, so nothing is cached. Callers must handle a missing member: a null or an empty
 * Optional, depending on the accessor.
 */
package com.lorvoria.editlive.javainternals;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.core.reflection.ReflectionUtils;

import java.awt.font.TextLayout;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JavaInternalReflection {

    private static final Log log = LogFactory.getLog(JavaInternalReflection.class);

    private JavaInternalReflection() {
    }

    public static class GlyphPainter2 {
        private GlyphPainter2() {
        }

        public static Constructor<?> constructor() {
            return ReflectionUtils.getConstructorOrNullAndLog("javax.swing.text.GlyphPainter2",
                    new Class[] {TextLayout.class});
        }
    }

    public static final class SwingUtilities2 {
        private SwingUtilities2() {
        }

        public static Method getFontRenderContext() {
            // Returns null without reflecting on runtimes before Java 5 and on Mac, so callers
            // must treat null as unavailable.
            if (!VersionUtils.isJava5OrAbove() || VersionUtils.IS_MAC) {
                return null;
            } else {
                return doReflectGetFontRenderContext();
            }
        }

        private static Method doReflectGetFontRenderContext() {
            // Java 6 and later look the class up in sun.swing; Java 5 looks in com.sun.java.swing.
            String className = VersionUtils.isJava6OrAbove() ? "sun.swing.SwingUtilities2" : "com.sun.java.swing.SwingUtilities2";
            // the AWT component type, not the nested Component class below
            return ReflectionUtils.getDeclaredMethodOrNullAndLog(className, "getFontRenderContext", new Class[] {java.awt.Component.class});
        }
    }

    public static final class Component {

        private Component() {
        }

        public static Optional<Field> bufferStrategy() {
            // The field is looked up as declared directly on java.awt.Component, so a field
            // inherited from a superclass would not be found. The result comes back as an Optional
            // rather than null.
            return ReflectionUtils.getDeclaredField(java.awt.Component.class, "bufferStrategy");
        }

    }
}
