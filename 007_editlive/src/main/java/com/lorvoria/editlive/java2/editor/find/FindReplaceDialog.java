/*
 * A find and replace dialog that searches one or more text components in array order and selects
 * each match in the component that holds it. findNext keeps a cursor made of targetIndex,
 * targetComponent, targetDocument and searchOffset. It scans the current document's full text from
 * searchOffset, moves to the next target when nothing remains there, and after the last target
 * wraps to the first and reports that nothing was found. replace and replaceAll act on the current
 * selection only when it equals the find text, then call findNext, so they depend on findNext
 * having left a match selected. The option toggles rewind this cursor, and a window listener keeps
 * the dialog in front.
 */
package com.lorvoria.editlive.java2.editor.find;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.UIUtils;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Implements a standard find/replace dialog.
 */
public class FindReplaceDialog extends JDialog implements WindowListener {
    private JLabel labelFind = new JLabel();
    private JLabel labelReplace = new JLabel();
    private JTextField findField = new JTextField();
    private JTextField replaceField = new JTextField();
    private JButton findNextButton = new JButton();
    private JButton replaceButton = new JButton();
    private JButton replaceAllButton = new JButton();
    private JButton cancelButton = new JButton();
    private JCheckBox matchCaseBox = new JCheckBox();
    private JCheckBox wholeWordBox = new JCheckBox();

    /**
     * The component and document being searched; findNext and the constructor always change them
     * together with targetIndex, and replace and replaceAll read them.
     */
    private JTextComponent targetComponent;
    private Document targetDocument;
    /**
     * Searched in array order; the constructor reads element 0, so the array needs at least one
     * component.
     */
    private JTextComponent[] targets;
    private int targetIndex = 0;

    /**
     * Option flags flipped by the check boxes; each toggle also resets searchOffset and the
     * selection.
     */
    private boolean wholeWord = false;
    private boolean matchCase = false;
    /**
     * Offset in the current target's text where the next indexOf starts. After a match it is one
     * past the match's start, so overlapping matches are found: "aa" in "aaa" is selected at 0,
     * then at 1.
     */
    private int searchOffset = 0;
    /**
     * Search text of the previous findNext call; a different text restarts the current target from
     * offset 0.
     */
    private String lastSearch = new String("");

