/*
 * Requests a JavaScript call by broadcasting, through the bean's event broadcaster, a TextEvent
 * that carries the function call. The caller itself is the event source and the extra int is -1.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.js;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.common.TextEvent;

public class DefaultJavascriptCaller implements JavascriptCaller {

  private final ELJBean bean;

  public DefaultJavascriptCaller(ELJBean bean) {
    this.bean = bean;
  }

  public void callJavascript(JSFunctionCall methodCall) {
    // 338: event asking the editor to invoke the given JavaScript function
    bean.getEventBroadcaster().broadcastEvent(new TextEvent(this, 338, methodCall, -1));
  }

}
