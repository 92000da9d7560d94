/*
 * Runs a LiveConnect method object against the applet internals and picks its loaded or not-loaded
 * behaviour. After loading, ifLoaded runs inside a privileged action handed to SwingRunner, and
 * its result goes back to the caller. Before that, ifNotLoaded runs directly on the calling
 * thread. The two convenience overloads pass Unit.unit to the synchronized generic execute, which
 * serializes calls on one executor.
 */
package com.lorvoria.editlive.applets.liveconnect.framework;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.data.Unit;
import com.lorvoria.threading.api.PriviledgedRunner;
import com.lorvoria.uitoolkit.runner.SwingRunner;

public class LiveConnectExecutor {

    private final Log log = LogFactory.getLog(getClass());

    public void execute(final AppletInternalMethods internals, final LiveConnectEffect0 method) {
        execute(internals, method, Unit.unit);
    }

    public <B> B execute(final AppletInternalMethods internals, final LiveConnectThunk<B> method) {
        // The cast is unchecked because LiveConnectThunk extends the raw LiveConnectF1, so the
        // generic call yields Object.
        return (B) execute(internals, method, Unit.unit);
    }

    public synchronized <A, B> B execute(final AppletInternalMethods internals, final LiveConnectF1 <A, B> method, final A argument) {

        if (log.isDebugEnabled()) {
            // Unit.unit marks a call with no real argument, so it is logged as "no argument"
            // instead of being printed.
            String argumentLog = (argument == Unit.unit) ? "no argument" : "argument: " + argument;
            log.debug("LiveConnect call: " + method.name() + ", " + argumentLog);
        }

        // Once the editor has loaded, the call runs privileged on the Swing thread; before that the method's default is used
        if (internals.isLoadingComplete()) {

            return SwingRunner.swingRunOrInvokeAndWait(PriviledgedRunner.runPrivilegedF(new Thunk<B>() {
                @Override
                public B get() {
                    log.debug("LiveConnect call to " + method.name() + " now active");
                    return method.ifLoaded(internals, argument);
                }
            }));
        } else {
            log.debug("LiveConnect call before editor initialized - returning default");
            return method.ifNotLoaded(internals, argument);
        }
    }

}
