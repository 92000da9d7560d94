/*
 * When the onInitComplete parameter exists, broadcasts an event off the calling thread. The event
 * asks for that JavaScript function to be called with the onInitCompleteParams values as
 * arguments. Nothing happens when the parameter is absent.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.TaskRunner;

public class InitCompleteJSCallbackHandler {

	private final static Log log = LogFactory.getLog(InitCompleteJSCallbackHandler.class);

	public void handle(final Parameters parameters, final EditorCommandHandler broadcaster) {
		if (parameters.exists("onInitComplete")) {
			final String onInitCompleteFunctionName = parameters.get("onInitComplete");
			// Both values are read on the calling thread before the task is queued, and the task
			// captures them.
			final String[] preloadParams = parameters.getArray("onInitCompleteParams");
			
			log.debug("Executing onInitComplete JavaScript method");
			Runnable preload = new Runnable() {
				public void run() {
					// The runnable itself, not this handler, becomes the event source in the
					// broadcast below.
					JSFunctionCall jsFunction = new JSFunctionCall(onInitCompleteFunctionName, preloadParams);
					// 338: call a JavaScript function
					broadcaster.broadcastEvent(new TextEvent(this, 338, jsFunction, 0));
				}
			};

			// Runs asynchronously, so handle does not wait for the broadcast.
			TaskRunner.runAsync(preload);
		}
	}
}
