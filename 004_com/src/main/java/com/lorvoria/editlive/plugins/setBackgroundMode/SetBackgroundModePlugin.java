/*
 * Listens to editor events once the editor is initialized and picks out custom action events whose
 * extra string starts with "setBackgroundMode". It parses that string into callback names,
 * captures the bean's on-screen image, hands it to JavaScript, and then marks the event handled.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.ChangeToBackgroundMode;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.event.SetBackgroundModeEvent;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.event.SetBackgroundModeEventParser;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.js.DefaultJavascriptCaller;

/**
 * Handles "setBackgroundMode" custom action events by capturing the editor
 * as an image and passing it back to JavaScript.
 */
public final class SetBackgroundModePlugin extends SafeLoadingPlugin
                                    implements EventListener, Plugin {

  /**
   * The parser and the capture worker are created once per plugin and reused for every matching
   * event.
   */
  private final SetBackgroundModeEventParser parser = new SetBackgroundModeEventParser();
  private final ChangeToBackgroundMode changeToBackgroundMode = new ChangeToBackgroundMode();

  public SetBackgroundModePlugin(ELJBean bean) {
    super(bean, "7.2", "SetBackgroundMode");
  }

  /**
   * Registration waits for editor initialization, so raiseEvent sees no events before then.
   */
  protected void editorInitialized() {
    getBean().getEventBroadcaster().registerBeanEditorListener(this);
  }

  public void raiseEvent(TextEvent event) {
    if (isSetBackgroundModeEvent(event)) {
      handleEvent(event);
    }
  }

  private boolean isSetBackgroundModeEvent(TextEvent event) {
    return isCustomActionRaiseEvent(event) &&
            event.getExtraString().startsWith("setBackgroundMode");
  }

  /**
   * Both values must match exactly, action command 82 and extra int 0; any other pair is ignored
   * before the string is checked.
   */
  private boolean isCustomActionRaiseEvent(TextEvent event) {
    return event.getActionCommand() == 82 &&
            event.getExtraInt() == 0;
  }

  private void handleEvent(TextEvent event) {
    SetBackgroundModeEvent setBackgroundModeEvent = parser.parse(event.getExtraString());
    // The bean itself is the component captured, and a fresh JavaScript caller is built for each
    // event.
    changeToBackgroundMode.go(getBean(), setBackgroundModeEvent, new DefaultJavascriptCaller(getBean()));
    // The event is marked handled only after parsing, capture and the callback succeed; an
    // exception on the way leaves it unhandled.
    event.setHandled(true);
  }

}
