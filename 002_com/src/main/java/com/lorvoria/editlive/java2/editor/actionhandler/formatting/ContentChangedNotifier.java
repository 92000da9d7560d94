/*
 * A task that, when performed, broadcasts simple event 351 through the owning format handler's
 * broadcaster.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.core.Task;

final class ContentChangedNotifier extends Task {
  private FormatActionHandler owner;
  ContentChangedNotifier(FormatActionHandler owner) {
    this.owner = owner;
  }

  public void perform() {
    owner.broadcaster.broadcastSimpleEvent(351);
  }
}
