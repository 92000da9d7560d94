/*
 * Paints a run of text so that each stretch takes the colour of its syntax mode, read offset by
 * offset from the SyntaxDocument and mapped by colorFor. paint fills the background and layered
 * highlights, then splits the range into highlighted stretches, drawn in the component's
 * selected-text colour, and plain stretches, handed to paintTokens. Both paths end in paintSpan,
 * which draws the glyphs and any underline or strike-through. The highlightDeltas buffer persists
 * between paint calls and is reused.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * Paints text in per-token colours taken from SyntaxDocument.getModeAt, and paints selected text in
 * the component's selected-text colour.
 */
public class SyntaxGlyphView extends GlyphView {

  private static final Log log = LogFactory.getLog(SyntaxGlyphView.class);

  private static Color darkGray = Color.darkGray;
  private static Color darkGreen = new Color(0, 100, 0);
  private static Color keywordColor = Color.blue;
  private static Color stringColor = Color.blue;
  private static Color errorColor = Color.red;
  private static Color specialColor;
  /**
   * The chained assignment is the only place specialColor gets a value, so modes 7 and 8 paint
   * with this same navy colour.
   */
  private static Color navyColor = specialColor = new Color(0, 0, 128);
  private static Color numberColor = Color.red;

  public SyntaxGlyphView(Element elem) {
    super(elem);
  }

  /**
   * Mode 0 keeps the caller's colour, which paintTokens passes as the view's foreground; a mode
   * with no case is logged at debug level and drawn red.
   */
  private static Color colorFor(short colorMode, Color def) {
    switch (colorMode) {
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21: return darkGray;
      case 10:
      case 22: return stringColor;
      case 0: return def;
      case 7: return specialColor;
      case 12:
      case 13:
      case 14: return darkGreen;
      case 1:
      case 2:
      case 3:
      case 4: return numberColor;
      case 5:
      case 6:
      case 9: return keywordColor;
      case 8: return navyColor;
      case 11:
      case 23: return errorColor;
      default: {
        log.debug("Not handled: " + colorMode);
        return Color.red;
      }
    }
  }

  public void paint(Graphics g, Shape a) {
    checkPainter();

    Container container = getContainer();
    int p0 = getStartOffset();
    int p1 = getEndOffset();
    boolean abort = false;

    Rectangle alloc = ViewUtils.toRectangle(a);
    Color bg = getBackground();
    Color fg = getForeground();

    if(bg != null)
      PaintUtils.fillRect(g, alloc, bg);

    if(container instanceof JTextComponent) {
      JTextComponent tc = (JTextComponent)container;
      Highlighter h = tc.getHighlighter();
      if(h instanceof LayeredHighlighter)
        ((LayeredHighlighter)h).paintLayeredHighlights(g, p0, p1, a,
                                                   tc, this);
    }

    // Text carrying ComposedTextAttribute is drawn by GlyphView.paint and gets no token colouring.
    AttributeSet as = getElement().getAttributes();
    if (as != null && as.isDefined(StyleConstants.ComposedTextAttribute)) {
      super.paint(g, a);
      return;
    }

    if(container instanceof JTextComponent) {
      JTextComponent jtc = (JTextComponent)container;
      Highlighter h = jtc.getHighlighter();
      Color selTextColor = jtc.getSelectedTextColor();
      // The highlight split is only done when the selected-text colour differs from the
      // foreground; otherwise the whole range is token-coloured at the end.
      if (selTextColor != null &&
          !selTextColor.equals(fg)) {
        Highlighter.Highlight[] entries = h.getHighlights();
        if(entries.length != 0) {
              boolean firstEntry = true;
              int count = 0;
              for(Highlighter.Highlight info : entries) {
                int hp0 = info.getStartOffset();
                int hp1 = info.getEndOffset();
                if(hp0 > p1 || hp1 < p0) {
                  continue;
                }
                // A highlight spanning the whole view paints all of it in the selection colour and
                // ends the search, so no token colouring happens.
                if(hp0 <= p0 && hp1 >= p1) {
                  paintSpan(g, a, selTextColor, p0, p1);
                  abort = true;
                  break;
                }
                if(firstEntry) {
                  firstEntry = false;
                  // One slot more than the range is needed because a clipped end offset can equal
                  // p1, giving index p1 - p0; a buffer that is already large enough is zeroed
                  // instead of reallocated.
                  int size = p1 - p0 + 1;
                  if (highlightDeltas == null ||
                      size > highlightDeltas.length) {
                    highlightDeltas = new byte[size];
                  } else {
                    for (int i = 0; i < size; i++) {
                      highlightDeltas[i] = 0;
                    }
                  }
                }
                hp0 = Math.max(p0, hp0);
                hp1 = Math.min(p1, hp1);
                paintSpan(g, a, selTextColor, hp0, hp1);
                // Difference marks: +1 where a clipped highlight starts and -1 where it ends, so a
                // running sum is non-zero exactly inside highlighted stretches.
                highlightDeltas[hp0 - p0]++;
                highlightDeltas[hp1 - p0]--;
                count++;
                continue;
              }

              // Paints the gaps between highlights in token colours. For p0 = 10, p1 = 20 and one
              // highlight 13 to 16, slots 3 and 6 hold +1 and -1: the first scan stops at i = 3
              // and paints 10 to 13, the sum stays 1 until slot 6 brings it back to 0, hp becomes
              // 6, and the next pass paints 16 to 20.
              if (!abort && count > 0) {
                int delta = 0;
                int i = -1;
                int length = p1 - p0;
                int hp = 0;
                while (i++ < length) {

                  // find unchanging space up to delimiter
                  while (i < length &&
                         highlightDeltas[i] == 0) {
                    i++;
                  }

                  // paint it
                  if (hp != i) {
                    paintTokens(g, a, fg, p0 + hp, p0 + i);
                  }

                  // find out how much this changes by the delimiter
                  while (i < length &&
                         (delta += highlightDeltas[i]) != 0) {
                    i++;
                  }

                  // next delimiter
                  hp = i;
                }
                abort = true;
              }
        }
      }
    }

    if (!abort) {
        paintTokens(g, a, fg, p0, p1);
    }
  }

