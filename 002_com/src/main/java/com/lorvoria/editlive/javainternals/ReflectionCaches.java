package com.lorvoria.editlive.javainternals;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.reflect.Reflection;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.ListCellRenderer;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

/**
 * A place to cache reflective objects (Methods and Fields). Usually you should cache
 * your reflected Methods/Fields in a static initializer so that you only have to do the lookup once.
 * Using a nested classes gives you some isolation between the creation of each object, so that
 * some will be created when others won't.
 */
public final class ReflectionCaches {

  private static final Log log = LogFactory.getLog(ReflectionCaches.class);

  private ReflectionCaches() {
    // you can't instantiate one of these.
  }

  /**
   * Reflective field for fixing the buffer strategy of a component.
   */
  public static final class BufferStrategyHolder {
    private BufferStrategyHolder() { }

    /**
     * This is looked up once, when the holder class initialises. It is empty if Component has no
     * such field.
     */
    public static final Option2<Field> bufferStrategyField = Reflection.findField(Component.class, "bufferStrategy");
  }

  /**
   * Provider of fast-ish translations from StyleConstants to Css. Falls back to slower versions if reflection access fails.
   */
  public static final class CssStyleConverter {
    public CssStyleConverter() { }

    /**
     * Null when the field is missing or cannot be read. keyToCss then falls back to the slower
     * reflective method call.
     */
    private static final Hashtable styleConstantMap = (Hashtable) Reflection.findField(CSS.class, "styleConstantToCssMap").mapOr(new Function() {
      private Hashtable readStyleConstantMap(final Field field) {
        try {
          // The field is private to the platform class, so it must be made accessible before
          // reading.
          field.setAccessible(true);
          return (Hashtable) field.get(null);  // null instance for static field.
        } catch (IllegalAccessException e) {
          log.debug("Unable to find CSS$styleConstantsToCSSKey field, performance will be impacted", e);
          return null;
        }
      }

      @Override
      public final Object apply(final Object value) {
        return readStyleConstantMap((Field) value);
      }
    }, null);

    /**
     * getOrFail throws during class initialisation. If either method is missing, CssStyleConverter
     * cannot be used at all, even when the map was found.
     */
    private static final Method keyToCssMethod = Reflection.findMethod(CSS.class, "styleConstantsKeyToCSSKey", StyleConstants.class).getOrFail("Unable to reflect CSS.styleConstantsKeyToCSSKey");

    private static final Method valueToCssMethod = Reflection.findMethod(CSS.class, "styleConstantsValueToCSSValue", StyleConstants.class, Object.class).getOrFail("Unable to reflect CSS.styleConstantsValueToCSSValue");

    /**
     * Each converter gets its own CSS object as the receiver for the reflective instance-method
     * calls.
     */
    private final CSS cssInstance = new CSS(); // only to use with the value/key fallback methods.

    public final Object keyToCss(final Object key) {
      if (styleConstantMap == null) { // need to do fallback method
        return ReflectionUtil.invoke(cssInstance, keyToCssMethod, key);
      } else {
        // Keys missing from the map give null here, without trying the fallback.
        return styleConstantMap.get(key);
      }
    }

    public final Object valueToCss(final Object key, final Object attr) {
      return ReflectionUtil.invoke(cssInstance, valueToCssMethod, key, attr);
    }
  }

  /**
   * Hides the little checkboxes which are beside checked items in combo boxes on Mac.
   */
  public static final class CheckMarkRenderers {

    /**
     * Computed once at class initialisation. It is empty on non-Mac platforms or when the lookup
     * fails.
     */
    private static final Option2<Method> checkMarkMethods = nonEmptyCheckBoxMethods();

    private static Option2<Method> nonEmptyCheckBoxMethods() {
      Option2<Method> methods = Option2.none();
      if (PlatformVersions.isMac(EditorConstants.PLATFORM)) {

        // We try get the method setDrawCheckedItem off the AquaComboBoxRendererInternal class.
        // This is ok, since we only try if platform is mac.

        try {
          final Method drawCheckedItemMethod = Class.forName("com.apple.laf.AquaComboBoxRendererInternal").getDeclaredMethod("setDrawCheckedItem", boolean.class);
          drawCheckedItemMethod.setAccessible(true);
          methods = Option2.some(drawCheckedItemMethod);
        } catch (Exception e) { // used by ClassNotFound & NoSuchMethod
          log.debug("Unable to find setDrawCheckedItem, combobox check marks may render as boxes", e);
        }
      }
      return methods;
    }

    private CheckMarkRenderers() { }

    /**
     * Does nothing when no method was found. A renderer of another class makes invoke throw, and
     * that is only logged.
     */
    public static void hideCheckedItemBoxes(final ListCellRenderer renderer) {
      for (final Method method : checkMarkMethods) {
        try {
          method.invoke(renderer, false);
        } catch (final Exception e) {
          log.debug("Unable to call setDrawCheckedItem, combobox check marks may render as boxes", e);
        }
      }
    }
  }
}
