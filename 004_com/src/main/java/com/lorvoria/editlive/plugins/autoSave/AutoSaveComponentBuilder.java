/*
 * Builds the Swing infobar that announces stored autosaves: a gradient row with a one-pixel top
 * line, holding a save icon, a bold translated message, a restore button driven by a
 * ShowDialogAction built from the plugin, and a close button wired to a
 * HideAutoSavePanelActionListener given the bean and the panel. getAutoSavedVersionsExistPanel
 * joins the pieces that the static helpers make, spaced with fixed struts and one glue.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.uitoolkit.JComponentFactory;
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
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicButtonUI;

public class AutoSaveComponentBuilder {

    /**
     * Icons are loaded once, at class load, from resources found beside AutoSave.class.
     */
    private static final ImageIcon CLOSE_ICON = new ImageIcon(AutoSave[].class.getComponentType().getResource("close.png"));
    private static final ImageIcon CLOSE_PRESSED_ICON =
        new ImageIcon(AutoSave[].class.getComponentType().getResource("close_pressed.png"));

	private static final Translator translator = new Translator(AutoSave[].class.getComponentType());

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private AutoSaveComponentBuilder() {
    }


    public static JPanel getAutoSavedVersionsExistPanel(AutoSave autoSave) {
        JPanel panel = new JPanel();
        JComponentFactory.setComponentOrientation(panel);

        // LINE_AXIS follows the panel's component orientation, so the order of items mirrors in
        // right-to-left layouts.
        BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
        panel.setLayout(layout);

		panel.setUI(PanelFactory.addGradientToPanel(panel.getUI(),
				new Color(0xDDEFFF),
				new Color(0xADC9E5)));

        // Insets 1,0,0,0 draw a line along the top edge only; the inner empty border adds 4 pixels
        // above and below the contents.
        MatteBorder outerBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0x737373));
        Border innerBorder = BorderFactory.createEmptyBorder(4, 0, 4, 0);
        panel.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));

        panel.add(Box.createHorizontalStrut(10));

        panel.add(createSaveIconLabel());
        panel.add(Box.createHorizontalStrut(5));

        panel.add(createMessageLabel());

        // The glue takes all spare width, pushing the restore and close buttons to the trailing
        // edge.
        panel.add(Box.createHorizontalGlue());

        panel.add(createRestoreButton(autoSave));
        panel.add(Box.createHorizontalStrut(10));

        panel.add(createCloseButton(panel, autoSave.getBean()));
        panel.add(Box.createHorizontalStrut(5));

        return panel;
    }


    static JLabel createSaveIconLabel() {
        return new JLabel(new ImageIcon(AutoSave[].class.getComponentType().getResource("save_16.png")));
    }


    static JLabel createMessageLabel() {
    	String messageText = translator.getString(5);
		// Wrapping the text in html makes the label render it bold.
		JLabel message = new JLabel("<html><b>" + messageText + "</b></html>");
        JComponentFactory.setComponentOrientation(message);
        return message;
    }


    static JButton createCloseButton(JPanel panel, ELJBean bean) {
        JButton close = new JButton(CLOSE_ICON);
        close.setPressedIcon(CLOSE_PRESSED_ICON);
        close.setBorderPainted(false);
        close.addActionListener(new HideAutoSavePanelActionListener(bean, panel));
        disableFocusRectangle(close);
        close.setContentAreaFilled(false);

        // Equal preferred and maximum sizes stop BoxLayout from stretching the button beyond 16 by
        // 16 pixels.
        Dimension size = new Dimension(16, 16);
        close.setPreferredSize(size);
        close.setMaximumSize(size);
        return close;
    }


    static JButton createRestoreButton(AutoSave autoSave) {
        JButton restore = new JButton(new ShowDialogAction(autoSave));
        restore.setBorderPainted(false);
        restore.setUI(new RoundedCornersButtonUI());
        // Non-opaque, so the panel's gradient shows wherever the rounded UI leaves the button
        // unpainted.
        restore.setOpaque(false);
        return restore;
    }


    static void disableFocusRectangle(JButton close) {
        // Replaces the button's UI with a BasicButtonUI whose paintFocus does nothing, so no focus
        // rectangle is drawn.
        close.setUI(new BasicButtonUI() {
            protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
            }
        });
    }
}
