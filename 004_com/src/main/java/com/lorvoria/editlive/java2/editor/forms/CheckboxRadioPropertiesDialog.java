/*
 * Shows a modal form that edits four entries of a Map supplied by the caller: NAME, VALUE, CHECKED
 * and "tabindex", with CHECKED shown as a check box. init builds the layout, wires OK, Cancel,
 * Escape and window closing, and only then fills the controls through applySettings. OK sets _okay
 * to true. Every cancel path runs cancelBtn_actionPerformed, which sets _okay to false. Both kinds
 * of path dispose the dialog. After the dialog closes, the caller checks okay() and calls
 * getSettings(), which writes the controls back into the same map and returns it.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.UIUtils;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class CheckboxRadioPropertiesDialog extends JDialog
{
    private JLabel lblName = new JLabel(Languages.getString(1267));
    private JTextField jtextName = new JTextField();
    private JLabel lblValue = new JLabel(Languages.getString(1275));
    private JTextField jtextValue = new JTextField();
    private JLabel lblChecked = new JLabel(Languages.getString(1285));
    /**
     * Unlike the text fields, this control holds no text. Its state is read from and written to
     * the map only through whether CHECKED is present and what value it has.
     */
    private JCheckBox jcheckChecked = new JCheckBox();
    private JLabel lblTabIndex = new JLabel(Languages.getString(1277));
    private JTextField jtextTabIndex = new JTextField();
    /**
     * Becomes jtextTabIndex's document in init, so input to that field follows
     * WholeNumberDocument's rules.
     */
    private WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();
    private JPanel      panelOkCancel   = new JPanel();

    private boolean _okay = false;
    /**
     * Holds the caller's map itself, so getSettings changes the object the caller passed in.
     */
    private Map _settings;

    /**
     * Shared by the Cancel button and the Escape registration, so both set _okay to false the same
     * way.
     */
    private ActionListener cancelListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelBtn_actionPerformed(e);
        }
    };

    public CheckboxRadioPropertiesDialog(JDialog owner, Map settings, String title)
    {
        // Passing true makes the dialog modal, so showing it blocks the caller until it is
        // disposed.
        super(owner, title, true);
        init(settings);
    }

    public CheckboxRadioPropertiesDialog(Frame owner, Map settings, String title)
    {
        super(owner, title, true);
        init(settings);
    }

    private void init(Map settings)
    {
        _settings = settings;
        // With this listener attached, closing the frame also runs cancelBtn_actionPerformed and
        // leaves _okay false.
        addWindowListener(new CheckboxRadioPropertiesDialogWindowListener(this));
        UIUtils.registerEscape(this, cancelListener);
        setResizable(false);
        JButton ok = new JButton(Languages.getString(200));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Set before dispose, so the value is in place when the modal show call returns.
                _okay = true;
                CheckboxRadioPropertiesDialog.this.dispose();
            }
        });
        JButton cancel = new JButton(Languages.getString(29));
        cancel.addActionListener(cancelListener);
        panelOkCancel = UIUtils.createButtonPanel(ok, cancel);
        // This document belongs to the tab index field alone; sharing a document between fields
        // would make them show the same text.
        jtextTabIndex.setDocument(wholeNumberDocument1);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Rows are built by editing one reused GridBagConstraints. Labels sit left with a 20-pixel
        // inset, and each field or check box uses gridwidth REMAINDER to end its row.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        getContentPane().add(lblName, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        getContentPane().add(jtextName, gbc);
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        // The top inset drops from 14 to 8 here, so only the first row gets the larger gap above
        // it.
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        getContentPane().add(lblValue, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        getContentPane().add(jtextValue, gbc);
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        getContentPane().add(lblChecked, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        getContentPane().add(jcheckChecked, gbc);
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        getContentPane().add(lblTabIndex, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        getContentPane().add(jtextTabIndex, gbc);
        // The OK/Cancel panel goes in column 1, right-aligned, with 10 pixels above it and 20
        // below.
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 10;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        getContentPane().add(panelOkCancel, gbc);
        // The dialog is packed before positionDialog, so it is placed at its final size.
        pack();
        UIUtils.positionDialog(this);
        ok.setDefaultCapable(true);
        // With OK as the default button, pressing Enter confirms the dialog.
        getRootPane().setDefaultButton(ok);
        applySettings(settings);
    }

    /**
     * The event is ignored, so callers such as the window listener may pass null.
     */
    void cancelBtn_actionPerformed(ActionEvent e)
    {
        _okay = false;
        dispose();
    }

    private void applySettings(Map settings)
    {
        if (settings.containsKey(HTML.Attribute.NAME))
        {
            jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
        }
        // The box is selected whenever the key is present, whatever its value; only a missing key
        // leaves it clear.
        if (settings.containsKey(HTML.Attribute.CHECKED))
        {
            jcheckChecked.setSelected(true);
        }
        if (settings.containsKey(HTML.Attribute.VALUE))
        {
            jtextValue.setText(settings.get(HTML.Attribute.VALUE).toString());
        }
        // The tab index is stored under the plain String "tabindex", unlike the other
        // HTML.Attribute keys.
        if (settings.containsKey("tabindex"))
        {
            jtextTabIndex.setText(settings.get("tabindex").toString());
        }
    }

    public Map getSettings()
    {
        // An empty field maps its key to null instead of removing it. For example, a blank value
        // field gives VALUE -> null.
        if (!jtextName.getText().equals(""))
            _settings.put(HTML.Attribute.NAME, jtextName.getText());
        else
            _settings.put(HTML.Attribute.NAME, null);
        // A selected box stores the string "checked". A cleared box stores null under CHECKED, so
        // the key is still present.
        if (jcheckChecked.isSelected())
            _settings.put(HTML.Attribute.CHECKED, "checked");
        else
            _settings.put(HTML.Attribute.CHECKED, null);
        if (!jtextValue.getText().equals(""))
            _settings.put(HTML.Attribute.VALUE, jtextValue.getText());
        else
            _settings.put(HTML.Attribute.VALUE, null);
        if (!jtextTabIndex.getText().equals(""))
            _settings.put("tabindex", jtextTabIndex.getText());
        else
            _settings.put("tabindex", null);

        return _settings;
    }

    /**
     * Only meaningful after the dialog has closed: true after OK, false after any cancel path or
     * while the dialog is still open.
     */
    public boolean okay()
    {
        return _okay;
    }

}
