/*
 * Renders combo box cells. The closed box's current value is shown as an opaque label, falling
 * back to a fixed default text when the value is null. Popup rows go through the basic renderer,
 * and actions that carry a font are shown in that font.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.components.ComponentFactory;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final public class ComboItemRenderer extends BasicComboBoxRenderer {

    private final String defaultText;

    private ComboItemRenderer(String t) {
        defaultText = t;
    }

    public static ComboItemRenderer createEmpty() {
        return create("");
    }

    public static ComboItemRenderer create(String t) {
        return new ComboItemRenderer(t);
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Index -1 is the combo box's display area rather than a popup row.
        if (index == -1) {
            final JLabel label = ComponentFactory.createLabel(list.getComponentOrientation(), value != null ? value.toString() : defaultText);
            label.setOpaque(true);
            return label;
        }

        final Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof LorvoriaAction) {
            // An action may carry a Font under "fontface"; its popup row then previews that font
            // as plain 14pt.
            final Font fontFace = (Font) ((Action) value).getValue("fontface");
            if (fontFace != null && index != -1) {
                component.setFont(fontFace.deriveFont(Font.PLAIN, 14.0f));
            }
        }

        return component;
    }
}
