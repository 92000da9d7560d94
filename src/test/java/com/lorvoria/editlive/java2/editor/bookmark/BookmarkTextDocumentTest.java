package com.lorvoria.editlive.java2.editor.bookmark;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The bookmark name field's document, which drops only the characters that break a bookmark's
 * address: '#', '"' and '\''.
 */
public class BookmarkTextDocumentTest {

    @Test
    public void aPastedNameLosesOnlyItsHashAndQuotes() throws Exception {
        BookmarkTextDocument document = new BookmarkTextDocument();
        document.insertString(0, "Étape 2 \"fin\"#l'autre", null);
        assertEquals("Étape 2 finlautre", document.getText(0, document.getLength()));
    }
}
