/*
 * Asks for a count and whether it counts columns or rows, then reports the answer through a
 * callback instead of a return value. Instances come only from create; confirm, cancel and the
 * window's close action all end in finish, which disposes the dialog and hands the callback either
 * a pair of the count and whether columns was selected, or nothing. The radio buttons change
 * nothing but the unit label beside the count field.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.style.length.LengthParser;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.version.platform.Platform;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import static com.lorvoria.components.ComponentFactory.centreDialog;
import static com.lorvoria.components.ComponentFactory.createButton;
import static com.lorvoria.components.ComponentFactory.createLabel;
import static com.lorvoria.components.ComponentFactory.createRadioButton;
import static com.lorvoria.components.ComponentFactory.createTextField;
import static com.lorvoria.components.ComponentFactory.maxDimension;

/**
 * Dialog used to get the rows/columns that the user wants to use when inserting a table.
 */
public final class InsertTableDialog2 extends JDialog {
    private final JTextField countField;
    /**
     * Called by finish with the pair (count, true for columns), or with nothing after cancel,
     * close, or a count below 2.
     */
    private final Callback<Maybe<Pair<Integer, Boolean>>> callback;
    private JRadioButton columnsRadio;
    private final ActionListener radioListener;
    private JLabel unitLabel;

    private InsertTableDialog2(Frame parent, final Callback<Maybe<Pair<Integer, Boolean>>> callback) {
        super(parent);
        // Created before unitLabel and columnsRadio are assigned, which does not matter because it
        // reads them only when a radio button is clicked.
        this.radioListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                unitLabel.setText(columnsRadio.isSelected() ? Languages.getString(118) : Languages.getString(119));
            }
        };

        // Starts at 2, the smallest count confirm accepts as a result.
        JTextField countField = createTextField(5);
        countField.setName("txtNumber");
        countField.setDocument(new NumericDocument());
        countField.setText("2");  // 2 is the default value
        this.countField = countField;

        this.callback = callback;

        // closing the dialog cancels it
        JDialog dialog = this;
        ComponentFactory.initDialog(dialog, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                cancel();
            }
        });

        SwingUtil.setApplicationModal(dialog);

        setResizable(false);
        setTitle(Languages.getString(297));

        columnsRadio = createRadioButton(Languages.getString(301));
        columnsRadio.setName("radioColumns");
        columnsRadio.addActionListener(radioListener);

        final JRadioButton rowsRadio = createRadioButton(Languages.getString(302));
        rowsRadio.setName("radioRows");
        rowsRadio.addActionListener(radioListener);

        final ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(columnsRadio);
        radioButtonGroup.add(rowsRadio);
        // Columns is the default choice, so the label below ends on the columns text to match.
        columnsRadio.setSelected(true);

        // The label is measured with both texts and its preferred size fixed at the larger one, so
        // switching radios does not change its size.
        unitLabel = createLabel(Languages.getString(119));
        Dimension rowsDim = unitLabel.getPreferredSize();
        unitLabel.setText(Languages.getString(118));
        Dimension colsDim = unitLabel.getPreferredSize();
        unitLabel.setPreferredSize(maxDimension(rowsDim, colsDim));

        final JSeparator separator = new JSeparator();

        JButton okButton = createButton(Languages.getString(200));
        okButton.setName("btnOk");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                confirm();
            }
        });

        JButton cancelButton = createButton(Languages.getString(29));
        cancelButton.setName("btnCancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                cancel();
            }
        });

        ComponentFactory.equaliseButtonSizes(cancelButton, okButton);
        final JPanel panel = new JPanel();

        panel.setName("buttons");
        // On Mac the cancel button comes before OK; elsewhere OK comes first.
        if (VersionInfoHolder.versionInfo.platform == Platform.MAC) {
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }

        okButton.setDefaultCapable(true);
        // OK is the root pane's default button, so Enter confirms.
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints ctr;

        ctr = new GridBagConstraints();
        // REMAINDER ends the row, so each radio button sits on its own row.
        ctr.gridwidth = GridBagConstraints.REMAINDER;
        ctr.weightx = 1;
        ctr.fill = GridBagConstraints.HORIZONTAL;

        ctr.insets.top = 14;
        ctr.insets.left = 20;
        ctr.insets.right = 20;
        getContentPane().add(columnsRadio, ctr);
        ctr.insets.top = 6;
        getContentPane().add(rowsRadio, ctr);

        // RELATIVE then REMAINDER places the unit label and the count field side by side on one
        // row, with the label taking the spare width.
        ctr.gridwidth = GridBagConstraints.RELATIVE;
        ctr.insets.top = 14;
        ctr.insets.right = 0;
        getContentPane().add(unitLabel, ctr);

        ctr.gridwidth = GridBagConstraints.REMAINDER;
        ctr.weightx = 0;
        ctr.fill = GridBagConstraints.NONE;
        ctr.insets.left = 0;
        ctr.insets.right = 20;
        getContentPane().add(this.countField, ctr);

        ctr.fill = GridBagConstraints.HORIZONTAL;
        ctr.insets.left = 20;
        ctr.insets.bottom = 14;
        getContentPane().add(separator, ctr);

        // the bottom button panel
        ctr.gridheight = GridBagConstraints.REMAINDER;
        ctr.weightx = 1;
        ctr.anchor = GridBagConstraints.LINE_END;
        ctr.fill = GridBagConstraints.NONE;
        ctr.insets.top = 0;
        ctr.insets.bottom = 14;
        getContentPane().add(panel, ctr);
        pack();
        centreDialog(this);
    }

    /**
     * The constructor is private, so this is the only way to obtain the dialog.
     */
    public static InsertTableDialog2 create(Frame parent, Callback<Maybe<Pair<Integer, Boolean>>> callback) {
        return new InsertTableDialog2(parent, callback);
    }

    public void confirm() {
        boolean colSelected = columnsRadio.isSelected();
        // Text for which parseInteger yields no value falls back to 0; counts of 0 or 1 produce
        // nothing, so "1" acts like cancel while "3" with rows selected yields (3, false).
        final int count = LengthParser.parseInteger(countField.getText()).orElse(0);
        final Maybe<Pair<Integer, Boolean>> result = count > 1 ? Maybe.of(Pair.of(count, colSelected)) : Maybe.<Pair<Integer, Boolean>>nothing();
        finish(result);
    }

    /**
     * The dialog is disposed before the callback runs, so it is already gone when the callback
     * sees the result.
     */
    private void finish(Maybe<Pair<Integer, Boolean>> rows) {
        dispose();
        callback.perform(rows);
    }

    public void cancel() {
        finish(Maybe.<Pair<Integer, Boolean>>nothing());
    }

    /**
     * Only showing brings the window to front; hiding goes straight to JDialog.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) SwingUtil.bringToFront(this);
        super.setVisible(visible);
    }
}
