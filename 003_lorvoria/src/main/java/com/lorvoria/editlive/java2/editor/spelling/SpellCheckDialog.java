/*
 * Steps through the spelling errors of one or more text editors in turn, highlighting each error
 * and offering suggestions, replacement, ignoring and undo. `showFor` picks the first editor and
 * shows the dialog. The one-shot timer started in `setVisible` then triggers the first
 * `loadSuggestions`. Each pass rechecks the editor text from `wordStart`, chooses the current
 * error, and either applies a Change All mapping, skips the error, selects it, or moves to the
 * next editor. `wordStart`, `currentWord`, `editorIndex`, the `replacements` table and `undoStack`
 * are the shared state that every button action reads and updates.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableLogAction;
import com.lorvoria.collections.result.Attempt;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.common.undo.UndoableDocumentListener;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.check.ErrorType;
import com.lorvoria.editlive.java2.editor.spelling.check.ReplacementRecord;
import com.lorvoria.editlive.java2.editor.spelling.check.SpellingError;
import com.lorvoria.editlive.java2.editor.spelling.check.SuggestionResult;
import com.lorvoria.editlive.java2.editor.spelling.model.SpellCheckModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.function.ThrowingSupplier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;

/**
 * A Dialog for spellchecking the content being edited.
 */
public final class SpellCheckDialog extends JDialog implements WindowListener {
    static final Log LOG = LogFactory.getLog(SpellCheckDialog.class);

    // Editors being spellchecked.
    JTextComponent[] editors;

    /**
     * Index into `editors` of `currentEditor`; each `ReplacementRecord` stores it so undo can
     * return to the right editor.
     */
    private int editorIndex;
    JTextComponent currentEditor;

    /**
     * Set by `deferLoad` and cleared once every editor has been checked; while set, `windowOpened`
     * reloads the suggestions.
     */
    private boolean reloadOnOpen;

    // Table of replacements made all at once, used to enforce Change All
    private Map<String, String> replacements = new HashMap<String, String>();

    SpellChecker spellChecker;

    EditorCommandHandler commandHandler;

    /**
     * When true, Change deletes the selection instead of replacing it, and the change field, Add,
     * Ignore All and Change All are disabled.
     */
    boolean noSuggestions;

    /**
     * Backs `suggestionList`; `onSuggestionSelected` reads the chosen entry back from it.
     */
    DefaultListModel suggestionModel;

    private Timer delayTimer; // delays the loading of suggestions when dialog opens

    // To handle undo changes.  The most recent replacement is on top,
    //   ready to be removed if undo function is used.
    Stack<ReplacementRecord> undoStack;

    // GUI components.
    final JLabel problemLabel = ComponentFactory.createLabel();
    public final JTextField problemField = ComponentFactory.createTextField();
    private final JLabel changeToLabel = ComponentFactory.createLabel();
    public final JButton undoButton = ComponentFactory.createButton();
    public final JButton ignoreButton = ComponentFactory.createButton();
    public final JButton ignoreAllButton = ComponentFactory.createButton();
    public final JButton changeButton = ComponentFactory.createButton();
    public final JButton changeAllButton = ComponentFactory.createButton();
	private final JButton cancelButton = ComponentFactory.createButton();
	private final JButton addButton = ComponentFactory.createButton();
	private final JLabel suggestionsLabel = ComponentFactory.createLabel();
	public final JTextField changeToField = ComponentFactory.createTextField();
	private final JScrollPane suggestionScroll = new JScrollPane();
	private final JList suggestionList = ComponentFactory.createList();

	//Flag to track one-time invocation of addNotify
	private boolean alreadyAdjusted = false;

	OperationManager operationManager;

	// Offset from which the next misspelled word is looked for
	private int wordStart;
	/**
	 * Error currently shown to the user; null means no further error was found in the current
	 * editor.
	 */
	SpellingError currentWord;

