/*
 * Runs the JavaScript callbacks named in applet parameters when initialization completes or fails.
 * Each runner gets the callback name from the ParameterSource as a lazy option through
 * loadCallbackScripts, which logs it. The runner then iterates that option, formats a
 * JSFunctionCall with ScriptCallFormatter and broadcasts it as a TextEvent, so nothing runs when
 * the parameter is absent.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.parameters.ParameterSource;
import com.lorvoria.editlive.applets.keys.ParameterKey;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.java2.editor.script.ScriptCallFormatter;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Supplier;

public final class AppletCallbacks {

    private static final Log log = LogFactory.getLog(AppletCallbacks.class);

    private AppletCallbacks() {
    };

    public static void runOnInitComplete(Supplier<AppletLifecycleStage> stage, ParameterSource p, TextEventBroadcaster b)
    {
        final Option2<String> jsCalls = loadCallbackScripts("OnInitComplete callback: ", p, ParameterKey.onInitComplete);
        for (String jsCall : jsCalls) {
            // Only run the callback while the applet is still open.
            if (stage.get() == AppletLifecycleStage.OPEN) {
                log.debug("Executing onInitComplete JavaScript method");
                // The stage supplier is read again at call time. The complete callback receives
                // the onInitCompleteParams values as arguments, while the failure callback below
                // is formatted with none.
                broadcastJsCall(b, ScriptCallFormatter.format(jsCall, p.getStringArray(ParameterKey.onInitCompleteParams)));
            }
        }
    }

    public static void runOnInitFailed(ParameterSource p, TextEventBroadcaster b) {
        final Option2<String> jsCalls = loadCallbackScripts("OnInitFailed callback: ", p, ParameterKey.onInitFailed);
        for (String jsCall : jsCalls) {
            log.debug("Executing onInitFailed JavaScript method");
            broadcastJsCall(b, ScriptCallFormatter.format(jsCall));
        }
    }

    private static Option2<String> loadCallbackScripts(String hint, ParameterSource p, ParameterKey key) {
      final Option2<String> lazy   = p.getLazy(key);
      // The option itself is logged, so the debug line shows whether the parameter was present.
      log.debug(hint + lazy);
      return lazy;
    }

    private static void broadcastJsCall(TextEventBroadcaster b, JSFunctionCall call) {
        // The event carries Unit.UNIT as its source, 338 as its id, the call as data and 0 as its
        // last argument. Every listener on the broadcaster receives it.
        b.broadcastEvent(new TextEvent(Unit.UNIT, 338, call, 0));
    }
}
