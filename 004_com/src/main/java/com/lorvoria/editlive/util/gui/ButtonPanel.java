/*
 * A vertical strip of large icon-and-text buttons, where the selected one is drawn highlighted and
 * the others plain. addButton stacks each button in a one-column GridBagLayout, keyed by an id
 * that also becomes its action command. Pressing a button selects it, and its action event reaches
 * every registered ActionListener through one shared forwarder. Hovering recolours unselected
 * buttons only, and the first button added is selected automatically.
 */
package com.lorvoria.editlive.util.gui;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * <p/>A panel that manages its content and button selection.</p>
 */
public class ButtonPanel extends JPanel implements MouseListener
{

    private static final Log log = LogFactory.getLog(ButtonPanel.class);

    /**
     * Maps id to button. A repeated id replaces the map entry, but the earlier button stays in the
     * panel.
     */
    private final Map _buttons = new HashMap();

    /**
     * Listeners are kept in registration order. A listener added after the buttons still receives
     * events, because the forwarder reads this list each time it fires.
     */
    private final List _actionListeners = new ArrayList();

    /**
     * Empty transparent panel added with weighty 1. It takes the leftover vertical space so the
     * buttons stay packed at the top.
     */
    private final JComponent _filler = new JPanel();

    /**
     * Listens to all buttons and forwards to registered <code>ActionListener</code>s
     */
    private final ActionListener _buttonListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            for (Iterator iterator = _actionListeners.iterator(); iterator.hasNext();)
            {
                ActionListener al = (ActionListener) iterator.next();
                al.actionPerformed(e);
            }
        }
    };

    private static final Color BTN_NORMAL_BG = new Color(219, 216, 209);
    private static final Color BTN_MOUSE_OVER_BG = new Color(182, 189, 210);
    private static final Color BTN_SELECTED_BG = new Color(212, 213, 216);
    private static final Color BTN_BORDER = new Color(10, 36, 106);
    private static final Color PANEL_HIGHLIGHT = Color.white;
    private static final Color PANEL_SHADOW = new Color(128, 128, 128);
    private static final Dimension PREF_SIZE = new Dimension(85, 75);

    public ButtonPanel()
    {
        setBackground(BTN_NORMAL_BG);
        setBorder(new BevelBorder(BevelBorder.LOWERED, PANEL_HIGHLIGHT, BTN_NORMAL_BG, PANEL_SHADOW, BTN_NORMAL_BG));
        setLayout(new GridBagLayout());

        _filler.setOpaque(false);
    }

    public void addActionListener(ActionListener l)
    {
        _actionListeners.add(l);
    }

    public AbstractButton addButton(String id, String text, Icon icon)
    {
        remove(_filler); // re-added below so it stays after the last button

        AbstractButton btn = new JButton();
        // The html prefix makes Swing render the label as HTML: centred, black, small text under
        // the icon.
        btn.setText("<html><p align=center><font color=black size=2 face=\"Control\">" + text);
        // A border in the background colour has the same thickness as the dark hover and selection
        // border, so the button does not shift when they swap.
        btn.setBorder(BorderFactory.createLineBorder(BTN_NORMAL_BG));
        btn.setVerticalTextPosition(AbstractButton.BOTTOM);
        btn.setHorizontalTextPosition(AbstractButton.CENTER);
        btn.setIcon(icon);

        // Turns off the look-and-feel's content-area painting and makes the button opaque, so the
        // background colour set below is what gets painted.
        if (UIManager.getLookAndFeel().getName().equals("Windows"))
        {
            btn.setContentAreaFilled(false);
            btn.setOpaque(true);
        }
        btn.setBackground(BTN_NORMAL_BG);
        btn.addMouseListener(this);
        btn.addActionListener(_buttonListener);
        btn.setActionCommand(id);
        // Preferred and maximum sizes are both 85x75. With fill BOTH in a column of weightx 1, the
        // button still stretches to the panel's width.
        btn.setPreferredSize(PREF_SIZE);
        btn.setMaximumSize(PREF_SIZE);

        GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER ends the row, so each button gets its own row in a single column.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.BOTH;
        _buttons.put(id, btn);
        add(btn, gbc);

        // Runs after the put, so a size of 1 means this is the first entry and the panel starts
        // with a selection.
        if (_buttons.size() == 1)
        {
            setSelectedButton(btn);
        }

        gbc = new GridBagConstraints();
        gbc.weighty = 1;
        add(_filler, gbc);

        return btn;
    }

    public void setSelectedButton(String id)
    {
        setSelectedButton ((AbstractButton) _buttons.get(id));
    }

    /**
     * Resets every button to the normal look first, then highlights btn. A null btn, which the
     * String overload passes for an unknown id, leaves no button selected and logs a warning.
     */
    public void setSelectedButton(AbstractButton btn)
    {
        for (Iterator iterator = _buttons.values().iterator(); iterator.hasNext();)
        {
            AbstractButton otherButton = (AbstractButton) iterator.next();
            otherButton.setBorder(BorderFactory.createLineBorder(BTN_NORMAL_BG));
            otherButton.setBackground(BTN_NORMAL_BG);
            otherButton.setSelected(false);
        }
        if (btn != null)
        {
            btn.setContentAreaFilled(false);
            btn.setOpaque(true);
            btn.setBackground(BTN_SELECTED_BG);
            btn.setBorder(BorderFactory.createLineBorder(BTN_BORDER));
            btn.setBorderPainted(true);
            btn.setSelected(true);
        }
        else
        {
            log.warn("Could not find button to select.");
        }
    }

    // Over

    public void mouseEntered(MouseEvent e)
    {
        // This panel registers itself as a mouse listener only on the buttons it creates in
        // addButton, which is why the cast holds.
        AbstractButton btn = (AbstractButton) e.getComponent();
        // The selected button keeps its highlight; only the other buttons react to hover.
        if (!btn.isSelected())
        {
            btn.setBorder(BorderFactory.createLineBorder(BTN_BORDER));
            btn.setBackground(BTN_MOUSE_OVER_BG);
            btn.setBorderPainted(true);
        }
    }

    public void mouseExited(MouseEvent e)
    {
        AbstractButton btn = (AbstractButton) e.getComponent();
        if (!btn.isSelected())
        {
            btn.setBackground(BTN_NORMAL_BG);
            // Hides the hover border by no longer painting it, rather than swapping it back to the
            // normal border.
            btn.setBorderPainted(false);
        }
    }

    // Select

    public void mousePressed(MouseEvent e)
    {
        // Selection happens on press, before the button fires its action on release, so listeners
        // see the new selection.
        setSelectedButton((AbstractButton) e.getSource());
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

}
