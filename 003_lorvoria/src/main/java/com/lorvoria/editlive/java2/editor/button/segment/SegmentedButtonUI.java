/*
 * Paints buttons as segments of a segmented control. paint picks a gradient texture from one of
 * two painters, depending on whether the button is pressed or selected. It then fills and outlines
 * the shape chosen by the "JButton.segmentPosition" client property and draws a left-edge
 * separator for middle and last segments. Finally the basic UI paints text and icon through the
 * overridden paintText and paintIcon. getSharedInstance hands out one static instance, so the
 * static colours and painters are common to every button that uses it.
 */
package com.lorvoria.editlive.java2.editor.button.segment;

import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

import sun.swing.SwingUtilities2;

/**
 * A UI for buttons that appear in segmented button view.
 */
public final class SegmentedButtonUI extends BasicButtonUI
{
    private static Color separatorColor = PaintUtils.withAlpha(0xc0c0c0, 0.32f);
    private static final Color highlightColor = PaintUtils.withAlpha(0xffffff, 0.4f);
    private static Color outlineColor = new Color(0xdbdbdb);

    private static final SegmentPainter plainSegmentPainter = new PlainSegmentPainter();
    private static final SegmentPainter selectedSegmentPainter = new SelectedSegmentPainter();
    /**
     * Held per instance because getBorderShape is an instance method, whereas fill shapes come
     * from the static SegmentShapes.getFillShape.
     */
    private final SegmentShapes segmentShapes = new SegmentShapes();

    private static SegmentedButtonUI sharedInstance = new SegmentedButtonUI();

    public static ButtonUI getSharedInstance()
    {
        return sharedInstance;
    }

    /**
     * Package access; callers use the shared instance.
     */
    SegmentedButtonUI()
    {
    }

    public final void installUI(JComponent c)
    {
        super.installUI(c);
        // Runs after super.installUI so that focus listeners registered during installation are
        // among those removed; together with the empty paintFocus, the button shows no focus
        // feedback.
        SwingUtil.removeAllFocusListeners(c);
    }

    public final void paint(Graphics g, JComponent c)
    {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final AbstractButton button = (AbstractButton) c;
        final ButtonModel model = button.getModel();

        final int width = c.getWidth();
        final int height = c.getHeight();

        // The pressed look needs both armed and pressed, so dragging the mouse off a held button
        // returns it to the plain texture.
        boolean mouseDown = model.isArmed() && model.isPressed();   
        final boolean selected = model.isSelected();

        final String segmentType = (String)button.getClientProperty("JButton.segmentPosition");
        // The property must be set before painting; the equals checks further down dereference it.
        Assertions.assertNotNull(segmentType);

        final BufferedImage texture;
        if (mouseDown || selected)
        {
            texture = selectedSegmentPainter.createTexture(height);
        }
        else
        {
            texture = plainSegmentPainter.createTexture(height);
        }
        // The anchor rectangle is 1 pixel wide and as tall as the button, so the texture repeats
        // sideways and varies only vertically, e.g. a 24-pixel-high button tiles a 1x24 strip
        // across its width.
        g2d.setPaint(new TexturePaint(texture, new Rectangle(0, 0, 1, height)));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // A null shape skips the fill; the border below is skipped the same way, while the
        // separator still depends only on the segment type.
        Shape fillShape = SegmentShapes.getFillShape(width, height, segmentType);
        if (fillShape != null)
        {
            g2d.fill(fillShape);
        }

        Shape borderShape = segmentShapes.getBorderShape(width, height, segmentType);
        if (borderShape != null)
        {
            g2d.setColor(outlineColor);
            g2d.setStroke(new BasicStroke(1f));
            g2d.draw(borderShape);
        }
        // Only middle and last segments get the separator at x=0, from y=1 to height-1, which
        // divides them from the segment on their left; the first segment has none.
        if (segmentType.equals("last") || segmentType.equals("middle"))
        {
            g2d.setStroke(new BasicStroke(1f));
            g2d.setColor(separatorColor);
            g2d.drawLine(0, 1, 0, height - 1);
            // The white highlight beside the separator is drawn only in the plain state, since the
            // selected texture is drawn without it.
            if (!mouseDown && !selected)
            {
                g2d.setColor(highlightColor);
                g2d.drawLine(1, 1, 1, height - 1);
            }
        }

        // Text and icon are drawn over the background here, which calls into the paintText and
        // paintIcon overrides below.
        super.paint(g, button);

        g2d.dispose();
    }

    protected final void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text)
    {
        final ButtonModel model = b.getModel();
        Color fontColor = model.isEnabled() ? Color.BLACK : Color.GRAY;
        FontMetrics fm = SwingUtilities2.getFontMetrics(b, g);
        int xPos = textRect.x;
        // drawString takes a baseline, so the text rectangle's top is moved down by the font
        // ascent.
        int yPos = textRect.y + fm.getAscent();

        g.setColor(fontColor);
        g.drawString(text, xPos, yPos);

    }

    protected final void paintFocus(final Graphics g, final AbstractButton b, final Rectangle viewRect, final Rectangle textRect, final Rectangle iconRect)
    {
        //Don't paint focus cursor
    }

    protected final void paintIcon(Graphics g, JComponent c, Rectangle iconRect)
    {
        AbstractButton button = (AbstractButton)c;
        Graphics2D g2d = (Graphics2D)g;
        Composite origComposite = g2d.getComposite();

        if (!button.isEnabled())
        {
            // Disabled icons are drawn at 80% opacity; the original composite is restored
            // afterwards because the same Graphics is used for later painting.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        }
        // When the version check asks for it, the icon rectangle is shifted down by one pixel with
        // the same size.
        super.paintIcon(g, c, VersionUtils.needsIconOffset(VersionInfoHolder.versionInfo)
                             ? new Rectangle(iconRect.x, iconRect.y + 1, iconRect.width, iconRect.height)
                             : iconRect);

        if (!button.isEnabled())
        {
            g2d.setComposite(origComposite);
        }
    }
}
