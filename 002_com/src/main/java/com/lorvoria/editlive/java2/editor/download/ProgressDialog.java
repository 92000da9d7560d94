/*
 * Shows a modal option-pane dialog holding a progress bar, and moves the bar as bytes are read
 * from a stream. wrapStream returns a CountingInputStream that passes its running total to
 * updateProgress, and setTotal switches the bar from indeterminate to a fixed maximum. Bar updates
 * and dialog disposal are posted as tasks through EditorDispatch. dismiss does nothing until show
 * has built the dialog.
 */
package com.lorvoria.editlive.java2.editor.download;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.core.Task;
import com.lorvoria.editor.tasks.EditorDispatch;

import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Display and control a progress dialog.
 *
 */
public class ProgressDialog {

    private static final Log log = LogFactory.getLog(ProgressDialog.class);

    private static final String buttonLabel = Languages.getString(1445);

    private final JProgressBar progressBar = new JProgressBar();

    private JDialog dialog;

    private JOptionPane optionPane;

    public ProgressDialog() {
        progressBar.setIndeterminate(true);
    }

    public final void setTotal(final long total) {
        progressBar.setIndeterminate(false);
        // Totals above Integer.MAX_VALUE are capped, so a length of 3,000,000,000 bytes gives a
        // maximum of 2,147,483,647.
        progressBar.setMaximum(clampToInt(total));
    }


    public final InputStream wrapStream(final InputStream input) {
        return new CountingInputStream(input, this);
    }


    public final void show(final JComponent parent, final String title, final String message) {
        synchronized (this) {
            // The bar and the button label are passed as the option objects, so the bar sits in
            // the option row and pressing the button sets the pane's value.
            optionPane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
                    null, new Object[]{progressBar, buttonLabel});
            dialog = optionPane.createDialog(parent, title);
        }
        log.debug("Show progress monitor dialog");
        // The dialog from createDialog is modal, so this call blocks until the dialog is disposed
        // or closed.
        dialog.setVisible(true);
    }

    public final void updateProgress(final long progress) {
        EditorDispatch.postTask(new Task() {
            @Override
            public final void perform() {
                progressBar.setValue(clampToInt(progress));
            }
        });
    }

    private static int clampToInt(final long total) {
        if (total > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) total;
    }


    public final synchronized void dismiss() {
        if (dialog != null) {
            log.debug("Should close dialog.");
            EditorDispatch.postTask(new Task() {
                @Override
                public final void perform() {
                    log.debug("Actually disposing of dialog.");
                    dialog.dispose();
                }
            });
        }
    }

    /**
     * @return true if the dialog was closed without the user pressing its button or closing it.
     */
    public final boolean wasNotCancelled() {
        // The value stays uninitialized until the user presses the button or closes the window.
        // show must run first, because optionPane is set only there.
        if (optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
            return true;
        }
        return false;
    }

}
