package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;

/** This class displays the contents of the system clipboard in a dialogue box.
 */

public class ClipboardWindow extends JDialog {
    /** The JTextArea in which the textual content of the system clipboard is displayed.
     */
    private JTextArea clipboard_text; // the text area in which the contents are displayed


    /** The constructor method called when one creates an instance of this class.
     */
    public ClipboardWindow(Frame parent) {
        super(parent, "System Clipboard Contents");
        initUI();
    }
    public ClipboardWindow(Dialog parent) {
        super(parent, "System Clipboard Contents");
        initUI();
    }
    /**
     * Shared by both constructors. The 15-row by 50-column read-only area sets the size that
     * pack() gives the dialog.
     */
    private void initUI() {
        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createLoweredBevelBorder());
        clipboard_text = new JTextArea(15, 50);
        clipboard_text.setEditable(false);
        // make a scroll pane for the clipboard content text area
        JScrollPane scroll_pane = new JScrollPane(clipboard_text);
        scroll_pane.setBorder(border);
        setContentPane(scroll_pane);
        setResizable(true); // make this dialog box resizable
        pack(); // and pack the components of this container

    }

    /**
     * Replaces the whole text; the caller supplies the content, and this class never reads the
     * clipboard itself.
     */
    public void setContents (String text)
    {
        clipboard_text.setText(text);
    }
}
