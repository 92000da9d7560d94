/*
 * Creates a new page-width menu on each get. The menu is wired with the size source and three
 * handlers: one resets the width, one broadcasts event 351, and one applies a chosen percentage.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.editlive.java2.editor.imagesize.ImageSizeMenu;

final class PageWidthSupplier extends Supplier {
  private FormatActionHandler owner;
  PageWidthSupplier(FormatActionHandler owner) {
    this.owner = owner;
  }

  public Object get() {
    return new ImageSizeMenu(owner.pageWidthSource, new ResetPageWidthHandler(owner), new ContentChangedNotifier(owner), new PageWidthSelectHandler(owner));
  }
}
