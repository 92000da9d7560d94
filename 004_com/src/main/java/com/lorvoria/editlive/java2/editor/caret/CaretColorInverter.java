package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.color.Luminence;
import com.lorvoria.editlive.java2.editor.css.EColorValue;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

/**
 * Listen to caret changes and change the colour of the caret to make it stand out a little more.<br/>
 * Uses LUMINENCE_DIFFERENCE to decide whether the inverse of the background colour differs enough
 * from the background. If it does, the inverse colour is used; otherwise the default colour is used.
 */
public class CaretColorInverter implements ChangeListener {

    /**
     * Only used to compare the background against its inverse, never on its own.
     */
    private final Luminence lumiunence = new Luminence();
    private final Color defaultColor;
    private final HTMLPane htmlPane;
    /**
     * This is a ratio of (L + 0.05) values, not a difference, so it is always at least 1.
     */
    private final int LUMINENCE_DIFFERENCE = 2; //minimum luminance ratio required to use the inverse colour.



    /** Creates a new instance of CaretColorInverter */
    public CaretColorInverter(Color defaultColor, HTMLPane htmlPane) {
        this.defaultColor = defaultColor;
        this.htmlPane = htmlPane;
    }

    /** @see ChangeListener#stateChanged */
    public void stateChanged(final ChangeEvent e) {
        final Caret c = (Caret)e.getSource();
        final Object attribute = getBackgroundColor(c);

        if (attribute == null) {
            htmlPane.setCaretColor(defaultColor);
        } else {
            final Color color = EColorValue.parseCSSValue(attribute);
            // XOR with 0xffffff flips the three RGB channels and leaves the alpha bits alone, e.g.
            // 0xff0000 becomes 0x00ffff. Mid greys such as 0x808080 flip to nearly the same
            // colour.
            final Color inverse = new Color(color.getRGB() ^ 0xffffff);

            //calculate the luminence of the colours we are comparing.
            final double L1 = lumiunence.calculate(color);
            final double L2 = lumiunence.calculate(inverse);

            //check that the colors differ enough.
            final double ratio = (Math.max(L1, L2) + 0.05) / (Math.min(L1, L2) + 0.05);
            // With luminances 0.5 and 0.2 the ratio is 0.55 / 0.25 = 2.2, so the inverse is used.
            // A mid grey gives close to 1, so it falls back to the default.
            final Color newColor = ratio < LUMINENCE_DIFFERENCE ? defaultColor : inverse;

            htmlPane.setCaretColor(newColor);
        }
    }

    /**
     * Returns the background of the HTML element at a caret position, using the LorvoriaStyleSheet
     * @param c - The caret
     * @return the html background color of the caret
     */
    private Object getBackgroundColor(final Caret c) {
        final LorvoriaHTMLDocument doc = htmlPane.getLorvoriaDocument();
        final LorvoriaStyleSheet ss = (LorvoriaStyleSheet)doc.getStyleSheet();
        // With a selection, the colour at its start decides the caret colour.
        final int pos = Math.min(c.getDot(), c.getMark());

        // The lookup runs character, then paragraph, then body, and the first non-null wins. If
        // all three are null the caller uses the default colour.
        Object attribute = getBackgroundColor(ss, doc.getCharacterElement(pos));
        if (attribute == null) attribute = getBackgroundColor(ss, doc.getParagraphElement(pos));
        if (attribute == null) attribute = getBackgroundColor(ss, ElementUtils.getBodyElement(doc));

        return attribute;
    }

    private Object getBackgroundColor(final LorvoriaStyleSheet ss, final Element thing) {
        final ViewAttributeSet as = ss.getStyleAttributesFor(thing);
        return as.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
    }
}
