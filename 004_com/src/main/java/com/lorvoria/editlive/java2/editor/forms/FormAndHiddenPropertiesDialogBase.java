package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The part the form and hidden field dialogs share: the name row, the label of the first row
 * after it (the subclass names it and adds that row's field) and the OK and Cancel buttons.
 */
public abstract class FormAndHiddenPropertiesDialogBase extends JDialog {

    private final JLabel lblName = new JLabel(Languages.getString(1267));
    protected final JTextField jtextName = JComponentFactory.createTextField();
    protected final JLabel firstLabelAfterCommon = new JLabel();
    protected final GridBagConstraints _gbc = new GridBagConstraints();
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);

    protected FormAndHiddenPropertiesDialogBase(Frame owner, String title) {
        super(owner, title);
    }

    /**
     * Lays out the name row and the label of the next row; the field of that row goes next.
     */
    protected void commonLayout() {
        final Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        _gbc.anchor = GridBagConstraints.LINE_START;
        _gbc.insets.top = 14;
        DialogLayoutUtils.layoutWidth1FillNoneInsetsLeft20Right0(_gbc, contentPane, lblName);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc, contentPane, jtextName);
        _gbc.insets.top = 8;
        DialogLayoutUtils.layoutWidth1FillNoneInsetsLeft20Right0(_gbc, contentPane, firstLabelAfterCommon);
    }

    protected JComponent createButtonPanel() {
        return helper.createButtonPanel();
    }

    public boolean isOk() {
        return helper.isOk();
    }

    public abstract Map getSettings();
}
