package com.lorvoria.editlive.util.core.workaround;

import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.version.platform.JavaVendor;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Provide static methods to block keystrokes in certain instances.
 */
public final class KeyStrokeFilter {

  /**
   * Filter a keystroke. Certain keystrokes in certain situations
   * may be null'd to prevent undesired effects.
   *
   * @param keyStroke
   *          The keystroke that we may be blocking.
   * @param component
   *          The component the keyStroke was generated from (or for)
   * @param info The platform.
   * @return
   *          The keyStroke unmodified, or null if it is blocked.
   */
  public static KeyStroke filter(final KeyStroke keyStroke,
                                 final Component component,
                                 final PlatformInfo info) {

    final boolean isBuggyJvm =
      (info.vendor == JavaVendor.SUN && info.javaVersion.matchesUpdate(23));

    // Filtering happens only when all four hold. Otherwise, including for a null keystroke, the
    // input is returned unchanged.
    if (!isBuggyJvm && TextDirection.isRightToLeft(component) && !PlatformVersions.isMac(info) && keyStroke != null) {

      int count = 0;

      // Each modifier counts once if either its old Event mask or its extended mask is set, so the
      // count runs from 0 to 5.
      final int mods = keyStroke.getModifiers();
      if (hasModifier(mods, Event.CTRL_MASK, KeyEvent.CTRL_DOWN_MASK))
        count++;

      if (hasModifier(mods, Event.META_MASK, KeyEvent.META_DOWN_MASK))
        count++;

      if (hasModifier(mods, Event.ALT_MASK, KeyEvent.ALT_DOWN_MASK))
        count++;

      if (hasModifier(mods, Event.SHIFT_MASK, KeyEvent.SHIFT_DOWN_MASK))
        count++;

      if (hasModifier(mods, InputEvent.ALT_GRAPH_DOWN_MASK,
          InputEvent.ALT_GRAPH_MASK))
        count++;

      boolean allowThrough = false;

      // Only keystrokes other than space with at most one modifier pass through.

      if (keyStroke.getKeyChar() == KeyEvent.VK_SPACE || keyStroke.getKeyCode() == KeyEvent.VK_SPACE) {
        allowThrough = false;

      } else {

        // Example: Ctrl+A gives a count of 1 and passes; Ctrl+Shift+A gives 2 and is blocked.
        if (count <= 1) {
          allowThrough = true;
        }

      }

      if (!allowThrough) {
        return null;
      }

    }

    return keyStroke;
  }

  private static boolean hasModifier(final int mods, final int expect, final int expect2) {
    return (mods & expect) != 0 || (mods & expect2) != 0;
  }
}
