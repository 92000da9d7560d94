/*
 * Finds the text colour at the caret as a hex string, for a StyleConstants key and its CSS
 * counterpart. The pending input attributes are tried first. Next come the resolved attribute of
 * the character element at the caret and then that of its paragraph element. Black is used when
 * all three give nothing, so the string is never built from a null colour.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.view.ColorUtils;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

public final class ColorValues
{
    public static String colorValue(EditorPane editorPane, Object styleConstantsAttribute, CSS.Attribute cssAttribute) {
        EditorDocument ed = (EditorDocument)editorPane.getDocument();

        AttributeSet inputAttributes = editorPane.getInputAttributes();
        Color color = ColorAttributes.toColor(inputAttributes.getAttribute(cssAttribute));
        if (color == null) {
            Element currentElement = ed.getCharacterElement(editorPane.getCaretPosition());
            color = colorFromElement(styleConstantsAttribute, editorPane, currentElement);
        }
        if (color == null) {
            Element currentElement = ed.getParagraphElement(editorPane.getCaretPosition());
            color = colorFromElement(styleConstantsAttribute, editorPane, currentElement);
        }
        if (color == null) {
            color = Color.black;
        }
        return ColorUtils.toHexString(color);
    }

    /**
     * The cast assumes that a resolved attribute, when present, is a Color.
     */
    private static Color colorFromElement(Object styleConstantsAttribute, EditorPane editorPane, Element currentElement) {
        return (Color)ElementUtils.getResolvedAttribute(styleConstantsAttribute, editorPane, currentElement);
    }
}
