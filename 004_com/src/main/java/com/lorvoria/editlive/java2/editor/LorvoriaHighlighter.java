/*
 * Swing highlighter for the HTML pane that reports only the selection highlight and paints layered
 * highlights inside bounds widened by LorvoriaRectangleConverter.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.spelling.wintertree.BackgroundChecker;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public final class LorvoriaHighlighter extends DefaultHighlighter
{

    private final HTMLPane pane;

    private final LorvoriaRectangleConverter converter;

    public LorvoriaHighlighter(HTMLPane pane)
    {
        this.pane = pane;
        converter = new LorvoriaRectangleConverter();
    }

    /**
     * Returns only the highlight that matches the pane's current selection,
     * ignoring spell checking underlines.
     */
    public Highlight[] getHighlights()
    {
        Highlight[] parent = super.getHighlights();
        // Starts empty, so the result has length 0 when nothing matches; if several highlights
        // match the selection offsets, the last one scanned wins.
        Highlight[] h = new Highlight[0];
        for (int i = 0; i < parent.length; i++) {
            Highlight aParent = parent[i];

            if (aParent.getStartOffset() == pane.getSelectionStart()
                    && aParent.getEndOffset() == pane.getSelectionEnd()
                    && !(aParent.getPainter() instanceof BackgroundChecker.ZigZagHighlightPainter)) {
                h = new Highlight[1];
                h[0] = aParent;
            }
        }
        return h;
    }

    public void paintLayeredHighlights(Graphics g, int startOffset, int endOffset, Shape viewBounds, JTextComponent editor, View view) 
    {
        // A zero-width view rectangle with positive height becomes 5 wide, so layered highlights
        // over it still have an area to paint.
        final Rectangle viewRect = converter.convert(viewBounds);
        super.paintLayeredHighlights(g, startOffset, endOffset, viewRect, editor, view);
    }

}
