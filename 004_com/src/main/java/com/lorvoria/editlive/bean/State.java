/*
 * Holds per-editor runtime state: the size, menu bar, editor, focus listener and init flags, plus
 * a command handler and a style extractor tied to it. The constructor resolves the handler first,
 * building a logging one when none is passed, and then gives it to the style extractor.
 * logCurrentState writes version, VM, charset and locale details at debug level.
 */
package com.lorvoria.editlive.bean;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.js.JSInvokerFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.styles.DefaultStyleExtractor;
import com.lorvoria.editlive.java2.editor.styles.StyleExtractor;
import com.lorvoria.editlive.java2.editor.ui.menubar.EMenuBar;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.FocusListener;

public final class State {
    /**
     * The logger is keyed to ELJBean rather than this class, so these messages share the bean's
     * log category and its debug switch.
     */
    private static final Log log = LogFactory.getLog(ELJBean.class);

    public final StyleExtractor styleExtractor;

    public int height;

    public int width;

    public final EditorCommandHandler edCommand;

    public EMenuBar menuBar;

    public Editor editor;

    public boolean inited;

    public FocusListener focusListener;

    public boolean allowJBInit;

    public final JSInvokerFactory jsInvokerFactory;

    public State(final EditorCommandHandler edCommand) {
        height = 800;
        width = 600;
        allowJBInit = true;
        jsInvokerFactory = new JSInvokerFactory();
        // This must run before the style extractor is built, since that reads the resolved handler
        // through this.edCommand and not the possibly null parameter.
        this.edCommand = (edCommand == null ? createEdCommand() : edCommand);
        styleExtractor = new DefaultStyleExtractor(this.edCommand);
    }

    // Create an edCommand object whose listener logs state and debug events
    private EditorCommandHandler createEdCommand() {
        final EditorCommandHandler edCommand = new EditorCommandHandler();
        edCommand.registerEditorListener(new EventListener() {
            public void raiseEvent(final TextEvent e) {
                // Command 323 dumps the environment summary. Command 83 logs the event's extra
                // object, but only when debug is on. Other commands are ignored.
                if (e.getActionCommand() == 323) {
                    logCurrentState();
                } else {
                    if (e.getActionCommand() == 83 && log.isDebugEnabled()) {
                        log.debug(e.getExtraObject());
                    }
                }
            }
        });
        return edCommand;
    }

    /**
     * Show useful information on system to the log if debugging is enabled
     */
    public static void logCurrentState() {
        // Checking once skips all the property lookups and string building when debug logging is
        // off.
        if (log.isDebugEnabled()) {
            log.debug("ELJ Bean Version: " + ELJBean.getVersion());
            log.debug("Java VM Details: Vendor=" + SystemProperties.javaVmVendor() +
                    "  Vendor version=" + SystemProperties.javaVmVersion() +
                    "  Java Version=" + SystemProperties.javaVersion());
            log.debug("Default charset: " + SystemProperties.fileEncoding());
            log.debug("Locale: " + Languages.getLocale());
        }
    }
}
