/*
 * Defers cleaning of generic HTML clipboard content until get is called, then passes the per-paste
 * filter the chosen option's code and the pane's style sheet.
 */
package com.lorvoria.editlive.java2.editor.paste;

import com.lorvoria.editlive.java2.editor.clipboard.filter.LorvoriaPasteFilter;
import com.lorvoria.editlive.java2.editor.pastespecial.PasteSpecialOption;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.functional.function.Supplier;

import javax.swing.text.html.HTMLDocument;

/**
 * Supplies the result of importing HTML content with the pane's style sheet.
 */
final class HtmlImportTask extends Supplier {
    private LorvoriaPasteFilter converter;
    private String text;
    private PasteSpecialOption mode;
    private LorvoriaEditorPane pane;

    HtmlImportTask(LorvoriaPasteFilter converter, String text, PasteSpecialOption mode, LorvoriaEditorPane pane) {
        this.converter = converter;
        this.text = text;
        this.mode = mode;
        this.pane = pane;
    }

    @Override
    public final Object get() {
        // The style sheet is read from the pane at call time, and the document must be an
        // HTMLDocument for the cast to succeed.
        return converter.cleanHTML(text, null, mode.code(), ((HTMLDocument) pane.getDocument()).getStyleSheet());
    }
}
