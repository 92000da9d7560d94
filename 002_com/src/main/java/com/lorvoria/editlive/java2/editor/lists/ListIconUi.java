/*
 * Swing look-and-feel delegates that paint a toggle button or menu item as a list style tile. The
 * tile is a white rectangle of the margins size, centred in the button. It shows the button's icon
 * or, when there is none, its action name wrapped and centred as text, plus a border chosen from
 * the selection and hover state. Both factory methods wrap a ListIconPainter: installUI attaches
 * hover tracking that repaints the button on each change, uninstallUI clears it, and paint hands
 * all drawing to the painter.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.lists.items.HoverState;
import com.lorvoria.fonts.FontRendering;
import com.lorvoria.fonts.Fonts;
import com.lorvoria.cell.SettableCell;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.geom.layout.ImageSizes;
import com.lorvoria.geom.layout.RectCenter;
import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.IntSize;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public final class ListIconUi {

  /** Paints selected, hovered and default states. */
  static final class ListIconPainter {
    /**
     * Holds the hover tracker only between attach and detach. While it holds none, paintButton
     * treats the button as not hovered.
     */
    private final SettableCell<Option2<HoverState>> cache = SettableCell.createWith(Option2.<HoverState>none());
    private final IntSize margins;

    private ListIconPainter(IntSize margins) {
      this.margins = margins;
    }
    
    /**
     * Registers hover tracking on the button and keeps the tracker so paintButton can ask whether
     * the pointer is over it. Each hover change triggers a repaint so the border follows the
     * pointer.
     */
    public void attach(final AbstractButton button) {
      cache.setValue(Option2.some(HoverState.trackHover(button, new Consumer<Boolean>() {
        public void perform(Boolean ignored) {
          button.repaint();
        }
      })));
    }

    public void detach() {
      cache.setValue(Option2.<HoverState>none());
    }

    public void paintButton(Graphics g, AbstractButton button) {
      Graphics2D g2 = (Graphics2D)g;
      // The tile is a rectangle of the margins size centred in the button, and the content, the
      // white fill and the border are all placed relative to it.
      IntRect centerRect = RectCenter.centerSize(IntSize.fromDimension(button.getSize()), margins);
      GraphicsUtil.fillBounds(g2, centerRect, Color.white);
      Graphics2D g2b;
      BufferedImage image;
      final AbstractButton b = button;

      final Icon icon;
      if ((icon = button.getIcon()) == null) {
        // no icon to draw; draw text using the action name.
        final String text = ((String)b.getAction().getValue(Action.NAME)).replace(' ', '\r');
        Font font = Fonts.getLabelFont();
        IntSize size = centerRect.getSize();
        final IntSize wrapSize = size;
        final Color fontColor = Color.black;

        // The text is drawn first into an off-screen image as wide and tall as the tile. It is
        // then cropped to the height actually used, so the block can be centred vertically.
        image = ImageUtils.createBufferedImage(wrapSize.getWidth(), wrapSize.getHeight(),
                BufferedImage.TYPE_INT_ARGB_PRE);
        g2b = (Graphics2D)image.getGraphics();
        g2b.setColor(fontColor);
        g2b.setFont(font);
        FontRendering.applyHints(g2b);

        AttributedString atrString = new AttributedString(text);
        atrString.addAttribute(TextAttribute.FONT, font);
        AttributedCharacterIterator iterator = atrString.getIterator();
        FontRenderContext frc = g2b.getFontRenderContext();
        LineBreakMeasurer m = new LineBreakMeasurer(iterator, frc);

        m.setPosition(iterator.getBeginIndex());

        // bottom of the last line drawn
        float ty = 0;
        final float padding = 8;
        // top of the next line
        float curHeight = 0;
        // Each pass lays out as much text as fits the tile width and centres that line
        // horizontally, and the next line's top sits padding pixels below this baseline. For
        // example, with ascent 12 and descent 3 the first baseline is 12 and ty is 15; the next
        // top is 20, its baseline 32 and ty 35.
        while (m.getPosition() < iterator.getEndIndex()) {
          final TextLayout layout = m.nextLayout(wrapSize.getWidth());

          final float r = layout.getAdvance();
          final float tx = (wrapSize.getWidth() - r) / 2f;
          final float baseline = curHeight + layout.getAscent();
          layout.draw(g2b, tx, baseline);
          ty = baseline + layout.getDescent();
          curHeight = baseline + padding;
        }

        g2b.dispose();
        final int actualWidth = wrapSize.getWidth();
        // crop the image to the height of the drawn text.
        final int actualHeight = (int)Math.ceil(ty);
        final BufferedImage shiteCropped =
                ImageUtils.createBufferedImage(actualWidth, actualHeight, image.getTransparency());
        Graphics cropGraphics = shiteCropped.getGraphics();
        cropGraphics.drawImage(image, 0, 0, null);
        cropGraphics.dispose();

        image = shiteCropped;
        IntSize imageSize = ImageSizes.getSize(image);
        IntRect imageBounds = RectCenter.centerWithin(centerRect, imageSize);
        g2.drawImage(image, imageBounds.getX(), imageBounds.getY(), null);
      } else {
        GraphicsUtil.paintIconAt(b, g2, icon, centerRect.getOrigin());
      }

      Pair<String, Integer> borderStyle;
      final String light = "#aaaaaa", medium = "#999999", dark = "#8CB1E6";
      // Selection takes precedence over hover. Each style pairs a colour string with a width that
      // is passed to drawStrokedText.
      if (button.isSelected()) {
        borderStyle = Pair.of(dark, 4);
      } else {
        // This is false both when the pointer is away and when no tracker is attached.
        if (cache.getValue().flatMap(HoverState.IS_HOVERED).orValue(false)) {
          borderStyle = Pair.of(medium, 3);
        } else {
          borderStyle = Pair.of(light, 1);
        }
      }
      // draw border around item.
      GraphicsUtil.drawStrokedText(g2, centerRect, borderStyle.first, borderStyle.second);
    }
  }

  public static BasicToggleButtonUI createToggleButtonUi(IntSize margins) {
    // Copied into a final local so that the anonymous class can capture it.
    final IntSize margins2 = margins;

    return new BasicToggleButtonUI() {
      private final ListIconPainter painter = new ListIconPainter(margins2);
      @Override public void installUI(JComponent c) {
        super.installUI(c);
        painter.attach((AbstractButton)c);
      }

      @Override public void uninstallUI(JComponent c) {
        painter.detach();
        super.uninstallUI(c);
      }

      // Does not call the superclass, so the painter replaces the standard icon and text painting.
      @Override public void paint(Graphics g, JComponent c) {
        painter.paintButton(g, (AbstractButton)c);
      }
    };
  }

  public static MenuItemUI createMenuItemUi(IntSize margins) {
    final IntSize margins2 = margins;

    return new BasicMenuItemUI() {
      private final ListIconPainter painter = new ListIconPainter(margins2);

      @Override public void installUI(JComponent c) {
        super.installUI(c);
        painter.attach((AbstractButton)c);
      }

      @Override public void uninstallUI(JComponent c) {
        painter.detach();
        super.uninstallUI(c);
      }

      @Override public void paint(Graphics g, JComponent c) {
        painter.paintButton(g, (AbstractButton)c);
      }
    };
  }

}
