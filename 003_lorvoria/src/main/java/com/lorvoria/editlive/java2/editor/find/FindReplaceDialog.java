/*
 * Builds a find-and-replace dialog tied to one text component and drives searching, single
 * replacement and replace-all against that component's document. Find Next and Replace both go
 * through findFromStart, which calls search. search keeps its options, position and copy of the
 * document text in the shared searchState, and selects the next accepted match in the text
 * component. Replace swaps the current selection only when it equals the find text ignoring case,
 * then searches again, so replacements go one match at a time. Replace All hands both strings to a
 * task run by taskRunner and reports the count it returns.
 */
package com.lorvoria.editlive.java2.editor.find;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.ContentOperation;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.task.TaskRunner;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.components.widgets.TextPane;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.components.ComponentFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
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

/**
 * Implementation of the Find and Replace dialog.
 */
public class FindReplaceDialog extends JDialog {

  /**
   * Holds the position, options, search text and document text for the current search. search,
   * replaceSelectionWith and the option toggles all read and change it.
   */
  final SearchState searchState = new SearchState();

  private static final Log log = LogFactory.getLog(FindReplaceDialog.class);

  private final JLabel findLabel = ComponentFactory.createLabel();
  private final JLabel replaceLabel = ComponentFactory.createLabel();
  public final JTextField findField = ComponentFactory.createTextField();
  private JTextField replaceField = ComponentFactory.createTextField();
  private final JButton findNextButton = ComponentFactory.createButton();
  private final JButton replaceButton = ComponentFactory.createButton();
  private final JButton replaceAllButton = ComponentFactory.createButton();
  private final JButton cancelButton = ComponentFactory.createButton();
  private final JCheckBox matchCaseCheckBox = ComponentFactory.createCheckBox();
  private final JCheckBox wholeWordCheckBox = ComponentFactory.createCheckBox();

  public final JTextComponent textComponent;
  private Document document;
  private DocumentModifier documentModifier;
  private final OperationManager operationManager;
  private boolean wholeWord;
  private boolean matchCase;
  private final EventBroadcaster eventBroadcaster;

  /**
   * The last search text that was run. It starts empty, so the first non-empty search always
   * restarts at the start of the document body.
   */
  private String lastSearch = "";
  private final TaskRunner taskRunner;

  private FindReplaceDialog(EventBroadcaster eventBroadcaster, Dialog owner,
                            JTextComponent textComponent, OperationManager operationManager,
                            DocumentModifier mdu, TaskRunner taskRunner) {
    super(owner);
    this.operationManager = operationManager;
    this.eventBroadcaster = eventBroadcaster;
    this.textComponent = textComponent;
    this.documentModifier = mdu;
    this.taskRunner = taskRunner;
    buildUi(owner);
  }

  private FindReplaceDialog(EventBroadcaster eventBroadcaster, Frame owner,
                            JTextComponent textComponent, OperationManager operationManager,
                            DocumentModifier mdu, TaskRunner taskRunner) {
    super(owner);
    this.operationManager = operationManager;
    this.eventBroadcaster = eventBroadcaster;
    this.textComponent = textComponent;
    this.documentModifier = mdu;
    this.taskRunner = taskRunner;
    buildUi(owner);
  }

  /**
   * Picks the Dialog or the Frame constructor to match the window that contains the editor, so the
   * dialog is owned by that window. The dialog is shown before it is returned.
   */
  public static FindReplaceDialog create(JTextComponent textComponent,
                                         EventBroadcaster eventBroadcaster,
                                         EditorPane editor,
                                         OperationManager operationManager,
                                         DocumentModifier mdu,
                                         TaskRunner taskRunner) {
    Window winAnc = SwingUtil.getWindowAncestor(editor);
    FindReplaceDialog dialog;
    if (winAnc instanceof Dialog) {
      dialog = new FindReplaceDialog(eventBroadcaster, (Dialog)winAnc, textComponent, operationManager, mdu, taskRunner);
    } else {
      dialog = new FindReplaceDialog(eventBroadcaster, (Frame)winAnc, textComponent, operationManager, mdu, taskRunner);
    }
    dialog.setVisible(true);
    return dialog;
  }

