package com.lorvoria.editlive.java2.editor.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;

import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Class to encapsulate all UI interaction while downloading and caching URLs. It is designed to be opened beforehand
 * with showDialog, then asynchronously when the length of stream is known, you can call setContentLength. If it is
 * set without a dialog being open, it will be set at that time fine.  The input stream must be filtered via
 * startMonitoringStream
 */
public class BackgroundProgressMonitor {
    private static final Log log = LogFactory.getLog(BackgroundProgressMonitor.class);

    private static final String BUTTON_NAME = Languages.getString(1445);

    private final JProgressBar progressMonitor = new JProgressBar();
    private JDialog dialog;
    private JOptionPane optionPane;

    public BackgroundProgressMonitor() {
        // Stays indeterminate until setContentLength supplies a maximum.
        progressMonitor.setIndeterminate(true);
    }

    private void initDialog(JComponent owner, String title, String labelText) {
        // The fields are assigned under the lock that dispose uses; showing the dialog happens
        // outside it because it blocks.
        synchronized (this) {
            // The label is the only option, so pressing that button sets the pane's value to it.
            final Object[] array = {progressMonitor, BUTTON_NAME};
            optionPane = new JOptionPane(labelText, JOptionPane.INFORMATION_MESSAGE,
                    -1, null, array);
            dialog = optionPane.createDialog(owner, title);
        }
        log.debug("Show progress monitor dialog");
        // The dialog from createDialog is modal, so this blocks until it is disposed or closed.
        dialog.setVisible(true);
    }

    public void setContentLength(long contentLength) {
        progressMonitor.setIndeterminate(false);
        // Lengths past Integer.MAX_VALUE are capped, e.g. 3,000,000,000 becomes 2,147,483,647.
        progressMonitor.setMaximum(getValueAsInt(contentLength));
    }

    public InputStream startMonitoringStream(InputStream stream) {
        return new BackgroundProgressMonitorInputStream(stream, this);
    }

    public void showDialog(final JComponent owner, final String title, final String labelText) {
        initDialog(owner, title, labelText);
    }

    /**
     * Called from the reading thread; the bar itself is only touched on the event thread.
     */
    public void setValue(final long bytesRead) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressMonitor.setValue(BackgroundProgressMonitor.this.getValueAsInt(bytesRead));
            }
        });
    }

    /**
     * Returns the contentLength parameter as an int.  If the value is more than {@link Integer#MAX_VALUE}, then
     * {@link Integer#MAX_VALUE} is returned.
     *
     * @param contentLength The long to convert to an int
     * @return contentLength or {@link Integer#MAX_VALUE} whichever value is less
     */
    private int getValueAsInt(long contentLength) {
        return contentLength > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) contentLength;
    }

    public synchronized void dispose() {
        log.debug("Should close dialog.");
        // Nothing to close if showDialog was never called.
        if (dialog != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    log.debug("Actually disposing of dialog.");
                    dialog.dispose();
                }
            });
        }
    }

    /**
     * showDialog must have run first, otherwise optionPane is null. Pressing the button or closing
     * the window changes the value, so both return false.
     */
    public boolean isDownloadComplete() {
        // Download is complete if the option pane was closed without the user choosing a value.
        return optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE;
    }
}
