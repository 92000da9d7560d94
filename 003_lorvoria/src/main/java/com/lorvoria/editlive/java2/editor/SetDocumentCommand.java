/*
 * Loads HTML into the editor pane. It parses the markup and starts the load timer, then optionally
 * adds document style rules, registers the pane for undoable edits, sets the base URL and applies
 * gridlines. The steps run in a fixed order on the document produced by parseDocument.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.clipboard.convert.ClipboardConverter;
import com.lorvoria.functional.function.Action2;

import java.net.URL;

final class SetDocumentCommand extends Action2 {
  private TidyFilterLoader outer;

  private String html;
  private URL baseUrl;

  SetDocumentCommand(final TidyFilterLoader tidyFilterLoader, String html, java.net.URL baseUrl) {
    this.outer = tidyFilterLoader;
    this.html = html;
    this.baseUrl = baseUrl;
  }

  @Override
  public final void perform() {
    outer.editorPane.parseDocument(html);
    outer.editorPane.getLoadTimer().start("Document Parser");

    // Style rules from the loader are added only when the configuration defines no node at
    // document.html.head.style; otherwise they are skipped and the skip is logged.
    if (outer.styleRules != null) {
      if (outer.editorPane.commandHandler.getConfig().getNodeFor("document.html.head.style") == null) {
        outer.editorPane.document.getStyleSheet().addRule(ClipboardConverter.toStyleRule(outer.styleRules));
      } else {
        EditorPane.log.debug("Not loading document styles, configuration file has overriding styles set");
      }
    }
    outer.editorPane.document.addUndoableEditListener(outer.editorPane);

    // The check is a case-sensitive substring test, so markup that spells the tag as <BASE still
    // gets the base URL set here.
    if (!html.contains("<base"))
      outer.editorPane.document.setBase(baseUrl);
    // baseUrl is dereferenced unconditionally, so it must be non-null even when the HTML supplies
    // its own base.
    outer.editorPane.commandHandler.setDocumentBaseURL(baseUrl.toExternalForm());
    
    EditorPane.log.debug("Setting document on JTextPane");
    outer.editorPane.applyGridlines(outer.editorPane.document);
  }
}
