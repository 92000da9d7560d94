/*
 * Supplies the result for getSourceForEdit when no body range exists: an empty string if the
 * editor was ready, and the stored text otherwise.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.functional.function.Supplier;

final class EmptySourceIfHidden extends Supplier {

  private boolean editorReady;
  private String text;

  EmptySourceIfHidden(boolean editorReady, String text) {
    this.editorReady = editorReady;
    this.text = text;
  }

  public Object get() {
    return editorReady
        ? ""
        : text;
  }

}
