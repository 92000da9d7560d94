package com.lorvoria.editlive.util.core.fixers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.core.version.DefaultVersionsQuestions;
import com.lorvoria.editlive.util.core.version.JavaVersion;
import com.lorvoria.editlive.util.core.version.Vendor;
import com.lorvoria.editlive.util.core.version.VersionsQuestions;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Collection;

public final class DialogMemoryLeakFixer {

    private static final VersionsQuestions questions = new DefaultVersionsQuestions();

    private static final JavaVersion javaVersion = VersionUtils.FULL_VERSION;

    static final Log log = LogFactory.getLog(DialogMemoryLeakFixer.class);

    private DialogMemoryLeakFixer() {
    }

    /**
     * Works around closed modal dialogs being kept in memory. Registers an AWT event
     * listener for window closed events; when a dialog is closed, reflection is used to
     * pull out the modalDialogs Collection in Dialog and manually remove the dialog.
     * <p/>
     * Only applies on Sun Java 1.6.0_10 or later; otherwise this method has no effect.
     */
    public static void fixDialogMemoryLeak() {
        // On runtimes that are not Sun or are older than 1.6.0_10, nothing is registered and no
        // reflection is attempted.
        if (questions.equalOrGreater(javaVersion, Vendor.SUN, 1, 6, 0, 10)) {
            try {
                // The field is looked up once, before the listener exists. If it is missing or
                // cannot be made accessible, the outer catch logs the failure and no listener is
                // added.
                final Field field = Dialog.class.getDeclaredField("modalDialogs");
                field.setAccessible(true);
                AWTEventListener dialogCloseListener = new AWTEventListener() {
                    public void eventDispatched(AWTEvent event) {
                        // WINDOW_CLOSED fires after the window has been disposed, so the dialog is
                        // only removed once it has fully closed.
                        if (event.getID() == WindowEvent.WINDOW_CLOSED) {
                            Object source = event.getSource();
                            if (source instanceof Dialog) {
                                Dialog dialog = (Dialog) source;
                                try {
                                    Collection modalDialogs = (Collection) field.get(dialog);
                                    // The shared collection is changed only while holding the AWT
                                    // tree lock, so the removal does not interleave with other
                                    // tree-locked work.
                                    synchronized (dialog.getTreeLock()) {
                                        // use while loop to cope with dialogs opened more than once
                                        while (modalDialogs.remove(dialog)) {
                                        }
                                    }
                                }
                                catch (Throwable t) {
                                    // A failure here is logged on every close, and the listener
                                    // stays registered.
                                    log.error("Error while attempting to fix memory leak", t);
                                }
                            }
                        }
                    }
                };
                // This adds a global listener for all window events and never removes it. Calling
                // this method again registers a second listener.
                Toolkit.getDefaultToolkit().addAWTEventListener(dialogCloseListener, AWTEvent.WINDOW_EVENT_MASK);
            }
            catch (Throwable t) {
                log.error("Unable to hook Java 6 memory leak fix", t);
            }
        }
    }
}
