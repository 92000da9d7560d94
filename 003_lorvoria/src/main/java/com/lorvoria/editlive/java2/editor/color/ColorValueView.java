/*
 * Wraps either a disabled JTextField or an opaque JLabel, and shows a ColorSetting in it as text
 * plus a background colour. The Either holds whichever component the factory method created, and
 * pick runs only the function for that side, so each operation supplies one function per component
 * type. Both factory methods size the component by measuring it with the two special labels before
 * returning it.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Either;
import com.lorvoria.func.projection.Projections;
import com.lorvoria.functional.Functions;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Shows the current colour value as text, either in a disabled text field or in a
 * label depending on the look and feel in use.
 */
public final class ColorValueView {

    private final Either<JTextField, JLabel> valueComponent;

    /**
     * fold applies text_ to a left value and label_ to a right value, and returns that result.
     */
    private <T> T pick(Function<JTextField, T> text_, Function<JLabel, T> label_) {
        return valueComponent.fold(text_, label_);
    }

    private ColorValueView(Either<JTextField, JLabel> value_) {
        valueComponent = value_;
    }

    public static ColorValueView createTextField() {
        final JTextField component = ComponentFactory.createTextField();
        ColorValueView widget = new ColorValueView(Either.<JTextField, JLabel>left(component));

        // Disabled so the user cannot type into it; the disabled text colour is set to the normal
        // foreground so the text does not look greyed.
        component.setEnabled(false);
        component.setHorizontalAlignment(JTextField.CENTER);
        component.setDisabledTextColor(component.getForeground());
        component.setMinimumSize(widget.computeMinimumSize());

        return widget;
    }

    public static ColorValueView createLabel() {
        final JLabel component = ComponentFactory.createLabel();
        ColorValueView widget = new ColorValueView(Either.<JTextField, JLabel>right(component));

        // A JLabel paints its background only when opaque, so without this the colour set in
        // setColorValue would not show.
        component.setOpaque(true);
        component.setHorizontalAlignment(JLabel.CENTER);
        component.setMinimumSize(widget.computeMinimumSize());

        return widget;
    }


    private void applyText(final String text_) {
        final Function textFieldAction = SwingUtil.setTextAction(text_);
        final Function labelAction = SwingUtil.setLabelTextAction(text_);
        // Only the action for the held component runs, and its result is discarded.
        pick(textFieldAction, labelAction);
    }

    public JComponent getComponent() {
        // Both projections return the component itself, so the result is the same whichever side
        // is held.
        return (JComponent) pick(Projections.<JComponent>component(), Projections.<JComponent>component());
    }

    public void setColorValue(ColorSetting value) {
        // The first case shows MORE_LABEL, the second RESET_LABEL and the third the fixed string
        // written here. The background is white for the first two cases and the parsed colour for
        // the third.
        applyText(value.select(ColorMenuAction.MORE_LABEL, ColorMenuAction.RESET_LABEL, "\ufeff"));
        Function white = Functions.constant(Color.WHITE);
        getComponent().setBackground(value.select(white, white, new Function<String, Color>() {
            public Color apply(String val) {
                return ColorAttributes.parseColor(val);
            }
        }));
    }

    /**
     * Leaves MORE_LABEL as the text, so a real value has to be set afterwards, as
     * ColorPickerButton does right after creation. The width and height maxima may come from
     * different labels: 80 by 20 and 95 by 18 give 95 by 20.
     */
    private Dimension computeMinimumSize() {
        // Have to preset this so we get the look and feel's preferred
        // height. We take the maximum preferred height and width and return
        // that.
        applyText(ColorMenuAction.RESET_LABEL);
        Dimension d1 = getComponent().getPreferredSize();
        applyText(ColorMenuAction.MORE_LABEL);
        Dimension d2 = getComponent().getPreferredSize();
        final int height = Math.max(d1.height, d2.height);
        final int width = Math.max(d1.width, d2.width);
        return new Dimension(width, height);
    }

}
