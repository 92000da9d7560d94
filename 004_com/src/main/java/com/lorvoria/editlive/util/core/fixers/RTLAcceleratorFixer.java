/*
 * Decides whether a menu accelerator survives on a right-to-left component. tweakAcceleratorForRTL
 * first asks menuBugIsFixed, which compares the running Java version with Sun 1.6.0_23 through the
 * shared VersionsQuestions instance. Only when that check fails does it classify the stroke with
 * isLongKeyStroke, which sums per-modifier results from isPressed. All members are static and the
 * class holds no mutable state.
 */
package com.lorvoria.editlive.util.core.fixers;

import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.core.version.DefaultVersionsQuestions;
import com.lorvoria.editlive.util.core.version.JavaVersion;
import com.lorvoria.editlive.util.core.version.Vendor;
import com.lorvoria.editlive.util.core.version.VersionsQuestions;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Drops accelerators that use the space key or more than one modifier from
 * right-to-left components on non-Mac platforms, on Java versions before
 * Sun 1.6.0_23.
 */
public final class RTLAcceleratorFixer {
    private static final VersionsQuestions questions = new DefaultVersionsQuestions();

    private static final JavaVersion javaVersion = VersionUtils.FULL_VERSION;

    private RTLAcceleratorFixer() {
    }

    /**
     * Returns null to drop the accelerator, otherwise the input unchanged; a null accelerator
     * comes back as null. The component is read only when the version check fails, so it must be
     * non-null in that case.
     */
    public static KeyStroke tweakAcceleratorForRTL(KeyStroke accelerator, Component component) {
        if (menuBugIsFixed()) {
            return accelerator;
        }
        else {
            if (!component.getComponentOrientation().isLeftToRight() && !VersionUtils.IS_MAC
                && accelerator != null && isLongKeyStroke(accelerator)) {
                return null;
            }
            else {
                return accelerator;
            }
        }
    }

    public static boolean menuBugIsFixed() {
        return questions.equalOrGreater(javaVersion, Vendor.SUN, 1, 6, 0, 23);
    }

    public static boolean isLongKeyStroke(KeyStroke accelerator) {
        int modifiers = accelerator.getModifiers();

        // Each modifier adds at most 1, whether it is set through the newer DOWN mask or the older
        // mask. Ctrl+Shift+S counts 2 and is long; Ctrl+S counts 1 and is kept.
        int modifierCount = 0;
        modifierCount += isPressed(modifiers, InputEvent.CTRL_DOWN_MASK, InputEvent.CTRL_MASK);
        modifierCount += isPressed(modifiers, InputEvent.ALT_DOWN_MASK, InputEvent.ALT_MASK);
        modifierCount += isPressed(modifiers, InputEvent.META_DOWN_MASK, InputEvent.META_MASK);
        modifierCount += isPressed(modifiers, InputEvent.SHIFT_DOWN_MASK, InputEvent.SHIFT_MASK);
        modifierCount += isPressed(modifiers, InputEvent.ALT_GRAPH_DOWN_MASK, InputEvent.ALT_GRAPH_MASK);

        // A space stroke is long even with no modifiers, whether it was built from a key character
        // or from a key code.
        return accelerator.getKeyChar() == ' ' || accelerator.getKeyCode() ==
            KeyEvent.VK_SPACE || modifierCount > 1;
    }

    /**
     * Returns 1 or 0 rather than a boolean so that callers can sum the results into a modifier
     * count.
     */
    public static int isPressed(int modifiers, int downMask, int mask) {
        boolean ctrl = (modifiers & downMask) != 0 || (modifiers & mask) != 0;
        return ctrl ? 1 : 0;
    }
}