  private void buildUi(final Component owner) {

    // Stores the document before any search can run, because search reads the document field
    // before it refreshes it.
    updateDocument();

    // closeListener is declared further down, but it is an instance field initialiser, so it has
    // already run before the constructor body calls buildUi.
    ComponentFactory.initDialog(this, closeListener);
    setTitle(Languages.getString(272));
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      public final void windowClosing(WindowEvent e) {
        close();
      }
    });

    findLabel.setText(Languages.getString(335));
    replaceLabel.setText(Languages.getString(334));

    // The focus links form one closed cycle: find field, replace field, match case, whole word,
    // Replace, Replace All, Find Next, Cancel, and back to the find field.
    findField.setNextFocusableComponent(replaceField);

    replaceField.setNextFocusableComponent(matchCaseCheckBox);

    findNextButton.setNextFocusableComponent(cancelButton);
    findNextButton.setText(Languages.getString(69));
    findNextButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        findNext();
      }
    });

    cancelButton.setNextFocusableComponent(findField);
    cancelButton.setText(Languages.getString(29));
    cancelButton.addActionListener(closeListener);

    replaceButton.setNextFocusableComponent(replaceAllButton);
    replaceButton.setText(Languages.getString(336));
    replaceButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        replace(e);
      }
    });

    replaceAllButton.setNextFocusableComponent(findNextButton);
    replaceAllButton.setText(Languages.getString(337));
    replaceAllButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        replaceAll();
      }
    });

    final JComponent[] buttons = new JComponent[] { replaceButton, replaceAllButton, findNextButton, cancelButton };
    ComponentFactory.equaliseSizes(buttons, ComponentFactory.buttonSize, true);

    matchCaseCheckBox.setNextFocusableComponent(wholeWordCheckBox);
    matchCaseCheckBox.setText(Languages.getString(110));
    matchCaseCheckBox.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        toggleMatchCase();
      }
    });

    wholeWordCheckBox.setNextFocusableComponent(replaceButton);
    wholeWordCheckBox.setText(Languages.getString(259));
    wholeWordCheckBox.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        toggleWholeWord();
      }
    });

    findField.addCaretListener(new CaretListener() {
      public final void caretUpdate(CaretEvent e) {
        updateButtons();
      }
    });

    findNextButton.setDefaultCapable(true);

    // All three action buttons start disabled. The caret listener on the find field turns them on
    // through updateButtons once the field holds text.
    findNextButton.setEnabled(false);
    replaceButton.setEnabled(false);
    replaceAllButton.setEnabled(false);

    // Pressing Enter in the dialog triggers Find Next.
    getRootPane().setDefaultButton(findNextButton);

    final Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());

    final GridBagConstraints gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.insets.top = 12;
    gbc.insets.left = 20;
    gbc.insets.right = 6;

    contentPane.add(findLabel, gbc);

    DialogLayout.addField(gbc, contentPane, findField);

    // The constraints object is reused for every cell, so each row resets width, weight, fill and
    // insets before adding its component. Leftover values from the row above would otherwise carry
    // over.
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
    contentPane.add(replaceField, gbc);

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
    contentPane.add(replaceButton, gbc);

    gbc.insets.left = 12;
    contentPane.add(replaceAllButton, gbc);

    contentPane.add(findNextButton, gbc);

    // Cancel is the last button in the row and takes the spare horizontal weight.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.weightx = 1.0;
    gbc.insets.right = 20;
    contentPane.add(cancelButton, gbc);

    pack();

    setLocationRelativeTo(owner);

    ComponentFactory.applyOrientation(this);

    // Gives each control a fixed component name that does not depend on the localised label text.
    this.findField.setName("findText");
    this.replaceField.setName("replaceText");
    this.findNextButton.setName("findNextBtn");
    this.replaceButton.setName("replaceBtn");
    this.replaceAllButton.setName("replaceAllBtn");
    this.cancelButton.setName("cancelBtn");
    this.matchCaseCheckBox.setName("matchCaseCheckBox");
    this.wholeWordCheckBox.setName("wholeWordCheckBox");
  }

  private final ActionListener closeListener = new ActionListener() {
    public final void actionPerformed(ActionEvent e) {
      close();
    }
  };

  public final void findNext() {
    findFromStart(new ErrorReporter());
  }

  /**
   * Selects the whole find field first, so typing after a search replaces the old search text.
   */
  private void findFromStart(ErrorReporter errorReporter) {
    findField.selectAll();
    search(errorReporter, true, getFindText());
    bringToFront();
  }

  /**
   * When this is false, the next not-found result shows no message. search sets it back to true
   * after every not-found result, so each false setting silences only one message.
   */
  boolean showNotFoundMessage = true;

  /**
   * Searches forward from the current search offset and selects the next match,
   * skipping matches inside operations or non-content tags.
   */
  final void search(ErrorReporter errorReporter,
                    boolean scrollToFound,
                    String searchForText) {

    // Options and search text are copied into searchState on every call, so a checkbox change
    // takes effect on the next search.
    searchState.matchCase = matchCase;
    searchState.wholeWord = wholeWord;

    searchState.searchText = SearchState.normalizeCase(searchForText);

    if (!searchState.matchCase) {
      searchState.searchText = searchState.searchText.toLowerCase();
    }
    searchState.matchIndex = 0;

    // A new search text restarts from the body start for an EditorDocument, otherwise from the
    // document start, and collapses the caret there. Repeating the same text continues from the
    // stored offset.
    if (!searchState.searchText.equals(lastSearch)) {
      String searchText = searchState.searchText;
      lastSearch = searchText;
      int offset;
      if (document instanceof EditorDocument) {
        offset = ElementUtils.getBodyElement(document).getStartOffset();
      } else {
        offset = document.getStartPosition().getOffset();
      }
      searchState.offset = offset;
      textComponent.setCaretPosition(offset);
      textComponent.setSelectionStart(offset);
      textComponent.setSelectionEnd(offset);
    }

    // The document text is read again on every call, so edits made since the last search are seen.
    searchState.setDocumentText(getDocumentText());

    boolean searchComplete = false;
    while (!searchComplete) {
      // Each pass of the loop searches from searchState.offset. The loop ends only when a match is
      // selected or no match remains.
      searchState.matchIndex = searchState.documentText.indexOf(searchState.searchText, searchState.offset);

      if (searchState.matchIndex != -1) {
        final int searchTextLength = searchState.searchText.length();

        // check to see if we hit an operation in the match
        boolean containsNoContentOperations = true;
        // A match that overlaps any ContentOperation from the operation manager is rejected.
        for (Iterator i = operationManager.getOperationsInRange(searchState.matchIndex, searchState.matchIndex + searchTextLength).iterator(); i.hasNext();) {
          Operation operation = (Operation)i.next();
          if (operation instanceof ContentOperation) {
            containsNoContentOperations = false;
            break;
          }
        }

        // On rejection the offset moves forward by the search length, not to the match itself. For
        // example, from offset 10 with a 5-character match at 40, the next pass searches from 15.
        if (!containsNoContentOperations) {
          // we hit an operation - move on
          searchState.offset += searchTextLength;
        } else {
          // check we are not searching in XHTML special tags
          if (document instanceof HTMLDocument) {
            boolean inNonContent = false;
            // Every character of the match must sit in an element whose tag is HTML.Tag.CONTENT.
            // The loop also stops at the end of the document text.
            for (int charIndex = searchState.matchIndex; (charIndex < searchState.matchIndex + searchTextLength) && (charIndex < searchState.documentText.length()); charIndex++) {
              final Element element = ((StyledDocument)document).getCharacterElement(charIndex);
              final Object obj = ElementUtils.getTag(element);
              if (obj != HTML.Tag.CONTENT) {
                inNonContent = true;
                searchState.reset();
                break;
              }
            }
            if (inNonContent) continue;
          }

          boolean matchesWholeWord = true;
          if (searchState.wholeWord) {
            // Whole-word matching rejects a match when the character just before it, or just after
            // it, is a letter or digit. For example, "cat" found at index 3 of "concat x" is
            // rejected because the character at index 2 is 'n'.
            if (Character.isLetterOrDigit(searchState.charAt(searchState.matchIndex - 1))) {
              matchesWholeWord = false;
            } else {
              // A match that reaches the end of the document text has no following character to
              // test, so it counts as a whole word.
              if (searchState.matchIndex + searchState.searchText.length() >= searchState.documentText.length()) {
                // end of matchText - which is a whole word worth of matching
                matchesWholeWord = true;
              } else if (Character.isLetterOrDigit(searchState.charAt(searchState.matchIndex + searchState.searchText.length()))) {
                matchesWholeWord = false;
              }
            }
          }
          searchState.reset();
          if (!matchesWholeWord) continue;

          // The selection spans exactly the search text's length starting at the match index.
          final int selectionStart = searchState.matchIndex;
          final int selectionEnd = selectionStart + searchTextLength;
          textComponent.select(0, 0);
          textComponent.select(selectionStart, selectionEnd);

          scrollToOffset(selectionStart, scrollToFound);
          searchComplete = true;
        }
      } else {
        // couldnt find the text in question
        searchComplete = true;
        // After a miss the offset returns to 0. lastSearch is unchanged, so repeating the same
        // text scans from offset 0, not from the body start.
        searchState.offset = 0;
        updateDocument();
        if (showNotFoundMessage) {
          errorReporter.showMessage(this, Languages.getString(64), "EditLive!");
        }
        showNotFoundMessage = true;
        // Collapses the selection to its end and scrolls there, so the last found text is no
        // longer selected.
        int foundPos = textComponent.getSelectionEnd();
        textComponent.setCaretPosition(foundPos);
        scrollToOffset(foundPos, scrollToFound);
      }
    }
  }

  /**
   * Refreshes the document field as a side effect. On any failure it shows the exception text and
   * returns an empty string, so no match is found.
   */
  private String getDocumentText() {
    String doc = "";
    try {
      document = textComponent.getDocument();
      doc = document.getText(0, document.getLength());
    } catch (Exception e) {
      SwingUtil.showMessage(this, e.toString());
    }
    return doc;
  }

  /**
   * When the dialog is shown, it is made always-on-top and brought to the front before the
   * superclass makes it visible.
   */
  public void setVisible(boolean b) {
    if (b) {
      setAlwaysOnTop(true);
      bringToFront();
    }

    super.setVisible(b);
  }

  public final void bringToFront() {
    // Raising the dialog and focusing the find field go through EventQueue.run as a single action.
    EventQueue.run(new Action2() {
      public final void perform() {
        final FindReplaceDialog findReplaceDialog = FindReplaceDialog.this;
        findReplaceDialog.toFront();
        findField.requestFocus();
      }
    });
  }

  /**
   * Scrolls the text component to the rectangle of the offset, then asks the parent to show the
   * same rectangle after converting it to the parent's coordinates. If the offset cannot be
   * mapped, only a warning is logged.
   */
  private void scrollToOffset(int selectionStart, boolean scrollToFound) {
    if (scrollToFound) {
      final int offset = selectionStart;
      try {
        final Rectangle rect = textComponent.modelToView(offset);
        if (rect != null) {
          textComponent.scrollRectToVisible(rect);
          JComponent receiver = (JComponent)textComponent.getParent();
          if (receiver != null) {
            Rectangle parentRect = SwingUtilities.convertRectangle(textComponent, rect, receiver);
            receiver.scrollRectToVisible(parentRect);
          }
        }
      }
      catch (BadLocationException ex) {
        log.warn("Failed to scroll to show found text.", ex);
      }
      textComponent.repaint();
    }
  }

  /**
   * Sends a TextEvent carrying the component's full text. Nothing is sent when no broadcaster was
   * supplied.
   */
  private void broadcastChange() {
    if (eventBroadcaster != null) {
      eventBroadcaster.broadcastEvent(new TextEvent(textComponent,
                                                    199,
                                                    textComponent.getText(),
                                                    0));
    }
  }

  /**
   * The selection is replaced only when it matches the find text ignoring case. Otherwise nothing
   * is replaced, and the call just searches for the next match. The change event goes out only
   * when o is non-null, which is always the case from the Replace button's ActionEvent.
   */
  public final void replace(Object o) {
    final ErrorReporter errorReporter = new ErrorReporter();
    String selectedText = SearchState.normalizeCase(textComponent.getSelectedText());
    String findText = getFindText();
    if ((textComponent.getSelectedText() != null)
        && (selectedText.equalsIgnoreCase(findText))) {
      // Refreshes searchState's copy of the text before replaceSelectionWith adjusts the
      // replacement and the offset.
      searchState.setDocumentText(getDocumentText());

      if (o != null) {
        broadcastChange();
      }

      replaceSelectionWith(getReplaceText());
    }
    findFromStart(errorReporter);
  }

  /**
   * The change event is broadcast once, before any replacement. The task's Integer result is the
   * count shown in the message.
   */
  public final void replaceAll() {
    final ErrorReporter errorReporter = new ErrorReporter();
    broadcastChange();

    String findText = getFindText();
    String replaceText = getReplaceText();

    Integer replaceCount = taskRunner.run(new FindReplaceDialog$2(this, errorReporter, findText, replaceText));
    errorReporter.showMessage(this, Languages.getString(1586, Integer.toString(replaceCount.intValue())));
    bringToFront();
  }

  private String getFindText() {
    return SearchState.normalizeCase(findField.getText());
  }

  private String getReplaceText() {
    return SearchState.normalizeCase(replaceField.getText());
  }

  /**
   * Returns false only when the component is a TextPane whose EditorDocument is not writable. Any
   * other component counts as editable.
   */
  final boolean isEditable() {
    return (!(textComponent instanceof TextPane) || ((EditorDocument)textComponent.getDocument()).isWritable());
  }

  /**
   * Replaces the current selection with the replacement from searchState.adjustReplacement, then
   * corrects searchState.offset for the change in length.
   */
  private void replaceSelectionWith(String replaceText) {
    String expected = textComponent.getSelectedText();
    int selectionStart = textComponent.getSelectionStart();
    String replacement = searchState.adjustReplacement(replaceText);
    AttributeSet replacementAttrib = null;

    if (textComponent instanceof JTextPane) {
      EditorDocument styledDocument = (EditorDocument)textComponent.getDocument();
      Element charElement = styledDocument.getCharacterElement(textComponent.getSelectionStart());

      // A hyperlink is kept only when the selection covers exactly one character element, from its
      // start offset to its end offset. That element's attributes must also include HTML.Tag.A.
      if ((charElement.getStartOffset() == textComponent.getSelectionStart()) &&
        (charElement.getEndOffset() == textComponent.getSelectionEnd())) {
        final AttributeSet attributeSet = charElement.getAttributes();

        if (attributeSet.getAttribute(HTML.Tag.A) != null) {
          replacementAttrib = attributeSet;
        }
      }
    }
    if (replacementAttrib != null) {
      final AttributeSet attrs = replacementAttrib;
      try {
        // The linked text is removed and reinserted through documentModifier with the original
        // attribute set, so the replacement keeps the link. replaceSelection would not carry over
        // those attributes.
        documentModifier.remove(selectionStart, textComponent.getSelectionEnd());
        documentModifier.insertString(selectionStart, attrs, replacement);
      } catch (BadLocationException e) {
        log.error("Unable to replace hyperlink", e);
      }
    } else {
      textComponent.replaceSelection(replacement);
    }

    // Shifts the offset by the length difference. For example, replacing "colour" (6 characters)
    // with "color" (5 characters) lowers the offset by 1.
    searchState.offset = searchState.offset - (expected.length() - replacement.length());

    // With track changes on, the offset also moves forward by the raw length of the find field's
    // text.
    if (operationManager.isTrackChangesEnabled()) {
      searchState.offset += findField.getText().length();
    }
  }

  /**
   * Disposes the dialog and returns focus to the text component when one is present.
   */
  public final void close() {
    this.dispose();
    if (textComponent != null) {
      textComponent.requestFocus();
    }
  }

  /**
   * Each toggle flips its flag and sends the search back to offset 0 with the caret and selection
   * collapsed there. The stored lastSearch is kept.
   */
  final void toggleWholeWord() {
    wholeWord = !wholeWord;
    resetSearchPosition();
  }

  final void toggleMatchCase() {
    matchCase = !matchCase;
    resetSearchPosition();
  }

  private void resetSearchPosition() {
    searchState.offset = 0;

    textComponent.setCaretPosition(0);
    textComponent.setSelectionStart(0);
    textComponent.setSelectionEnd(0);
  }

  /**
   * Enables the three action buttons only when the find field is not empty. It runs on every caret
   * change in that field.
   */
  final void updateButtons() {
    boolean enableButtons = !"".equalsIgnoreCase(findField.getText());
    findNextButton.setEnabled(enableButtons);
    replaceButton.setEnabled(enableButtons);
    replaceAllButton.setEnabled(enableButtons);
  }

  private void updateDocument() {
    document = textComponent.getDocument();
  }
}
