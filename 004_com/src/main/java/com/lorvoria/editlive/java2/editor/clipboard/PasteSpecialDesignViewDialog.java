/*
 * Shows a modal dialog where the user picks one paste format from a list, with a description of
 * the highlighted entry beneath it. init fills a table mapping labels to descriptions, lays out
 * the dialog and sizes the description box to the widest description. The OK and Cancel listeners
 * record the outcome in _okay and dispose the dialog. After that, okay() and getPasteOption() read
 * that flag and the list's selection, which dispose leaves in place.
 */
package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.UIUtils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PasteSpecialDesignViewDialog extends JDialog implements ListSelectionListener {
    private JLabel pasteAsLabel = new JLabel(Languages.getString(1160));
    private String[] listData;
    private JList pasteAsList;
    /**
     * Keys are the localized labels shown in the list and values are their descriptions;
     * valueChanged looks descriptions up by the selected label, so every entry in listData needs a
     * key here.
     */
    private Hashtable options = new Hashtable();
    private JLabel resultLabel = new JLabel("");
    /**
     * Only the OK button sets this true, so Cancel, Escape and closing the window all read as a
     * cancelled dialog.
     */
    private boolean _okay = false;

    public PasteSpecialDesignViewDialog(Dialog owner, boolean isWord) {
        super(owner, Languages.getString(1159), true);
        init(isWord);
    }

    public PasteSpecialDesignViewDialog(Frame owner, boolean isWord) {
        super(owner, Languages.getString(1159), true);
        init(isWord);
    }
    /**
     * When isWord is true, the list drops the entry that getPasteOption maps to 0 and holds the
     * entries mapped to 3, 1 and 2, in that order.
     */
    private void init(boolean isWord) {
        // maps each option's label to its description
        options.put(Languages.getString(1164),
                Languages.getString(1165));
        options.put(Languages.getString(1166),
                Languages.getString(1167));
        options.put(Languages.getString(1169),
                Languages.getString(1170));
        if (isWord) {
            listData  = new String[] {
                Languages.getString(1169),
                    Languages.getString(1164),
                    Languages.getString(1166)
            };
        }else {
            options.put(Languages.getString(1162),
                    Languages.getString(1163));
            listData  = new String[] {
                    Languages.getString(1162),
                    Languages.getString(1169),
                    Languages.getString(1164),
                    Languages.getString(1166)
            };
        }

        pasteAsList = new JList(listData);
        pasteAsList.setVisibleRowCount(listData.length);
        JPanel buttons = new JPanel();

        JButton ok = new JButton(Languages.getString(200));
        JButton cancel = new JButton(Languages.getString(29));

        UIUtils.setButtonPrefSize(ok, cancel);

        // Mac style is different.
        if (VersionUtils.IS_MAC) {
            buttons.add(cancel);
            buttons.add(ok);
        }
        else {
            buttons.add(ok);
            buttons.add(cancel);
        }

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _okay = true;
                dispose();
            }
        });

        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _okay = false;
                dispose();
            }
        };

        cancel.addActionListener(cancelListener);
        // Escape reuses the Cancel listener, so it also clears _okay before disposing.
        UIUtils.registerEscape(this, cancelListener);

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.top = 20;
        gbc.insets.left = 12;
        gbc.insets.right = 12;
        getContentPane().add(pasteAsLabel, gbc);

        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        getContentPane().add(new JScrollPane(pasteAsList), gbc);

        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        getContentPane().add(resultLabel, gbc);

        gbc.gridy = 4;

        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets.top = 12;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        gbc.insets.right = 12;
        getContentPane().add(buttons, gbc);

        resultLabel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.LIGHT_GRAY), Languages.getString(1161)));
        resultLabel.setVerticalAlignment(JLabel.TOP);

        FontMetrics fm = resultLabel.getFontMetrics(resultLabel.getFont());

        // size the description label to fit the widest description
        String longestString = "";
        Enumeration e = options.elements();

        int i = 0;
        while (e.hasMoreElements()) {
            String sTemp = (String)e.nextElement();

            // Only a strictly wider string replaces the current one, so the first of equal widths
            // wins; Hashtable enumeration order is not insertion order.
            if (i < SwingUtilities.computeStringWidth(fm, sTemp)) {
                i = SwingUtilities.computeStringWidth(fm, sTemp);
                longestString = sTemp;
            }
        }

        resultLabel.setText(longestString);
        // Example: a list 150 px wide gives max(170, 300) = 300, and one 320 px wide gives 340.
        int iWidth = Math.max( ((int)pasteAsList.getPreferredSize().getWidth() + 20) , 300);

        Rectangle r1 = new Rectangle(iWidth, (int)pasteAsList.getPreferredSize().getWidth() * 2);
        Rectangle r3 = new Rectangle();

        // Lays out the longest description top-left within r1 and stores its text bounds in r3,
        // whose bottom edge becomes the box's preferred height.
        SwingUtilities.layoutCompoundLabel
                (
                resultLabel,
                resultLabel.getFontMetrics(resultLabel.getFont()),
                longestString,
                null,
                SwingUtilities.CENTER,
                SwingUtilities.CENTER,
                SwingUtilities.TOP,
                SwingUtilities.LEFT,
                r1,
                new Rectangle(),
                r3,
                0
                );

        // A fixed preferred size keeps the box the same size whichever description is shown later,
        // and pack lays the dialog out from it.
        resultLabel.setPreferredSize(new Dimension(iWidth, r3.y+r3.height));

        setResizable(false);

        pasteAsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is attached before the default selection, so selecting the last row fires
        // valueChanged and replaces the measuring text with that row's description.
        pasteAsList.addListSelectionListener(this);
        // The last row holds the entry for 1166 in both lists, so getPasteOption returns 2 by
        // default.
        pasteAsList.setSelectedIndex(pasteAsList.getModel().getSize() - 1);

        ok.setDefaultCapable(true);
        getRootPane().setDefaultButton(ok);

        this.pack();
        UIUtils.positionDialog(this);
    }

    /**
     * Runs on every selection change; a cleared selection blanks the box rather than passing null
     * to Hashtable.get, which would throw.
     */
    public void valueChanged(ListSelectionEvent e) {
        Object selected = pasteAsList.getSelectedValue();
        resultLabel.setText(selected == null ? "" : (String)options.get(selected));
    }

    public boolean okay() {
        return _okay;
    }

    /**
     * Compares the selected label with each localized string; if nothing is selected, the last
     * branch returns 2, the same value as the default row.
     */
    public int getPasteOption() {
        Object selected = pasteAsList.getSelectedValue();
        if (Languages.getString(1162).equals(selected)) {
            return 0;
        }
        else if (Languages.getString(1164).equals(selected)) {
            return 1;
        }
        else if (Languages.getString(1166).equals(selected)) {
            return 2;
        }
        else if (Languages.getString(1169).equals(selected)) {
            return 3;
        }
        else {
            return 2;
        }
    }
}
