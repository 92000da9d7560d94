package com.lorvoria.dialog;

import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.components.ComponentFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A helper class that establishes some standard behaviour regarding the ok and cancel actions a dialog
 * will use, together with close checks and other useful adornments.
 */
public final class DialogButtons {
    /**
     * These are resolved once, when the class is initialised, so every dialog shares the same
     * default labels.
     */
    private static String okLabelKey = Languages.getString(200);
    private static String cancelLabelKey = Languages.getString(29);
    private final JDialog dialog;
    private final List<ActionListener> okListeners = new ArrayList<ActionListener>(1);
    private final List<CloseCheck> closeChecks = new ArrayList<CloseCheck>(2);
    private final ActionListener cancelListener;
    private final ActionListener okListener;
    private Component focusTarget;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * This is set only by accept after every check passes. Cancel, escape and the window close box
     * leave it unchanged.
     */
    private boolean accepted;
    private ActionListener closeListener;

    public DialogButtons(final JDialog dialog) {
        cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        okListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                accept();
            }
        };
        this.dialog = dialog;

        ComponentFactory.applyDefaults((Component) dialog);

        DialogUtils.prepareDialog(dialog);
    }

    public final void addOkListener(ActionListener l) {
        okListeners.add(l);
    }

    /**
     * Given optional labels for the buttons, produce something that ties the buttons in with their actions
     * and the dialog that they live in.
     *
     * @param okKey ok button label, the default label when empty
     * @param closeKey close button label, the default label when empty
     * @return the ok and close button all wired up
     */
    public final JPanel buildPanel(final Option2<String> okKey, final Option2<String> closeKey) {
        // Each call creates new buttons and replaces any that getOkButton or getCancelButton
        // returned earlier.
        createOkButton(okKey.orValue(okLabelKey));
        createCancelButton(closeKey.orValue(cancelLabelKey));
        ComponentFactory.matchSizes(okButton, cancelButton);
        okButton.setDefaultCapable(true);
        dialog.getRootPane().setDefaultButton(okButton);
        // Escape and the window close box both go through cancel, so the close listener runs and
        // accepted is not set.
        ComponentFactory.registerCancelAction(dialog, cancelListener);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                // No event is passed; the cancel listener never reads it.
                cancelListener.actionPerformed(null);
            }
        });
        return ComponentFactory.buttonPanel(okButton, cancelButton, EditorConstants.BUTTON_ALIGNMENT);
    }
    
    /**
     * {@link #buildPanel(Option2, Option2)} given {@link Option2#NONE} for each parameter.
     */
    public final JPanel buildDefaultPanel() {
        return buildPanel(Option2.NONE, Option2.NONE);
    }

    /**
     * @return Get the ok button.
     */
    public final JButton getOkButton() {
        // This creates the button with the default label if buildPanel has not run yet. A later
        // buildPanel replaces it.
        if (okButton == null) {
            createOkButton(okLabelKey);
        }
        return okButton;
    }

    private void createOkButton(final String okKey) {
        okButton = ComponentFactory.button("okButton", okKey, okListener);
    }

    /**
     * Simulate a click on the ok button, so that it fires its action event.
     */
    public final void clickOk() {
        getOkButton().doClick();
    }

    /**
     * @return The cancel button.
     */
    public final JButton getCancelButton() {
        if (cancelButton == null) {
            createCancelButton(cancelLabelKey);
        }
        return cancelButton;
    }

    private void createCancelButton(final String closeKey) {
        cancelButton = ComponentFactory.button("cancelButton", closeKey, cancelListener);
    }

    public final void addCloseCheck(CloseCheck cc) {
        closeChecks.add(cc);
    }

    /**
     * A useful shorthand method that tells you if the dialog that you're interested in was closed with the ok
     * button or in some other way.
     *
     * @return true if the ok button was clicked to close the dialog.
     */
    public final boolean isAccepted() {
        return accepted;
    }

    /**
     * Close listener is called on close.
     */
    public final void setCloseListener(ActionListener cl) {
        closeListener = cl;
    }

    /**
     * This will close the dialog when the ok button is pressed.
     *
     * Iterate over all close checks to determine if the dialog can be closed, returns without closing if one of the
     * checks refuses.
     */
    final void accept() {
        boolean allGood = true;
        // The loop stops at the first refusal, so later checks are not consulted.
        for (Iterator<CloseCheck> i = closeChecks.iterator(); i.hasNext() && allGood;) {
            CloseCheck cc = i.next();
            allGood = cc.canClose(dialog);
        }
        if (allGood) {
            // If all of those checks were passed, then execute any on-close code
            for (ActionListener onOk : okListeners) {
                // Ok listeners receive a null event and run before the dialog is disposed, so they
                // can still read its fields.
                onOk.actionPerformed(null);
            }
            // This is set before close, so the close listener already sees isAccepted as true.
            accepted = true;
            // and finally close it
            close();
        }
    }

    /**
     * Ok and cancel share this path: the close listener runs first, then the dialog is disposed,
     * then focus moves to the focus target.
     */
    final void close() {
        if (closeListener != null) closeListener.actionPerformed(null);
        dialog.dispose();
        if (focusTarget != null) {
            focusTarget.requestFocus();
        }
    }

    /**
     * Sets a component that is given the focus once the dialog has been closed.
     */
    public final void setFocusTarget(Component focusTarget) {
        this.focusTarget = focusTarget;
    }
}
