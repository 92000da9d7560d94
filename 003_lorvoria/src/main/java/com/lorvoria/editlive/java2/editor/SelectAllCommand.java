/*
 * Selects the whole design pane and then moves the caret to the start of that selection.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.functional.function.Action2;

final class SelectAllCommand extends Action2 { 

  private TidyFilterLoader outer;

  SelectAllCommand(final TidyFilterLoader tidyFilterLoader) {
    this.outer = tidyFilterLoader;
  }

  @Override
  public final void perform() {
    outer.editorPane.designPane.selectAll();	  
    
    // setCaretPosition also moves the mark, so the selection made by selectAll is collapsed to a
    // caret at its start.
    final int start = outer.editorPane.designPane.getSelectionStart();
    outer.editorPane.designPane.setCaretPosition(start);
  }
}
