/*
 * Routes each bridge call to one of a handler's two entry points: invokeUnloaded, called directly,
 * while the bridge is not editing, or invokeLoaded, wrapped in a supplier and handed to
 * EditorDispatch.getSync, once it is. The value returned by either path is the call's result.
 * invoke is synchronized, so calls on one dispatcher run one at a time.
 */
package com.lorvoria.editlive.applets.liveconnect;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editor.deferred.Deferreds;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Supplier;

public final class LiveConnectDispatcher {

  private final Log log = LogFactory.getLog(getClass());

  public synchronized <A, B> B invoke(
      final AppletBridge bridge,
      final NamedHandler<A, B> handler,
      final A input) {
    // The argument text is built only when debug logging is on; Unit.INSTANCE is matched by
    // identity and logged as no argument.
    if (log.isDebugEnabled()) {
      final String argument = input == Unit.INSTANCE
          ? NO_ARGUMENT
          : "argument: " + input;
      log.debug("LiveConnect call: " + handler.getName() + ", " + argument);
    }
    final boolean preInit = !bridge.isEditing();
    if (preInit) {
      log.debug("LiveConnect call before editor initialized - returning default");
      return handler.invokeUnloaded(bridge, input);
    } else {
      return
          EditorDispatch.getSync(
              Deferreds.wrapGet(
                  new Supplier<B>() {
                    @Override
                    public B get() {
                      log.debug("LiveConnect call to " + handler.getName()
                          + " now active");
                      return handler.invokeLoaded(bridge, input);
                    }
                  }));
    }
  }

  private static final String NO_ARGUMENT = "no argument";

}
