package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The part the text, password and file field dialogs share: the name row first, then whatever
 * rows the subclass adds, then the size and tab index rows and the OK and Cancel buttons.
 */
public abstract class FileAndTextPasswordPropertiesDialogBase extends JDialog {

    private final JLabel lblName = new JLabel(Languages.getString(1267));
    protected final JTextField jtextName = JComponentFactory.createTextField();
    private final JLabel lblSize = new JLabel(Languages.getString(1276));
    protected final JTextField jtextSize = JComponentFactory.createTextField();
    private final JLabel lblTabIndex = new JLabel(Languages.getString(1277));
    protected final JTextField jtextTabIndex = JComponentFactory.createTextField();
    protected final GridBagConstraints _gbc = new GridBagConstraints();
    /**
     * The caller's map; getSettings writes into it and returns it.
     */
    protected Map _settings;
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);

    protected FileAndTextPasswordPropertiesDialogBase(Frame owner, String title) {
        super(owner, title);
    }

    /**
     * Keeps the settings and lays out the name row.
     */
    protected void initBase(Map settings) {
        _settings = settings;
        setResizable(false);
        jtextSize.setDocument(new WholeNumberDocument());
        jtextTabIndex.setDocument(new WholeNumberDocument());
        final Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        _gbc.anchor = GridBagConstraints.LINE_START;
        _gbc.insets.top = 14;
        DialogLayoutUtils.layoutWidth1FillNoneInsetsLeft20Right0(_gbc, contentPane, lblName);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc, contentPane, jtextName);
    }

    /**
     * Lays out the size and tab index rows and the buttons, then shows the settings.
     */
    protected void commonLayout(Map settings, GridBagConstraints gbc) {
        final Container contentPane = getContentPane();
        gbc.insets.top = 8;
        DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblSize, jtextSize);
        DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblTabIndex, jtextTabIndex);
        DialogLayoutUtils.layoutOkCancelPanel(gbc, contentPane, helper.createButtonPanel());
        UIUtils.setModalPackAndPosition(this);
        applySettings(settings);
    }

    protected abstract void applySettings(Map settings);

    public abstract Map getSettings();

    public boolean isOk() {
        return helper.isOk();
    }
}
