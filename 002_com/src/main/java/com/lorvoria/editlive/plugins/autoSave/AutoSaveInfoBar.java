/*
 * Builds the horizontal panel that announces an autosave and leads to the restore dialog. The bar
 * is a gradient-painted panel with a save icon and a translated message. On its right are a flat
 * button built from a ShowDialogAction for the given AutoSave and a small close button. The close
 * button's listener receives the bean and the panel it belongs to. The close icons and the
 * translator are created once, from resources next to AutoSave.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.gui.ComponentSupport;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.uitoolkit.panel.PanelFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * An info bar for notifying the user that a save has been made.
 */
public final class AutoSaveInfoBar {

    /**
     * Loaded relative to AutoSave's package when this class initializes, not on each bar.
     */
    private static final ImageIcon closeIcon = new ImageIcon(AutoSave.class.getResource("close.png"));
    private static final ImageIcon closePressedIcon = new ImageIcon(AutoSave.class.getResource("close_pressed.png"));

    private static final Translator translator = new Translator(AutoSave.class);

    /**
     * Returns a new infobar that has a message about the latest autosave, and a
     * link to the restore dialog.
     */
    public static JPanel createInfoBar(final AutoSave autoSave) {
        final JPanel infoBar = new JPanel();
        ComponentFactory.styleComponent(infoBar);
        infoBar.setLayout(new BoxLayout(infoBar, BoxLayout.LINE_AXIS));

        final PanelUI ui = infoBar.getUI();
        // Wraps the panel's existing UI so it keeps its normal behaviour and also paints a
        // gradient between the two given colors.
        infoBar.setUI(PanelFactory.addGradientToPanel(
                ui,
                new Color(0xDDEFFF),
                new Color(0xADC9E5)));

        // Draws a 1 px line along the top edge only, plus 4 px of padding above and below the
        // contents.
        infoBar.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0x737373)),
            BorderFactory.createEmptyBorder(4, 0, 4, 0)));

        infoBar.add(Box.createHorizontalStrut(10));
        infoBar.add(ComponentFactory.createIconLabel(new ImageIcon(AutoSave.class.getResource("save_16.png"))));
        infoBar.add(Box.createHorizontalStrut(5));

        final JLabel head = ComponentFactory.createLabel(translator.getString(5));
        ComponentSupport.prepareLabel(head);
        ComponentFactory.styleComponent(head);

        infoBar.add(head);
        // The glue takes up the spare width, pushing the restore and close buttons to the right
        // end of the bar.
        infoBar.add(Box.createHorizontalGlue());
        final JButton restoreButton = ComponentFactory.createButton(new ShowDialogAction(autoSave));

        /* Flat buttons. */
        restoreButton.setBorderPainted(false);
        restoreButton.setUI(new RoundedCornersButtonUI());
        restoreButton.setOpaque(false);
        infoBar.add(restoreButton);
        infoBar.add(Box.createHorizontalStrut(10));
        infoBar.add(createDismissButton(autoSave.getBean(), infoBar));
        infoBar.add(Box.createHorizontalStrut(5));

        return infoBar;
    }

    /**
     * An icon-only button with a pressed-state icon, no border and no filled content area; the
     * empty paintFocus override keeps a focus ring from being drawn.
     */
    private static JButton createDismissButton(final ELJBean bean, final JPanel infoBar) {
        final JButton dismiss = ComponentFactory.createButton(closeIcon);

        dismiss.setPressedIcon(closePressedIcon);
        dismiss.setBorderPainted(false);
        dismiss.addActionListener(new HideAutoSavePanelActionListener(bean, infoBar));
        dismiss.setUI(new BasicButtonUI() {
            protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
            }
        });
        dismiss.setContentAreaFilled(false);
        // Preferred and maximum sizes are both 16x16, so BoxLayout never stretches the button
        // beyond its icon.
        Dimension size = new Dimension(16, 16);
        dismiss.setPreferredSize(size);
        dismiss.setMaximumSize(size);
        return dismiss;
    }
}
