/*
 * Re-runs the editor pane's style visibility update through the TidyFilterLoader it was created
 * with.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.functional.function.Action2;

final class RefreshCommand extends Action2 {
  private TidyFilterLoader outer;

  RefreshCommand(final TidyFilterLoader tidyFilterLoader) {
    this.outer = tidyFilterLoader;
  }

  @Override
  public final void perform() {
    outer.editorPane.updateStyleVisibility();
  }
}
