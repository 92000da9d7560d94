/*
 * Works around two AWT/Swing behaviours, depending on the running Java version.
 * fixDialogMemoryLeak, on Sun runtimes at or above 1.6.0_10, registers an application-wide AWT
 * listener. Whenever a Dialog closes, that listener removes every occurrence of the dialog from
 * the collection held in Dialog's private modalDialogs field. tweakAcceleratorForRTL, on runtimes
 * below Java 7, drops accelerators that isLongKeyStroke counts as long, for right-to-left
 * components on non-Mac systems.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.version.DefaultVersionsQuestions;
import com.lorvoria.editlive.util.core.version.JavaVersion;
import com.lorvoria.editlive.util.core.version.Vendor;
import com.lorvoria.editlive.util.core.version.VersionsQuestions;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Collection;

import javax.swing.KeyStroke;

public final class SunHack {

    static final Log log = LogFactory.getLog(SunHack.class);
    private static final VersionsQuestions questions = new DefaultVersionsQuestions();
    private static final JavaVersion javaVersion = VersionUtils.FULL_VERSION;

    private SunHack() {
    }

    /**
     * Works around a Java 6 memory leak by registering a global
     * AWTEventListener that removes closed dialogs from Dialog's
     * internal modalDialogs list.
     */
    public static void fixDialogMemoryLeak() {
        // On other vendors or older versions nothing is registered and the call does nothing.
        if (questions.equalOrGreater(javaVersion, Vendor.SUN, 1, 6, 0, 10)) {
            try {
                // The field is looked up once and captured by the listener; if it is missing, the
                // exception is caught below and no listener is added.
                Field field = Dialog.class.getDeclaredField("modalDialogs");
                field.setAccessible(true);

                AWTEventListener dialogCloseListener = new AWTEventListener() {
                    public void eventDispatched(AWTEvent event) {
                        if (event.getID() == WindowEvent.WINDOW_CLOSED) {
                            Object source = event.getSource();
                            if (source instanceof Dialog) {
                                Dialog dialog = (Dialog) source;
                                try {
                                    Collection modalDialogs = (Collection) field.get(dialog);
                                    synchronized (dialog.getTreeLock()) {
                                        // remove(Object) only removes one occurrence at a time
                                        while (modalDialogs.remove(dialog)) ;
                                    }
                                } catch (Throwable t) {
                                    // Failures while handling one closed dialog are logged and
                                    // swallowed, so event dispatch carries on.
                                    log.error("Error while attempting to fix memory leak", t);
                                }
                            }
                        }
                    }
                };

                // Each call adds another listener, and nothing here removes it; the mask limits
                // delivery to window events, and the WINDOW_CLOSED check narrows that further.
                Toolkit.getDefaultToolkit().addAWTEventListener(dialogCloseListener, AWTEvent.WINDOW_EVENT_MASK);

            } catch (Throwable t) {
                log.error("Unable to hook Java 6 memory leak fix", t);
            }
        }

    }

    public static KeyStroke tweakAcceleratorForRTL(KeyStroke accelerator, Component component) {
        if (menuBugIsFixed()) {
            return accelerator;
        } else {
            if (!component.getComponentOrientation().isLeftToRight() && !VersionUtils.IS_MAC) {
                // Returning null removes the accelerator entirely; a null accelerator passes
                // through unchanged.
                if (accelerator != null && isLongKeyStroke(accelerator)) {
                    return null;
                }
            }
            return accelerator;
        }
    }

    private static boolean menuBugIsFixed() {
        return VersionUtils.isJava7OrAbove();
    }

    static boolean isLongKeyStroke(KeyStroke accelerator) {
        int modifiers = accelerator.getModifiers();
        int modifierCount = 0;

        // Each modifier counts once even when both its current and older mask bits are set. For
        // example, Ctrl+Shift+S counts 2 and is long, while Ctrl+S counts 1 and is kept.
        modifierCount += isPressed(modifiers, InputEvent.ALT_DOWN_MASK, InputEvent.ALT_MASK);
        modifierCount += isPressed(modifiers, InputEvent.CTRL_DOWN_MASK, InputEvent.CTRL_MASK);
        modifierCount += isPressed(modifiers, InputEvent.META_DOWN_MASK, InputEvent.META_MASK);
        modifierCount += isPressed(modifiers, InputEvent.SHIFT_DOWN_MASK, InputEvent.SHIFT_MASK);
        modifierCount += isPressed(modifiers, InputEvent.ALT_GRAPH_DOWN_MASK, InputEvent.ALT_GRAPH_MASK);

        // A space key makes the stroke long regardless of how many modifiers it has.
        return accelerator.getKeyChar() == ' ' || accelerator.getKeyCode() == KeyEvent.VK_SPACE || modifierCount > 1;
    }

    private static int isPressed(int modifiers, int downMask, int mask) {
        boolean ctrl = (modifiers & downMask) != 0 || (modifiers & mask) != 0;
        return ctrl ? 1 : 0;
    }
}
