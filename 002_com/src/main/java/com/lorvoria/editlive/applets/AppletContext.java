/*
 * Holds the state shared by the applet's parts: status flags, the document source, UI components,
 * the spell checker, plugin loader, error reporter and a pending scroll position. Every field is
 * public and is set and read directly by other classes, for example AppletBridge and
 * MenuBarInitAction. Construction creates a fresh command handler and a single-assignment cell for
 * the document source. A static block sets commons-logging system properties when the class loads.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.AppletInfo;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.parameters.ParameterSource;
import com.lorvoria.editlive.applets.plugin.PluginLoader;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.java2.editor.view.scroll.ScrollPosition;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.ui.LookAndFeelSetup;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.cell.SingleAssignment;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class AppletContext {
    public boolean spellCheckDirty;
    public boolean initialized;
    public String statusText = "";
    public boolean loaded;
    public final SingleAssignment<String> docSource;
    public Container container;
    public SpellChecker spellChecker;
    public AppletInfo appletInfo;
    public boolean focused;
    public ErrorReporter errorReporter = new ErrorReporter();
    /**
     * Despite its name, this field holds the ParameterSource given to the constructor; the event
     * broadcaster is reached through commandHandler.
     */
    public final ParameterSource broadcaster;
    public JButton toolbarButton;
    public JFrame frame;
    public final EditorCommandHandler commandHandler;
    public AppletEventSender eventSender;
    public PluginLoader pluginLoader;
    /**
     * The field starts empty. MenuBarInitAction replaces it with the result of createMenuBar.
     */
    public Option2<ScrollPosition> pendingUpdates = Option2.none();
    public Supplier<Option2<JSFunctionCall>> jsCallbacks = Option2.noneSupplier();

    public AppletContext(ParameterSource broadcaster) {
        // The public constructor never supplies an initial source, so docSource starts as an empty
        // cell that AppletBridge.setDocumentSource can assign later.
        this(broadcaster, Option2.<String>none());
    }

    private AppletContext(ParameterSource broadcaster, Option2<String> initialDocSource) {
        super();
        this.broadcaster = broadcaster;
        this.commandHandler = EditorCommandHandler.editorCommandHandler(null);
        // A present source goes through DocSourceMapper into a cell that already holds the string.
        // An absent one goes through DocSourceDefault, which creates an empty cell.
        docSource = initialDocSource.mapOrElse(new DocSourceMapper(), new DocSourceDefault());
    }

    public void setErrorReporter(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    public static void setSystemLookAndFeel() {
        // This only takes effect when DialogUtils.useSystemLookAndFeel is set. If setLookAndFeel
        // fails, the failure is rethrown as a RuntimeException and LookAndFeelSetup.apply is
        // skipped.
        if (DialogUtils.useSystemLookAndFeel) {
            String systemLookAndFeel = UIManager.getSystemLookAndFeelClassName();
            try {
                UIManager.setLookAndFeel(systemLookAndFeel);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
            LookAndFeelSetup.apply();
        }
    }

    // Configures commons-logging to use the simple logger.
    static {
        // Any exception here, for example from a security manager, is printed rather than thrown,
        // so class initialization still succeeds.
        try {
            System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
            System.setProperty("org.apache.commons.logging.LogFactory", "org.apache.commons.logging.impl.LogFactoryImpl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