	SpellCheckModel spellModel;

	/**
	 * Used by `checkDocument` to log a failed read of the document text.
	 */
	private static final ThrowableLogAction unretrievableContentError = ThrowableLogAction.errorAction(LOG, "Unable to retrieve content from document");

	private SpellCheckDialog(Frame frame) {
		super(frame);
		initComponents();
	}

	private SpellCheckDialog(Dialog dialog) {
		super(dialog);
		initComponents();
	}

	/**
	 * Both public constructors build the components first, then bind the model, so every field
	 * exists before the spelling server callbacks receive this dialog.
	 */
	public SpellCheckDialog(Dialog spelled, SpellCheckModel spel, EditorCommandHandler command, OperationManager manager) {
		this(spelled);
		bindModel(spelled, spel, command, manager);
	}

	public SpellCheckDialog(Frame spelled, SpellCheckModel spel, EditorCommandHandler command, OperationManager manager) {
		this(spelled);
		bindModel(spelled, spel, command, manager);
	}

	/***** START GUI INITIALISATION CODE *****/

	private void initComponents() {
		// The action given to `initDialog` closes the dialog the same way the Cancel button does.
		ComponentFactory.initDialog(this, new ActionListener() {
			public final void actionPerformed(ActionEvent e) {closeDialog();}
		});

		final JPanel choicePanel = ComponentFactory.createGridBagPanel();
		final JPanel buttonPanel = ComponentFactory.createGridBagPanel();

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.weightx = 1;
		c.weighty = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		// The choice panel takes all spare width and height; the button panel added next has
		// `weightx` 0 and stretches only vertically.
		cp.add(choicePanel, c);

		c.fill = GridBagConstraints.VERTICAL;
		c.weightx = 0;
		cp.add(buttonPanel, c);

		// c is now the Constraints for all the scattered components.
		c = new GridBagConstraints();

		// weighting
		c.weightx = 1;
		c.weighty = 0;

		// padding
		c.insets.right = 0;
		c.insets.left = 20;
		c.insets.top = 10;
		c.insets.bottom = 0;

		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		setTitle(Languages.getString(40));
		setResizable(false);

		problemLabel.setText(Languages.getString(117));
		choicePanel.add(problemLabel,c);

		c.insets.top = 4;
		problemField.setToolTipText(Languages.getString(244));
		choicePanel.add(problemField,c);

		c.insets.top = 8;
		suggestionsLabel.setText(Languages.getString(39));
		choicePanel.add(suggestionsLabel,c);

		// This is the text field that will hold what the user will eventually type
		c.insets.top = 4;
		changeToField.setToolTipText(Languages.getString(246));
		choicePanel.add(changeToField,c);

		c.insets.top = 8;
		changeToLabel.setText(Languages.getString(238));
		choicePanel.add(changeToLabel,c);

		c.insets.top = 4;
		c.insets.bottom = 20;

		// Only the suggestion list stretches both ways; the rows above it stay at their preferred
		// height.
		c.fill = GridBagConstraints.BOTH;

		suggestionScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		suggestionScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		suggestionScroll.setOpaque(true);

		choicePanel.add(suggestionScroll,c);

		suggestionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		suggestionList.setToolTipText(Languages.getString(237));

		suggestionScroll.getViewport().add(suggestionList);
		// Keeps the list from shrinking below its packed size when the layout is tight.
		suggestionScroll.setMinimumSize(suggestionScroll.getPreferredSize());

		c.weightx = 1;
		c.weighty = 0;

		// Button column constraints: 12 on the left and 20 on the right; later buttons reduce the
		// top inset to 8.
		c.insets.right = 20;
		c.insets.left = 12;
		c.insets.top = 10;
		c.insets.bottom = 0;

		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		ignoreButton.setText(Languages.getString(78));
		ignoreButton.setActionCommand("Ignore");
		ignoreButton.setToolTipText(Languages.getString(81));
		buttonPanel.add(ignoreButton, c);

		c.insets.top = 8;

		configureButton(buttonPanel, c, ignoreAllButton, "Ignore All", Languages.getString(79), Languages.getString(80));
		addButton.setText(Languages.getString(1052));
		addButton.setActionCommand("Add");
		buttonPanel.add(addButton, c);
		configureButton(buttonPanel, c, changeButton, "Change", Languages.getString(35), Languages.getString(38));
		configureButton(buttonPanel, c, changeAllButton, "Change All", Languages.getString(36), Languages.getString(37));
		configureButton(buttonPanel, c, undoButton, "Undo", Languages.getString(250), Languages.getString(251));

		c.insets.bottom = 20; // Bit more space before the Cancel button

		configureButton(buttonPanel, c, cancelButton, "Cancel", Languages.getString(29), Languages.getString(234));

		// A single listener serves all seven buttons and, through the timer below, the delayed
		// first load.
		final ButtonActionListener buttonListener = new ButtonActionListener();
		for (AbstractButton button : new AbstractButton[]{ignoreButton,ignoreAllButton, changeButton, changeAllButton,
		                        cancelButton, undoButton, addButton}) {
			button.addActionListener(buttonListener);
		}

		final SuggestionSelectionListener suggestionListener = new SuggestionSelectionListener();
		suggestionList.addListSelectionListener(suggestionListener);

		suggestionModel = new DefaultListModel();
		suggestionList.setModel(suggestionModel);

		// Fires once, 250 ms after `setVisible(true)`, with the timer as the event source, which
		// `ButtonActionListener` routes to `deferLoad`.
		delayTimer = new Timer(250, buttonListener);
		delayTimer.setRepeats(false);

		pack();

		// Set component names
		problemField.setName("problemTextFld");
		undoButton.setName("undoButton");
		addButton.setName("addButton");
		ignoreButton.setName("ignoreButton");
		ignoreAllButton.setName("ignoreAllButton");
		changeButton.setName("changeButton");
		changeAllButton.setName("changeAllButton");
		cancelButton.setName("cancelButton");
		changeToField.setName("changeToTextFld");
		suggestionScroll.setName("JScrollPane1");
		suggestionList.setName("suggestionList");
	}

