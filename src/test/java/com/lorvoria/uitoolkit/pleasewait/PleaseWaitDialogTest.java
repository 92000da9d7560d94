package com.lorvoria.uitoolkit.pleasewait;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The modal wait dialog that blocks its caller while a task runs in the background.
 */
public class PleaseWaitDialogTest {

    @Test(timeout = 20000)
    public void aTaskThatEndsBeforeTheDialogShowsStillReleasesTheCaller() throws Exception {
        final CountDownLatch taskDone = new CountDownLatch(1);
        // A busy caller: it reaches the modal show only after the task is done, or after a second.
        final PleaseWaitDialog dialog = new PleaseWaitDialog(null, "wait") {
            public void setVisible(boolean visible) {
                try {
                    if (visible) taskDone.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                super.setVisible(visible);
            }
        };
        Thread caller = new Thread() {
            public void run() {
                dialog.setVisible(true, new Runnable() {
                    public void run() {
                        dialog.dispose();
                        taskDone.countDown();
                    }
                });
            }
        };
        caller.start();
        caller.join(6000);
        boolean blocked = caller.isAlive();
        dialog.dispose();
        assertFalse("the caller is still blocked in the modal dialog", blocked);
    }
}
