/*
 * Builds the content-language menu on demand. Each get reads the inline languages from the
 * editor's configuration and passes them to LanguageMenu, along with the editor-pane supplier and
 * a handler that broadcasts the chosen language.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.language.LanguageMenu;

import java.util.List;

final class ContentLanguageSupplier extends Supplier {
  private FormatActionHandler owner;
  ContentLanguageSupplier(FormatActionHandler owner) {
    this.owner = owner;
  }

  public Object get() {
    final XMLConfig xmlConfig = owner._handler.getEditor().getConfig();
    final List inlineLanguages = xmlConfig.getInlineLanguages();
    return LanguageMenu.create(new InlineLanguageHandler(owner), owner.editPaneSupplier, inlineLanguages);
  }

}
