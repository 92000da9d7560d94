/*
 * Converts a chosen percentage into a page width and broadcasts it as an indexed event. percent
 * wraps the integer in a size spec, and the value resolveWidth returns becomes the event's index.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.function.Consumer;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.imagesize.ImageSizeSpec;

final class PageWidthSelectHandler extends Consumer<Integer> {
  private FormatActionHandler owner;
  PageWidthSelectHandler(FormatActionHandler owner) {
    this.owner = owner;
  }

  public void perform(Integer integer) {
    owner.broadcaster.broadcastEvent(TextEventFactory.newIndexedEvent(ImageSizeSpec.resolveWidth(ImageSizeSpec.percent(integer))));
  }
}
