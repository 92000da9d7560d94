/*
 * Reports whether the bean has a spelling error once loaded; before load it answers false without
 * touching the bridge.
 */
package com.lorvoria.editlive.applets.liveconnect.handlers;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.ValueHandler;

public final class HasSpellingErrorHandler extends ValueHandler<Boolean> {

  public HasSpellingErrorHandler() {
    super("hasSpellingError");
  }

  @Override
  public Boolean runUnloaded() {
    return false;
  }

  @Override
  public Boolean runLoaded(final AppletBridge bridge) {
    return bridge.getBean().hasSpellingError();
  }

}
