package welmefen.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Document installed in an editable combo box's editor. Each edit matches the whole text,
 * case-insensitively, as a prefix of a model item, selects that item and fills in the rest. The
 * filled-in part stays highlighted, so the next keystroke replaces it. In strict mode only text
 * that starts some item is accepted; otherwise free text becomes the selected item.
 */
public class AutoCompletion extends PlainDocument {

    boolean strict = true;

    /** The parent combo box */
    private JComboBox    	comboBox;
    /** The model associated with the combo box */
    private ComboBoxModel	model;
    /** The editor component */
    JTextComponent		    editor;

    /**
     * Flag to indicate if setSelectedItem has been called
     * subsequent calls to remove/insertString should be ignored
     */
    private boolean selecting=false;
    /**
     * Reset on every key press and set only for backspace, so remove() can tell a backspace from
     * other deletions.
     */
    boolean hitBackspace=false;
    boolean hitBackspaceOnSelection;

    /** Used while processing hits to the backspace key */
    private boolean 	    listContainsSelectedItem;

    private KeyListener 	    editorKeyListener;
    private FocusListener	    editorFocusListener;

    /**
     * Private; enable() is the entry point. The instance is reachable only through the listeners
     * and the editor document it installs.
     */
    private AutoCompletion (JComboBox comboBox, boolean strict) {
        this.strict = strict;
        this.comboBox = comboBox;
        model = comboBox.getModel();
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Re-highlight after the user picks from the list, but not while this class is
                // setting the selection itself.
                if (!selecting) {
                    highlightCompletedText(0);
                }
            }
        });
        comboBox.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // If the combo box swaps its editor or model, re-hook so the new editor uses this
                // document and lookups use the new model.
                if (e.getPropertyName().equals("editor")) {
                    configureEditor((ComboBoxEditor) e.getNewValue());
                }
                if (e.getPropertyName().equals("model")) {
                    model = (ComboBoxModel) e.getNewValue();
                }
            }
        });
        editorKeyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (comboBox.isDisplayable()) {
                    comboBox.setPopupVisible(true);
                }
                hitBackspace=false;
                switch (e.getKeyCode()) {
                    // determine if the pressed key is backspace
                    // (needed by the remove method)
                    case KeyEvent.VK_BACK_SPACE :
                        hitBackspace=true;
                        // With a selection, remove() grows the highlight one character to the left
                        // instead of only keeping it.
                        hitBackspaceOnSelection=editor.getSelectionStart()!=editor.getSelectionEnd();
                        break;
                    // in strict mode the delete key is rejected
                    case KeyEvent.VK_DELETE :
                        if (AutoCompletion.this.strict) {
                            // Consuming the key press keeps the delete from reaching the document.
                            e.consume();
                            alert();
                        }
                        break;
                }
            }
        };
        editorFocusListener = new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                highlightCompletedText(0);
            }
            public void focusLost (FocusEvent e) {
                comboBox.setPopupVisible(false);
            }
        };
        // This installs the document and so replaces the editor's text; the initial selection is
        // written back afterwards.
        configureEditor(comboBox.getEditor());
        // Handle initially selected object
        Object selected = comboBox.getSelectedItem();
        if (selected != null) {
            setText(selected.toString());
        }
        highlightCompletedText(0);
    }

    /**
     * The combo box must be editable because completion works through its editor's document.
     */
    public static void enable(JComboBox comboBox, boolean strict) {
        // has to be editable
        comboBox.setEditable(true);
        // change the editor's document
        new AutoCompletion(comboBox, strict);
    }

    private void configureEditor(ComboBoxEditor newEditor) {
        // Detach from the previous editor first so its keystrokes are no longer handled here. The
        // editor component must be a JTextComponent.
        if (editor != null) {
            editor.removeKeyListener(editorKeyListener);
            editor.removeFocusListener(editorFocusListener);
        }
        if (newEditor != null) {
            editor = (JTextComponent) newEditor.getEditorComponent();
            editor.addKeyListener(editorKeyListener);
            editor.addFocusListener(editorFocusListener);
            editor.setDocument(this);
        }
    }

    /**
     * A backspace that lands on a listed item never deletes text; it only moves the start of the
     * highlight. Example: item "Apple", text "App" with caret at 3 and no selection; backspace
     * calls remove(2,1) and "ple" becomes highlighted. With "le" selected, remove(3,2) becomes
     * offs 2, with the same result.
     */
    public void remove(int offs, int len)
    throws BadLocationException {
        // return immediately when selecting an item
        if (selecting) return;
        if (!strict) {
            if (hitBackspace) {
                // user hit backspace => move the selected index back one
                // but don't fire an action event
                if (listContainsSelectedItem) {
                    // At offset 0 there is nothing left to give up, so only the feedback is given
                    // and the whole text is highlighted.
                    if (offs>0) {
                        if (hitBackspaceOnSelection) {
                            offs--;
                        }
                    } else {
                        // User hit backspace with the cursor positioned on the start => beep
                        alert();
                    }
                    // perform the highlighting
                    highlightCompletedText(offs);
                } else {
                    // user hit backspace and the editor doesn't contain any item that begins with the textbox's contents
                    // --> make the editor reflect this
                    super.remove(offs,len);
                    // The text is not from the list: delete for real, then re-match, or keep the
                    // remaining text as the selected item.
                    String text=getText(0,getLength());
                    Object item = lookupItem(text);
                    if (item != null) {
                        setSelectedItem( item);
                        listContainsSelectedItem = true;
                    } else {
                        item = text;
                        setSelectedItem( item);
                        listContainsSelectedItem = false;
                    }
                    setText(item.toString());
                    if (listContainsSelectedItem) {
                        highlightCompletedText(offs);
                    }
                }
            } else {
                // Other deletions in non-strict mode keep the text as typed and make it the
                // selected item, without completing.
                super.remove(offs,len);
                setSelectedItem(getText(0,getLength()));
                listContainsSelectedItem=false;
            }
        } else {
            if (hitBackspace) {
                if (offs>0) {
                    if (hitBackspaceOnSelection) {
                        offs--;
                    }
                } else {
                    // User hit backspace with the cursor positioned on the start => beep
                    alert();
                }
                // perform the highlighting
                highlightCompletedText(offs);
            } else {
                // In strict mode the delete key never gets here, because the key listener consumes
                // it.
                super.remove(offs, len);
            }
        }
    }

    /**
     * Inserts first and then matches the whole resulting text, not just the inserted part.
     */
    public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {
        // return immediately when selecting an item
        if (selecting) return;
        super.insertString(offs, str, a);
        // lookup and select a matching item
        Object item = lookupItem(getText(0,getLength()));
        if (!strict) {
            listContainsSelectedItem=true;
            if (item == null) {
                // no match: keep the typed text as the item
                listContainsSelectedItem=false;
                item=getText(0,getLength());
            }
            setSelectedItem(item);
            setText(item.toString());
            if (listContainsSelectedItem) {
                highlightCompletedText(offs+str.length());
            }
        } else {
            if (item != null) {
                setSelectedItem(item);
            } else {
                // keep old item selected if there is no match
                item = comboBox.getSelectedItem();
                // imitate no insert (later on offs will be incremented by str.length(): selection won't move forward)
                offs = offs-str.length();
                // provide feedback to the user that his input has been received but can not be accepted
                alert();
            }
            if (item != null) {
                setText(item.toString());
            } else {
                // nothing selected: just take back the inserted text
                super.remove(offs+str.length(), str.length());
            }
            highlightCompletedText(offs+str.length());
        }
    }

    //Set text back to textbox
    private void setText(String text){
        // Uses the superclass methods so the overriding remove/insertString, and their matching,
        // don't run again.
        try {
            // remove all text and insert the completed string
            super.remove(0, getLength());
            super.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // When a selection is made, highlight (select) the uncompleted text
    final void highlightCompletedText(int start) {
        // The mark goes at the end and the caret at start, so the completed tail is selected and
        // typing replaces it.
        editor.setCaretPosition(getLength());
        editor.moveCaretPosition(start);
    }

    private void setSelectedItem(Object item) {
        // While set, remove/insertString and the action listener do nothing, because the model
        // writes back into this document.
        selecting = true;
        model.setSelectedItem(item);
        selecting = false;
    }

    /**
     * Keeps the current selection while it still matches, so among items sharing a prefix the
     * choice does not jump; otherwise returns the first match in model order. In non-strict mode
     * the current selection may be free text, so it counts only if listContainsSelectedItem. An
     * empty pattern matches any non-null item.
     */
    private Object lookupItem(String pattern) {
        Object selectedItem = model.getSelectedItem();
        // only search for a different item if the currently selected does not match
        if (!strict) {
            if(selectedItem!=null&&startsWithIgnoreCase(selectedItem.toString(),pattern)&&listContainsSelectedItem) {
                return selectedItem;
            } else {
                for (int i=0,n=model.getSize();i <n;i++) {
                    Object currentItem = model.getElementAt(i);
                    // current item starts with the pattern?
                    if (currentItem!=null&&startsWithIgnoreCase(currentItem.toString(),pattern)) {
                        return currentItem;
                    }
                }
            }
        } else {
            // current item starts with the pattern?
            if (selectedItem!=null&&startsWithIgnoreCase(selectedItem.toString(),pattern)) {
                return selectedItem;
            } else {
                for (int i=0,n=model.getSize();i < n;i++) {
                    Object currentItem = model.getElementAt(i);
                    // current item starts with the pattern?
                    if (currentItem!=null&&startsWithIgnoreCase(currentItem.toString(),pattern)) {
                        return currentItem;
                    }
                }
            }
        }
        // no item starts with the pattern => return null
        return null;
    }

    // checks if str1 starts with str2 - ignores case
    private boolean startsWithIgnoreCase(String str1, String str2) {
        return str1.toUpperCase().startsWith(str2.toUpperCase());
    }

    final void alert() {
        //	 provide feedback to the user that his input has been received but can not be accepted
        UIManager.getLookAndFeel().provideErrorFeedback(comboBox);
    }


}
