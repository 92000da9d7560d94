/*
 * Paints text through a wrapped GlyphPainter while marking tracked changes from an
 * EditorStyleSheet. paint splits the range at the boundaries the style sheet reports, and paintRun
 * draws each run in the change colour and adds a line for inserted, deleted or formatted text.
 * Each run returns its end x, which becomes the next run's start. Metrics, hit-testing, equality
 * and hashing all go to the delegate, and getPainter returns this wrapper.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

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

public final class TrackChangesGlyphPainter extends GlyphView.GlyphPainter {

  /**
   * Three pixels on, three off; used for the formatted-text underline.
   */
  private static final float[] dash = {3f, 3f};
  private static Stroke dashedStroke =
      new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, dash, 0f);
  private static Stroke solidStroke = new BasicStroke(1f);

  private final GlyphView.GlyphPainter delegate;
  private final EditorStyleSheet changeTracker;

  public TrackChangesGlyphPainter(final EditorStyleSheet changeTracker,
                                  final GlyphView.GlyphPainter delegate) {
    this.changeTracker = changeTracker;
    this.delegate = delegate;
  }

  /**
   * Drawing starts at the allocation's left edge, moved right by the width of text from the view
   * start to startOffset when only part of the view is painted. Each returned value ends one run:
   * start 10, end 20 and boundaries 14 and 17 give runs 10–14, 14–17 and 17–20. The colour in
   * effect on entry is restored at the end.
   */
  public final void paint(final GlyphView view, final Graphics g, final Shape a, final int startOffset,
                          final int endOffset) {
    final Color original = g.getColor();
    final int[] runs = changeTracker.splitRange(startOffset, endOffset);
    int lastRunIndex = startOffset;
    float x = a.getBounds().x;
    if (startOffset != view.getStartOffset())
      x += delegate.getSpan(view, view.getStartOffset(), startOffset, null, 0f);
    for (int lcv=0, len=runs.length; lcv < len; lcv++) {
      int runIndex = runs[lcv];
      x = paintRun(view, (Graphics2D)g, a, original, lastRunIndex, runIndex, x);
      lastRunIndex = runIndex;
    }
    paintRun(view, (Graphics2D)g, a, original, lastRunIndex, endOffset, x);
    if (g.getColor() != original) g.setColor(original);
  }

  /**
   * The change lookup covers p0 to the run's last character, or to p1 for a one-character run: 5–9
   * checks 5 to 8, and 5–6 checks 5 to 6.
   */
  private float paintRun(final GlyphView view, final Graphics2D g, final Shape coords, final Color original,
                          final int p0, final int p1, final float x) {
    float finalX = x + delegate.getSpan(view, p0, p1, null, x);

    final int currentPosition = (p1 - 1 == p0) ? p1 : p1 - 1;
    
    boolean isAdd = changeTracker.isInserted(p0, currentPosition);
    boolean isDel = changeTracker.isDeleted(p0, currentPosition);
    boolean isFormat = changeTracker.isFormatted(p0, currentPosition);
    boolean isMove = changeTracker.isMoved(p0, currentPosition);

    JTextComponent container = (JTextComponent) view.getContainer();
    // Text being painted in the selection colour is detected by reference equality with the
    // container's selected text colour; such text keeps its colour.
    boolean isSelection = container != null && original == container.getSelectedTextColor();    
    // The change colour is skipped for runs that are only formatted or moved; inserted, deleted
    // and unchanged runs take it, falling back to the original when it is null.
    Color newColor = !(!isAdd && !isDel && (isFormat || isMove)) && !isSelection ?
        changeTracker.colorAt(p0, currentPosition) : null;
    g.setColor(newColor == null ? original : newColor);

    delegate.paint(view, g, coords, p0, p1);
    if (isAdd || isDel || isFormat) {
      Rectangle bounds = coords.getBounds();
      int baseline = bounds.y + bounds.height - (int) getDescent(view);

      final Color colour = changeTracker.colorAt(p0, currentPosition);
      g.setColor(colour == null ? original : colour);
      if (isAdd) {
        baseline -= (int) (getAscent(view) * 0.3f);
        if (Math.abs(x - finalX) == 0) {
          g.drawLine((int) x + 2, baseline, (int) x + 5,  baseline);
        } else {
          g.drawLine((int) x, baseline, (int) finalX,  baseline);
        }
      } else if (isDel) {
        drawSegment(g, x, finalX, baseline, solidStroke);
      } else {
        drawSegment(g, x, finalX, baseline, dashedStroke);
      }
    }
    return finalX;
  }

  /**
   * Draws nothing for a zero-width run, and restores the caller's stroke afterwards.
   */
  private static void drawSegment(final Graphics2D g,
                                  final float x,
                                  final float finalX,
                                  final int baseline,
                                  final Stroke styling) {
    final Stroke originalStyle = g.getStroke();
    g.setStroke(styling);
    int under_y = baseline + 3;
    if (Math.abs(x - finalX) != 0) {
      g.drawLine((int) x, under_y, (int) finalX,  under_y);
    }
    g.setStroke(originalStyle);
  }


  /**
   * Equality and hashing are the delegate's, so this wrapper compares equal to whatever its
   * delegate does.
   */
  public final boolean equals(final Object o) {
    return delegate.equals(o);
  }

  public final float getAscent(final GlyphView v) {
    return delegate.getAscent(v);
  }

  public final int getBoundedPosition(final GlyphView v, final int p0, final float x, final float len) {
    return delegate.getBoundedPosition(v, p0, x, len);
  }

  public final float getDescent(final GlyphView v) {
    return delegate.getDescent(v);
  }

  public final float getHeight(final GlyphView v) {
    return delegate.getHeight(v);
  }

  public final int getNextVisualPositionFrom(final GlyphView v, final int pos, final Position.Bias b, final Shape a,
                                             final int direction, final Position.Bias[] biasRet) throws BadLocationException {
    return delegate.getNextVisualPositionFrom(v, pos, b, a, direction, biasRet);
  }

  /**
   * Returning this keeps change marking on every fragment the view splits off.
   */
  public final GlyphView.GlyphPainter getPainter(final GlyphView v, final int p0, final int p1) {
    return this;
  }

  public final float getSpan(final GlyphView v, final int p0, final int p1, final TabExpander e, final float x) {
    return delegate.getSpan(v, p0, p1, e, x);
  }

  public final int hashCode() {
    return delegate.hashCode();
  }

  public final Shape modelToView(final GlyphView v, final int pos, final Position.Bias bias, final Shape a)
      throws BadLocationException {
    return delegate.modelToView(v, pos, bias, a);
  }

  public final String toString() {
    return "TrackChangesGlyphPainter delegating to: " + delegate.toString();
  }

  public final int viewToModel(final GlyphView v, final float x, final float y, final Shape a, final Position.Bias[] biasReturn) {
    return delegate.viewToModel(v, x, y, a, biasReturn);
  }
}
