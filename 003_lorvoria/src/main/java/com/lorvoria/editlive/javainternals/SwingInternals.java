/*
 * Collects reflective handles to non-public parts of Swing and the JDK. Each handle sits in its
 * own nested class, so its static lookup runs only when that class is first used.
 * BufferStrategyField finds Component's private bufferStrategy field. CssStyleMaps turns
 * StyleConstants keys and values into their CSS counterparts, and ComboBoxRenderers turns off the
 * Aqua renderer's check mark on macOS. The CSS map and the Aqua method fall back to absent values
 * when reflection fails, while the two CSS methods are required through getOrFail.
 */
package com.lorvoria.editlive.javainternals;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.ListCellRenderer;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

/**
 * This class encapsulates various reflective references to private elements of Swing.
 */
public final class SwingInternals {

  private static final Log log = LogFactory.getLog(SwingInternals.class);

  private SwingInternals() {
        // prevents instantiation
    }

  public static final class BufferStrategyField {

        private BufferStrategyField() {
    }

        /**
         * Reflective lookup of the private bufferStrategy field of Component.
         */
        public static final Option2<Field> bufferStrategy = com.lorvoria.reflect.Reflection.findField(Component.class, "bufferStrategy");
    }

  /**
   * Exposes access to some CSS handling logic for style constants.
   * 1. styleConstantToCssMap
   * 2. styleConstantsKeyToCSSKey
   * 3. styleConstantsValueToCSSValue
   */
  public static final class CssStyleMaps {

        /**
         * mapOr applies the function when the field was found and gives null otherwise; lookupKey
         * treats a null map as the signal to use the reflected method instead.
         */
        private static final Hashtable styleConstantMap = (Hashtable) com.lorvoria.reflect.Reflection.findField(CSS.class, "styleConstantToCssMap")
                .mapOr(new Function() {
                    private Hashtable readStyleConstantMap(Field field) {
                        try {
                            // setAccessible is needed because the field is not public, and the
                            // static field is read with a null instance.
                            field.setAccessible(true);
                            return (Hashtable) field.get(null);
                        } catch(IllegalAccessException iae) {
                            log.debug("Unable to find CSS$styleConstantsToCSSKey field, performance will be impacted", iae);
                            return null;
                        }
                    }

                    @Override
                    public final Object apply(Object o) {
                        return readStyleConstantMap((Field) o);
                    }
                }, null);

        private static final Method styleConstantsKeyMethod =
                com.lorvoria.reflect.Reflection.findMethod(CSS.class, "styleConstantsKeyToCSSKey", StyleConstants.class)
          .getOrFail("Unable to reflect CSS.styleConstantsKeyToCSSKey");

        private static final Method styleConstantsValueMethod =
                com.lorvoria.reflect.Reflection.findMethod(CSS.class, "styleConstantsValueToCSSValue", StyleConstants.class, Object.class)
          .getOrFail("Unable to reflect CSS.styleConstantsValueToCSSValue");

        /**
         * Invocation target for both reflected CSS methods, created once per CssStyleMaps object.
         */
        private final CSS cssInstance = new CSS();

        public final Object lookupKey(Object key) {
            // With the map available, a key is converted by a single table lookup; otherwise each
            // call goes through reflective invocation of styleConstantsKeyToCSSKey.
            if (styleConstantMap == null) {
                // fallback if reflection failed
                return com.lorvoria.editlive.util.core.reflect.ReflectionUtil.invoke(cssInstance, styleConstantsKeyMethod, key);
            } else {
                return styleConstantMap.get(key);
            }
        }

        public final Object mapValue(Object key, Object value) {
            return com.lorvoria.editlive.util.core.reflect.ReflectionUtil.invoke(cssInstance, styleConstantsValueMethod,
                    key, value);
        }
    }

  /**
   * Turns off the check mark drawn by the Aqua combo box renderer.
   */
  public static final class ComboBoxRenderers {

    private static final Maybe<Method> drawCheckedItemMethod;

        static {
            Maybe<Method> foundMethod = Maybe.none();
            // The lookup is tried only on macOS; elsewhere, and whenever the class or method
            // cannot be found or opened, the handle stays empty.
            if (VersionUtils.isMac(VersionInfoHolder.versionInfo)) {
                try {
                    Class comboRendererClass = Class.forName("com.apple.laf.AquaComboBoxRendererInternal");
                    Method setDrawChecked = comboRendererClass.getDeclaredMethod("setDrawCheckedItem", new Class[] { Boolean.TYPE });
                    setDrawChecked.setAccessible(true);
                    foundMethod = Maybe.some(setDrawChecked);
                } catch(Exception e) {
                    log.debug("Unable to find setDrawCheckedItem, combobox check marks may render as boxes", e);
                }
            }
            drawCheckedItemMethod = foundMethod;
        }

        public static void hideCheckedItems(ListCellRenderer renderer) {
            // The Maybe is iterated as zero or one element, so nothing happens when the method was
            // not found; a renderer of another class makes invoke throw IllegalArgumentException,
            // which is logged and ignored.
            for(Method method : drawCheckedItemMethod) {
                try {
                    method.invoke(renderer, new Object[] { false });
                } catch(Exception e) {
                    log.debug("Unable to call setDrawCheckedItem, combobox check marks may render as boxes", e);
                }
            }
        }

}
}
