package com.lorvoria.dialog;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.uitoolkit.dialog.DialogValidator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Provides infrastructure for having OK and Cancel buttons.
 */
public final class OkCancelDialog {

    /**
     * Resolved once when the class loads. Used only when buildPanel gets no text, or when a button
     * is fetched before buildPanel has run.
     */
    private static String okText = Languages.getString(200);
    private static String cancelText = Languages.getString(29);

    private final JDialog dialog;
    private final List<ActionListener> okListeners = new ArrayList<ActionListener>(1);
    private final List<DialogValidator> validators = new ArrayList<DialogValidator>(2);
    private JButton okButton;
    private JButton cancelButton;
    private final ActionListener cancelListener = new ActionListener() {
        public final void actionPerformed(final ActionEvent e) {
            close();
        }
    };
    private final ActionListener okListener = new ActionListener() {
        public final void actionPerformed(final ActionEvent e) {
            confirm();
        }
    };
    private Component focusTarget;
    private boolean confirmed;
    private ActionListener closeListener;

    /**
     * @param dialog The dialog that contains this ok cancel stuff.
     */
    public OkCancelDialog(final JDialog dialog) {
        this.dialog = dialog;
        ComponentFactory.applyOrientation(dialog);
        SwingUtil.setApplicationModal(dialog);
    }

    /**
     * Add a listener to be invoked when ok is clicked.
     * @param actionListener The listener.
     */
    public final void addOkListener(final ActionListener actionListener) {
        okListeners.add(actionListener);
    }

    /**
     * @param okText The OK text.
     * @param cancelText The Cancel text.
     * @return The panel.
     */
    public final JPanel buildPanel(final Maybe<String> okText, final Maybe<String> cancelText) {
        // Always creates fresh buttons, so a button obtained earlier from getOkButton or
        // getCancelButton is replaced and is not placed in the panel.
        initOkButton(okText.orElse(OkCancelDialog.okText));
        initCancelButton(cancelText.orElse(OkCancelDialog.cancelText));

        ComponentFactory.equaliseButtonSizes(okButton, cancelButton);
        okButton.setDefaultCapable(true);
        // Pressing Enter fires OK, which still passes through the validators.
        dialog.getRootPane().setDefaultButton(okButton);
        ComponentFactory.initDialog(dialog, cancelListener);
        // Closing the window counts as cancel: close runs and confirmed stays false.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelListener.actionPerformed(null);
            }
        });
        return ComponentFactory.createButtonPanel(okButton, cancelButton, VersionInfoHolder.versionInfo);
    }

    /**
     * @return A panel to contain all of this stuff.
     */
    public final JPanel createPanel() {
        return buildPanel(Maybe.empty, Maybe.empty);
    }

    /**
     * @return Gets the ok button.
     */
    public final JButton getOkButton() {
        // Created lazily with the default text when buildPanel has not run yet.
        if (okButton == null) {
            initOkButton(okText);
        }
        return okButton;
    }

    private void initOkButton(final String okText) {
        this.okButton = createButtonFor("okButton", okText, okListener);
    }

    private static JButton createButtonFor(final String name, final String text, final ActionListener listener) {
        return ComponentFactory.createButton(name, text, listener);
    }

    /**
     * Clicks the OK button.
     */
    public final void clickOk() {
        // Goes through the button's listener, so validators and ok listeners apply just as they do
        // for a user click.
        getOkButton().doClick();
    }

    /**
     * @return Gets the cancel button.
     */
    public final JButton getCancelButton() {
        if (cancelButton == null) {
            initCancelButton(cancelText);
        }
        return cancelButton;
    }

    private void initCancelButton(final String cancelText) {
        this.cancelButton = createButtonFor("cancelButton", cancelText, cancelListener);
    }

    /**
     * Adds a validator that must accept the dialog before OK is confirmed.
     * @param validator The validator.
     */
    public final void addValidator(final DialogValidator validator) {
        validators.add(validator);
    }

    final void confirm() {
        boolean canConfirm = true;
        // Validators run in the order they were added. The first rejection stops the check, no ok
        // listener runs and the dialog stays open.
        for (final DialogValidator validator : validators) {
            if (!validator.validate(dialog)) {
                canConfirm = false;
                break;
            }
        }

        if (canConfirm) {
            // Listeners run before confirmed is set, so isConfirmed still returns false inside
            // them. A listener that throws leaves the dialog open and unconfirmed.
            for (final ActionListener actionListener : okListeners) {
                actionListener.actionPerformed(null);
            }
            // This flag is never reset, so a confirmed instance reports true from then on.
            this.confirmed = true;

            close();
        }
    }

    final void close() {
        // Runs before dispose on both the OK path and the cancel path.
        if (closeListener != null) {
            closeListener.actionPerformed(null);
        }
        dialog.dispose();

        // Focus is requested only after the dialog has been disposed.
        if (focusTarget != null) focusTarget.requestFocus();
    }

    /**
     * @return True if the dialog was accepted, false otherwise.
     */
    public final boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Set the component that should gain focus after this dialog is closed.
     *
     * @param focusTarget the component that should gain focus after this dialog is closed.
     */
    public final void setFocusTarget(Component focusTarget) {
        this.focusTarget = focusTarget;
    }

    /**
     * Set an action listener for when this dialog closes.
     * @param closeListener Called regardless of whether the dialog
     * was accepted or cancelled.
     */
    public final void setCloseListener(final ActionListener closeListener) {
        this.closeListener = closeListener;
    }
}
