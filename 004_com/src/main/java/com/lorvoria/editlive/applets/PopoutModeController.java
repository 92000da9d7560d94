/*
 * Broadcasts simple editor events that switch to window mode (event 4) or to browser mode (event
 * 5), using only the broadcaster given at construction.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.common.EditorEventBroadcaster;

public class PopoutModeController {

	private final EditorEventBroadcaster broadcaster;

	public PopoutModeController(EditorEventBroadcaster broadcaster) {
		this.broadcaster = broadcaster;
	}
	
	public void windowMode() {
		// 4: window mode
		broadcaster.broadcastSimpleEvent(4);
	}

	public void browserMode() {
		// 5: browser mode
		broadcaster.broadcastSimpleEvent(5);
	}
}
