/*
 * Recolors the caret on each caret change so it stays visible against the background under the
 * start of the selection. The CSS background color is taken from the character element, then the
 * paragraph element, then the body element, whichever first defines one. A found color is replaced
 * by its RGB inverse, which is kept only if its contrast ratio with the background reaches 2.0;
 * otherwise, and when no background is defined, the configured default color is set.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.color.ColorLuminance;
import com.lorvoria.editlive.java2.editor.css.CssColors;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

/**
 * A change listener that updates the caret color based on the background color of nearby
 * elements.
 *
 * @see EditorPane#setCaretColor(Color)
 */
public final class CaretColorUpdater implements ChangeListener {

    private final Color defaultColor;
    private final EditorPane editor;

    public CaretColorUpdater(Color defaultColor, EditorPane editor) {
        this.defaultColor = defaultColor;
        this.editor = editor;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        Caret caret = (Caret) e.getSource();
        EditorDocument doc = editor.getEditorDocument();
        EditorStyleSheet styleSheet = (EditorStyleSheet) doc.getStyleSheet();
        // The lower of dot and mark is used, so a selection is colored by where it starts,
        // whichever direction it was dragged in.
        Element charElement = doc.getCharacterElement(
            Math.min(caret.getDot(), caret.getMark()));
        Object bgColor = getBackgroundColor(styleSheet, charElement);
        if (bgColor == null) {
            bgColor = getBackgroundColor(styleSheet, doc.getParagraphElement(Math.min(caret.getDot(), caret.getMark())));
        }
        if (bgColor == null) {
            bgColor = getBackgroundColor(styleSheet, EditLiveUtils.getBodyElement(doc));
        }

        if (bgColor == null) {
            editor.setCaretColor(defaultColor);
        } else {

            Color background = CssColors.toColor(bgColor);
            // XOR with 0xffffff flips red, green and blue, e.g. 0x336699 becomes 0xCC9966; the
            // one-argument Color constructor makes the result opaque.
            Color shouldBeInverse = new Color(background.getRGB() ^ 0xffffff);
            double backgroundLum = ColorLuminance.luminance(background);
            double underColorLum = ColorLuminance.luminance(shouldBeInverse);

            // Fall back to the default color when the inverse does not contrast enough with the background
            double colorContrastRatio = (Math.max(backgroundLum, underColorLum) + 0.05) / (Math.min(backgroundLum, underColorLum) + 0.05);
            // Mid-gray 0x808080 inverts to 0x7F7F7F, so both luminances are almost equal, the
            // ratio is near 1 and the default color is used.
            Color caretColor = colorContrastRatio < 2.0 ? defaultColor : shouldBeInverse;
            editor.setCaretColor(caretColor);
        }
    }

    private static Object getBackgroundColor(EditorStyleSheet styleSheet, Element charElement) {
        return styleSheet.getElementAttributes(charElement).getAttribute(CSS.Attribute.BACKGROUND_COLOR);
    }
}
