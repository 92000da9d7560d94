/*
 * Form row control for choosing a colour, made of a caption label, a read-only view of the current
 * value and a popup button whose items report a colour name, or null for the dialog entry. The
 * popup's listener turns that command into a ColorSetting and passes it to setValue. setValue
 * updates the view and applies the background through SwingUtil. The first time a value of the
 * first select case arrives, setValue also rebuilds the popup with an extra entry. addTo places
 * the three parts in a GridBagLayout container, and setValue may run before or after it.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.toolbar.PopupButton;
import com.lorvoria.editlive.java2.editor.toolbar.popup.layout.PopupAlignment;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.ComponentUtil;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.ActionResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ColorPickerButton {

    private static final Log log = LogFactory.getLog(ColorPickerButton.class);

    private final Component parent;
    private final EditorCommandHandler commandHandler;

    private JLabel label;
    private ColorValueView swatchControl;

    private PopupButton popoutButton;
    private ImageIcon icon;

    /**
     * Becomes true once the popup is built with the extra entry and never goes back to false, so
     * the rebuild in setValue happens at most once.
     */
    private boolean popoutCreated;

    /**
     * Stays null until the first setValue, because the constructor sets only the view to the
     * default; until then getColorString returns null.
     */
    private ColorSetting value;

    public ColorPickerButton(Component cx_, EditorCommandHandler command_,
                             boolean table_) {

        parent = cx_;
        commandHandler = command_;

        // table_ only chooses which icon resource is loaded.
        String colorChooserIcon =
                table_ ? "colour_chooser_table_16.png" :
                        "colour_chooser_16.png";

        URL url = ColorPickerButton.class.getResource(colorChooserIcon);
        icon = new ImageIcon(url);

        label = ComponentFactory.createLabel();
        label.setText(Languages.getString(290) + ':');


        // The GTK look and feel gets a label, all others a text field.
        swatchControl =
                "gtk look and feel".equalsIgnoreCase(UIManager.getLookAndFeel().getName()) ?
                        ColorValueView.createLabel() :
                        ColorValueView.createTextField();
        swatchControl.setColorValue(ColorSetting.defaultValue());

        // setValue() recreates the popout when it needs the extra entry.
        createPopout(false);
    }

    private void createPopout(final boolean includeMoreColorsButton) {

        popoutCreated = includeMoreColorsButton;

        final boolean includeMore = includeMoreColorsButton;
        final ColorPickerButton self = this;

        final ActionListener listener =
                new ActionListener() {
                    @Override
                    public final void actionPerformed(final ActionEvent e_) {

                        String command;
                        // A null command comes from the more-colours item; a null result from
                        // chooseColor leaves the value as it is.
                        if ((command = e_.getActionCommand()) == null) {
                            // Launch the dialog instead.
                            if ((command = SwingUtil.chooseColor(self.parent,
                                    self.commandHandler.getColorChooser())) == null) {
                                return;
                            }
                        }

                        // A command that ColorSetting.fromString rejects is only logged at debug
                        // level, and the current value stays in place.
                        try {
                            self.setValue(ColorSetting.fromString(command));
                        } catch (final Exception e_1_) {
                            log.debug(e_1_);
                        }
                    }
                };

        ColorMenuAction menuAction =
                new ColorMenuAction(self.commandHandler.getConfig(), self.icon,
                        listener, includeMore);

        // Each call replaces the popoutButton field; a previously added button stays in its
        // container until setValue swaps it out.
        popoutButton = PopupButton.createPopupButton(menuAction,
                PopupAlignment.STANDARD, ActionPopupMenu.supplier(menuAction));

        ComponentUtil.setTooltip(popoutButton, Languages.getString(863));
    }

    public final void addTo(Container c) {

        GridBagConstraints gbc;
        (gbc = new GridBagConstraints()).gridheight = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.weighty = 0;

        // The label spans two grid columns with a 20 pixel left inset, the value view takes one
        // column, and the wrapper panel ends the row through REMAINDER.
        gbc.gridwidth = 2;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        c.add(label, gbc);

        gbc.gridwidth = 1;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        c.add(swatchControl.getComponent(), gbc);

        // Wrap the popout so it is not stretched.
        JPanel p;
        (p =
                new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0)))
                .add(popoutButton);

        // Fixing the minimum at the preferred size stops the layout from squeezing the button
        // below its natural size.
        p.setMinimumSize(p.getPreferredSize());

        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 5;
        c.add(p, gbc);

        popoutButton.setName("colorPopoutButton");
    }

    public final PopupButton getPopoutButton() {
        return popoutButton;
    }

    public final void setValue(final ColorSetting newValue) {
        // Add a More Colors... button if necessary.
        if (newValue.select(true, false, false)) {
            if (!popoutCreated) {
                PopupButton oldButton = popoutButton;
                Container holder = oldButton.getParent();
                createPopout(true);
                // If addTo has not run yet, the old button has no parent and only the field
                // changes, so a later addTo adds the new button. A plain add works here because
                // the holder is the FlowLayout wrapper that addTo created.
                if (holder != null) {
                    holder.remove(oldButton);
                    holder.add(popoutButton);
                    popoutButton.setName("colorPopoutButton");
                    holder.revalidate();
                    holder.repaint();
                }
            }
        }

        value = newValue;
        swatchControl.setColorValue(newValue);
        // Must come after the assignment above, since getColorString reads the new value.
        SwingUtil.applyBackgroundColor(commandHandler, getColorString());
    }

    /**
     * @return null or the colour in a form suitable for internal editor consumption.
     */
    public final String getColorString() {
        // For example, a third-case value holding "#ff0000" returns "#ff0000", a first-case value
        // returns MORE_LABEL, and a second-case value returns null.
        return value == null ? null : value.select(new Function<ActionResult, String>() {
            public String apply(ActionResult input) {
                return ColorMenuAction.MORE_LABEL;
            }
        }, new Function<ActionResult, String>() {
            public String apply(ActionResult ignored) {
                return null;
            }
        }, new Function<String, String>() {
            public String apply(String val) {
                return val;
            }
        });
    }
}
