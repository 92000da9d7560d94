/*
 * Draws a spinner of eight marks spaced 45 degrees apart around the centre of a 28-pixel square,
 * shaded from darkest at the current position to lightest behind it. A repaint timer calls
 * nextFrame, which moves currentPosition back by one and wraps it, and paint reads it to pick each
 * mark's colour. The timer starts on install and whenever the component is shown. It stops on
 * uninstall, and is stopped and dropped when the component is hidden.
 */
package com.lorvoria.funky;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;

public class ProgressSpinnerUI extends ComponentUI implements ComponentListener
{
    private static final int OUTER_DIAMETER = 18;
    private static final int INNER_DIAMETER = 18;
    private static final int COMPONENT_SIZE = 28;
    private static final int NUMBER_OF_BARS = 8;
    private static final Dimension SIZE = new Dimension(COMPONENT_SIZE, COMPONENT_SIZE);
    private static final float STROKE_WIDTH = 6.0f;
    private static final BasicStroke STROKE = new BasicStroke(STROKE_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    private static final int REFRESH_DELAY = 80;
    private static final Color NORMAL_COLOR = new Color(204, 204, 204);
    private static final Color SELECTED_COLOR = new Color(153, 153, 153);

    private Timer timer;
    /**
     * Index of the darkest mark, kept within 0 to 7 by nextFrame.
     */
    private int currentPosition = 4;
    private ProgressSpinner component;
    /**
     * Indexed by distance from the current mark: index 0 is the darkest colour and index 7 the
     * lightest.
     */
    private final Color[] colors = new Color[NUMBER_OF_BARS];

    public ProgressSpinnerUI()
    {
        for (int i = 0; i < NUMBER_OF_BARS; i++) {
            colors[i] = getColorFor(i);
        }
    }

    private Color getColorFor(int posFromSelected)
    {
        return new Color(
                getRedColorAt(posFromSelected),
                getGreenColorAt(posFromSelected),
                getBlueColorAt(posFromSelected));
    }

    private int getRedColorAt(int posFromSelected)
    {
        return getColorElementAt(posFromSelected, SELECTED_COLOR.getRed(), NORMAL_COLOR.getRed());
    }

    private int getGreenColorAt(int posFromSelected)
    {
        return getColorElementAt(posFromSelected, SELECTED_COLOR.getGreen(), NORMAL_COLOR.getGreen());
    }

    private int getBlueColorAt(int posFromSelected)
    {
        return getColorElementAt(posFromSelected, SELECTED_COLOR.getBlue(), NORMAL_COLOR.getBlue());
    }

    private int getColorElementAt(int posFromSelected, int selectedColor, int normalColor)
    {
        int difference = selectedColor - normalColor;
        double changePerStep = (double) difference / NUMBER_OF_BARS;
        // Steps linearly from the selected value toward the normal value. For red, 153 - 204 = -51
        // gives -6.375 per step, so distance 0 is 153, 4 is 178 and 7 is 197, never quite reaching
        // 204.
        return Math.min((int) (selectedColor - (posFromSelected * changePerStep)), 255);
    }

    public void installUI(JComponent c)
    {
        super.installUI(c);
        component = (ProgressSpinner) c;
        c.setBackground(new ColorUIResource(Color.white));
        c.setOpaque(false);
        // Listening for show and hide events lets the timer be stopped when the component is
        // hidden and restarted when it is shown.
        c.addComponentListener(this);
        startTimer();
    }

    private void startTimer()
    {
        // A new timer is made whenever none exists, including after componentHidden has dropped
        // the old one.
        if (timer == null)
            timer = new ProgressSpinnerRepaintTimer(REFRESH_DELAY, this);

        if (!timer.isRunning())
            timer.start();
    }

    public void uninstallUI(JComponent c)
    {
        c.setBackground(null);
        c.removeComponentListener(this);
        // the timer is discarded while the component is hidden
        if (timer != null)
            timer.stop();
        super.uninstallUI(c);
    }

    public void paint(Graphics g, JComponent c)
    {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(NORMAL_COLOR);
        ((Graphics2D) g).setStroke(STROKE);
        // The component is square, so the same centre offset serves for both axes.
        final int centerX = COMPONENT_SIZE / 2;
        for (int i = 0; i < NUMBER_OF_BARS; i++) {
            final int startX = getXPositionOnInnerCircle(i) + centerX;
            final int startY = getYPositionOnInnerCircle(i) + centerX;
            // Both diameters are 18, so each mark's start and end points coincide.
            final int endX = getXPositionOnOuterCircle(i) + centerX;
            final int endY = getYPositionOnOuterCircle(i) + centerX;

            g.setColor(colors[getDistanceFromCurrent(i)]);
            g.drawLine(startX, startY, endX, endY);
        }
        g.dispose();
    }

    ProgressSpinner getComponent()
    {
        return component;
    }

    private int getDistanceFromCurrent(int i)
    {
        int distanceFromSelection = i - currentPosition;
        // Wraps negative differences into 0 to 7: with current position 4, mark 4 gives 0, mark 5
        // gives 1 and mark 3 gives 7.
        if (i < currentPosition)
            distanceFromSelection += NUMBER_OF_BARS;
        return distanceFromSelection;
    }

    private int getXPositionOnInnerCircle(int position)
    {
        return getXPositionOnCircle(position, INNER_DIAMETER / 2);
    }

    private int getXPositionOnOuterCircle(int position)
    {
        return getXPositionOnCircle(position, OUTER_DIAMETER / 2);
    }

    private int getXPositionOnCircle(int position, int hypotenuse)
    {
        // Sine for x and cosine for y put position 0 straight below the centre: radius 9 gives (0,
        // 9), drawn at (14, 23).
        return (int) Math.round(hypotenuse * Math.sin(getAngleOfPosition(position)));
    }

    private int getYPositionOnOuterCircle(int position)
    {
        return getYPositionOnCircle(position, OUTER_DIAMETER / 2);
    }

    private int getYPositionOnInnerCircle(int position)
    {
        return getYPositionOnCircle(position, INNER_DIAMETER / 2);
    }

    private int getYPositionOnCircle(int position, int hypotenuse)
    {
        return (int) Math.round(hypotenuse * Math.cos(getAngleOfPosition(position)));
    }

    private double getAngleOfPosition(int position)
    {
        // Each step is 360 / 8 = 45 degrees; position 2 is 90 degrees, which lands to the right of
        // the centre.
        int degrees = (position * 360) / NUMBER_OF_BARS;
        return Math.toRadians(degrees);
    }

    public Dimension getMinimumSize(JComponent c)
    {
        // Minimum, preferred and maximum sizes are all 28 by 28, so layouts cannot stretch the
        // spinner.
        return SIZE;
    }

    public Dimension getPreferredSize(JComponent c)
    {
        return SIZE;
    }

    public Dimension getMaximumSize(JComponent c)
    {
        return SIZE;
    }

    public void nextFrame()
    {
        // Decreasing the index moves the dark mark from the top (4) toward the right (2), which is
        // clockwise on screen, with 0 wrapping to 7.
        currentPosition--;
        if (currentPosition < 0)
            currentPosition = NUMBER_OF_BARS - 1;

        if (currentPosition >= NUMBER_OF_BARS)
            currentPosition = 0;

    }

    public void componentHidden(ComponentEvent e)
    {
        stopTimer();
    }

    private void stopTimer()
    {
        if(timer != null) {
            timer.stop();
            // Clearing the field makes startTimer build a fresh timer when the component is shown
            // again.
            timer = null;
        }
    }

    public void componentMoved(ComponentEvent e)
    {
//        ignore
    }

    public void componentResized(ComponentEvent e)
    {
//        ignore
    }

    public void componentShown(ComponentEvent e)
    {
        startTimer();
    }
}
