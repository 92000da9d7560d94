/*
 * Opens the spelling dialog from the menu over a body with "teh" twice, types "tea" into the field
 * named changeToTextFld on the Swing thread, presses Change All and checks the body for both
 * replacements.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;

import java.awt.Window;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * The spelling dialog's Change All, chosen from the menu over a word misspelt twice.
 */
public class SpellingChangeAllTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>teh cat sat on teh mat</p></body></html>");

    @Test
    public void changeAllReplacesLaterOccurrencesWithTheChosenWord() throws Exception {
        window.clickLater(window.menuItem("Spelling"));
        final Window dialog = EditorWindow.waitForDialog("the spelling dialog opens");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JTextField f : EditorWindow.all(dialog, JTextField.class)) {
                    if ("changeToTextFld".equals(f.getName())) {
                        f.setText("tea");
                    }
                }
            }
        });
        EditorWindow.press(dialog, "Change All");
        // The body is read after a fixed 1.5 second wait, not on a signal, giving the change time
        // to reach the document.
        Thread.sleep(1500);
        String body = window.body();
        assertTrue(body, body.contains("tea cat sat on tea mat"));
    }
}
