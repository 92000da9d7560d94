/*
 * When performed, broadcasts an indexed event whose index is the width resolved from the auto size
 * spec. It is the counterpart to choosing a percentage in the page-width menu.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.core.Task;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.imagesize.ImageSizeSpec;

final class ResetPageWidthHandler extends Task {
  private FormatActionHandler owner;
  ResetPageWidthHandler(FormatActionHandler owner) {
    this.owner = owner;
  }

  public void perform() {
    owner.broadcaster.broadcastEvent(TextEventFactory.newIndexedEvent(ImageSizeSpec.resolveWidth(ImageSizeSpec.auto())));
  }
}