  /**
   * Paint all tokens in range p0 - p1, each run of tokens with the same color mode
   * painted in the color for that mode.
   */
  private void paintTokens(Graphics g, Shape a, Color fg, int p0, int p1) {
    final int startOffset = p0;
    int p = p0;
    try {
      // The cast requires the view's document to be a SyntaxDocument, which supplies one mode per
      // offset.
      SyntaxDocument doc = (SyntaxDocument) getDocument();
      int lastDocOffset = p0;
      short lastColorMode = 0;

      while (p < p1) {
        short colorMode = doc.getModeAt(p);

        // getModeAt(p) is the mode of the character before p, so the new run starts at p - 1.
        if (lastColorMode != colorMode) {
          // The run just ended is drawn in the previous mode's colour from lastDocOffset to p - 1.
          // With p0 = 5 and a new mode first seen at p = 8, offsets 5 to 7 are painted and the
          // next run starts at 7.
          Color color = colorFor(lastColorMode, fg);
          if (p - 1 >= lastDocOffset) {
            paintSpan(g, a, color, lastDocOffset, p - 1);
          }

          // Clamping to startOffset matters on the first offset: if the mode at p0 already differs
          // from 0, p - 1 is p0 - 1, nothing is painted above and the run still starts inside the
          // range.
          lastDocOffset = Math.max(startOffset, p - 1);

          lastColorMode = colorMode;
        }
        p++;
      }

      if (lastDocOffset < p1) {
        Color color = colorFor(lastColorMode, fg);
        paintSpan(g, a, color, lastDocOffset, p1);
      }

    } catch (BadLocationException ble) {
      log.error("Unable to get text color mode", ble);
    }
  }

  /**
   * Paints the span from <code>p0</code> to <code>p1</code> in the
   * <code>model</code>.
   *
   * @param g         the <code>Graphics</code> object to render to
   * @param a         the bounding box of the view
   * @param color     the color for the glyphs
   * @param p0        the beginning position in the model
   * @param p1        the ending position in the model
   */
  private void paintSpan(Graphics g, Shape a, Color color,
                         int p0, int p1) {

    GlyphPainter painter = getGlyphPainter();

    if (painter != null) {
      g.setColor(color);
      painter.paint(this, g, a, p0, p1);
      boolean isUnderline = isUnderline();
      boolean isStrike = isStrikeThrough();
      if (isUnderline || isStrike) {
        Rectangle alloc = ViewUtils.toRectangle(a);
        View superview = getParent();
        // Trailing whitespace is trimmed from the decorated range only when this span ends where
        // the parent view ends; the glyphs themselves were already painted in full.
        if (superview != null &&
            superview.getEndOffset() == p1) {
          // Leave trailing whitespace at the end of the line undecorated
          Segment text = getText(p0, p1);
          while (text.count > 0 &&
                 Character.isWhitespace(text.array[text.offset + text.count - 1])) {
            p1--;
            text.count--;
          }
        }
        // The decoration starts at the view's left edge plus the measured width of the text from
        // the view's start to p0, so spans painted piecemeal line up.
        int x = alloc.x;
        int start = this.getStartOffset();
        if (p0 != start) {
          x += (int) painter.getSpan(this, start, p0,
                                     getTabExpander(), x);
        }
        int width = (int) painter.getSpan(this, p0, p1,
                                          getTabExpander(), x);
        int bl = alloc.y + alloc.height - (int) painter.getDescent(this);

        if (isUnderline) {
          g.drawLine(x, bl + 1, x + width, bl + 1);
        }
        if (isStrike) {
          int ym = bl - (int) (painter.getAscent(this) * 0.3f);

          g.drawLine(x, ym, x + width, ym);
        }
      }
    }
    else {
      log.warn("SyntaxGlyphView painter is null, aborting paint");
    }
  }

  /**
   * Per-view scratch buffer for paint's highlight marks; it only ever grows.
   */
  private byte[] highlightDeltas;
}
