/*
 * Supplies the button row and event handling shared by the property dialogs. OK and Apply both
 * call apply(), which sets valid and invalidInput. OK then closes only when valid, and either
 * button moves focus to invalidInput when the input failed. Cancel and closing the window hide the
 * dialog and repaint the equation without undoing what Apply already wrote. Enter and Escape act
 * as OK and Cancel in any component on which a subclass registers this dialog as key listener, and
 * typing or changing a choice enables Apply.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.schema.Box;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * Base of the property dialogs: the OK, Apply, Cancel and Help buttons and their handling.
 * A subclass lays out its fields, and gives apply() and validateProperties().
 */
public class PropertiesDialog extends JDialog implements ActionListener, ItemListener, KeyListener {

    protected StyleEditorPanel editorPanel;
    protected EEquation equation;
    protected SelectionAttributes sAttribs;
    protected JPanel buttonPanel = new JPanel();
    protected JButton okButton = new FixedSizeButton("OK");
    protected JButton applyButton = new FixedSizeButton("Apply");
    protected JButton cancelButton = new FixedSizeButton("Cancel");
    protected JButton helpButton = new FixedSizeButton("Help");
    /**
     * Given focus when the window opens; when it is null, no component is focused.
     */
    protected Component firstFocusable;
    /** Whether the last apply() passed validation. */
    protected boolean valid = true;
    /** The first field that failed validation. */
    protected JTextField invalidInput;

    public PropertiesDialog(StyleEditorPanel panel, Frame parent) {
        super(parent);
        init(panel);
    }

    public PropertiesDialog(StyleEditorPanel panel, Dialog parent) {
        super(parent);
        init(panel);
    }

    /**
     * The equation and the selection attributes are read from the panel once, at construction.
     */
    private void init(StyleEditorPanel panel) {
        editorPanel = panel;
        equation = panel.getMathMLDocument();
        sAttribs = panel.sAttribs;
        okButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        // The window's close box follows the Cancel path.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelButtonClicked();
            }

            public void windowOpened(WindowEvent e) {
                if (firstFocusable != null)
                    firstFocusable.requestFocusInWindow();
            }
        });
    }

    /** Reads the attributes of the selection into the fields. */
    public void updateProperties(SelectionAttributes attribs) {
        sAttribs = attribs;
    }

    /** Reads the attributes of one box into the fields. */
    public void updateProperties(Box box) {
    }

    /**
     * Leaves valid untouched, so the base dialog behaves as if every apply succeeds.
     */
    protected void apply() {
    }

    protected boolean validateProperties() {
        return true;
    }

    /** Sets the attribute when its value differs from the box's. */
    protected void checkUpdate(Box box, short key, String value) {
        editorPanel.checkUpdate(box, key, value);
    }

    protected void showAlertMessage(String field) {
        JOptionPane.showMessageDialog(this, "The value of " + field + " is not valid.", "Invalid input",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * valid is read only after apply() has set it; when it is false and no field was named, the
     * dialog stays open without moving focus.
     */
    protected void okButtonClicked() {
        apply();
        if (valid) {
            hide();
            editorPanel.renewFocus();
        } else if (invalidInput != null) {
            invalidInput.requestFocusInWindow();
        }
    }

    protected void applyButtonClicked() {
        apply();
        if (!valid && invalidInput != null)
            invalidInput.requestFocusInWindow();
    }

    /**
     * Changes made with Apply stay in the equation; Cancel only hides the dialog, repaints and
     * returns focus to the panel.
     */
    protected void cancelButtonClicked() {
        hide();
        editorPanel.repaintEquation();
        editorPanel.renewFocus();
    }

    protected void helpButtonClicked() {
        // The dialog title and the runtime class name are passed to the help launcher, so each
        // subclass passes its own class name.
        HelpInfo.launchHelp(this, getTitle(), getClass().getName());
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == okButton)
            okButtonClicked();
        else if (src == applyButton)
            applyButtonClicked();
        else if (src == cancelButton)
            cancelButtonClicked();
        else if (src == helpButton)
            helpButtonClicked();
    }

    /** A changed choice enables Apply. */
    public void itemStateChanged(ItemEvent e) {
        applyButton.setEnabled(true);
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            okButtonClicked();
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            cancelButtonClicked();
    }

    /** Typing in a field enables Apply. */
    public void keyReleased(KeyEvent e) {
        // Enter and Escape are left out so that the key release following OK or Cancel does not
        // re-enable Apply after a subclass's apply() has disabled it.
        if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_ESCAPE)
            applyButton.setEnabled(true);
    }

    public void keyTyped(KeyEvent e) {
    }
}
