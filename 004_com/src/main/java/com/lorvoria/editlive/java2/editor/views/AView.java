/*
 * Renders an inline run of HTML text in a Swing editor on top of InlineView. Each attribute
 * refresh clears the override foreground, updates the BorderPainter, marks whether the enclosing
 * anchor names a target without an href, and reads the run's background from the document. paint
 * draws the text, then a blue dashed underline for such named anchors, then the border. When
 * VersionUtils reports major 1 and minor at most 4, a run holding only a newline in a
 * multi-element parent takes no preferred span; this is rechecked on every document update.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.InlineView;

public class AView extends InlineView
{
  /**
   * When null, getForeground falls back to the inherited colour; cleared at the start of each
   * attribute refresh.
   */
  private Color fg = null;
  private Color bg;
  private Element element;
  /**
   * True only when the anchor attributes carry NAME but no HREF; enables the dashed underline in
   * paint.
   */
  private boolean bookmark = false;
  private BorderPainter border;
  private boolean impliedCR;

  public AView(Element el)
  {
    super(el);
    element = el;
    border = new BorderPainter(element, this);
    checkImpliedCR();
  }

  private void checkImpliedCR()
  {
    impliedCR = false;
    if (VersionUtils.FULL_VERSION.major() == 1 &&
        VersionUtils.FULL_VERSION.minor() <= 4)
    {
      // The run counts as an implied line break only if its whole text is a single '\n' and its
      // parent has other elements beside it.
      Segment segText = getText(getStartOffset(), getEndOffset());
      Element parent = element.getParentElement();
      if (segText.count == 1 && segText.first() == '\n' &&
          parent != null && parent.getElementCount() > 1)
      {
        impliedCR = true;
      }
    }
  }

  /**
   * Text is painted through the tracked-changes painter, which marks the changes the document's
   * style sheet reports.
   */
  protected void checkPainter()
  {
    super.checkPainter();
    if (!(getGlyphPainter() instanceof TrackChangesDelegatingGlyphPainter)
        && getDocument() instanceof HTMLDocument
        && ((HTMLDocument) getDocument()).getStyleSheet() instanceof LorvoriaStyleSheet)
      setGlyphPainter(new TrackChangesDelegatingGlyphPainter((LorvoriaStyleSheet) ((HTMLDocument) getDocument()).getStyleSheet(), getGlyphPainter()));
  }

  public Color getForeground()
  {
    if (fg != null)
      return fg;
    return super.getForeground();
  }

  public Color getBackground()
  {
    // Returns the colour stored by the last attribute refresh, null before any refresh.
    super.getBackground();

    return bg;
  }

  protected void setPropertiesFromAttributes()
  {
    fg = null;
    super.setPropertiesFromAttributes();
    if (border != null)
      border.update();

    AttributeSet attr = element.getAttributes();
    AttributeSet anchor = (AttributeSet)attr.getAttribute(HTML.Tag.A);
    bookmark = false;
    if (anchor != null)
    {
      Object value = anchor.getAttribute(HTML.Attribute.HREF);
      if (value == null)
      {
        value = anchor.getAttribute(HTML.Attribute.NAME);
        if (value != null)
          bookmark = true;
      }
    }
    bg = ((HTMLDocument)getDocument()).getBackground(getAttributes());
  }

  public float getPreferredSpan(int axis)
  {
    // Zero on every axis, so the implied break takes no width or height.
    if (impliedCR)
      return 0;
    return super.getPreferredSpan(axis);
  }

  public void insertUpdate(DocumentEvent event, Shape shape, ViewFactory factory)
  {
    // Rechecked before delegating because the edit may have changed this run's text.
    checkImpliedCR();
    super.insertUpdate(event, shape, factory);
  }

  public void removeUpdate(DocumentEvent event, Shape shape, ViewFactory factory)
  {
    checkImpliedCR();
    super.removeUpdate(event, shape, factory);
  }

  public void changedUpdate(DocumentEvent event, Shape shape, ViewFactory factory)
  {
    checkImpliedCR();
    super.changedUpdate(event, shape, factory);
  }

  public void paint(Graphics g, Shape shape)
  {
    Rectangle alloc = (shape instanceof Rectangle) ? (Rectangle)shape : shape.getBounds();

    ((Graphics2D) g).setRenderingHint (RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

    super.paint(g, alloc); // paint the text
    if (bookmark)
    {
      // underline text with a dashed line.
      int start = getStartOffset();
      int end = getEndOffset();
      View parent = getParent();
      // Only a run ending where its parent ends drops trailing whitespace, so the underline stops
      // at visible text; for "Top \n", end moves back by two.
      if (parent != null && parent.getEndOffset() == end)
      {
        // strip whitespaces at end
        Segment s = getText(start, end);
        while (s.count > 0 && Character.isWhitespace(s.array[s.offset + s.count - 1]))
        {
          end--;
          s.count--;
        }
      }
      // Calculate starting and ending pixels of the text.
      int x0 = alloc.x;
      int pos = getStartOffset();
      if (pos != start)
      {
        x0 += (int) getGlyphPainter().getSpan(this, pos, start, getTabExpander(), x0);
      }
      // x1 is x0 plus the glyph width of the kept range.
      int x1 = x0 + (int)getGlyphPainter().getSpan(this, start, end, getTabExpander(), x0);
      // The line sits one pixel below the descent line's top: with alloc.y 10, height 20 and
      // descent 4, y becomes 27.
      int y = alloc.y + alloc.height - (int) getGlyphPainter().getDescent(this);
      y++;
      Graphics2D g2 = (Graphics2D)g;
      Stroke currStroke = g2.getStroke();
      float[] dashArray = new float[]{3.0f,3.0f};
      g2.setColor(Color.blue);
      // One-pixel stroke with three-pixel dashes and three-pixel gaps.
      g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,0.0f,dashArray,0.0f));
      g2.drawLine(x0, y, x1, y);
      // Restores the stroke so the border is drawn solid.
      g2.setStroke(currStroke);
    }
    // Border is painted last, over the text and any underline.
    border.paint(g, alloc);
  }
}
