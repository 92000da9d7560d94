/*
 * Builds and paints the contents of a FunkyProgressPanel. installUI fills the panel with a
 * vertically centred, fixed-size inner box holding the spinner, a gap and two stacked labels, and
 * paint fills the background with a light grey vertical gradient. propertyChanged rewrites the
 * loading label with a percentage and lays out its box again.
 */
package com.lorvoria.funky;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.PanelUI;

public class FunkyProgressPanelUI extends PanelUI
{
    public static final int SPINNER_TEXT_GAP_SIZE = 15;
    private static final Color GRADIENT_TOP = new Color(242, 242, 242);
    private static final Color GRADIENT_BOTTOM = new Color(235, 235, 235);
    private static final Font PRODUCT_NAME_FONT = new Font("Arial", Font.PLAIN, 14);
    private static final Font LOADING_TEXT_FONT = new Font("Serif", Font.PLAIN, 10);

    private ProgressSpinner progress;
    private JLabel loadingPercentLabel;
    /**
     * Fetched once per delegate and used as the prefix of every percentage shown.
     */
    private final String loadingText = Languages.getString(1533);
    private FunkyProgressPanel progressPanel;

    public FunkyProgressPanelUI(){
    }

    public void installUI(JComponent c)
    {
        super.installUI(c);
        // Must be set before createInnerPanel, whose text panel reads the product name from it.
        progressPanel = (FunkyProgressPanel) c;
        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
        // Created before createInnerPanel, which adds this spinner to the inner panel.
        progress = new ProgressSpinner();
        progress.setAlignmentY(Component.CENTER_ALIGNMENT);
        // Glue above and below keeps the inner panel in the vertical middle.
        c.add(Box.createGlue());
        c.add(createInnerPanel());
        c.add(Box.createGlue());
    }

    private JComponent createTextPanel()
    {
        final JLabel productNameLabel = new JLabel();
        productNameLabel.setText("Lorvoria " + progressPanel.getProductName());
        productNameLabel.setForeground(new Color(100, 100, 100));
        productNameLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
        productNameLabel.setFont(PRODUCT_NAME_FONT);
        loadingPercentLabel = new JLabel(loadingText);
        loadingPercentLabel.setForeground(new Color(100, 100, 100));
        loadingPercentLabel.setFont(LOADING_TEXT_FONT);
        final JComponent textPanel = Box.createVerticalBox();
        textPanel.add(productNameLabel);
        textPanel.add(loadingPercentLabel);
        return textPanel;
    }

    private JPanel createInnerPanel()
    {
        final JPanel innerPanel = new JPanel();
        innerPanel.setBorder(new RoundRectangleBorder());
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.LINE_AXIS));
        innerPanel.add(Box.createGlue());
        // Not opaque, so only its rounded border paints behind the children, and the outer
        // gradient shows past the corners.
        innerPanel.setOpaque(false);
        innerPanel.add(Box.createGlue());
        innerPanel.add(progress);
        innerPanel.add(Box.createHorizontalStrut(SPINNER_TEXT_GAP_SIZE));
        innerPanel.add(createTextPanel());
        innerPanel.add(Box.createGlue());
        // Pinning the size to the preferred size stops the outer BoxLayout from stretching the
        // inner panel.
        innerPanel.setMaximumSize(innerPanel.getPreferredSize());
        innerPanel.setMinimumSize(innerPanel.getPreferredSize());
        return innerPanel;
    }

    public void uninstallUI(JComponent c)
    {
        // Removes the children added in installUI.
        c.removeAll();
        super.uninstallUI(c);
    }

    public void propertyChanged(int newValue)
    {
        // installUI must have run first, since it creates this label; a value of 42 shows the
        // prefix, two spaces and 42%.
        loadingPercentLabel.setText(loadingText + "  " + newValue + '%');
        // The longer text may change the label's width, so the enclosing box is laid out again.
        loadingPercentLabel.getParent().validate();
        loadingPercentLabel.repaint();
    }

    public void paint(Graphics g, JComponent c)
    {
        final Graphics2D g2 = (Graphics2D) g;

        g2.setPaint(
                new GradientPaint(
                        0, 0, GRADIENT_TOP,
                        0, c.getHeight(), GRADIENT_BOTTOM));

        Rectangle paintBounds = new Rectangle(0, 0, c.getWidth(), c.getHeight());

        final Rectangle clipBounds = g2.getClipBounds();
        // Limiting the fill to the clip area avoids painting pixels outside the region being
        // repainted.
        if (clipBounds != null)
            paintBounds = paintBounds.intersection(clipBounds);

        g2.fill(paintBounds);
    }
}
