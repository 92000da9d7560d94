/*
 * Adds OK and Cancel handling to a JDialog. The constructor makes the dialog modal, and
 * createButtonPanel builds both buttons and wires Enter, Escape and the window close box. Pressing
 * OK runs the validators in order, then the save listeners, records that OK was pressed and closes
 * through the same path as Cancel. Closing runs the optional close listener, disposes the dialog
 * and returns focus; callers then read isOk.
 */
package com.lorvoria.uitoolkit.dialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class OkCancelDialogHelper {
    static final String OK_BUTTON_NAME = "okButton";
    static final String CANCEL_BUTTON_NAME = "cancelButton";
    /**
     * Set to true only once validation passes on OK; it stays false when the dialog is closed by
     * Cancel, Escape or the window's close box.
     */
    private boolean _okPressed;
    /**
     * Validators are checked in the order they were added, and adding the same one twice keeps
     * both entries.
     */
    private final List _dialogValidators = new LinkedList();
    private JButton _okButton;
    private JButton _cancelButton;
    private final JDialog targetDialog;
    private final List _dialogSaveListeners = new LinkedList();
    private final ActionListener _cancelListener =
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    cancelButtonPressed();
                }
            };
    /**
     * (COMPONENT) Listener for the Ok button
     */
    private final ActionListener _okListener =
            new ActionListener() {
                // (NOTE) Handles the action when the user clicks on the Ok button
                public void actionPerformed(final ActionEvent e) {
                    okButtonPressed();
                }
            };
    private Component _returnFocusTo;
    /**
     * Optional; when null, closing only disposes the dialog and returns focus.
     */
    ActionListener _closeListener;

    public OkCancelDialogHelper(final JDialog targetDialog) {
        this.targetDialog = targetDialog;
        JComponentFactory.setComponentOrientation(targetDialog);
        UIUtils.setModal(targetDialog);
    }

    public void addDialogSaveListener(final ActionListener listener) {
        _dialogSaveListeners.add(listener);
    }

    /**
     * Both buttons are rebuilt here even if a getter made them earlier, so a button fetched before
     * this call is not the one placed in the panel.
     */
    public JPanel createButtonPanel() {
        createOkButton();
        createCancelButton();

        JComponentFactory.setButtonPrefSize(_okButton, _cancelButton);
        initialiseButtonDefaults();

        return JComponentFactory.createButtonPanel(_okButton, _cancelButton);
    }

    public JButton getOkButton() {
        if (_okButton == null) {
            createOkButton();
        }
        return _okButton;
    }

    // (UTIL) Creates an Ok button
    private void createOkButton() {
        _okButton = JComponentFactory.createButton(OK_BUTTON_NAME, Languages.getString(200), _okListener);
    }

    public JButton getCancelButton() {
        if (_cancelButton == null) {
            createCancelButton();
        }
        return _cancelButton;
    }

    // (UTIL) Creates a Cancel button
    private void createCancelButton() {
        _cancelButton = JComponentFactory.createButton(CANCEL_BUTTON_NAME, Languages.getString(29), _cancelListener);
    }

    /**
     * Must run after both buttons exist, since it dereferences _okButton; createButtonPanel keeps
     * that order. Enter triggers OK as the root pane's default button, while Escape and the window
     * close box both go through the cancel listener, so neither sets _okPressed.
     */
    void initialiseButtonDefaults() {
        _okButton.setDefaultCapable(true);
        targetDialog.getRootPane().setDefaultButton(_okButton);
        JComponentFactory.registerEscape(targetDialog, _cancelListener);
        targetDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                _cancelListener.actionPerformed(null);
            }
        });
    }

    /**
     * Dialog validators should be added to this container and the OkButton will
     * ensure that all registered DialogValidators return true for validate({targetDialog})
     */
    public void addDialogValidator(final DialogValidator dialogValidator) {
        _dialogValidators.add(dialogValidator);
    }

    public boolean isOk() {
        return _okPressed;
    }

    public void setCloseListener(final ActionListener listener) {
        this._closeListener = listener;
    }

    // (LOGIC) Handles the action triggered when the user clicks on the Ok button.
    // Note that the dialog is not disposed if the data is not valid.
    // This would allow the user to correct the error instead of losing their data.
    void okButtonPressed() {
        // If any validator fails, nothing is saved and the dialog stays open; otherwise the save
        // listeners run before _okPressed is set, and the dialog then closes by the shared cancel
        // path.
        if (validateDialogData()) {
            notifyDialogSaveListeners();
            _okPressed = true;
            cancelButtonPressed();
        }
    }

    /**
     * Stops at the first validator that returns false, so later validators are not called; with no
     * validators registered the data counts as valid.
     */
    boolean validateDialogData() {
        for (final Object validatorObject : _dialogValidators) {
            final DialogValidator validator = (DialogValidator) validatorObject;
            if (!validator.validate(targetDialog)) {
                return false;
            }
        }
        return true;
    }

    void notifyDialogSaveListeners() {
        for (final Object saveListenerObject : _dialogSaveListeners) {
            final ActionListener saveListener = (ActionListener) saveListenerObject;
            // Save listeners always receive a null event, so they must not read it.
            saveListener.actionPerformed(null);
        }
    }

    void cancelButtonPressed() {
        if (_closeListener != null) {
            _closeListener.actionPerformed(null);
        }

        // The close listener runs before disposal, and focus is handed back only after it.
        targetDialog.dispose();
        returnFocus();
    }

    public void setReturnFocusTo(final Component returnFocusTo) {
        _returnFocusTo = returnFocusTo;
    }

    private void returnFocus() {
        if (_returnFocusTo != null) {
            _returnFocusTo.requestFocus();
        }
    }

    boolean hasDialogValidator(final DialogValidator dummyValidator) {
        return _dialogValidators.contains(dummyValidator);
    }

    boolean hasDialogSaveListener(final ActionListener actionListener) {
        return _dialogSaveListeners.contains(actionListener);
    }
}
