/*
 * Holds the applet's mutable state: content strings, UI components, loading flags and parsed
 * parameters, along with the editor command handler and a JavaScript invoker. The constructor sets
 * up the interpreters, a config-as-text decoder and a JavaScript invoker. That invoker gets the
 * page object through a thunk, so the object is read from AppletInternalMethods only when the
 * invoker asks for it. installAndReturnFunkyProgressPanel registers a progress panel controller as
 * an editor listener. uninstallProgressPanelController later removes that stored controller and
 * adds a listener that only logs, so the install must run first.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.edge.javax.swing.DefaultUIManagerEdge;
import com.lorvoria.edge.javax.swing.UIManagerEdge;
import com.lorvoria.editlive.AppletBean;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.enums.Mode;
import com.lorvoria.editlive.applets.interpreters.Interpreter;
import com.lorvoria.editlive.applets.interpreters.Interpreters;
import com.lorvoria.editlive.applets.js.JSInvoker;
import com.lorvoria.editlive.applets.js.JSInvokerFactory;
import com.lorvoria.editlive.applets.parameters.api.InternalParameters;
import com.lorvoria.editlive.applets.parameters.converters.SetConfigAsTextParamDecoder;
import com.lorvoria.editlive.applets.parameters.converters.ShowAsButtonParameters;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.dancecommander.DanceCommander;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.funky.FunkyProgressPanelController;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

import netscape.javascript.JSObject;

public final class ELJAppletState {
	static {
		// Runs LoggingSetup once, when the class is initialized, so it has run before any
		// instance's Log field is created.
		new LoggingSetup().setup();
	}

    /**
     * Named after EditLiveJava rather than this class, so the messages appear under the applet's
     * logger.
     */
    Log log = LogFactory.getLog(EditLiveJava.class);

    public JSInvoker jsInvoker;

    public final Interpreters i;
    public final Interpreter<Mode> modes;
    public final F<String, String> setConfigAsTextParamDecoder;
    private final UIManagerEdge uiManager;

    public ErrorReporter errReport = new ErrorReporter();

    public boolean inFrame;

    public JFrame popUpFrame;
    public JButton popoutButton;

    public final EditorCommandHandler edCommand;
    /**
     * These content fields start as empty strings rather than null, while sCharSet has no
     * initializer and stays null until it is assigned.
     */
    public String sDocument = "";
    public String sBody = "";
    public String sStyle = "";
    public String sXMLURL = "";
    public String sXML = "";
    public String sPageID = "";

    public String sCharSet;

    private FunkyProgressPanelController fppc;
    public PopoutModeController popoutModeController;

    public Container eljPanel;
    public JMenuBar eMenuBar;

    public Editor winEditor;
    public AppletBean bean;


    public boolean loadingComplete;
    public String cacheID;
    public boolean pageLoaded;
    public boolean cacheRunning;
    public boolean editorShown;
    public boolean editorInitialized;
    public boolean menuBarCreated;
    public boolean toolbarCreated;

    public final InternalParameters parameters;
    final ShowAsButtonParameters showAsButtonParameters;
    /**
     * Reads the jsInvoker field each time it is called, so assigning a new invoker to that public
     * field redirects later asynchronous calls.
     */
    public Effect1<JSFunctionCall> invokeJsAsync = new Effect1<JSFunctionCall>() {
      public void perform(final JSFunctionCall jsFunctionCall) {
        jsInvoker.invokeFunctionAsync(jsFunctionCall);
      }
    };

    public DanceCommander danceCommander () {
        return edCommand.danceCommander();
    }

    public ELJAppletState(final AppletInternalMethods appletInternalMethods, final InternalParameters parameters) {
      // Passing null makes the main constructor create a new EditorCommandHandler.
      this(appletInternalMethods, parameters, null);
    }

    public ELJAppletState(final AppletInternalMethods appletInternalMethods,
                          final InternalParameters parameters, final EditorCommandHandler edCommand) {
        i = new Interpreters();
        modes = i.mode;
        setConfigAsTextParamDecoder = new SetConfigAsTextParamDecoder();
        uiManager = new DefaultUIManagerEdge();
        this.parameters = parameters;
        showAsButtonParameters = new ShowAsButtonParameters(parameters);
        jsInvoker = new JSInvokerFactory().createJSInvoker(new Thunk<JSObject>() {
            public JSObject get() {
                return appletInternalMethods.jsObject();
            }
        });
        this.edCommand = edCommand == null ? new EditorCommandHandler() : edCommand;
    }

    public boolean isMenuBarCreated() {
      return menuBarCreated;
    }

    public void setErrReport(ErrorReporter errReport) {
      this.errReport = errReport;
    }

    public void setSystemLookAndFeel() {
        // Changes the look and feel only when the static UIUtils.setLookAndFeel flag is true.
        if(UIUtils.setLookAndFeel)
	         uiManager.setSystemLookAndFeel();
    }

    public void uninstallProgressPanelController() {
        edCommand.removeEditorListener(fppc);
        EventListener listener = new EventListener() {
            public void raiseEvent(TextEvent e) {
                // Only events whose action command equals 83 are handled, and only a non-empty
                // extra string is logged.
                if (e.getActionCommand() == 83) {
                    String message = e.getExtraString();

                    if (message.length() > 0) {
                        log.debug(message);
                    }
                }
            }
        };
        edCommand.registerEditorListener(listener);
    }

    public Container installAndReturnFunkyProgressPanel() {
        // Creates and registers a new controller on each call, so calling it twice leaves two
        // listeners registered, while fppc keeps only the latest one for later removal.
        installProgressPanelController();
        return fppc.getPanel();
    }

    private void installProgressPanelController() {
        fppc = new FunkyProgressPanelController(EditorCommandHandler.getProductName());
        edCommand.registerEditorListener(fppc);
    }

}
