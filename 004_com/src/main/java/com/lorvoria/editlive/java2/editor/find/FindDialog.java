/*
 * A Swing dialog that runs find, replace and replace-all over a fields array of text components,
 * one of which is current at a time (each constructor passes one pane). Find Next loads the
 * current field's full text into a shared Find object, then steps from match to match. It skips
 * matches that overlap remove operations, that span non-content elements in HTML documents, or
 * that fail the whole-word test, and selects the first match left. When a field has no more
 * matches the next field is searched; after the last one, the search resets to the first field.
 * Replace and Replace All change the selected match and call Find Next again, so the Find object's
 * continue index is the state that carries position between calls.
 */
package com.lorvoria.editlive.java2.editor.find;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FindDialog extends JDialog {

    /**
     * Shared by every handler; its continue index carries the search position from one call to the
     * next.
     */
    final Find _find = new Find();
    private static final Log log = LogFactory.getLog(FindDialog.class);

    private final JLabel findLabel = new JLabel();
    private final JLabel replaceLabel = new JLabel();
    final JTextField findText = JComponentFactory.createTextField();
    private final JTextField replaceText = JComponentFactory.createTextField();
    private final JButton findNextBtn = new JButton();
    private final JButton replaceBtn = new JButton();
    private final JButton replaceAllBtn = new JButton();
    private final JButton cancelBtn = new JButton();
    private final JCheckBox matchCaseCheckBox = new JCheckBox();
    private final JCheckBox wholeWordCheckBox = new JCheckBox();
    /**
     * The current field and its document are set together by setCurrentFieldIndex; tryGetSearchDoc
     * also refreshes the document.
     */
    public JTextComponent _currentField;
    Document _currentDoc;
    DocumentModifier _documentModifier;
    private JTextComponent[] _fields;
    private int _currentFieldIndex;
    /**
     * Toggled by the check box handlers rather than read from the boxes, and copied into the Find
     * object at the start of each Find Next.
     */
    private boolean wholeWord;
    private boolean matchCase;
    /**
     * The last search string that started a new search; with Match case off it holds the
     * lower-cased form, since it is taken from the Find object.
     */
    private String _oldSearchString = "";
    private final ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelBtn_actionPerformed(e);
        }
    };
    /**
     * Cleared during Replace All so its final unsuccessful Find Next shows no message; Find Next
     * sets it back in the not-found case.
     */
    private boolean bShowNotFound = true;
    private OperationManager _operationManager;
    private EditorEventBroadcaster _edCommand;

    public FindDialog(EditorEventBroadcaster edCommand, Dialog parent, JTextComponent pane, OperationManager operationManager, DocumentModifier modifier) {
        super(parent);
        initFindDialog(edCommand, new JTextComponent[]{pane}, operationManager, modifier);
        jbInit(parent);
    }

    public FindDialog(EditorEventBroadcaster edCommand, Frame parent, JTextComponent pane, OperationManager operationManager, DocumentModifier modifier) {
        super(parent);
        initFindDialog(edCommand, new JTextComponent[]{pane}, operationManager, modifier);
        jbInit(parent);
    }

    private void initFindDialog(EditorEventBroadcaster edCommand, final JTextComponent[] fields, OperationManager operationManager, DocumentModifier modifier) {
        _operationManager = operationManager;
        // Escape runs the same handler as the Cancel button.
        JComponentFactory.registerEscape(this, cancelListener);
        _edCommand = edCommand;
        _fields = fields;
        setCurrentFieldIndex(0);
        _documentModifier = modifier;
    }

    private void jbInit(Component parent) {
        setTitle(Languages.getString(272));
        setResizable(false);
        // Closing the window goes through the Cancel handler, so focus returns to the edited
        // field.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelBtn_actionPerformed(null);
            }
        });

        findLabel.setText(Languages.getString(335));
        replaceLabel.setText(Languages.getString(334));

        // Focus order forms one cycle: find text, replace text, Match case, Whole word, Replace,
        // Replace All, Find Next, Cancel, and back to the find text.
        findText.setNextFocusableComponent(replaceText);
        replaceText.setNextFocusableComponent(matchCaseCheckBox);

        findNextBtn.setNextFocusableComponent(cancelBtn);
        findNextBtn.setText(Languages.getString(69));
        findNextBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNextBtn_actionPerformed(e);
            }
        });

        cancelBtn.setNextFocusableComponent(findText);
        cancelBtn.setText(Languages.getString(29));
        cancelBtn.addActionListener(cancelListener);

        replaceBtn.setNextFocusableComponent(replaceAllBtn);
        replaceBtn.setText(Languages.getString(336));
        replaceBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replaceBtn_actionPerformed(e);
            }
        });

        replaceAllBtn.setNextFocusableComponent(findNextBtn);
        replaceAllBtn.setText(Languages.getString(337));
        replaceAllBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replaceAllBtn_actionPerformed(e);
            }
        });

        JComponent[] btnArray = new JComponent[]{replaceBtn, replaceAllBtn, findNextBtn, cancelBtn};
        JComponentFactory.setPrefSize(btnArray, UIUtils.BUTTON_SIZE, true, true);

        matchCaseCheckBox.setNextFocusableComponent(wholeWordCheckBox);
        matchCaseCheckBox.setText(Languages.getString(110));
        matchCaseCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                matchCaseCheckBox_actionPerformed(e);
            }
        });

        wholeWordCheckBox.setNextFocusableComponent(replaceBtn);
        wholeWordCheckBox.setText(Languages.getString(259));
        wholeWordCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wholeWordCheckBox_actionPerformed(e);
            }
        });

        findText.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                findText_caretUpdate(e);
            }
        });

        findNextBtn.setDefaultCapable(true);

        // The three action buttons stay disabled until the find text is not empty;
        // findText_caretUpdate turns them on.
        findNextBtn.setEnabled(false);
        replaceBtn.setEnabled(false);
        replaceAllBtn.setEnabled(false);

        // Enter in the dialog runs Find Next.
        getRootPane().setDefaultButton(findNextBtn);
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // The rows are the find label and field, the replace label and field, each check box on
        // its own row, then the four buttons.
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 12;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        contentPane.add(findLabel, gbc);
        DialogLayoutUtils.layoutX1WidthRemainderAnchorCenterFillHorizontalLeft0Right20(gbc, contentPane, findText);
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        contentPane.add(replaceLabel, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        contentPane.add(replaceText, gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.left = 20;
        contentPane.add(matchCaseCheckBox, gbc);
        gbc.insets.top = 6;
        contentPane.add(wholeWordCheckBox, gbc);

        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 12;
        gbc.insets.bottom = 20;
        gbc.insets.right = 0;
        contentPane.add(replaceBtn, gbc);
        gbc.insets.left = 12;
        contentPane.add(replaceAllBtn, gbc);
        contentPane.add(findNextBtn, gbc);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 1.0;
        gbc.insets.right = 20;
        contentPane.add(cancelBtn, gbc);
        this.pack();
        this.setLocationRelativeTo(parent);
        JComponentFactory.setComponentOrientation(this);
        setNames();
    }

    private void setNames() {
        this.findText.setName("findText");
        this.replaceText.setName("replaceText");
        this.findNextBtn.setName("findNextBtn");
        this.replaceBtn.setName("replaceBtn");
        this.replaceAllBtn.setName("replaceAllBtn");
        this.cancelBtn.setName("cancelBtn");
        this.matchCaseCheckBox.setName("matchCaseCheckBox");
        this.wholeWordCheckBox.setName("wholeWordCheckBox");
    }

    public void setWholeWord(boolean value) {
        this.wholeWord = value;
    }

    /**
     * Builds the search from the current dialog state, then loops until a match is selected or no
     * field has matches left. For the search "cat", a match at 10 with no remove operations, only
     * content elements and a passing whole-word test is selected as 10 to 13, and the continue
     * index becomes 13.
     */
    void findNextBtn_actionPerformed(ActionEvent e) {
        findText.selectAll();
        // The flags must reach the Find object before the string and the document are set, since
        // both setters lower-case according to Match case.
        _find.setMatchCase(matchCase);
        _find.setWholeWord(wholeWord);
        _find.setSearchString(findText.getText());
        _find.setLocation(0);

        // An unchanged search string keeps the continue index, so repeated clicks move on from the
        // last match.
        if (newSearch(_find.getSearchString())) {
            initializeNewSearch(_find.getSearchString());
        }

        // The text is read from offset 0, so string indexes equal document offsets.
        _find.setSearchDocument(tryGetSearchDoc());

        boolean doSearch = true;

        while (doSearch) {
            _find.findNext();
            if (_find.found()) {
                // A match that overlaps a remove operation is skipped.
                if (hasNoRemoveOperationsWithinRange(_find.getLocation(), _find.getLocation() + _find.getSearchStringLength())) {
                    if (_currentDoc instanceof HTMLDocument) {
                        //We found a location where there are no remove operations!
                        //however... are we including a br tag within this selection?
                        boolean includesBr = false;
                        // Checks each character of the match, bounded by the text length; any
                        // element whose tag is not content, such as a line break, moves the index
                        // past the whole match.
                        for (int i = _find.getLocation(); i < _find.getLocation() + _find.getSearchStringLength() && i < _find.getSearchDocumentLength(); i++) {

                            Element charEl = ((StyledDocument) _currentDoc).getCharacterElement(i);
                            if (ElementUtils.getTag(charEl) != HTML.Tag.CONTENT) {
                                includesBr = true;
                                //we need to skip this.
                                _find.updateSearchIndex();
                                break;
                            }
                        }
                        if (includesBr) {
                            continue;
                        }
                    }
                    // isWordFound moves the continue index past the match even when the whole-word
                    // test fails, so the loop then tries the next occurrence.
                    if (_find.isWordFound()) {
                        selectRange(_find.getLocation(), _find.getSearchStringLength());
                        doSearch = false;
                    }

                } else
                //There are remove operations on this string
                {
                    // The index advances from its previous value, not from the match, so the same
                    // match is found again until the index passes it: starting from 0, with a
                    // three-character search and a match at 10, the index goes 3, 6, 9, 12.
                    _find.setLastIndexSearchedTo(_find.getLastIndexSearchedTo() + _find.getSearchStringLength());
                }
            } else if (thereIsMoreThanOneDocumentToSearchELX()) {
                setCurrentFieldIndex(getCurrentFieldIndex() + 1);
                _find.setSearchDocument(tryGetSearchDoc());
                _find.setLastIndexSearchedTo(0);
            } else {
                // Nothing is left in any field: the search returns to the first field and index 0,
                // and the caret moves to that field's selection end. This clears its selection and
                // so ends Replace All's loop.
                doSearch = false;
                _find.setLastIndexSearchedTo(0);
                setCurrentFieldIndex(0);
                if (bShowNotFound) {
                    new ErrorReporter().showMessage(this, Languages.getString(64), "EditLive!");
                }
                bShowNotFound = true;
                setPosition(_currentField.getSelectionEnd());
            }
        }

        // Focus goes back to the find text field once pending events have been processed.
        focusFind();
    }

    private boolean thereIsMoreThanOneDocumentToSearchELX() {
        // True while a field after the current one exists; with the single-pane constructors it is
        // always false.
        return (getCurrentFieldIndex() + 1 < _fields.length);
    }

    private boolean newSearch(String searchString) {
        // Compares with the last started search, ignoring case unless Match case is on; the first
        // search compares with the empty string.
        return matchCase ? !(searchString.equals(_oldSearchString)) : !(searchString.equalsIgnoreCase(_oldSearchString));
    }

    /**
     * In an LorvoriaHTMLDocument the search starts at the body element, so text before the body is
     * not searched; the caret is also collapsed there.
     */
    private void initializeNewSearch(String searchString) {
        _oldSearchString = searchString;
        int offset;
        // _currentDoc here is whichever document was last read, by setCurrentFieldIndex or
        // tryGetSearchDoc.
        if (_currentDoc instanceof LorvoriaHTMLDocument) {
            Element body = ElementUtils.getBodyElement(_currentDoc);
            offset = body.getStartOffset();
        } else {
            offset = _currentDoc.getStartPosition().getOffset();
        }
        _find.setLastIndexSearchedTo(offset);
        _currentField.setCaretPosition(offset);
        _currentField.setSelectionStart(offset);
        _currentField.setSelectionEnd(offset);
    }

    /**
     * Returns false at the first RemoveOperation the operation manager reports in the range; an
     * empty result gives true.
     */
    boolean hasNoRemoveOperationsWithinRange(int startOffset, int endOffset) {
        Collection operationsInRange = _operationManager.getOperationsInRange(startOffset, endOffset);
        for (Object anOperationsInRange : operationsInRange) {
            Operation operation = (Operation) anOperationsInRange;
            if (operation instanceof RemoveOperation) {
                return false;
            }
        }
    return true;
  }

    /**
     * Also refreshes _currentDoc from the current field. If reading fails, the exception text is
     * shown and the empty string is returned, so the search that follows finds nothing.
     */
    private String tryGetSearchDoc() {
        String searchDoc = "";
        try {
            _currentDoc = _currentField.getDocument();
            searchDoc = _currentDoc.getText(0, _currentDoc.getLength());
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(this, exp.toString());
        }
        return searchDoc;
    }

    /**
     * Focus is requested before the dialog is shown, but focusFind defers the request, so it runs
     * after super.setVisible.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            focusFind();
        }
        super.setVisible(visible);
    }

    private void focusFind() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                findText.requestFocus();
            }
        });
    }

    void selectRange(int startOffset, int length) {
        _currentField.setSelectionStart(startOffset);
        _currentField.setSelectionEnd(startOffset + length);

        updateScrollPosition(startOffset);
    }

    void setPosition(int caretPos) {
        _currentField.setCaretPosition(caretPos);

        updateScrollPosition(caretPos);
    }

    /**
     * modelToView can return null, in which case no scrolling is done, but the field is still
     * repainted.
     */
    private void updateScrollPosition(int startOffset) {
        try {
            Rectangle rect = _currentField.modelToView(startOffset);
            if (rect != null) {
                // Scroll editor to found string.
                _currentField.scrollRectToVisible(rect);

                // Also scroll within the parent, since the text
                // component could be bigger than the viewport.
                JComponent p = (JComponent) _currentField.getParent();
                if (p != null) {
                    // We need to convert the rect into the space of the parent.
                    p.scrollRectToVisible(SwingUtilities.convertRectangle(_currentField, rect, p));
                }
            }
        } catch (BadLocationException e) {
            log.warn("Failed to scroll to show found text.", e);
        }
        _currentField.repaint();
    }

    /**
     * Sends a TextEvent carrying the field's whole text. Callers send it before replacing, so the
     * event holds the text as it was before the change. Nothing is sent when there is no
     * broadcaster.
     */
    private void addUndo() {
        if (_edCommand != null) {
            _edCommand.broadcastEvent(new TextEvent(_currentField, 199, _currentField.getText(), 0));
        }
    }

    /**
     * Replaces only when the current selection still equals the find text, ignoring case (unless
     * Match case is on) and non-breaking spaces, which is the state Find Next leaves; it then
     * always finds the next match. A null event skips the broadcast.
     */
    void replaceBtn_actionPerformed(ActionEvent e) {
        String selectedText = Find.convertNonBreakingSpacesToSpaces(_currentField.getSelectedText());
        String findTextString = Find.convertNonBreakingSpacesToSpaces(findText.getText());
        // The null check comes first because the converted selection is null when nothing is
        // selected.
        if (_currentField.getSelectedText() != null && (matchCase ? selectedText.equals(findTextString) : selectedText.equalsIgnoreCase(findTextString))) {
            _find.setSearchDocument(tryGetSearchDoc());
            if (e != null) {
                addUndo();
            }
            replaceText();
        }
        // Find Next runs whether or not a replacement happened, so a press with no matching
        // selection just finds the next match.
        findNextBtn_actionPerformed(new ActionEvent(this, 0, ""));
    }

    /**
     * Sends one event for the whole run, then lets Find Next select the first match. Each loop
     * pass replaces the selection and finds the next match, and the loop ends when Find Next
     * reaches the end and collapses the selection. Only replacements made while isDocumentEnabled
     * returns true are counted for the closing message.
     */
    void replaceAllBtn_actionPerformed(ActionEvent e) {
        int searchIndex;
        int instancesReplaced = 0;
        addUndo();
        findNextBtn_actionPerformed(null);
        searchIndex = _find.getLastIndexSearchedTo();
        String selectedText = Find.convertNonBreakingSpacesToSpaces(_currentField.getSelectedText());
        String findTextString = Find.convertNonBreakingSpacesToSpaces(findText.getText());
        // selectedText and findTextString are computed once, before the loop, so later passes
        // depend only on whether a selection remains.
        while (_currentField.getSelectedText() != null && selectedText.equalsIgnoreCase(findTextString)) {
            searchIndex = findAndReplaceNextInstanceOfFind(searchIndex);
            if (isDocumentEnabled()) {
                instancesReplaced++;
            }
        }
        new ErrorReporter().showMessage(this, Languages.getString(1586, Integer.toString(instancesReplaced)));
    }

    /**
     * Only an HTMLPane is checked, and its document must be an LorvoriaHTMLDocument; other fields
     * count as enabled.
     */
    boolean isDocumentEnabled() {
        boolean isEnabled = true;

        if (_currentField instanceof HTMLPane) {
            Document document = _currentField.getDocument();
            isEnabled = ((LorvoriaHTMLDocument) document).isEnabled();
        }
        return isEnabled;
    }


    private int findAndReplaceNextInstanceOfFind(int originalSearchIndex) {
        // Suppresses the not-found message that Find Next would otherwise show once the last match
        // has been replaced.
        bShowNotFound = false;

        replaceText();
        findNextBtn_actionPerformed(null);

        return _find.getLastIndexSearchedTo();
    }

    /**
     * The selected text and its start are read before the document changes. The replacement's case
     * is adjusted through the Find object, whose location and index still span the current match.
     */
    private void replaceText() {
        String selectedText = _currentField.getSelectedText();
        int startOffset = _currentField.getSelectionStart();
        String replacementText = Find.convertNonBreakingSpacesToSpaces(replaceText.getText());
        replacementText = _find.getReplacementString(replacementText);

        // A selection that is exactly one whole hyperlink element is removed and re-inserted with
        // its original attributes, which keeps the link; any other selection goes through
        // replaceSelection.
        AttributeSet originalAttributeSet = getAttributeSetWhenReplacedStringIsCompleteHyperlinkString();
        if (originalAttributeSet != null) {
            replaceWholeContentOfHyperlink(startOffset, replacementText, originalAttributeSet);
        } else {
            _currentField.replaceSelection(replacementText);
        }

        updateSearchIndex(selectedText, replacementText);
    }

    /**
     * Returns the character attributes only when the selection starts and ends exactly at the
     * bounds of the character element at its start, and that element carries an HTML.Tag.A
     * attribute; otherwise returns null.
     */
    private AttributeSet getAttributeSetWhenReplacedStringIsCompleteHyperlinkString() {
        AttributeSet originalAttributeSet = null;
        if (_currentField instanceof JTextPane) {
            // Any JTextPane field must hold an LorvoriaHTMLDocument, or this cast fails.
            LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) ((JTextPane) _currentField).getDocument();
            Element originally = document.getCharacterElement(_currentField.getSelectionStart());
            if (originally.getStartOffset() == _currentField.getSelectionStart() && originally.getEndOffset() == _currentField.getSelectionEnd()) {
                AttributeSet attributes = originally.getAttributes();
                AttributeSet hrefAttributes = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
                if (hrefAttributes != null) {//we have a hyperlink
                    originalAttributeSet = attributes;
                }
            }
        }
        return originalAttributeSet;
    }

    private void replaceWholeContentOfHyperlink(int startOffset, String replacementText, AttributeSet originalAttributeSet) {
        try {
            // Removal comes before insertion at the same offset; the selection end is read as an
            // argument before the removal changes it.
            _documentModifier.remove(startOffset, _currentField.getSelectionEnd());
            _documentModifier.insertString(startOffset, originalAttributeSet, replacementText);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts the continue index by the length change so it lands at the end of the replacement:
     * after "cat" at 10 (index 13) is replaced by "tiger", 13 - (3 - 5) gives 15.
     */
    private void updateSearchIndex(String selectedText, String replacementText) {
        _find.setLastIndexSearchedTo(_find.getLastIndexSearchedTo() - (selectedText.length() - replacementText.length()));
        updateSearchIndexIfTrackChangeEnabled();
    }

    private void updateSearchIndexIfTrackChangeEnabled() {
        // With track changes on, the index moves on by a further find-text length, so 15 + 3 = 18
        // in the example above.
        if (_operationManager.isTrackChangesEnabled()) {
            _find.setLastIndexSearchedTo(_find.getLastIndexSearchedTo() + findText.getText().length());//Start search from end of the replaced word
        }
    }

    void cancelBtn_actionPerformed(ActionEvent e) {
        dispose();
        if (_currentField != null) {
            _currentField.requestFocus();
        }
    }

    void wholeWordCheckBox_actionPerformed(ActionEvent e) {
        // Changing either option resets the search to offset 0 of the current field; if the search
        // string is unchanged, the next Find Next continues from there.
        wholeWord = !wholeWord;
        resetSelection();
    }

    void matchCaseCheckBox_actionPerformed(ActionEvent e) {
        matchCase = !matchCase;
        resetSelection();
    }

    /**
     * The search index returns to 0 and the caret is collapsed at the document start.
     */
    private void resetSelection() {
        _find.setLastIndexSearchedTo(0);
        _currentField.setCaretPosition(0);
        _currentField.setSelectionStart(0);
        _currentField.setSelectionEnd(0);
    }

    void findText_caretUpdate(CaretEvent e) {
        // The caret listener fires on each edit, so the buttons track whether the find text is
        // empty.
        boolean enable = !findText.getText().equalsIgnoreCase("");
        findNextBtn.setEnabled(enable);
        replaceBtn.setEnabled(enable);
        replaceAllBtn.setEnabled(enable);
    }

    /**
     * Switches the current field and document together; the index must lie inside the fields
     * array.
     */
    private void setCurrentFieldIndex(int idx) {
        _currentFieldIndex = idx;
        _currentField = _fields[_currentFieldIndex];
        _currentDoc = _currentField.getDocument();
    }

    private int getCurrentFieldIndex() {
        return _currentFieldIndex;
    }
}
