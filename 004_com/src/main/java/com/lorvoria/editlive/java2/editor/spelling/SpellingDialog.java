/*
 * A non-modal Swing dialog that walks the user through spelling errors in an array of text
 * components, one component at a time. After setupDialog and setJTextComponent have supplied the
 * spelling session, editor handler and components, showing the dialog starts a one-shot 250 ms
 * timer that calls runChecker. runChecker rebuilds a DocumentSpellChecker over the current
 * component's full text and asks for an error from _currentOffsetInField. Errors then pass through
 * findNextErrorOrIgnoreContentUneditable and findNextError, which skip or auto-apply some of them,
 * move to the next component when none remain, or select and show the error. Button handlers edit
 * the selected text, push UndoRecords, update _changeAllMap and call runChecker again, so _jText,
 * _currentPosition, _currentOffsetInField and _currentError are shared by every step.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.common.undo.UndoableView;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.wintertree.ssce.MemTextLexicon;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.SuggestionSet;
import com.wintertree.ssce.TypographicalComparator;
import com.wintertree.ssce.WordComparator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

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
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

/**
 * <p>Title: Spell Checking Dialog</p>
 * <p>Description: A dialog that walks through a set of text components and
 * lets the user correct each spelling error found.</p>
 */
public class SpellingDialog extends JDialog implements WindowListener {
    /**
     * log
     */
    private static final Log log = LogFactory.getLog(SpellingDialog.class);

    /**
     * _components
     */
    private JTextComponent[] _components;

    /**
     * _currentPosition
     */
    private int _currentPosition;

    /**
     * jText text
     */
    private JTextComponent _jText;

    /**
     * set true once checking has started, so opening the window re-runs the check
     */
    private boolean _checkOnActivate;

    /**
     * _changeAllMap
     */
    final Map<String, String> _changeAllMap = new HashMap<String, String>();

    /**
     * cancelled session
     */
    private boolean canceled;
    /**
     * comparator
     */
    private WordComparator comparator;
    /**
     * speller
     */
    private PropSpellingSession speller;

    /**
     * Editor handler that supplies custom dictionary words, the editor-wide undo handler and event
     * broadcasting; assigned in setupDialog.
     */
    private EditorCommandHandler _edCommand;

    /**
     * True while the shown error has type bit 4; it turns Change into a delete and disables the
     * change-to field, Add, Ignore All and Change All.
     */
    private boolean doubledWord;
    /**
     * Backing model of suggestionList, refilled by getSuggestions and cleared by updateUI for
     * doubled words.
     */
    private DefaultListModel suggestionListModel;
    private String suggestWord;
    /**
     * One-shot timer (setRepeats(false)) started by setVisible(true); its single tick goes through
     * SymAction to checkStartDelayTimer_actionPerformed.
     */
    private Timer checkStartDelayTimer;

    /**
     * Records pushed by changeWord and deleteWord and popped by undo; updateUI enables Undo only
     * while this stack is non-empty, so pop never runs on an empty stack from the button.
     */
    private Stack<UndoRecord> undoStack;

    // Spelling Dialog GUI
    /**
     * problemLabel
     */
    private final JLabel problemLabel = new JLabel();
    /**
     * problemTextFld
     */
    private final JTextField problemTextFld = JComponentFactory.createTextField();
    /**
     * JLabel2
     */
    private final JLabel JLabel2 = new JLabel();
    /**
     * undoButton
     */
    private final JButton undoButton = new JButton();
    /**
     * ignoreButton
     */
    private final JButton ignoreButton = new JButton();
    /**
     * ignoreAllButton
     */
    private final JButton ignoreAllButton = new JButton();

    /**
     * Label switches between two strings in updateUI: the normal change text, or the delete text
     * when doubledWord is set.
     */
    private final JButton changeButton = new JButton();
    /**
     * changeAllButton
     */
    private final JButton changeAllButton = new JButton();
    /**
     * cancelButton
     */
    private final JButton cancelButton = new JButton();
    /**
     * addButton
     */
    private final JButton addButton = new JButton();
    private final JLabel JLabel1 = new JLabel();

    /**
     * Holds the replacement that changeWord inserts; filled from the error's suggested
     * replacement, the first or selected suggestion, or a change-all mapping.
     */
    private final JTextField changeToTextFld = JComponentFactory.createTextField();
    /**
     * JScrollPane1
     */
    private final JScrollPane JScrollPane1 = new JScrollPane();
    /**
     * suggestionList
     */
    private final JList suggestionList = new JList();
    //===== Spelling Code Variables ========

