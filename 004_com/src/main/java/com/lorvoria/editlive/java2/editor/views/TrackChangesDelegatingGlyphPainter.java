/*
 * Wraps another GlyphPainter and paints each text fragment as runs split at track-changes
 * boundaries from the stylesheet. Each run gets its own colour and at most one overlay:
 * strike-through, underline or dotted underline. paint converts the fragment's offset into a
 * starting x, then calls paintSegment for each run; paintSegment returns the run's end x, so the
 * next run begins where the last ended. Measuring, hit-testing and position methods all pass
 * straight to the delegate, so layout matches the wrapped painter.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TabExpander;

public class TrackChangesDelegatingGlyphPainter extends GlyphView.GlyphPainter {

    /**
     * Dash pattern of three pixels on, three off.
     */
    static final Stroke DOTTED_UNDERLINE_STOKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f);
    static final Stroke UNDERLINE_STROKE = new BasicStroke(1.0f);

    private final LorvoriaStyleSheet _stylesheet;
    private final GlyphView.GlyphPainter _delegate;

    public TrackChangesDelegatingGlyphPainter(LorvoriaStyleSheet stylesheet, GlyphView.GlyphPainter glyphPainter) {
        _stylesheet = stylesheet;
        _delegate = glyphPainter;
    }

    public void paint(GlyphView view, final Graphics g, Shape a, int startOffset, int endOffset) {
        final Color originalColor = g.getColor();
        // Each split point closes one run and opens the next; an empty array leaves a single run
        // from startOffset to endOffset.
        final int[] splitPoints = _stylesheet.getTrackChangesSplitPoints(startOffset, endOffset);

        int pos = startOffset;
        final Rectangle allocation = a.getBounds();
        float startX = allocation.x;
        // When painting starts partway into the view, the delegate's span from the view start to
        // startOffset moves x to where that text sits.
        if (startOffset != view.getStartOffset()) {
            startX += _delegate.getSpan(view, view.getStartOffset(), startOffset, null, 0);
        }

        for (int splitPoint : splitPoints) {
            startX = paintSegment(view, (Graphics2D) g, a, originalColor, pos, splitPoint, startX);
            pos = splitPoint;
        }
        // and paint the tail segment
        paintSegment(view, (Graphics2D) g, a, originalColor, pos, endOffset, startX);


        // Restores the caller's colour object so later painting is unaffected by the run colours.
        if (g.getColor() != originalColor) {
            g.setColor(originalColor);
        }
    }

    private float paintSegment(GlyphView view, Graphics2D g, Shape a, Color originalColor, int startSegment, int segmentEnd, float startX) {
        // The span is measured from startX so the delegate can place tabs; the returned endX is
        // where the next run starts.
        float endX = startX + _delegate.getSpan(view, startSegment, segmentEnd, null, startX);
        // Style lookups use segmentEnd - 1, except for one-character runs: segment 5..9 queries
        // 5..8, while 5..6 would give an empty 5..5 and so queries 5..6.
        int renderEnd = segmentEnd - 1;
        if (renderEnd == startSegment) {
            renderEnd = segmentEnd;
        }
        final boolean isStrikeThrough = _stylesheet.isTrackChangesStrikeThrough(startSegment, renderEnd);
        final boolean isUnderline = _stylesheet.isTrackChangesUnderline(startSegment, renderEnd);
        final boolean isDottedUnderline = _stylesheet.isTrackChangesDottedUnderline(startSegment, renderEnd);

        // if we're rendering as selected text, keep the selection colour and only draw the overlays
        final JTextComponent comp = (JTextComponent) view.getContainer();
        // Selected text is recognised by identity with the component's selected-text colour; such
        // runs keep that colour and get only overlays.
        final boolean isSelectedText = isSelectedText(originalColor, comp);
        if (!isSelectedText) {
            // paint text in the track changes colour
            setTrackChangesColor(g, originalColor, startSegment, renderEnd);
            // With only a dotted underline, the text keeps its original colour and the
            // track-changes colour goes to the underline alone.
            if (isDottedUnderline && !isUnderline && !isStrikeThrough) {
                g.setColor(originalColor);
            }
        }
        _delegate.paint(view, g, a, startSegment, segmentEnd);

        // paint any overlays now
        if (isStrikeThrough || isUnderline || isDottedUnderline) {
            Rectangle alloc = a.getBounds();
            // The baseline is the allocation bottom minus the descent; the overlays are placed
            // relative to it.
            int y = alloc.y + alloc.height - (int) getDescent(view);

            // Only one overlay is drawn: strike-through wins over underline, and underline wins
            // over dotted underline.
            if (isStrikeThrough) {
                paintStrikethrough(view, g, startX, endX, y);
            } else if (isUnderline) {
                paintUnderline(g, startX, endX, y);
            } else if (isDottedUnderline) {
                // dotted underline may have a different color to the text.
                setTrackChangesColor(g, originalColor, startSegment, renderEnd);
                paintDottedUnderline(g, startX, endX, y);
                g.setColor(originalColor);
            }
        }
        return endX;
    }

    private void paintStrikethrough(GlyphView view, Graphics2D g, float startX, float endX, int y) {
        // The strike line sits 30 percent of the ascent above the baseline.
        int yTmp = y - (int) (getAscent(view) * .3f);
        g.drawLine((int) startX, yTmp, (int) endX, yTmp);
    }

    void paintDottedUnderline(Graphics2D g, float startX, float endX, int y) {
        paintUnderlineWithStroke(g, startX, endX, y, DOTTED_UNDERLINE_STOKE);
    }

    void paintUnderline(Graphics2D g, float startX, float endX, int y) {
        paintUnderlineWithStroke(g, startX, endX, y, UNDERLINE_STROKE);
    }

    void paintUnderlineWithStroke(Graphics2D g, float startX, float endX, int y, Stroke stroke) {
        final Stroke oldStroke = g.getStroke();
        g.setStroke(stroke);
        // The underline is drawn three pixels below the baseline, and the previous stroke is
        // restored afterwards.
        int yTmp = y + 3;
        g.drawLine((int) startX, yTmp, (int) endX, yTmp);
        g.setStroke(oldStroke);
    }

    private boolean isSelectedText(Color originalColor, JTextComponent comp) {
        return (comp != null && originalColor == comp.getSelectedTextColor());
    }

    private void setTrackChangesColor(Graphics g, Color originalColor, int segmentStart, int renderEnd) {
        Color splitColor = _stylesheet.getTrackChangesColor(segmentStart, renderEnd);
        // Runs with no track-changes colour fall back to the colour the caller set.
        if (splitColor == null) {
            splitColor = originalColor;
        }
        if (splitColor != g.getColor()) {
            g.setColor(splitColor);
        }
    }

    /**
     * An instance equals its delegate, and hashCode returns the delegate's hash, so the two hash
     * alike.
     */
    public boolean equals(Object obj) {
        return obj == this || _delegate.equals(obj);
    }

    public float getAscent(GlyphView view) {
        return _delegate.getAscent(view);
    }

    public int getBoundedPosition(GlyphView view, int startPos, float x, float len) {
        return _delegate.getBoundedPosition(view, startPos, x, len);
    }

    public float getDescent(GlyphView view) {
        return _delegate.getDescent(view);
    }

    public float getHeight(GlyphView view) {
        return _delegate.getHeight(view);
    }

    public int getNextVisualPositionFrom(GlyphView view, int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        return _delegate.getNextVisualPositionFrom(view, pos, b, a, direction, biasRet);
    }

    /**
     * Returning this keeps GlyphView fragments painted through the wrapper rather than through a
     * painter the delegate would choose.
     */
    public GlyphView.GlyphPainter getPainter(GlyphView view, int p0, int p1) {
        return this;
    }

    public float getSpan(GlyphView view, int startPos, int endPos, TabExpander tabExpander, float x) {
        return _delegate.getSpan(view, startPos, endPos, tabExpander, x);
    }

    public int hashCode() {
        return _delegate.hashCode();
    }

    public Shape modelToView(GlyphView view, int pos, Position.Bias bias, Shape a) throws BadLocationException {
        return _delegate.modelToView(view, pos, bias, a);
    }

    public String toString() {
        return "TrackChangesGlyphPainter delegating to: " + _delegate.toString();
    }

    public int viewToModel(GlyphView view, float x, float y, Shape a, Position.Bias[] biasReturn) {
        return _delegate.viewToModel(view, x, y, a, biasReturn);
    }
}
