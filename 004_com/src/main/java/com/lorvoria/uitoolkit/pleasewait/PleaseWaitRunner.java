package com.lorvoria.uitoolkit.pleasewait;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.uitoolkit.runner.ValueReturnRunnable;

import java.awt.Component;
import java.io.File;

/**
 * Runs doRun in the background while a modal wait dialog blocks the caller. The dialog is disposed
 * even when doRun throws, because the superclass catches the failure.
 */
public abstract class PleaseWaitRunner extends ValueReturnRunnable {

    private static final Log LOG = LogFactory.getLog(PleaseWaitRunner.class);

    private final PleaseWaitDialog _dialog;

    public PleaseWaitRunner(Component parent, String message) {
        _dialog = new PleaseWaitDialog(parent, message);
    }

    /**
     * Please wait runners should implement doRun instead of run. In this way
     * they can catch failure cases and return them back to the instantiating
     * thread.
     *
     * @return the result of the background work
     */
    public abstract Object doRun();

    public final void run() {

        // Pause briefly before starting the background work.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt only cuts the pause short; the work still runs.
            LOG.trace("harmless InterruptedException while waiting to do background work");
        }

        super.run();
        // Disposing ends the modal wait in start(), so the caller resumes and can call getValue.
        _dialog.dispose();


    }

    /**
     * Returns only after run() has finished and disposed the dialog.
     */
    public void start() {
        _dialog.setVisible(true, this);
    }

    public void setPleaseWaitText(String text) {
        _dialog.setPleaseWaitText(text);
    }

    /**
     * A null file yields an empty name. Names are shortened to 50 characters with an ellipsis.
     */
    public static String getFilenameForPleaseWait(File file) {
        return StringUtils.getStringWithEllipsisOfLength(50, file == null ? "" : file.getName());
    }
}
