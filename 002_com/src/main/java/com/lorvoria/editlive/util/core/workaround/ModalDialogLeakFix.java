/*
 * Installs a global AWT listener that, on Sun runtimes matching update 10, removes each closed
 * dialog from Dialog's internal modalDialogs collection, which is reached by reflection. Each call
 * that passes the check adds another listener.
 */
package com.lorvoria.editlive.util.core.workaround;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.version.platform.JavaEnvironment;
import com.lorvoria.version.platform.JavaVendor;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Fixes the memory leak in Java 6 for modal dialogs.
 */
public final class ModalDialogLeakFix {
  static final Log log = LogFactory.getLog(ModalDialogLeakFix.class);

  private ModalDialogLeakFix() {
  }

  public static void install() {
    final PlatformInfo p = JavaEnvironment.current();
    // Any other vendor or version gets no listener, and install does nothing.
    if (p.vendor == JavaVendor.SUN && p.javaVersion.matchesUpdate(10)) {
      try {
        final Field modalDialogsField = Dialog.class.getDeclaredField("modalDialogs");
        modalDialogsField.setAccessible(true);

        // When a dialog has closed, remove every entry of it from the
        // modal dialog list while holding the tree lock.
        final AWTEventListener listener = new AWTEventListener() {
          public final void eventDispatched(AWTEvent aWTEvent) {
            if (aWTEvent.getID() == WindowEvent.WINDOW_CLOSED) {
              Object s = aWTEvent.getSource();
              if (s instanceof Dialog) {
                final Dialog d = (Dialog) s;
                try {
                  // The removal holds the dialog's tree lock and loops because Collection.remove
                  // drops one occurrence per call, so every duplicate entry goes.
                  final Collection c = (Collection) modalDialogsField.get(d);
                  final Object tree = d.getTreeLock();
                  synchronized (tree) {
                    //noinspection StatementWithEmptyBody
                    while (c.remove(d)) ;
                  }
                } catch (Throwable e) {
                  // Any failure is logged and swallowed so it does not propagate out of the
                  // listener into event dispatch.
                  log.error("Error while attempting to fix memory leak", e);
                }
              }
            }
          }
        };
        // The mask limits the listener to window events; the WINDOW_CLOSED check then keeps only
        // closures.
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
      } catch (Throwable e) {
        // Covers a missing field or refused access; install then returns without a listener.
        log.error("Unable to hook Java 6 memory leak fix", e);
      }
    }
  }
}