	/**
	 * Applies the label, action command and tooltip to the given button, then adds it using `c` as
	 * it stands at the time of the call.
	 */
	private static void configureButton(JPanel buttonPanel, GridBagConstraints c, JButton ignoreAllButton, String actionCommand, String text, String tooltip) {
		ignoreAllButton.setText(text);
		ignoreAllButton.setActionCommand(actionCommand);
		ignoreAllButton.setToolTipText(tooltip);
		buttonPanel.add(ignoreAllButton, c);
	}

	/**
	 * Registers the dialog as its own window listener. It then folds the spelling server: when
	 * present, the available branch gets this dialog, the handler and the manager; otherwise the
	 * other branch gets only the parent.
	 */
	private void bindModel(Component parent, SpellCheckModel spellModel, EditorCommandHandler commandHandler, OperationManager operationManager) {
		addWindowListener(this);
		this.spellModel = spellModel;
		this.spellModel.getSpellingServer().fold(
			new SpellCheckDialog_onSpellingServerAvailable(this, commandHandler, operationManager),
			new SpellCheckDialog_onNoSpellingServerAvailable(parent)
		);
	}

	/**
	 * When shown, the dialog is centred, the delayed load is started and the window is raised
	 * before the superclass makes it visible.
	 */
	public final void setVisible(boolean visible) {
		if (visible) {
			ComponentFactory.centreDialog(this);
			delayTimer.start();
			SwingUtil.bringToFront(this);
		}
		super.setVisible(visible);
	}

