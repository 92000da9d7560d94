package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.highlight.Painters;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * A highlighter that ONLY returns the editor's selection.
 *
 * This is a bit of a hack, it does this by just returning any highlight that
 * spans the same text as the current selection and also not returning caret
 * highlights.
 *
 * Also it adjusts the size of empty rects.
 */
public final class SelectionHighlighter extends DefaultHighlighter {
    private final EditorPane editorPane;

    public SelectionHighlighter(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final Highlighter.Highlight[] getHighlights() {
        // The result holds at most one entry: the last highlight spanning exactly the selection
        // that is not caret-painted. Otherwise it is an empty array.
        Highlighter.Highlight[] localHighLights = super.getHighlights();

        Highlighter.Highlight[] sah = new Highlight[0];

        // Return any highlight that is the same as the selection and is not a caret
        for (Highlighter.Highlight h : localHighLights) {
            if(h.getStartOffset() == editorPane.getSelectionStart() &&
                    h.getEndOffset() == editorPane.getSelectionEnd() &&
                    !(h.getPainter() instanceof Painters.CaretPainter)) {
                sah = new Highlighter.Highlight[] {h};
            }
        }

        return sah;
    }

    @Override
    public final void paintLayeredHighlights(Graphics g, int p0,
                                             int p1, Shape viewBounds, JTextComponent editor,
                                             View view) {
        Rectangle r = ViewUtils.toRectangle(viewBounds);

        // Bounds that are zero wide but have height are widened to 5 pixels, so a highlight over
        // an empty span still paints.
        if (r.width == 0 && r.height > 0) {
            r = new Rectangle(r.x, r.y, 5, r.height);
        }

        super.paintLayeredHighlights(g, p0, p1, r, editor, view);
    }
}
