/*
 * Paints a 28-pixel busy indicator as eight segments on a ring, shaded from dark to light, and
 * rotates the shading. installUI records the component and starts a SpinnerTimer, whose ticks call
 * advance and repaint. paint picks each segment's colour by its distance from currentFrame. Hiding
 * the component discards the timer, showing it starts a new one, and uninstallUI stops it.
 */
package com.lorvoria.spinner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.PanelUI;

public final class SpinnerUI extends PanelUI implements ComponentListener {

    private static final int RING_OUTER_RADIUS = 14;

    private static final float RING_WIDTH = 6.0F;

    private static final int NUM_SEGMENTS = 8;

    /**
     * Segment centres sit 9 pixels from the ring centre; with the 6-pixel stroke they reach about
     * 12 pixels, inside the 14-pixel half width.
     */
    private static final double RING_INNER_RADIUS = 9.0;

    private static final Dimension FIXED_SIZE = new Dimension(RING_OUTER_RADIUS * 2, RING_OUTER_RADIUS * 2);

    private static final BasicStroke RING_STROKE = new BasicStroke(RING_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    private Timer animationTimer;

    private static final Color LIGHT_COLOR = new Color(204, 204, 204);

    private static final Color DARK_COLOR = new Color(153, 153, 153);

    /**
     * Index of the darkest segment. advance lowers it by one and wraps from 0 to 7; it starts at
     * 4, the top of the ring.
     */
    private int currentFrame = 4;

    private Component component;

    private final Color[] segmentColors = new Color[NUM_SEGMENTS];

    /**
     * Builds the gradient from DARK_COLOR toward LIGHT_COLOR. Each channel steps by (153 - 204) /
     * 8 = -6.375, so index 0 is 153 and index 7 is 153 + 44.625, truncated to 197.
     */
    public SpinnerUI() {
        for (int i = 0; i < NUM_SEGMENTS; ++i) {
            final double intensityDiff = (DARK_COLOR.getRed() - LIGHT_COLOR.getRed()) / (double) NUM_SEGMENTS;
            final int red = calculateColorValue(i, DARK_COLOR.getRed(), intensityDiff);
            final double intensityDiff1 = (DARK_COLOR.getGreen() - LIGHT_COLOR.getGreen()) / (double) NUM_SEGMENTS;
            final int green = calculateColorValue(i, DARK_COLOR.getGreen(), intensityDiff1);
            final double intensityDiff2 = (DARK_COLOR.getBlue() - LIGHT_COLOR.getBlue()) / (double) NUM_SEGMENTS;
            final int blue = calculateColorValue(i, DARK_COLOR.getBlue(), intensityDiff2);
            segmentColors[i] = new Color(red, green, blue);
        }
    }

    /**
     * Subtracting the negative step brightens the channel; the cast truncates, and Math.min caps
     * the result at 255.
     */
    private static int calculateColorValue(final int i, final int darkColor, final double intensityDiff) {
        return Math.min((int) (darkColor - (i * intensityDiff)), 255);
    }

    public void installUI(final JComponent component) {
        super.installUI(component);
        this.component = component;
        component.setBackground(new ColorUIResource(Color.white));
        component.setOpaque(false);
        component.addComponentListener(this);
        startTimer();
    }

    /**
     * Reuses an existing timer and starts it only if it has stopped, so calling this while the
     * timer runs does not add a second one.
     */
    private void startTimer() {
        if (null == animationTimer) {
            animationTimer = new SpinnerTimer(this);
        }

        if (!animationTimer.isRunning()) {
            animationTimer.start();
        }
    }

    public void uninstallUI(final JComponent component) {
        component.setBackground(null);
        component.removeComponentListener(this);
        if (null != animationTimer) {
            animationTimer.stop();
        }
        super.uninstallUI(component);
    }

    public void paint(final Graphics graphics, final JComponent component) {
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setColor(LIGHT_COLOR);
        ((Graphics2D) graphics).setStroke(RING_STROKE);

        for (int i = 0; i < NUM_SEGMENTS; i++) {
            final int x1 = xOffset(i) + RING_OUTER_RADIUS;
            final int y1 = yOffset(i) + RING_OUTER_RADIUS;
            final int x2 = xOffset(i) + RING_OUTER_RADIUS;
            final int y2 = yOffset(i) + RING_OUTER_RADIUS;

            // Wraps the distance from the darkest segment into 0..7. With currentFrame 4, segment
            // 4 gets colour 0, segment 5 gets colour 1, and segment 3 gets 3 - 4 + 8 = 7, the
            // lightest.
            int colorIndex = i - currentFrame;
            if (i < currentFrame) {
                colorIndex += NUM_SEGMENTS;
            }

            graphics.setColor(segmentColors[colorIndex]);
            graphics.drawLine(x1, y1, x2, y2);
        }
        graphics.dispose();
    }

    Component getComponent() {
        return component;
    }

    /**
     * Segment 0 sits straight below the centre at offset (0, 9), segment 2 at (9, 0). Rising
     * indexes therefore run counterclockwise on screen, 45 degrees apart.
     */
    private static int xOffset(final int i) {
        return (int) Math.round(Math.sin(segmentAngle(i)) * RING_INNER_RADIUS);
    }

    private static int yOffset(final int i) {
        return (int) Math.round(Math.cos(segmentAngle(i)) * RING_INNER_RADIUS);
    }

    private static double segmentAngle(final int i) {
        return Math.toRadians((i * (360 / NUM_SEGMENTS)));
    }

    public Dimension getMinimumSize(final JComponent component) {
        return FIXED_SIZE;
    }

    public Dimension getPreferredSize(final JComponent component) {
        return FIXED_SIZE;
    }

    public Dimension getMaximumSize(final JComponent component) {
        return FIXED_SIZE;
    }

    /**
     * Lowering the index moves the dark head clockwise on screen; with a tick every 80
     * milliseconds, one turn takes 640 milliseconds.
     */
    public void advance() {
        currentFrame--;
        if (currentFrame < 0) {
            currentFrame = NUM_SEGMENTS - 1;

        }

        if (currentFrame >= NUM_SEGMENTS) {
            currentFrame = 0;
        }

    }

    /**
     * The timer is dropped as well as stopped, so componentShown builds a fresh one through
     * startTimer.
     */
    public void componentHidden(final ComponentEvent ComponentEvent) {
        if (null != animationTimer) {
            animationTimer.stop();
            animationTimer = null;
        }
    }

    public void componentMoved(final ComponentEvent ComponentEvent) {
    }

    public void componentResized(final ComponentEvent ComponentEvent) {
    }

    public void componentShown(final ComponentEvent ComponentEvent) {
        startTimer();
    }

}
