/*
 * Keeps per-editor settings as public volatile fields, width, height, spell check, debug flag,
 * cursor toolbar state and container panel, beside a final EditorCommandHandler. Fields are read
 * and written directly; volatile makes each single write visible to other threads but makes no
 * read-then-write sequence atomic. forHandler keeps the defaults of 800 by 600 with spell checking
 * on, while createWithSize sets size and spell check and, if given no handler, builds one whose
 * broadcaster logs environment details when command 323 arrives.
 */
package com.lorvoria.editlive.api;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorContainerPanel;
import com.lorvoria.editlive.java2.editor.toolbar.button.ToolbarItem;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.h.c.a.Maybe;

/**
 * Editor settings together with the command handler they belong to.
 */
public final class EditorBean2 {
    /**
     * Logs under the ELJBean class rather than EditorBean2, so this output is enabled or filtered
     * through ELJBean's logger name.
     */
    private static final Log log = LogFactory.getLog(ELJBean.class);

    public final EditorCommandHandler commandHandler;

    /**
     * The 800 by 600 defaults stay in place for forHandler; createWithSize overwrites both.
     */
    public volatile int width = 800;
    public volatile int height = 600;

    /**
     * Starts as Maybe.empty() rather than null, so readers need not null-check before asking
     * whether a toolbar item is present.
     */
    public volatile Maybe<ToolbarItem> cursorState = Maybe.empty();

    public volatile EditorContainerPanel documentModel;

    public volatile boolean debugMode;

    public volatile boolean spellCheckEnabled = true;

    private EditorBean2(EditorCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /**
     * Keeps the handler exactly as given, null included, unlike createWithSize, which replaces
     * null with a default.
     */
    public static EditorBean2 forHandler(EditorCommandHandler commandHandler) {
        return new EditorBean2(commandHandler);
    }

    /**
     * A null eclHandler is replaced by createDefaultHandler().
     */
    public static EditorBean2 createWithSize(boolean spellCheckEnabled, int height, int width, EditorCommandHandler eclHandler) {
        // Arguments arrive height before width: createWithSize(true, 600, 800, h) gives width 800
        // and height 600.
        final EditorCommandHandler commandHandler =  eclHandler == null ? createDefaultHandler() : eclHandler;
        final EditorBean2 editorBean2 = new EditorBean2(commandHandler);
        editorBean2.height = height;
        editorBean2.width = width;
        editorBean2.spellCheckEnabled = spellCheckEnabled;
        return editorBean2;
    }

    public static EditorCommandHandler createDefaultHandler() {
        // Built with a null argument and then given a listener on its broadcaster; that listener
        // acts only on command 323 and ignores every other.
        EditorCommandHandler editorCommandHandler = EditorCommandHandler.editorCommandHandler(null);
        editorCommandHandler.broadcaster.addListener(new EventListener() {
            @Override public final void raiseEvent(TextEvent e) {
                // command 323 asks for the environment details to be logged
                if(e.getActionCommand() == 323) {
                    logEnvironmentDetails();
                }
            }
        });
        return editorCommandHandler;
    }

    public static void logEnvironmentDetails() {
        // All four lines sit under isDebugEnabled, so the system property reads and string
        // building are skipped unless debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug("ELJ Bean Version: " + ELJBean.getVersion());
            log.debug("Java VM Details: Vendor=" + SystemProperties.javaVmVendor() +
                    "  Vendor version=" + SystemProperties.javaVmVersion() + "  Java Version=" + SystemProperties.javaVersion());
            log.debug("Default charset: " + SystemProperties.fileEncoding());
            log.debug("Locale: " + Languages.getLocale());
        }
    }
}