    /**
     * Runs close; the Cancel button and the registration in the constructor both use it, so both
     * dismiss the dialog the same way.
     */
    private ActionListener findAction = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {
            close(ae);
        }
    };

    /**
     * When false, findNext's final wrap shows no message. findNext sets it back to true after each
     * wrap, so replaceAll clears it again before every findNext inside its loop.
     */
    private boolean showNotFound = true;
    /**
     * Detached from the searched document while replace and replaceAll change it.
     */
    private DocumentListener documentListener;
    private EditorCommandHandler commandHandler;

    // allow for the easy construction of the Find Replace dialog.
    public FindReplaceDialog(EditorCommandHandler commandHandler, Component parent, JTextComponent target, DocumentListener documentListener) {
        // Wraps the single target in a one-element array so the same search cursor works.
        this(commandHandler, parent, new JTextComponent[]{target}, documentListener);
    }

    /**
     * Creates a new Find and Replace dialog and registers an Escape key trigger
     *
     * @param parent         Parent component.
     * @param targets        Text components to search through.
     * @param documentListener Listener detached from the document while replacing.
     */
    public FindReplaceDialog(EditorCommandHandler commandHandler, Component parent, JTextComponent[] targets, DocumentListener documentListener) {
        // The owner is the frame that encloses parent, as found by
        // JOptionPane.getFrameForComponent.
        super(JOptionPane.getFrameForComponent(parent));
        UIUtils.registerEscape(this, findAction);
        this.commandHandler = commandHandler;
        this.targetIndex = 0;
        this.targets = targets;
        // Searching starts in the first target.
        this.targetComponent = targets[0];
        this.targetDocument = targetComponent.getDocument();
        this.documentListener = documentListener;

        // Registered so windowDeactivated can bring the dialog back to the front.
        addWindowListener(this);
        initComponents(parent);
    }

    private void initComponents(Component parent) {
        setTitle(Languages.getString(272));
        setResizable(false);

        labelFind.setText(Languages.getString(335));
        labelReplace.setText(Languages.getString(334));

        // Tab order forms a cycle: find field, replace field, match case, whole word, Replace,
        // Replace All, Find Next, Cancel, and back to the find field.
        findField.setNextFocusableComponent(replaceField);
        replaceField.setNextFocusableComponent(matchCaseBox);

        findNextButton.setNextFocusableComponent(cancelButton);
        findNextButton.setText(Languages.getString(69));
        findNextButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                findNext(ae);
            }
        });

        cancelButton.setNextFocusableComponent(findField);
        cancelButton.setText(Languages.getString(29));
        cancelButton.addActionListener(findAction);

        replaceButton.setNextFocusableComponent(replaceAllButton);
        replaceButton.setText(Languages.getString(336));
        replaceButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                replace(ae);
            }
        });

        replaceAllButton.setNextFocusableComponent(findNextButton);
        replaceAllButton.setText(Languages.getString(337));
        replaceAllButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                replaceAll(ae);
            }
        });

        UIUtils.setPrefSize(new JComponent[]{replaceButton, replaceAllButton, findNextButton, cancelButton},
                UIUtils.BUTTON_SIZE, true, true
                );

        matchCaseBox.setNextFocusableComponent(wholeWordBox);
        matchCaseBox.setText(Languages.getString(110));
        matchCaseBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                toggleMatchCase(ae);
            }
        });

        wholeWordBox.setNextFocusableComponent(replaceButton);
        wholeWordBox.setText(Languages.getString(259));
        wholeWordBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                toggleWholeWord(ae);
            }
        });

        findField.addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent ce) {
                updateButtons(ce);
            }
        });

        // The three action buttons start disabled; updateButtons enables them once the find field
        // holds text. Making Find Next the default button lets Enter run a search.
        findNextButton.setDefaultCapable(true);
        findNextButton.setEnabled(false);
        replaceButton.setEnabled(false);
        replaceAllButton.setEnabled(false);
        getRootPane().setDefaultButton(findNextButton);
        getContentPane().setLayout(new GridBagLayout());

        // Each label takes one cell and its field fills the rest of the row through REMAINDER; the
        // check boxes each take a row, and the four buttons share the last row, with weightx on
        // Cancel taking the spare width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.top = 12;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        getContentPane().add(labelFind, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        getContentPane().add(findField, gbc);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        getContentPane().add(labelReplace, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        getContentPane().add(replaceField, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.left = 20;
        getContentPane().add(matchCaseBox, gbc);

        gbc.insets.top = 6;
        getContentPane().add(wholeWordBox, gbc);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets.top = 12;
        gbc.insets.bottom = 20;
        gbc.insets.right = 0;
        getContentPane().add(replaceButton, gbc);

        gbc.insets.left = 12;
        getContentPane().add(replaceAllButton, gbc);

        getContentPane().add(findNextButton, gbc);

        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        gbc.insets.right = 20;
        getContentPane().add(cancelButton, gbc);

        // pack sizes the dialog before setLocationRelativeTo places it against parent.
        pack();
        setLocationRelativeTo(parent);
        setComponentNames();
    }
    /**
     * Gives each control a fixed name, readable through getName, that does not depend on the
     * localized labels.
     */
    public void setComponentNames() {
        findField.setName("findText");
        replaceField.setName("replaceText");
        findNextButton.setName("findNextBtn");
        replaceButton.setName("replaceBtn");
        replaceAllButton.setName("replaceAllBtn");
        cancelButton.setName("cancelBtn");
        matchCaseBox.setName("matchCaseCheckBox");
        wholeWordBox.setName("wholeWordCheckBox");
    }

    // find the next search term in the passed text area
    void findNext(ActionEvent ae) {

        // Selecting the find field's text lets the next typed term overwrite it.
        findField.selectAll();

        boolean searching = true;
        String textToSearch = findField.getText();

        String documentData = "";
        int index = 0;

        // if the search term changed, start from the beginning
        if (!textToSearch.equals(lastSearch)) {
            lastSearch = textToSearch;

            // Only the current target is rewound; targetIndex is left as it is, so a new term is
            // searched from the start of whichever target is current.
            searchOffset = 0;
            targetComponent.setCaretPosition(targetDocument.getStartPosition().getOffset());
            targetComponent.setSelectionStart(targetDocument.getStartPosition().getOffset());
            targetComponent.setSelectionEnd(targetDocument.getStartPosition().getOffset());
        }

        // store the contents of the textarea as a String we can work with
        try {
            // The whole document is read on every call. On failure the error is shown and
            // documentData stays empty, so indexOf finds nothing and the search moves to the next
            // target.
            documentData = targetDocument.getText(0, targetDocument.getLength());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.toString());
        }

        // adhere to casing
        if (!matchCase) {
            // Lowercasing both the text and the term makes indexOf ignore case; the term stays
            // lowercased for any later targets scanned in this call.
            documentData = documentData.toLowerCase();
            textToSearch = textToSearch.toLowerCase();
        }

        while (searching) {
            if ((index = documentData.indexOf(textToSearch, searchOffset)) != -1) { // match found

                // A match counts as a whole word only if the characters before and after it, where
                // they exist, are neither letters nor digits. For "cat" in "cats cat", the match
                // at 0 fails on 's', the offset becomes 1, and the match at 5 ends the text, so it
                // is selected.
                if (wholeWord) {
                    // check for leading letter
                    if (index == 0 || !Character.isLetterOrDigit(documentData.charAt(index - 1))) {
                        // check for trailing letter if String isn't at the end of the text
                        if (index + textToSearch.length() < documentData.length()) {
                            if (!Character.isLetterOrDigit(documentData.charAt(index + textToSearch.length()))) {
                                // no trailing letter, go and select
                                targetComponent.setSelectionStart(index);
                                targetComponent.setSelectionEnd(index + textToSearch.length());
                                targetComponent.repaint(); // kick it
                                targetComponent.requestFocus();
                                searchOffset = index + 1;
                                searching = false;
                            } else {
                                // match found but no Words
                                searchOffset = index + 1;
                            }
                        } else {
                            // EOF behaviour, no trailing letter
                            targetComponent.setSelectionStart(index);
                            targetComponent.setSelectionEnd(index + textToSearch.length());
                            targetComponent.repaint(); // kick it
                            targetComponent.requestFocus();
                            searchOffset = index + 1;
                            searching = false;
                        }
                    } else {
                        // match found but no Words
                        searchOffset = index + 1;
                    }
                } else {
                    // no whole word check, select passed text.
                    targetComponent.setSelectionStart(index);
                    targetComponent.setSelectionEnd(index + textToSearch.length());
                    targetComponent.repaint(); // kick it
                    targetComponent.requestFocus();
                    searchOffset = index + 1;
                    searching = false;
                }
            } else { // no match.
                // is there another target to look at?
                if (targetIndex + 1 < targets.length) {
                    // move on to the next target
                    ++targetIndex;
                    // Moving to the next target: its text is read and lowercased the same way, and
                    // the scan starts at its first character.
                    targetComponent = targets[targetIndex];
                    targetDocument = targetComponent.getDocument();
                    // get documentData on the next document under test
                    try {
                        documentData = targetDocument.getText(0, targetDocument.getLength());
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(this, e.toString());
                    }

                    // adhere to casing
                    if (!matchCase) {
                        documentData = documentData.toLowerCase();
                    }
                    // Each new target is searched from its start. targetIndex goes back to the
                    // first target once the last target runs out.
                    searchOffset = 0;
                } else {
                    // Every target is exhausted: the cursor wraps to the first target and the loop
                    // stops without selecting anything new.
                    searching = false;
                    searchOffset = 0;
                    targetIndex = 0;
                    targetComponent = targets[targetIndex];
                    targetDocument = targetComponent.getDocument();
                    if (showNotFound) {
                        // The listener is removed while the message box shows, because
                        // windowDeactivated would otherwise call toFront and raise this dialog
                        // over the message.
                        removeWindowListener(this);
                        JOptionPane.showMessageDialog(this, Languages.getString(64),
                                "EditLive! for Java", JOptionPane.INFORMATION_MESSAGE
                                );
                        addWindowListener(this);
                    }

                    // Restored here so a later plain search reports a miss again.
                    showNotFound = true;
                }
            }
        }
    }

    // retrieve text from the findfield and replace with corresponding
    // text from the replacefield
    void replace(ActionEvent ae) {
        // the document listener is detached while replacing
        Document listenedDocument = targetDocument;
        // listenedDocument is captured first because findNext can switch targetDocument to another
        // target; the listener is then re-added to the same document it was removed from.
        listenedDocument.removeDocumentListener(documentListener);

        if (ae != null) {
            // Only calls that carry an event run this command and, at the end, re-attach the
            // listener.
            commandHandler.executeCommand(199);
        }

        // The comparison follows the matchCase setting. Without a matching selection,
        // this only finds the next occurrence.
        if (targetComponent.getSelectedText() != null && (matchCase ? targetComponent.getSelectedText().equals(findField.getText()) : targetComponent.getSelectedText().equalsIgnoreCase(findField.getText()))) {
            // The selection is replaced only when it equals the find text, ignoring case unless
            // matchCase is set, so a press after a reset or failed search only finds the next
            // match.
            targetComponent.replaceSelection(replaceField.getText());
        }
        // Selects the next match so the following press replaces it.
        findNext(new ActionEvent(this, 0, ""));


        if (ae != null) {
            listenedDocument.addDocumentListener(documentListener);
        }
    }

    // retrieve text from the findfield and replace *ALL* occurences with corresponding
    // text from the replacefield
    void replaceAll(ActionEvent ae) {
        // the document listener is detached while replacing
        Document listenedDocument = targetDocument;
        listenedDocument.removeDocumentListener(documentListener);
        commandHandler.executeCommand(199);

        // If the current selection is not a match, a search selects one first; when none exists,
        // findNext shows the not-found message because showNotFound is still true.
        if (targetComponent.getSelectedText() == null || !(matchCase ? targetComponent.getSelectedText().equals(findField.getText()) : targetComponent.getSelectedText().equalsIgnoreCase(findField.getText()))) {
            findNext(null);
        }
        // Each pass replaces the selected match and resumes after the inserted text, so a
        // replacement is never searched again. In "a a", replacing "a" with "bb" gives "bb a" with
        // searchOffset 2, and the next match is at 3. The loop ends once findNext leaves no
        // matching selection.
        while (targetComponent.getSelectedText() != null && (matchCase ? targetComponent.getSelectedText().equals(findField.getText()) : targetComponent.getSelectedText().equalsIgnoreCase(findField.getText()))) {
            // Suppresses the message for the last search, which is expected to miss.
            showNotFound = false;
            int replaceStart = targetComponent.getSelectionStart();
            targetComponent.replaceSelection(replaceField.getText());
            searchOffset = replaceStart + replaceField.getText().length();
            findNext(null);
        }

      listenedDocument.addDocumentListener(documentListener);
    }

    // close the frame and dispose of it
    void close(ActionEvent ae) {
        // Removed first so windowDeactivated's toFront cannot act while the dialog is hidden and
        // disposed.
        removeWindowListener(this);

        setVisible(false);
        dispose();
    }

    // Toggles Whole Word on or off
    void toggleWholeWord(ActionEvent ae) {
        wholeWord = !wholeWord;

        // Rewinds the search and collapses the selection, so replace searches afresh instead of
        // replacing a match chosen under the old option.
        searchOffset = 0;
        // setCaretPosition rejects offsets beyond the document length, so the position is capped
        // at the document length.
        int resetPosition = Math.min(3, targetDocument.getLength());
        targetComponent.setCaretPosition(resetPosition);
        targetComponent.setSelectionStart(resetPosition);
        targetComponent.setSelectionEnd(resetPosition);
    } // end toggleWholeWord()

    // Toggles Match Case on or off
    void toggleMatchCase(ActionEvent ae) {
        matchCase = !matchCase;

        // Same rewind as toggleWholeWord, with the caret position capped at the document length.
        searchOffset = 0;
        int resetPosition = Math.min(3, targetDocument.getLength());
        targetComponent.setCaretPosition(resetPosition);
        targetComponent.setSelectionStart(resetPosition);
        targetComponent.setSelectionEnd(resetPosition);
    }

    // update state of buttons when something is inserted into the find field
    void updateButtons(CaretEvent ce) {
        // Runs on every caret move and edit in the find field; the buttons are enabled only while
        // the field holds text.
        boolean buttonsEnabled = !findField.getText().equalsIgnoreCase("");
        findNextButton.setEnabled(buttonsEnabled);
        replaceButton.setEnabled(buttonsEnabled);
        replaceAllButton.setEnabled(buttonsEnabled);
    }

    // WindowListener implementation
    public void windowActivated(WindowEvent ve) {
    }

    public void windowClosed(WindowEvent ve) {
    }

    public void windowClosing(WindowEvent ve) {
    }

    public void windowDeactivated(WindowEvent ve) {
        // Whenever the dialog loses activation, it moves itself back in front.
        toFront();
    }

    public void windowDeiconified(WindowEvent ve) {
    }

    public void windowIconified(WindowEvent ve) {
    }

    public void windowOpened(WindowEvent ve) {
    }
}
