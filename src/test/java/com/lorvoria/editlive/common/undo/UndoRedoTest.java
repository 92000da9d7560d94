package com.lorvoria.editlive.common.undo;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;

/**
 * Undo and Redo from the Edit menu, after a formatting command.
 */
public class UndoRedoTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>Alpha beta gamma</p></body></html>");

    @Test
    public void boldIsUndoneAndRedone() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent pane = window.bean.getHTMLPane();
                try {
                    int beta = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("beta");
                    pane.select(beta, beta + 4);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        window.click(window.menuItem("Bold"));
        assertTrue(window.body(), window.body().contains("<strong>beta</strong>"));
        window.click(window.menuItem("Undo"));
        assertTrue(window.body(), !window.body().contains("<strong>"));
        window.click(window.menuItem("Redo"));
        assertTrue(window.body(), window.body().contains("<strong>beta</strong>"));
    }
}
