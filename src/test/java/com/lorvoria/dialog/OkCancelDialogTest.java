/*
 * Each test records every validator call and OK-listener call in one shared list, then compares
 * the list's printed form with the expected sequence after a simulated OK click. The buttons are
 * built and clicked on the Swing event thread through invokeAndWait, which rethrows an assertion
 * failure from the runnable, so the test still fails.
 */
package com.lorvoria.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.uitoolkit.dialog.DialogValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The OK button of the editor's dialogs: validators run in order and the first rejection keeps the
 * dialog open; only an accepted OK runs the OK listeners and confirms.
 */
public class OkCancelDialogTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * log.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * The validator logs its name before it answers, so the log shows which validators ran and in
     * what order.
     */
    private DialogValidator validator(final String name, final boolean accept) {
        return new DialogValidator() {
            public boolean validate(JDialog dialog) {
                calls.add(name);
                return accept;
            }
        };
    }

    /**
     * Builds the button panel and adds one OK listener that logs "ok", so an entry after the
     * validators' names shows the listeners ran.
     */
    private OkCancelDialog buttons() {
        final OkCancelDialog buttons = new OkCancelDialog(new JDialog());
        buttons.createPanel();
        buttons.addOkListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calls.add("ok");
            }
        });
        return buttons;
    }

    @Test
    public void aRejectingValidatorStopsTheCheckAndKeepsTheDialogUnconfirmed() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                OkCancelDialog buttons = buttons();
                buttons.addValidator(validator("first", true));
                buttons.addValidator(validator("second", false));
                buttons.addValidator(validator("third", true));
                buttons.clickOk();
                // "third" is missing because the rejection by "second" ends the check, and "ok" is
                // missing because the OK listeners never ran.
                assertEquals("[first, second]", calls.toString());
                assertFalse(buttons.isConfirmed());
            }
        });
    }

    @Test
    public void anAcceptedOkRunsTheListenersAfterEveryValidatorAndConfirms() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                OkCancelDialog buttons = buttons();
                buttons.addValidator(validator("first", true));
                buttons.addValidator(validator("second", true));
                buttons.clickOk();
                // "ok" comes after both names, so the listeners ran only once every validator had
                // accepted.
                assertEquals("[first, second, ok]", calls.toString());
                assertTrue(buttons.isConfirmed());
            }
        });
    }
}
