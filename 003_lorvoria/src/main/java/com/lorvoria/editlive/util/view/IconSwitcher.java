package com.lorvoria.editlive.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A column of large icon buttons of which one is chosen at a time, like the source list of a
 * wizard. Choosing one tells the switch listeners, with the option's command as the action
 * command. The first option added starts chosen.
 */
public final class IconSwitcher extends JPanel {

    private final ButtonGroup group = new ButtonGroup();
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public IconSwitcher() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void addSwitchListener(ActionListener listener) {
        listeners.add(listener);
    }

    public AbstractButton addOption(final String command, String label, Icon icon) {
        final JToggleButton button = new JToggleButton(label, icon);
        button.setActionCommand(command);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setAlignmentX(CENTER_ALIGNMENT);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireSwitch(command);
            }
        });
        group.add(button);
        if (group.getButtonCount() == 1) {
            button.setSelected(true);
        }
        add(button);
        return button;
    }

    private void fireSwitch(String command) {
        final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
            listener.actionPerformed(event);
        }
    }
}
