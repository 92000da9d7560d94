/*
 * Turns raw applet parameters and configuration items into typed editor startup settings. Each
 * accessor sends a named string through the matching interpreter from the shared Interpreters
 * instance. Two private helpers do this: one reads applet parameters and the other reads
 * configuration items. Tab placement is resolved once in the constructor and cached. The other
 * settings are read and resolved again on each call.
 */
package com.lorvoria.editlive.dancecommander;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.enums.AppletParameters;
import com.lorvoria.editlive.applets.enums.Mode;
import com.lorvoria.editlive.applets.enums.TabPlacement;
import com.lorvoria.editlive.applets.interpreters.Interpreter;
import com.lorvoria.editlive.applets.interpreters.Interpreters;
import com.lorvoria.editlive.applets.parameters.api.InternalParameters;
import com.lorvoria.editlive.java2.config.Config;
import com.lorvoria.editlive.safetynet.CrashAction;
import com.lorvoria.functional.closures.F;

/** Interprets applet parameters and configuration settings. */
public final class DanceCommander {
	/** Grab an AppletParameters interpreter. */
	private final Interpreters i = new Interpreters();
	private final Config config;
	private final InternalParameters params;
	private final TabPlacement tabPlacement;

    public DanceCommander(Config config, InternalParameters params) {
        this.config = config;
        this.params = params;
        // Resolved once here, so later changes to this config item are not seen. It must come
        // after config is assigned, because the helper reads that field.
        this.tabPlacement = interpretConfigSetting("wysiwygEditor.tabPlacement", i.tabPlacement);
    }
    
	public Mode startupMode() {
		return interpretParam(AppletParameters.startupMode, i.mode);
	}

	public boolean hideTabsInBrowser() {
		return interpretParam(AppletParameters.hideTabsInBrowser, i.hideTabsInBrowser);
	}
	
	public TabPlacement tabPlacement() {
		return tabPlacement;
	}

	public boolean showTabs() {
		// Comes from the cached placement, so it always agrees with tabPlacement().
		return tabPlacement.showTabs;
	}

    /** Combines the crash action function and text parameters into a crash action, if both are present. */
    public Optional<CrashAction> crashAction() {
        return interpretParam(AppletParameters.crashActionFunction, i.crashActionFunction).bind(new F<JSFunctionCall, Optional<CrashAction>>() {
            public Optional<CrashAction> apply(final JSFunctionCall fn) {
                // The text parameter is read only when a function was resolved. The action pairs
                // that text with the function captured from the outer callback.
                return interpretParam(AppletParameters.crashActionText, i.crashActionText).map(new F<String, CrashAction>() {
                    public CrashAction apply(String s) {
                        return CrashAction.nu(s, fn);
                    }
                });
            }
        });
	}
    
	public boolean showCodeView() {
		return interpretConfigSetting("sourceEditor.enabled", i.sourceEditorEnabled);
	}
	
	public boolean disableToolTips() {
		return interpretConfigSetting("wysiwygEditor.disabletooltips", i.disableTooltips);
	}
	
	public Boolean loadContentOnSwingThread() {
		return interpretConfigSetting("wysiwygEditor.loadContentOnSwingThread", i.loadContentOnSwingThread);
	}
	
	private <T> T interpretParam(AppletParameters paramName, Interpreter<T> interpreter) {
		params.exists(paramName);
		// The raw parameter string goes to the interpreter unchecked, and the interpreter alone
		// decides the typed result.
		final String s = params.get(paramName);
		final T t = interpreter.resolve(s);
		return t;
	}
	
	private <T> T interpretConfigSetting(String setting, Interpreter<T> interpreter) {
		// Reads the item by its dotted key and passes the raw string straight to the interpreter.
		final String s = config.getItem(setting);
		final T t = interpreter.resolve(s);
		return t;
	}
}
