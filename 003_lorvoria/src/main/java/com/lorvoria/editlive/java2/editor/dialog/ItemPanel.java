package com.lorvoria.editlive.java2.editor.dialog;

import com.lorvoria.editlive.util.view.IconSwitcher;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The body of an {@link ItemDialog}: a message on top, the choices as a column of icons, and the
 * component of the chosen one. Only the chosen component is visible (the others are hidden cards),
 * which is how the dialog tells which value to use. The first item added starts chosen.
 */
final class ItemPanel extends JPanel {

    private final JLabel message = new JLabel();
    private final IconSwitcher switcher = new IconSwitcher();
    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);

    ItemPanel() {
        super(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        add(message, BorderLayout.NORTH);
        add(switcher, BorderLayout.LINE_START);
        add(cardPanel, BorderLayout.CENTER);
        switcher.addSwitchListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cards.show(cardPanel, e.getActionCommand());
            }
        });
    }

    void addItem(Icon icon, String label, String tooltip, Component component) {
        final String card = String.valueOf(cardPanel.getComponentCount());
        cardPanel.add(component, card);
        switcher.addOption(card, label, icon).setToolTipText(tooltip);
    }

    void setMessage(String text) {
        message.setText(text);
    }
}