    // Current Operation Manager
    private OperationManager _manager;

    // Current Position (counted in chars) within the Content being checked
    // including the start Offset.
    private int _currentOffsetInField;

    // Current Position of error for processing
    private SpellingError _currentError;
    /**
     * Source of the spelling session in setupDialog; ignoreAllButton_actionPerformed asks it to
     * recheck all text.
     */
    private LorvoriaBackgroundChecker _backgroundChecker;

    /**
     * frameSizeAdjusted
     */
    private boolean frameSizeAdjusted;


    /**
     * Builds only the widgets; no spelling session, handler or undo stack exists until setupDialog
     * runs.
     */
    protected SpellingDialog(Frame owner) {
        super(owner);
        setupUI();
    }

    protected SpellingDialog(Dialog owner) {
        super(owner);
        setupUI();
    }

    /**
     * Public entry point: the chained constructor builds the UI, then setupDialog wires the
     * session and editor objects.
     */
    public SpellingDialog(Dialog owner, LorvoriaBackgroundChecker backgroundChecker, EditorCommandHandler edCom, OperationManager operationManager) {
        this(owner);
        setupDialog(owner, backgroundChecker, edCom, operationManager);
    }

    public SpellingDialog(Frame owner, LorvoriaBackgroundChecker backgroundChecker, EditorCommandHandler edCom, OperationManager operationManager) {
        this(owner);
        setupDialog(owner, backgroundChecker, edCom, operationManager);
    }

