package com.lorvoria.editlive.java2.editor.clipboard.pasteoptions;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the paste modes passed in and shows an explanation of the highlighted one. Callers read
 * getPasteOption only when isOk is true.
 */
public class PasteSpecialDesignViewDialog extends JDialog implements ListSelectionListener {

    private final JLabel pasteAsLabel = new JLabel(Languages.getString(1160));

    private JList pasteAsList;
    /**
     * Keys are list labels and values are their explanations. valueChanged looks up by the
     * selected label, so the keys must be exactly the strings placed in the list.
     */
    private final Hashtable options = new Hashtable();
    private final JLabel resultLabel = new JLabel("");
    private final Integer[] _promptOptions;
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);

    public PasteSpecialDesignViewDialog(Frame owner, Integer[] promptOptions) {
        super(owner);
        _promptOptions = promptOptions;
        init();
    }

    private void init() {
        setTitle(Languages.getString(1159));
        // Map each option to its explanation in a Hashtable
        options.put(Languages.getString(1164), Languages.getString(1165));
        options.put(Languages.getString(1166), Languages.getString(1167));
        options.put(Languages.getString(1169), Languages.getString(1170));
        options.put(Languages.getString(1162), Languages.getString(1163));
        // see what options are configured from the prompt list passed in, and add the strings required
        ArrayList<String> promptOptions = new ArrayList<String>();
        String[] listData = null;
        // Each value becomes its label. Values outside 0..3, such as NONE or USER_PROMPT, are
        // dropped without notice, so the list can be shorter than the array. An empty array shows
        // all four modes.
        if (_promptOptions.length > 0) {
            for (Integer option : _promptOptions) {
                switch (option.intValue()) {
                    case PasteOptions.HTML_STYLED_INLINE:
                        promptOptions.add(Languages.getString(1164));
                        break;
                    case PasteOptions.HTML_STYLED_EMBEDDED:
                        promptOptions.add(Languages.getString(1166));
                        break;
                    case PasteOptions.HTML_CLEAN:
                        promptOptions.add(Languages.getString(1169));
                        break;
                    case PasteOptions.PLAIN_TEXT:
                        promptOptions.add(Languages.getString(1162));
                        break;
                }
            }
            listData = promptOptions.toArray(new String[promptOptions.size()]);
        } else {
            //all the options
            listData = new String[]{
                    Languages.getString(1162),
                    Languages.getString(1169),
                    Languages.getString(1164),
                    Languages.getString(1166)
            };
        }
        // Create the list with the options passswed in
        pasteAsList = new JList(listData);
        pasteAsList.setName("pasteAsList");
        // One visible row per entry, so the list's preferred size shows every entry.
        pasteAsList.setVisibleRowCount(listData.length);
        JPanel buttons = helper.createButtonPanel();
        // set up the dialogs layout
        getContentPane().setLayout(new GridBagLayout());
        java.awt.GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 20;
        gbc.insets.left = 12;
        gbc.insets.right = 12;
        // Label the list
        getContentPane().add(pasteAsLabel, gbc);
        // add the 'options' list for paste items
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        getContentPane().add(new JScrollPane(pasteAsList), gbc);
        // add the label to explain the highlighted paste option
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        getContentPane().add(resultLabel, gbc);
        // add the button panel
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 12;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        gbc.insets.right = 12;
        getContentPane().add(buttons, gbc);
        // set up the border, text etc for the in depth paste option explanation label
        resultLabel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.LIGHT_GRAY)
                , Languages.getString(1161)));
        resultLabel.setVerticalAlignment(SwingConstants.TOP);

        // find the width of the longest string in the tip list
        FontMetrics fm = resultLabel.getFontMetrics(resultLabel.getFont());
        String longestString = "";
        int longestWidth = 0;
        // The label is sized for the longest explanation, so it does not resize as the selection
        // changes. setResizable(false) then keeps the packed size fixed.
        Enumeration e = options.elements();
        // loop through the tips in the hashtable to find the longest tip
        while (e.hasMoreElements()) {
            String sTemp = (String) e.nextElement();
            int tipWidth = SwingUtilities.computeStringWidth(fm, sTemp);
            if (longestWidth < tipWidth) {
                longestWidth = tipWidth;
                longestString = sTemp;
            }
        }
        // The longest text is shown only for measuring. The initial selection below replaces it.
        resultLabel.setText(longestString);
        // the minimum space for the tip must be the length of the longest tip or the width of the list, whichever is greatest
        int iWidth = Math.max((int) pasteAsList.getPreferredSize().getWidth() + 20, 300);
        Rectangle rec = new Rectangle(iWidth, (int) pasteAsList.getPreferredSize().getWidth() * 2);
        Rectangle result = new java.awt.Rectangle();
        // Lays the longest text out within that width. The bounds it returns give the label's
        // preferred height.
        SwingUtilities.layoutCompoundLabel(resultLabel, resultLabel.getFontMetrics(resultLabel.getFont()), longestString, null, 0, 0, SwingConstants.TOP, SwingConstants.LEFT, rec, new Rectangle(), result, 0);
        resultLabel.setPreferredSize(new Dimension(iWidth, result.y + result.height));

        setResizable(false);
        // set selection on the list
        pasteAsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is added before the initial selection, so the explanation is filled in from
        // that selection.
        pasteAsList.addListSelectionListener(this);
        // Preselects the last entry.
        pasteAsList.setSelectedIndex(pasteAsList.getModel().getSize() - 1);
        pack();
        JComponentFactory.positionDialog(this);
    }

    /**
     * Change the explanatory label to match the item selected in the options list
     * @param e the ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent e) {
        Object selected = pasteAsList.getSelectedValue();
        resultLabel.setText(selected == null ? "" : (String) options.get(selected));
    }

    public int getPasteOption() {
        Object selected = pasteAsList.getSelectedValue();
        // Compares against the same label strings the list was built from. With no match, for
        // example nothing selected, it falls back to HTML_STYLED_EMBEDDED.
        return Languages.getString(1162).equals(selected) ? PasteOptions.PLAIN_TEXT :
               Languages.getString(1164).equals(selected) ? PasteOptions.HTML_STYLED_INLINE :
               Languages.getString(1166).equals(selected) ? PasteOptions.HTML_STYLED_EMBEDDED :
               Languages.getString(1169).equals(selected) ? PasteOptions.HTML_CLEAN :
               PasteOptions.HTML_STYLED_EMBEDDED;
    }

    public boolean isOk() {
        return helper.isOk();
    }
}
