/*
 * Base for every bridge call: a name used in log messages plus two entry points, one that the
 * dispatcher calls before the editor is editing and one it calls after.
 */
package com.lorvoria.editlive.applets.liveconnect;

import com.lorvoria.editlive.applets.AppletBridge;

public abstract class NamedHandler<A, B> {

  public NamedHandler(final String name) {
    this.name = name;
  }

  private final String name;

  public String getName() {
    return name;
  }

  public abstract B invokeUnloaded(final AppletBridge bridge, final A input);

  public abstract B invokeLoaded(final AppletBridge bridge, final A input);

}