    /**
     * Lays out a left panel of labelled fields and a right column of buttons, wires every button
     * and the start timer to one SymAction, and packs the dialog.
     */
    protected void setupUI() {
        // Establishes a keystroke for escape to close the dialog
        JComponentFactory.registerEscape(this, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed();
            }
        });

        JPanel fields = new JPanel(new GridBagLayout());
        JPanel buttons = new JPanel(new GridBagLayout());

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // Both panels share row 0; the fields panel fills both ways with full weight, while the
        // button column only stretches vertically and takes no extra width.
        GridBagConstraints con2 = new GridBagConstraints();
        con2.weightx = 1;
        con2.weighty = 1;
        con2.gridy = 0;
        con2.fill = GridBagConstraints.BOTH;
        contentPane.add(fields, con2);
        con2.fill = GridBagConstraints.VERTICAL;
        con2.weightx = 0;
        contentPane.add(buttons, con2);
        // With gridx fixed at 0 and gridy left relative, each add places the component below the
        // previous one in the fields panel.
        GridBagConstraints con = new GridBagConstraints();
        con.weightx = 1.0;
        con.weighty = 0.0;
        con.insets.right = 0;
        con.insets.left = 20;
        con.insets.top = 10;
        con.insets.bottom = 0;
        con.gridx = 0;
        con.fill = GridBagConstraints.HORIZONTAL;

        setTitle(Languages.getString(40));
        setResizable(false);
        setModal(false);
        problemLabel.setText(Languages.getString(117));
        fields.add(problemLabel, con);
        // Changing insets between adds is safe because GridBagLayout copies the constraints on
        // each add, so earlier components keep the values they were added with.
        con.insets.top = 4;
        problemLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        problemTextFld.setToolTipText(Languages.getString(244));
        fields.add(problemTextFld, con);
        con.insets.top = 8;
        JLabel1.setText(Languages.getString(39));
        fields.add(JLabel1, con);
        con.insets.top = 4;
        JLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
        changeToTextFld.setToolTipText(Languages.getString(246));
        fields.add(changeToTextFld, con);
        con.insets.top = 8;
        JLabel2.setText(Languages.getString(238));
        fields.add(JLabel2, con);
        JLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
        con.insets.top = 4;
        // The suggestion list goes last with fill BOTH and a 20-pixel bottom margin, closing the
        // fields column.
        con.insets.bottom = 20;
        con.fill = GridBagConstraints.BOTH;
        JScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        JScrollPane1.setOpaque(true);
        fields.add(JScrollPane1, con);
        suggestionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        suggestionList.setToolTipText(Languages.getString(237));
        JScrollPane1.getViewport().add(suggestionList);
        // The minimum size is pinned to the preferred size so GridBagLayout does not collapse the
        // list when space is short.
        JScrollPane1.setMinimumSize(JScrollPane1.getPreferredSize());

        // Constraints are reset for the button column, which uses its own margins: 12 on the left
        // and 20 on the right.
        con.weightx = 1.0;
        con.weighty = 0.0;
        con.insets.right = 20;
        con.insets.left = 12;
        con.insets.top = 10;
        con.insets.bottom = 0;
        con.gridx = 0;
        con.fill = GridBagConstraints.HORIZONTAL;
        ignoreButton.setText(Languages.getString(78));
        ignoreButton.setActionCommand("Ignore");
        ignoreButton.setToolTipText(Languages.getString(81));
        buttons.add(ignoreButton, con);
        con.insets.top = 8;
        ignoreButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        ignoreAllButton.setText(Languages.getString(79));
        ignoreAllButton.setActionCommand("Ignore All");
        ignoreAllButton.setToolTipText(Languages.getString(80));
        buttons.add(ignoreAllButton, con);
        ignoreAllButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        addButton.setText(Languages.getString(1052));
        addButton.setActionCommand("Add");
        buttons.add(addButton, con);
        addButton.setFont(new Font("Dialog", Font.PLAIN, 12));

        changeButton.setText(Languages.getString(35));
        changeButton.setActionCommand("Change");
        changeButton.setToolTipText(Languages.getString(38));
        buttons.add(changeButton, con);
        changeButton.setFont(new Font("Dialog", Font.PLAIN, 12));

        changeAllButton.setText(Languages.getString(36));
        changeAllButton.setActionCommand("Change All");
        changeAllButton.setToolTipText(Languages.getString(37));
        buttons.add(changeAllButton, con);
        changeAllButton.setFont(new Font("Dialog", Font.PLAIN, 12));

        undoButton.setText(Languages.getString(250));
        undoButton.setActionCommand("Undo");
        undoButton.setToolTipText(Languages.getString(251));
        buttons.add(undoButton, con);
        undoButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Only Cancel, the last button, gets the 20-pixel bottom margin.
        con.insets.bottom = 20;
        cancelButton.setText(Languages.getString(29));
        cancelButton.setActionCommand("Cancel");
        cancelButton.setToolTipText(Languages.getString(234));
        buttons.add(cancelButton, con);
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));

        //Declareando as variaveis para ligacao dos botoes ao seus eventos
        SymAction lSymAction = new SymAction();
        // A single SymAction instance serves all seven buttons and, below, the start timer; it
        // tells them apart by event source.
        ignoreButton.addActionListener(lSymAction);
        ignoreAllButton.addActionListener(lSymAction);
        changeButton.addActionListener(lSymAction);
        changeAllButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        undoButton.addActionListener(lSymAction);
        addButton.addActionListener(lSymAction);

        SymListSelection lSymListSelection = new SymListSelection();
        suggestionList.addListSelectionListener(lSymListSelection);

        suggestionListModel = new DefaultListModel();
        suggestionList.setModel(suggestionListModel);

        // The 250 ms delay lets the dialog appear before the first check runs; the timer reuses
        // the button listener.
        checkStartDelayTimer = new Timer(250, lSymAction);
        checkStartDelayTimer.setRepeats(false);

        // pack sizes the dialog from the preferred sizes; addNotify later enlarges it once by the
        // window insets.
        pack();

        setNames();
    }

    // Set the names on each of the components on the form (done so that unit tests can find them)
    private void setNames() {

        problemTextFld.setName("problemTextFld");
        undoButton.setName("undoButton");
        addButton.setName("addButton");
        ignoreButton.setName("ignoreButton");
        ignoreAllButton.setName("ignoreAllButton");
        changeButton.setName("changeButton");
        changeAllButton.setName("changeAllButton");
        cancelButton.setName("cancelButton");
        changeToTextFld.setName("changeToTextFld");
        JScrollPane1.setName("JScrollPane1");
        suggestionList.setName("suggestionList");
    }

    /**
     * Initialises the spelling session used by this dialog.
     * @param owner
     * @param backgroundChecker
     * @param edCom
     * @param operationManager
     */
    protected void setupDialog(Component owner, LorvoriaBackgroundChecker backgroundChecker, EditorCommandHandler edCom, OperationManager operationManager) {
        // The window listener is registered before the speller check, so close events still fire
        // the finished event if setup stops early.
        addWindowListener(this);
        _backgroundChecker = backgroundChecker;
        speller = _backgroundChecker.getPropSellingSession();

        // Without a spelling session, setup reports the error and returns, leaving comparator, the
        // editor handler, the operation manager and the undo stack unset.
        if (speller == null) {
            log.error("Unable to load spelling dialog, background spell checking failed to initialise");
            ErrorReporter er = new ErrorReporter();
            er.showError(owner, Languages.getString(314));
            return;
        }

        comparator = speller.getComparator();
        canceled = false;
        _edCommand = edCom;
        _manager = operationManager;

        // Fall back to a default comparator if none is set.
        if (comparator == null) {
            // TypographicalComparator is used only when the session supplies no comparator.
            comparator = new TypographicalComparator();
        }
        doubledWord = false;

        // A fresh undo stack per setup keeps UndoRecords from leaking between sessions.
        undoStack = new Stack<UndoRecord>();

        // Add custom dictionary.
        MemTextLexicon tmpLex = getTempLex();
        // Custom dictionary words are copied into the temporary lexicon so the checker accepts
        // them; an exception stops the copying and is logged, and words already added stay.
        Enumeration e = _edCommand.getCustomDictionaryWords().elements();
        try {
            while (e.hasMoreElements()) {
                tmpLex.addWord(e.nextElement().toString());
            }
        } catch (Exception ex) {
            log.error("Unable to load local custom dictionary words: " + ex.toString(), ex);
        }
    }

    /**
     * setVisible - overrides normal setVisible method
     * @param b
     */
    public void setVisible(boolean b) {
        // The dialog is positioned and the timer started before super.setVisible, so the first
        // check runs 250 ms after showing; hiding does not stop a pending timer.
        if (b) {
            JComponentFactory.positionDialog(this);
            checkStartDelayTimer.start();
        }
        super.setVisible(b);
    }

    /**
     * Returns whether the user cancelled the session.
     * @return boolean
     */
    public boolean userCanceled() {
        // Set by Cancel, Escape (through cancelButton_actionPerformed) or closing the window.
        return canceled;
    }

    /**
     * The size is read before the peer exists, then grown by the insets once; for example, 400x300
     * with insets of 30 top and 8 elsewhere becomes 416x338.
     */
    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        super.addNotify();

        // frameSizeAdjusted makes the inset growth happen only on the first addNotify, so
        // re-adding the peer does not enlarge the dialog again.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }

    /**
     * Set this dialog's cursor to show that it is busy.
     * @param busy
     */
    protected void busy(boolean busy) {

        if (busy)
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        else
            setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Replaces the offending word with the change-to text and records
     * an undo entry, then continues checking.
     */
    protected void changeWord() {
        // When the component carries an UndoableView under "docListener", its text and caret state
        // are recorded with the editor-wide undo handler before the replacement.
        if (_jText.getClientProperty("docListener") instanceof UndoableView) {
            UndoRedoHandler undoHandler = _edCommand.getUndoRedoHandler();
            UndoableView view = (UndoableView)_jText.getClientProperty("docListener");
            undoHandler.addUndo(view.getLorvoriaID(), view.getText(), view.getCaretState());
            undoHandler.updateUndoStatus();
        }
        // Resetting the offset to the error start makes the next run recheck from the replaced
        // word, so a misspelled replacement is caught too.
        _currentOffsetInField = _currentError.getStartOffset();
        // replaceSelection depends on displayCurrentErrorToUser having selected the error range in
        // _jText.
        _jText.replaceSelection(changeToTextFld.getText());

        UndoRecord undoRec = new UndoRecord();
        undoRec.offset = _currentOffsetInField;
        // origText is the word as shown; undo uses it to drop any change-all mapping keyed by that
        // word.
        undoRec.origText = problemTextFld.getText();
        undoRec.newText = changeToTextFld.getText();
        undoRec.componentPos = getCurrentPosition();
        undoStack.push(undoRec);

        // runChecker continues from the offset set above, so each change leads straight to the
        // next error.
        runChecker();
    }

    /**
     * Removes the offending word; used to remove a doubled word.
     */
    protected void deleteWord() {
        // Removes the selected doubled word; the record keeps empty texts because there is no
        // change-all entry to drop for a deletion.
        _jText.replaceSelection("");
        _currentOffsetInField = _currentError.getStartOffset();

        UndoRecord undoRec = new UndoRecord();
        undoRec.offset = _currentError.getStartOffset();
        undoRec.origText = "";
        undoRec.newText = "";
        undoRec.componentPos = getCurrentPosition();
        undoStack.push(undoRec);

        // in order for spelling to update we broadcast a text event
        _edCommand.broadcastEvent(new TextEvent(_jText, 199, _jText.getText(), 0));

        // Checking resumes at the deleted word's old start offset.
        runChecker();
    }

    /**
     * Returns the words that are close to the word in the word text field
     * @return number of suggestions found.
     */
    protected int getSuggestions() {
        // Suggest the words, store in suggestions.
        SuggestionSet suggestions = new SuggestionSet(16);
        // The wait cursor covers the suggest call, which may be slow for deep searches.
        busy(true);
        // Suggestions use the session's minimum search depth and the chosen comparator; results
        // fill a SuggestionSet created with 16 as its size.
        speller.suggest(problemTextFld.getText(), speller.getMinSuggestDepth(), comparator, suggestions);
        suggestionListModel.clear();
        int i;
        // The loop index doubles as the count; for example, three suggestions leave i at 3, and
        // displayCurrentErrorToUser then preselects the first.
        for (i = 0; i < suggestions.size(); i++) {
            suggestionListModel.addElement(suggestions.wordAt(i));

        }
        busy(false);
        return i;
    }

    /**
     * Get a Temp Lexicon for words found as being Ignored.
     * @return MemTextLexicon
     */
    protected MemTextLexicon getTempLex() {
        // The lexicon comes from SpellingLoader for this session and may be null, which updateUI
        // uses to disable Ignore All and Change All.
        return SpellingLoader.getTempLex(speller);
    }

    /**
     * Set the (Swing) textcomponent for current active field.
     * @param pos
     */
    protected void setCurrentField(int pos) {

        // The old component's caret is hidden before _jText changes, then the new one is shown.
        setComponentsCaretVisibility(false);
        _currentPosition = pos;
        _jText = _components[_currentPosition];
        setComponentsCaretVisibility(true);
        // A new component is always checked from its start.
        _currentOffsetInField = 0;
        // The returned parser is not kept here; the call's effect here is its loop, which shows
        // only the current component's caret and collapses selections elsewhere.
        buildParser();
    }

    /**
     * Acts only on _jText and does nothing when it or its caret is null.
     */
    private void setComponentsCaretVisibility(boolean visibility) {
        if (_jText != null) {
            Caret caret = _jText.getCaret();
            if (caret != null) {
                caret.setVisible(visibility);
            }
        }
    }

    /**
     * Return the index of the current active field.
     * @return int
     */
    protected int getCurrentPosition() {
        return _currentPosition;
    }

    /**
     * With no current component the dialog hides and disposes instead of checking.
     */
    protected void runChecker() {
        if (_jText == null) {
            setVisible(false);
            dispose();
            return;
        }

        // Fields, the Change label and doubledWord are cleared so nothing from the previous error
        // shows if the next step finds none.
        problemTextFld.setText("");
        changeToTextFld.setText("");
        changeButton.setText(Languages.getString(35)); // Reset the change button text
        doubledWord = false;
        suggestWord = "";
        // A new parser is built from the current document text on every run, so edits made since
        // the last run are seen; checking starts at _currentOffsetInField.
        _currentError = buildParser().start(_currentOffsetInField);
        findNextErrorOrIgnoreContentUneditable();
    }

    private void findNextError() {
        // Change All in action: if the map holds "teh" to "the", each later "teh" is selected,
        // filled with "the" and changed without user input, since changeWord calls runChecker
        // again.
        if ((_currentError != null) && _changeAllMap.containsKey(_currentError.getIncorrectWord())) {
            displayCurrentErrorToUser();
            changeToTextFld.setText(_changeAllMap.get(_currentError.getIncorrectWord()));
            changeWord();  // automatically apply a change all
            return;
        }

        // In HTML documents an error whose type is exactly 4 is skipped when it starts its
        // paragraph; for example, an error at 120 in a paragraph starting at 120 moves the offset
        // to the error's end and checks again.
        if ((_jText.getDocument() instanceof HTMLDocument) && _currentError != null) {
            if (_currentError.getErrorType() == 4) {
                HTMLDocument doc = (HTMLDocument)_jText.getDocument();

                if (_currentError.getStartOffset() == doc.getParagraphElement(_currentError.getStartOffset()).getStartOffset()) {
                    _currentOffsetInField = _currentError.getEndOffset();
                    runChecker();
                    return;
                }
            }
        }

        // No error left: move to the next component and restart there, or end the session after
        // the last one.
        if (_currentError == null) {

            if (getCurrentPosition() + 1 < _components.length) {
                setCurrentField(getCurrentPosition() + 1);
                runChecker();
            }
            else
                endSpellCheckingSession();

        } else
            displayCurrentErrorToUser();
    }

    /**
     * Builds a checker over the whole text from offset 0, honouring the component's code-view
     * client property and the session's hyphen-splitting setting.
     */
    private DocumentSpellChecker buildParser() {

        if (_jText != null) {
            try {
                // Get the content of the textcomponent.
                Document doc = _jText.getDocument();
                String content = doc.getText(0, doc.getLength()); // Get the string from the document
                boolean codeView = "true".equals(_jText.getClientProperty("lorvoriaCodeView"));
                SentrySpellingDictionary session = new SentrySpellingDictionary(speller);
                StringParser stringParser = StringParserFactory.getStringParser(content, _manager, session.isSplittingHyphonatedWords());
                DocumentSpellChecker parser = new DocumentSpellChecker(new SpellingIterator(0, content, session, stringParser, codeView));
                // Only ECaret carets are toggled here; other components' selections are collapsed
                // to their end so only the current component shows a highlight.
                for (int i = 0; i < _components.length; i++) {
                    Caret caret = _components[i].getCaret();
                    if (caret instanceof ECaret) {
                        ECaret ecaret = (ECaret)caret;
                        ecaret.setVisible(_jText == _components[i]);
                    }
                    if (_components[i] != _jText) {
                        _components[i].setSelectionStart(_components[i].getSelectionEnd());
                    }
                    _components[i].repaint();
                }
                return parser;
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        // Null means there is no current component or the text could not be read.
        return null;
    }

    /**
     * This function should be used to select a text portion and set
     * it, as well as decoding the _currentError (SpellingError)
     */
    private void displayCurrentErrorToUser() {
        // Select the redText in the word buffer.
        selectRange(_currentError.getStartOffset(), _currentError.getEndOffset());
        // The problem field is what Change All keys on and what suggestions are computed from.
        problemTextFld.setText(_currentError.getIncorrectWord());
        changeToTextFld.setText(_currentError.getSuggestedReplacement());

        // Update the GUI as per the status of the error.

        doubledWord = false;

        // Type bits are tested in this order and only the first match runs; for example, type 0x12
        // has bits 2 and 0x10 set but only the bit-2 branch executes.
        if ((_currentError.getErrorType() & 2) != 0) {
            problemLabel.setText(Languages.getString(45));
            getSuggestions();
        } else if ((_currentError.getErrorType() & 0x80) != 0) {
            problemLabel.setText(Languages.getString(30));
        } else if ((_currentError.getErrorType() & 4) != 0) {
            problemLabel.setText(Languages.getString(58));
            // A doubled word has no replacement, so the change-to field is emptied and Change
            // becomes a delete.
            changeToTextFld.setText("");
            doubledWord = true;
        } else if ((_currentError.getErrorType() & 0x20) != 0) {
            problemLabel.setText(Languages.getString(112));
        } else if ((_currentError.getErrorType() & 0x40) != 0) {
            problemLabel.setText(Languages.getString(47));
        } else if ((_currentError.getErrorType() & 0x10) != 0) {
            problemLabel.setText(Languages.getString(117));
            // For this type the first suggestion replaces the error's own suggested replacement
            // when any suggestions exist.
            if (getSuggestions() > 0)
                changeToTextFld.setText((String)suggestionListModel.getElementAt(0));
        }

        // updateUI applies doubledWord and the undo stack state to the buttons.
        updateUI();
    }

    /**
     * Ends the currently in progress spell check session and clears the current state.
     */
    private void endSpellCheckingSession() {
        // Clearing _checkOnActivate stops windowOpened from starting a check when the dialog is
        // shown again.
        dispose();
        _checkOnActivate = false;
        // The completion message is skipped in testing mode so tests do not block on a modal box.
        if (!UIUtils.testingMode) {
            JOptionPane.showMessageDialog(getOwner(), Languages.getString(346), EditorCommandHandler.getProductName(), JOptionPane.INFORMATION_MESSAGE);
        }
        fireSpellingFinishedEvent();
    }

    /**
     * Selects the error, makes the selection visible even without focus, and scrolls so its end
     * offset is on screen.
     */
    private void selectRange(int start, int end) {

        _jText.setSelectionStart(start);
        _jText.setSelectionEnd(end);

        _jText.getCaret().setSelectionVisible(true);
        try {
            // A failed modelToView only skips the scroll; it is logged at debug level.
            Rectangle rect = _jText.modelToView(end);
            _jText.scrollRectToVisible(rect);
        } catch (BadLocationException e) {
            log.debug("Unable to scroll to incorrect word", e);
        }

        _jText.repaint();
    }

    /**
     * This method changes no text itself; it broadcasts an editor event, then moves the checker
     * back to the newest record's component and offset.
     */
    public void undo() {
        _edCommand.broadcastSimpleEvent(3);

        UndoRecord undoRec = undoStack.pop();
        setCurrentField(undoRec.componentPos);
        _currentOffsetInField = undoRec.offset;
        // Dropping the mapping stops the undone word from being auto-changed again by
        // findNextError.
        _changeAllMap.remove(undoRec.origText);
    }

    protected void updateUI() {
        changeToTextFld.setEnabled(!doubledWord);
        addButton.setEnabled(!doubledWord);

        if (doubledWord)
            suggestionListModel.clear();

        ignoreButton.setEnabled(true);
        // Ignore All and Change All both need the temporary lexicon and make no sense for a
        // doubled word.
        ignoreAllButton.setEnabled(!doubledWord && (getTempLex() != null));

        // If not a doubled word, the change button reads "Change", otherwise "Delete"
        if (!doubledWord)
            changeButton.setText(Languages.getString(35));
        else
            changeButton.setText(Languages.getString(52));

        changeButton.setEnabled(true);
        changeAllButton.setEnabled(!doubledWord && (getTempLex() != null));
        cancelButton.setEnabled(true);

        // Undo is available only when a change or delete from this session is recorded.
        undoButton.setEnabled(!undoStack.empty());
    }

    //===== Event Subs ===================
    void ignoreButton_actionPerformed() {
        // ignore returns the next error to handle, which then goes through the same
        // uneditable-content filter as a new error.
        _currentError = _currentError.ignore();
        findNextErrorOrIgnoreContentUneditable();
    }

    /**
     * Errors inside non-editable content of an LorvoriaHTMLDocument are never shown. The offset jumps
     * past the error and checking restarts there.
     */
    private void findNextErrorOrIgnoreContentUneditable() {
        Object doc = _jText.getDocument();
        if (notInUneditableSection(doc)) {
            findNextError();
        } else {
            // The next check starts at the error's end; for example, an error at 50 to 55 restarts
            // checking at 55.
            _currentOffsetInField = _currentError._endOffset;
            _currentError = _currentError.ignore();
            runChecker();
        }
    }

    private boolean notInUneditableSection(Object doc) {
        // The order matters here. The null check must come first, and the LorvoriaHTMLDocument
        // instance test must come before notInContentUneditableSection casts to it.
        return _currentError == null
                || notLorvoriaHTMLDocument(doc)
                || notInContentUneditableSection(doc);
    }

    private boolean notInContentUneditableSection(Object doc) {
        // Returns true when the range is editable, so the caller reads it as not being in an
        // uneditable section; the cast relies on the type test before it.
        return ((LorvoriaHTMLDocument)doc).isContentEditable(_currentError._startOffset, _currentError._endOffset);
    }

    private boolean notLorvoriaHTMLDocument(Object doc) {
        return !(doc instanceof LorvoriaHTMLDocument);
    }

    /**
     * After ignoreAll, the background checker rechecks everything so other marks for the word
     * update; this path calls findNextError directly, not the uneditable filter.
     */
    void ignoreAllButton_actionPerformed() {
        _currentError = _currentError.ignoreAll();
        _backgroundChecker.recheckAll();
        findNextError();
    }

    void changeButton_actionPerformed() {
        if (doubledWord)
            deleteWord();
        else
            changeWord();
    }

    /**
     * The mapping is stored before the change, so later occurrences are rewritten automatically by
     * findNextError.
     */
    void changeAllButton_actionPerformed() {
        addChangeAllWordToMap();
        changeWord();
    }

    private void addChangeAllWordToMap() {
        // No mapping is stored when the replacement equals the word; when session option 16384 is
        // set, both words lose possessive endings first.
        if (!problemTextFld.getText().equals(changeToTextFld.getText())) {
            String word = problemTextFld.getText();
            String changeToWord = changeToTextFld.getText();
            if (speller.getOption(16384)) {
                word = SpellingSession.stripPossessives(word);
                changeToWord = SpellingSession.stripPossessives(changeToWord);
            }
            _changeAllMap.put(word, changeToWord);
        }
    }

    /**
     * Same steps as closing the window: mark cancelled, hide and dispose.
     */
    void cancelButton_actionPerformed() {
        canceled = true;
        setVisible(false);
        dispose();
    }

    /**
     * Undo moves the offset back, and runChecker then finds the restored error there again.
     */
    void undoButton_actionPerformed() {
        undo();
        runChecker();
    }

    /**
     * The word is added to the editor's custom dictionary, then treated as Ignore All so its
     * remaining occurrences in this session are skipped.
     */
    void addButton_actionPerformed() {
        String word = problemTextFld.getText();
        _edCommand.addCustomDictionaryWord(word);
        ignoreAllButton_actionPerformed();
    }

    /**
     * From the first check on, reopening the window reruns checking through windowOpened.
     */
    void checkStartDelayTimer_actionPerformed() {
        runChecker();
        _checkOnActivate = true;
    }

    //===== Fields Events ================================================================================
    void suggestionList_valueChanged() {
        // A negative index, such as after the model is cleared, leaves the change-to text as it
        // is.
        int newSel = suggestionList.getSelectedIndex();
        if (newSel >= 0)
            changeToTextFld.setText((String)suggestionListModel.getElementAt(newSel));
    }

    class SymListSelection implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent event) {
            Object object = event.getSource();
            if (object == suggestionList)
                suggestionList_valueChanged();
        }
    }

    /**
     * Wraps all action events. Delegates to the enclosing dialog where the
     * implementation lives.
     * @see ActionEvent
     */
    class SymAction implements java.awt.event.ActionListener {

        /**
         * Buttons are matched in an if-else chain; the timer is tested separately because it is
         * never a button.
         */
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == ignoreButton)
                ignoreButton_actionPerformed();
            else if (object == ignoreAllButton)
                ignoreAllButton_actionPerformed();
            else if (object == changeButton)
                changeButton_actionPerformed();
            else if (object == changeAllButton)
                changeAllButton_actionPerformed();
            else if (object == cancelButton)
                cancelButton_actionPerformed();
            else if (object == undoButton)
                undoButton_actionPerformed();
            else if (object == addButton)
                addButton_actionPerformed();
            if (object == checkStartDelayTimer)
                checkStartDelayTimer_actionPerformed();
        }
    }

    /**
     * The base class handles the event first; closing then marks the session cancelled like the
     * Cancel button.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            canceled = true;
            setVisible(false);
            dispose();
        }
    }

    /**
     * setCurrentField(0) then shows the first component's caret, resets the offset and collapses
     * selections in the other components.
     */
    public void setJTextComponent(JTextComponent[] components) {
        _components = components;
        if (components.length > 0) {
            _jText = components[0];
        }
        setCurrentField(0);
    }


    public void windowActivated(WindowEvent e) {
    }

    /**
     * Closing and disposing both announce that spelling finished, so listeners hear of it however
     * the dialog ends.
     */
    public void windowClosed(WindowEvent e) {
        fireSpellingFinishedEvent();
    }

    public void windowClosing(WindowEvent e) {
        fireSpellingFinishedEvent();
    }

    /**
     * The editor handler broadcasts event 253 to its listeners.
     */
    private void fireSpellingFinishedEvent() {
        _edCommand.broadcastSimpleEvent(253);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    /**
     * Runs a check on reopening only after a session has already started and not finished.
     */
    public void windowOpened(WindowEvent e) {
        if (_checkOnActivate)
            runChecker();
    }

}