	/**
	 * The size from `pack` is captured before `super.addNotify()` creates the native window, then
	 * grown by the insets once. For example, 300x200 with insets of top 25, bottom 5, left 5 and
	 * right 5 becomes 310x230. The flag stops a later `addNotify` from growing it again.
	 */
	public final void addNotify() {
		Dimension s = getSize();
		super.addNotify();
		if (alreadyAdjusted) {
			return;
		}
		alreadyAdjusted = true;

		Insets i = getInsets();
		setSize(i.left + i.right + s.width, i.top + i.bottom + s.height);
	}

	/*****  END GUI INITIALISATION CODE  *****/

	private void setWaitCursor(boolean set) {
		setCursor(set ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	/**
	 * Replaces the current selection with the change field's text and pushes an undo record. When
	 * the editor carries an `UndoableDocumentListener`, it first saves an editor undo point.
	 * Afterwards it reloads, so checking resumes at the replaced word.
	 */
	private void applyReplacement(SpellingError problemWord) {
		Assertions.notNull(problemWord);

		if (currentEditor.getClientProperty("docListener") instanceof UndoableDocumentListener) {
			// it's internal - save the undo point and record @ end
			final UndoRedoHandler undoHandler = commandHandler.getUndoRedoHandler();
			final UndoableDocumentListener documentListener =(UndoableDocumentListener) currentEditor.getClientProperty("docListener");
			undoHandler.saveUndoPoint(documentListener.getUndoSource(), documentListener.getUndoPosition());

			undoHandler.markEnd();
		}
		// Resuming at the start of the replaced word means the replacement text itself is checked
		// again.
		wordStart = problemWord.start;

		// Do the actual replace and create an undo record
		currentEditor.replaceSelection(changeToField.getText());
		// The record keeps the problem field's original word, so `undoChange` can also remove that
		// word from the Change All table.
		final ReplacementRecord rr = ReplacementRecord.create(problemField.getText(), editorIndex, wordStart);
		undoStack.push(rr);
		loadSuggestions();
	}

	/**
	 * The wait cursor is restored in `finally`, even when the action throws.
	 */
	private <T> T runWithWaitCursor(Supplier<T> action) {
		setWaitCursor(true);
		try {
			return action.get();
		} finally {
			setWaitCursor(false);
		}
	}

	/**
	 * Needs a non-null `currentEditor`, because the old editor's caret is hidden first. It resets
	 * `wordStart` to 0 for the new editor.
	 */
	private void switchEditor(int editorIndex) {
		setCaretVisible(false);
		this.editorIndex = editorIndex;
		currentEditor = editors[this.editorIndex];
		setCaretVisible(true);
		wordStart = 0;

		// The result is discarded here; the following `loadSuggestions` call rechecks the editor
		// itself.
		checkDocument();
	}

	private void setCaretVisible(boolean visible) {
		currentEditor.getCaret().setVisible(visible);
	}

	/*****  START INTERNAL SPELLCHECK CODE  *****/

	// Clear the fields and find the next misspelled word in the current editor

	private void loadSuggestions() {
		// With no editor to check, the dialog hides and disposes instead of searching.
		if (currentEditor == null) {
			setVisible(false);
			dispose();
			return;
		}

		problemField.setText("");
		changeToField.setText("");
		changeButton.setText(Languages.getString(35));
		noSuggestions = false;

		// The whole current text is checked again on each pass, so offsets reflect any
		// replacements already made.
		final SuggestionResult suggestionModel = checkDocument();

		// Work out which word to start at, default to top of document if there
		//   were no changes, or the index of the last correction if the text
		//   was replaced.
		currentWord = suggestionModel.firstErrorFrom(wordStart);

		processCurrentWord();
	}

	/**
	 * Decides what happens to `currentWord`, in this order: an automatic Change All replacement,
	 * skipping a doubled word, moving on to the next editor or finishing, or selecting the word
	 * for the user.
	 */
	private void advanceToNextWord() {
		// After Change All mapped "teh" to "the", every later "teh" reaching this point is
		// replaced without user input. That replacement reloads, so the chain continues.
		if (currentWord != null && replacements.containsKey(currentWord.getWord())) {
			selectWord();
			changeToField.setText(replacements.get(currentWord.getWord()));
			applyReplacement(currentWord);
			return;
		}

		if (currentEditor.getDocument() instanceof HTMLDocument && currentWord != null
		    && currentWord.getDetails().typeOrElse((ErrorType) null) == ErrorType.DOUBLE) {
			final HTMLDocument htmlDocument = (HTMLDocument)currentEditor.getDocument();
			// Only HTML documents are tested; a doubled-word error that starts exactly at its
			// paragraph's start offset is stepped over by resuming at its end.
			if (currentWord.start == htmlDocument.getParagraphElement(currentWord.start).getStartOffset()) {
				// a doubled word at the start of a paragraph is skipped
				wordStart = currentWord.end;
				loadSuggestions();
				return;
			}
		}

		// No error remains in this editor; it moves on to the next one or, after the last,
		// finishes.
		if (currentWord == null) {
			if (editorIndex + 1 < editors.length) {
				switchEditor(editorIndex + 1);
				loadSuggestions();
				return;
			}
			// Finished: the dialog is disposed, further reloads on open are stopped, a completion
			// message is shown, and the close notification is broadcast.
			dispose();
			reloadOnOpen = false;
			SwingUtil.showMessageDialog(getOwner(), Languages.getString(346),
			                            EditorCommandHandler.getProductName(), JOptionPane.INFORMATION_MESSAGE);
			notifyClosed();
			return;
		}

		selectWord();
	}

	// Check the text of the current editor; null if there is no current editor
	//   or its content could not be retrieved.

	private SuggestionResult checkDocument() {
		if (currentEditor != null) {
			// Reads the entire document text. A `BadLocationException` is logged through
			// `unretrievableContentError`, and `mapOrElse` then yields null; otherwise the text is
			// passed to `SpellCheckDialog_checkContents`.
			return Attempt.of(BadLocationException.class, new ThrowingSupplier (){
						@Override
						public final Object get() throws Throwable {
							final Document document = currentEditor.getDocument();
							return document.getText(0, document.getLength());
						}
					}, unretrievableContentError).mapOrElse(new SpellCheckDialog_checkContents(this), null);
		}
		return null;
	}

	/**
	 * Highlights `currentWord` in the editor and scrolls it into view. It then fills the problem
	 * field and the suggestion list and enables the buttons according to `noSuggestions`.
	 */
	private void selectWord() {
		final int start = currentWord.start,
				  end = currentWord.end;

		// Move the caret to the beginning and show the selection
		int dotPos = start;
		// An `EditorCaret` also gets a forward bias at the start offset before the selection is
		// set.
		if (currentEditor.getCaret() instanceof EditorCaret) {
			((EditorCaret)currentEditor.getCaret()).setDot(dotPos, Position.Bias.Forward);
		}
		currentEditor.setSelectionStart(dotPos);
		currentEditor.setSelectionEnd(end);

		currentEditor.getCaret().setSelectionVisible(true);

		// Force scroll to show the word.
		Rectangle r;
		// Scrolls to the end offset of the word; a bad offset is only logged, and the word stays
		// selected.
		try {
			r = currentEditor.modelToView(end);
			currentEditor.scrollRectToVisible(r);
		} catch (BadLocationException e) {
			LOG.debug("Unable to scroll to incorrect word", e);
		}
		currentEditor.repaint();

		/********* REST OF INTERNAL METHOD ****************************************************************/

		// Show the problem word
		problemField.setText(currentWord.getWord());

		// Get the alternatives to the problem word
		noSuggestions = false;
		// Suggestions for the previous word are cleared before the current ones are added.
		suggestionModel.clear();
		// Each suggestion from the error details is appended to the list model in the order it is
		// supplied.
		currentWord.getDetails().forEachSuggestion(new Callback<String>(){
						public void perform(String word) {
							((DefaultListModel)suggestionList.getModel()).addElement(word);
						}
					});

		// Change all the relevant button labels
		changeToField.setEnabled(!noSuggestions);
		addButton.setEnabled(!noSuggestions);
		if(noSuggestions){
			suggestionModel.clear();
		}

		ignoreButton.setEnabled(true);
		ignoreAllButton.setEnabled(!noSuggestions);
		changeButton.setText(noSuggestions ? Languages.getString(52) : Languages.getString(35));
		changeButton.setEnabled(true);
		changeAllButton.setEnabled(!noSuggestions);
		cancelButton.setEnabled(true);
		// Undo is enabled only while a record exists, so `undoChange` never pops an empty stack
		// through this button.
		undoButton.setEnabled(!undoStack.empty());
	}

	/*****  END INTERNAL SPELLCHECK CODE  *****/

	/*****  START BUTTON ACTIONLISTENER CODE *****/
	public final void ignoreWord() {
		// Skips only this occurrence; a later occurrence of the same word is still reported.
		currentWord = currentWord.next();
		processCurrentWord();
	}

	/**
	 * When the word is null, or the document is not an `EditorDocument`, or its range is editable
	 * and not allowed, the word goes through `advanceToNextWord`. Otherwise the word is stepped
	 * over.
	 */
	private void processCurrentWord() {
		final Document d = currentEditor.getDocument();
		final boolean checkable = currentWord == null ||
			!(d instanceof EditorDocument)
			                           || (((EditorDocument) d).isRangeEditable(currentWord.start, currentWord.end) &&
		                       !((EditorDocument) d).isRangeAllowed(currentWord.start, currentWord.end));
		if (checkable) {
			advanceToNextWord();
			return;
		}

		// currentWord isn't null, so it makes sense to get the next word
		wordStart = currentWord.end;
		currentWord = currentWord.next();

		loadSuggestions();
	}

	public final void ignoreAll() {
		// Moves past every occurrence of this word; the model is refreshed before advancing.
		currentWord = currentWord.nextOtherWord();
		spellModel.refresh();

		advanceToNextWord();
	}

	/**
	 * With no suggestions, the selection is deleted and recorded as a replacement whose original
	 * word is empty. A `TextEvent` carrying the editor's full text is then broadcast before
	 * reloading.
	 */
	public final void changeWord() {
		if(noSuggestions) {
			currentEditor.replaceSelection("");
			wordStart = currentWord.start;
			final ReplacementRecord replacementRecord = ReplacementRecord.create("", editorIndex, currentWord.start);
			undoStack.push(replacementRecord);

			commandHandler.broadcaster.broadcastEvent(new TextEvent(currentEditor, 199, currentEditor.getText(), 0));
			loadSuggestions();
		}
		else {
			applyReplacement(currentWord);
		}
	}

	public final void changeAll() {
		// A mapping is stored only when the new text differs from the problem word, so an
		// unchanged entry never causes repeated automatic replacements.
		if (!problemField.getText().equals(changeToField.getText())) {
			final String replacementKey = problemField.getText();
			final String replacementValue = changeToField.getText();
			replacements.put(replacementKey, replacementValue);
		}
		applyReplacement(currentWord);
	}

	public final void closeDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * Broadcasts an event, then reopens the editor of the most recent replacement and resumes
	 * checking at its offset.
	 */
	public final void undoChange() {
		commandHandler.broadcaster.broadcastSimpleEvent(3);

		final ReplacementRecord replacementRecord = undoStack.pop();
		switchEditor(replacementRecord.editorIndex);
		// This has to come after `switchEditor`, which resets `wordStart` to 0.
		wordStart = replacementRecord.wordStart;
		// Stops Change All from replacing the original word again automatically.
		replacements.remove(replacementRecord.originalWord);
		loadSuggestions();
	}

	/**
	 * Adds the problem word to the custom dictionary, then skips all of its occurrences through
	 * `ignoreAll`.
	 */
	public final void addToDictionary() {
	  final String newWord = problemField.getText();
    commandHandler.addCustomDictionaryWord(newWord);
    ignoreAll();
	}

	/*****  END BUTTON ACTIONLISTENER CODES  *****/

	/*****  START LISTENER CLASSES  *****/

	final class ButtonActionListener implements ActionListener {
    	private SpellCheckDialog dialog;

		ButtonActionListener() {
			super();
			this.dialog = SpellCheckDialog.this;
		}

		/**
		 * Dispatches by source identity. The timer check is a separate `if` because the timer is
		 * not one of the buttons.
		 */
		public final void actionPerformed(ActionEvent e) {
			final Object source = e.getSource();
			if (source == dialog.ignoreButton) {
				dialog.ignoreWord();
			} else if (source == dialog.ignoreAllButton) {
				dialog.ignoreAll();
			} else if (source == dialog.changeButton) {
				dialog.changeWord();
			} else if (source == dialog.changeAllButton) {
				dialog.changeAll();
			} else if (source == dialog.cancelButton) {
				dialog.closeDialog();
			}  else if (source == dialog.undoButton) {
				dialog.undoChange();
			} else if (source == dialog.addButton) {
			  dialog.addToDictionary();
			}
			if (source == dialog.delayTimer) dialog.deferLoad();
		}
	}

	/**
	 * Copies the selected suggestion into the change field whenever the list selection changes.
	 */
	final class SuggestionSelectionListener implements ListSelectionListener {
    private SpellCheckDialog dialog;

		SuggestionSelectionListener() {
			super();
			this.dialog = SpellCheckDialog.this;
		}

		public final void valueChanged(ListSelectionEvent e) {
			if (e.getSource() == dialog.suggestionList) {
				dialog.onSuggestionSelected();
			}
		}
	}

	/**
	 * Runs the first load after the timer delay and marks the dialog so that opening the window
	 * reloads again.
	 */
	final void deferLoad() {
		loadSuggestions();
		reloadOnOpen = true;
	}

	final void onSuggestionSelected() {
		final int selectedIndex = suggestionList.getSelectedIndex();
		// An index of -1 means the selection was cleared, for example by
		// `suggestionModel.clear()`, and is ignored.
		if (selectedIndex >= 0) {
			changeToField.setText((String)suggestionModel.getElementAt(selectedIndex));
		}
	}

	/**
	 * After the default handling, a closing request hides and disposes the dialog.
	 */
	protected final void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose();
		}
	}

	public final void windowActivated(WindowEvent e) {}

	/**
	 * Both closing and closed broadcast the close notification, as does finishing the last editor.
	 */
	public final void windowClosed(WindowEvent e) {
		notifyClosed();
	}

	public final void windowClosing(WindowEvent e) {
		notifyClosed();
	}

	private void notifyClosed() {
		commandHandler.broadcaster.broadcastSimpleEvent(253);
	}

	public final void windowDeactivated(WindowEvent e) {}

	public final void windowDeiconified(WindowEvent e)	{}

	public final void windowIconified(WindowEvent e) {}

	/**
	 * A reload happens here only after `deferLoad` has run and before checking has finished.
	 */
	public final void windowOpened(WindowEvent e) {
		if (reloadOnOpen) loadSuggestions();
	}

	/*****  END LISTENER CLASSES  *****/

	/******  START Methods to facilitate multiple documents being checked within
	*****  the dialog
	*******/

	public final void showFor(JTextComponent[] componentToCheck) {
		// `currentEditor` is set before `switchEditor`, which hides the current editor's caret.
		editors = componentToCheck;
		if (componentToCheck.length > 0) currentEditor = componentToCheck[0];
		switchEditor(0);
		setVisible(true);
	}
}
