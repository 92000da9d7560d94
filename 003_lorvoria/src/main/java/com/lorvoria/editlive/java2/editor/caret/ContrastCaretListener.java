package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.color.ColorLuminance;
import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

/**
 * Listens for changes of the caret and changes the colour of the caret so that
 * it stays visible against the background colour at the caret.
 * <p/>
 * The background colour is taken from the CSS of the character element, the
 * paragraph element or the body, in that order.
 */
public final class ContrastCaretListener implements ChangeListener {

    private final Color defaultCaretColor;
    private final EditorPane editor;

    public ContrastCaretListener(Color defaultCaretColor, EditorPane editor) {
        this.defaultCaretColor = defaultCaretColor;
        this.editor = editor;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {

        // Take a list of all the background colour paths
        // Pick an item to take the colour from in the following order:
        // - First one that exists
        // - If not, just use the editor's body's background path

        Caret caret = (Caret) e.getSource();
        EditorDocument doc = editor.getEditorDocument();
        EditorStyleSheet styles = (EditorStyleSheet) doc.getStyleSheet();


        // The lower of dot and mark is used, so with a selection the colour comes from the
        // selection's start whichever direction it was made in.
        int dot = Math.min(caret.getDot(), caret.getMark());

        Object background;
        // Each lookup runs only when the one before found no background, so a character-level
        // colour wins over the paragraph, and the paragraph over the body.
        if ((background = backgroundAttribute(styles, doc.getCharacterElement(dot))) == null) {
            if ((background = backgroundAttribute(styles, doc.getParagraphElement(dot))) == null) {
                background = backgroundAttribute(styles, ElementUtils.getBodyElement(doc));
            }
        }

        // No background-color was set on the character, the paragraph or the body, so the default
        // caret colour is kept.
        if (background == null) {
            editor.setCaretColor(defaultCaretColor);
        } else {

            Color bg = ColorAttributes.toColor(background);
            // XOR with 0xffffff inverts only the red, green and blue bytes, e.g. 0x336699 becomes
            // 0xCC9966.
            Color reversed = new Color(bg.getRGB() ^ 0xffffff);

            double bgLuminance = ColorLuminance.relativeLuminance(bg);
            double revLuminance = ColorLuminance.relativeLuminance(reversed);

            // Contrast ratio between the background and its inverse
            double lighter = Math.max(bgLuminance, revLuminance) + 0.05;
            // The 0.05 added to both luminances keeps the ratio finite when the darker luminance
            // is zero.
            double darker = Math.min(bgLuminance, revLuminance) + 0.05;
            double contrast = lighter / darker;

            // A background near mid brightness is close to its own inverse, so the ratio stays
            // below 2 and the inverse would not stand out; the default caret colour is used then.
            Color newCaretColor = contrast < 2.0
                    ? defaultCaretColor
                    : reversed;
            editor.setCaretColor(newCaretColor);
        }
    }

    /**
     * Returns null when the style for the element has no background-color, which drives the
     * fallback chain above.
     */
    private static Object backgroundAttribute(EditorStyleSheet styles, Element el) {
        return styles.getStyleFor(el).getAttribute(CSS.Attribute.BACKGROUND_COLOR);
    }


}
