/*
 * Shows errors in a non-modal window built on OutputHandlerDialog. The constructor swaps the
 * inherited output area for a read-only one of the requested size. print appends text, pops the
 * window up if it is hidden and sets the error flag. reset and clearError drop the buffered text
 * and lower the flag, so errorOccurred reports only errors printed since the last clear.
 */
package welmefen.epic;

import java.awt.Dialog;

import javax.swing.JTextArea;

import welmefen.util.ErrorHandlerInterface;

/**
 * A non-modal dialog that shows itself whenever an error message
 * is printed.
 **/
@SuppressWarnings("serial")
public class ErrorHandlerDialog extends OutputHandlerDialog
implements ErrorHandlerInterface
{
    private boolean errorOccurred = false;

    public ErrorHandlerDialog(Dialog parent, int rows, int cols) {
        super(parent);
        setTitle("Error");
        setModal(false);
        // The inherited area is removed first so that only the new area occupies the center.
        remove(outtext);
        outtext = new JTextArea(rows, cols);
        outtext.setEditable(false);
        getContentPane().add("Center", outtext);
        pack();
    }

    public ErrorHandlerDialog(Dialog parent) {
        this(parent, 10, 45);
    }

    public void print(String out) {
        super.print(out);
        if (!isShowing())
            setVisible(true);
        errorOccurred = true;
    }

    public void reset() {
        super.reset();
        clearError();
    }

    public boolean errorOccurred() {
        return errorOccurred;
    }

    public void clearError() {
        sb = new StringBuffer();
        errorOccurred = false;
    }
}
