/*
 * Shows a modal form that edits the NAME, SIZE and "tabindex" entries of a Map supplied by the
 * caller, under a fixed title taken from Languages. init lays out the fields, wires OK and the
 * cancel paths, then fills the fields from the map through applySettings. OK sets _okay to true.
 * Cancel, the Escape registration and window closing run cancelBtn_actionPerformed, which sets it
 * to false. Both dispose the dialog. After the dialog closes, the caller checks okay() and calls
 * getSettings(), which writes the fields into the same map and returns it.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class FilePropertiesDialog extends JDialog
{
    private JLabel lblName = new JLabel(Languages.getString(1267));
    private JTextField jtextName = new JTextField();
    private JLabel lblSize = new JLabel(Languages.getString(1276));
    private JTextField jtextSize = new JTextField();
    private JLabel lblTabIndex = new JLabel(Languages.getString(1277));
    private JTextField jtextTabIndex = new JTextField();
    /**
     * There are two separate documents because the size field and the tab index field each need
     * their own. A shared document would keep both fields showing identical text.
     */
    private WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();
    private WholeNumberDocument wholeNumberDocument2 = new WholeNumberDocument();
    private JPanel      panelOkCancel   = new JPanel();

    /**
     * Becomes true only through the OK listener, and every cancel path resets it to false.
     */
    private boolean _okay = false;
    /**
     * Refers to the caller's map, not a copy, so getSettings changes what the caller holds.
     */
    private Map _settings;

    /**
     * The Cancel button and the Escape registration share this listener, so both end in
     * cancelBtn_actionPerformed.
     */
    private ActionListener cancelListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelBtn_actionPerformed(e);
        }
    };

    public FilePropertiesDialog(JDialog owner, Map settings)
    {
        // Unlike the sibling dialogs, the title is not a parameter. The true argument makes the
        // dialog modal.
        super(owner, Languages.getString(1279), true);
        init(settings);
    }

    public FilePropertiesDialog(Frame owner, Map settings)
    {
        super(owner, Languages.getString(1279), true);
        init(settings);
    }

    private void init(Map settings)
    {
        _settings = settings;
        // Closing the frame goes through this listener to cancelBtn_actionPerformed, so it leaves
        // _okay false.
        addWindowListener(new FilePropertiesDialogWindowListener(this));
        UIUtils.registerEscape(this, cancelListener);
        setResizable(false);
        JButton ok = new JButton(Languages.getString(200));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The flag is set before dispose, so it is ready when the modal show call returns.
                _okay = true;
                FilePropertiesDialog.this.dispose();
            }
        });
        JButton cancel = new JButton(Languages.getString(29));
        cancel.addActionListener(cancelListener);
        panelOkCancel = UIUtils.createButtonPanel(ok, cancel);
        // Both numeric fields get a WholeNumberDocument, so their input follows that class's
        // rules.
        jtextSize.setDocument(wholeNumberDocument1);
        jtextTabIndex.setDocument(wholeNumberDocument2);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Each row reuses one GridBagConstraints: a label on the left with a 20-pixel inset, then
        // a field with gridwidth REMAINDER that fills horizontally and ends the row. GridBagLayout
        // copies the constraints on each add.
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
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        getContentPane().add(lblSize, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        getContentPane().add(jtextSize, gbc);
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
        // The button panel sits in column 1 under the fields, anchored right, with 10 pixels above
        // it and 20 below.
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 10;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        getContentPane().add(panelOkCancel, gbc);
        // pack fixes the dialog's size before positionDialog places it.
        pack();
        UIUtils.positionDialog(this);
        ok.setDefaultCapable(true);
        // OK becomes the default button, so Enter in a field presses it.
        getRootPane().setDefaultButton(ok);
        applySettings(settings);
    }

    /**
     * The event is never read, so the window listener passes null.
     */
    void cancelBtn_actionPerformed(ActionEvent e)
    {
        _okay = false;
        dispose();
    }

    private void applySettings(Map settings)
    {
        // Only keys present in the map fill their fields, and each value becomes text through
        // toString.
        if (settings.containsKey(HTML.Attribute.NAME))
        {
            jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
        }
        if (settings.containsKey(HTML.Attribute.SIZE))
        {
            jtextSize.setText(settings.get(HTML.Attribute.SIZE).toString());
        }
        // The tab index is looked up by the String "tabindex", so the caller must use exactly that
        // key.
        if (settings.containsKey("tabindex"))
        {
            jtextTabIndex.setText(settings.get("tabindex").toString());
        }
    }

    public Map getSettings()
    {
        // An empty field stores null under its key instead of removing it. For example, a blank
        // size field gives SIZE -> null.
        if (!jtextName.getText().equals(""))
            _settings.put(HTML.Attribute.NAME, jtextName.getText());
        else
            _settings.put(HTML.Attribute.NAME, null);
        if (!jtextSize.getText().equals(""))
            _settings.put(HTML.Attribute.SIZE, jtextSize.getText());
        else
            _settings.put(HTML.Attribute.SIZE, null);
        if (!jtextTabIndex.getText().equals(""))
            _settings.put("tabindex", jtextTabIndex.getText());
        else
            _settings.put("tabindex", null);

        // Returns the same map that was passed in, now holding the edited values.
        return _settings;
    }

    public boolean okay()
    {
        return _okay;
    }

}
