/*
 * Runs a named custom action on the bridge. Before load the action is not run in this call; it is
 * wrapped in a task and posted through EditorDispatch.postTask. Once loaded, it runs directly
 * within the dispatched call.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.TypedHandler;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;

public final class PerformCustomActionHandler extends TypedHandler<String> {

  public PerformCustomActionHandler() {
    super("performCustomActionLiveConnect");
  }

  @Override
  public void runUnloaded(final AppletBridge bridge, final String action) {
    EditorDispatch.postTask(new Task() {
      @Override
      public void perform() {
        bridge.performAction(action);
      }
    });
  }

  @Override
  public void runLoaded(final AppletBridge bridge, final String action) {
    bridge.performAction(action);
  }

}
