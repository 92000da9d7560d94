/*
 * Builds the arrow buttons for the styled combo box UI in two variants: a bordered one with a
 * vertical gradient fill and a one-pixel divider line, and a bare one with no fill and an empty
 * border. Both go through createArrowButton, which installs a custom BasicButtonUI. That UI's
 * paint sets the background for the enabled or disabled state. Its paintIcon first runs the
 * variant's painter over the whole button, then draws the current state's icon centred in it. The
 * preferred width is the arrow icon's width plus a per-variant margin of 9 or 4 pixels.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.Actions;
import com.lorvoria.core.function.TriProcedure;
import com.lorvoria.geom.layout.IconSizes;
import com.lorvoria.geom.layout.RectCenter;
import com.lorvoria.geom.IntPoint;
import com.lorvoria.geom.IntSize;
import com.lorvoria.components.ComponentFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

final public class ArrowButtons {

    /**
     * Gradient end colours for the bordered button, top colour first; the pressed pair is used
     * while the button model reports pressed.
     */
    static final Pair<Color,Color> unpressedGradient = Pair.of(new Color(16185078), new Color(15921906));
    static final Pair<Color,Color> pressedGradient = Pair.of(new Color(13553358), new Color(13816530));

    private static Icon arrowIcon = Icons.getArrowIcon();
    private static Icon disabledArrowIcon = Icons.getDisabledArrowIcon();
    private static final Color backgroundColor = Color.WHITE;
    /**
     * The same colour the combo box UI uses as its background constant.
     */
    private static final Color disabledBackgroundColor = StyledComboBoxUI.backgroundColor;

    public static JButton createBorderedArrowButton(final boolean flipHorizontally) {
        final TriProcedure<Graphics2D,IntSize,ButtonModel> graphicsProc = new TriProcedure<Graphics2D,IntSize,ButtonModel>() {
            public final void perform(final Graphics2D g2, final IntSize size, final ButtonModel model) {
                final Pair<Color,Color> bm = model.isPressed() ? pressedGradient : unpressedGradient;
                g2.setPaint(new GradientPaint(0, 0, bm.first, 0, size.getHeight(), bm.second));
                GraphicsUtil.fillRect(g2, 0, 0, size.getWidth(), size.getHeight());
            }
        };

        final Border buttonBorder;
        // Flipped puts the one-pixel line on the right edge, otherwise on the left; the combo box
        // UI passes true for right-to-left combo boxes.
        if (flipHorizontally) buttonBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, StyledComboBoxUI.borderColor);
        else buttonBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, StyledComboBoxUI.borderColor);

        return createArrowButton(9, buttonBorder, graphicsProc);
    }

    public static JButton createBareArrowButton() {
        // A painter that does nothing, so only the background set in paint and the icon appear.
        final TriProcedure<Graphics2D,IntSize,ButtonModel> graphicsProc = Actions.<Graphics2D,IntSize,ButtonModel>noOpConsumer3();
        final Border buttonBorder = BorderFactory.createEmptyBorder();

        return createArrowButton(4, buttonBorder, graphicsProc);
    }

    private static JButton createArrowButton(int iconBuffer, final Border arrowBorder, final TriProcedure<Graphics2D,IntSize,ButtonModel> painter) {
        final JButton arrowButton = ComponentFactory.createButton();

        final IntSize arrowIconSize = IconSizes.getSize(arrowIcon);
        final BasicButtonUI buttonUI = new BasicButtonUI() {
            @Override protected final void paintIcon(final Graphics g_, final JComponent c_, final Rectangle rect) {
                final Graphics2D g2 = (Graphics2D) g_;
                final IntSize size = IntSize.fromDimension(c_.getSize());

                final JButton button = (JButton) c_;
                final ButtonModel model = button.getModel();
                // The disabled state wins over pressed, so a disabled button shows its disabled
                // icon even while pressed.
                final Icon icon = model.isEnabled() ?
                                  model.isPressed() ? button.getPressedIcon() : button.getIcon() :
                                  button.getDisabledIcon();
                // The painter runs before the icon is drawn, so its fill lies beneath the icon.
                painter.accept(g2, size, model);

                final IntSize iconSize = IconSizes.getSize(icon);
                // Origin that centres the icon inside the whole button, ignoring the rect passed
                // in.
                final IntPoint trans = RectCenter.centerSize(size, iconSize).getOrigin();
                GraphicsUtil.paintIconAt(button, g2, icon, trans);
            }

            @Override public final void paint(final Graphics g_, final JComponent c_) {
                final JButton button = (JButton) c_;
                final Color backGround = button.getModel().isEnabled() ? backgroundColor : disabledBackgroundColor;
                // The background is reset on every paint, so it tracks the enabled state without
                // needing a listener.
                button.setBackground(backGround);
                super.paint(g_, c_);
            }
        };

        arrowButton.setUI(buttonUI);
        arrowButton.setIcon(arrowIcon);
        arrowButton.setPressedIcon(arrowIcon);
        arrowButton.setDisabledIcon(disabledArrowIcon);
        arrowButton.setBackground(backgroundColor);
        arrowButton.setBorder(arrowBorder);

        // Width is the icon width plus the margin, and the height keeps the button's own preferred
        // height; e.g. a 7px icon gives 16px bordered or 11px bare.
        DialogUtils.setPreferredSize(arrowButton, new Dimension(arrowIconSize.getWidth() + iconBuffer, arrowButton.getPreferredSize().height));
        return arrowButton;
    }
}
