/*
 * Runs a non-modal Swing dialog that walks the user through spelling errors in an array of text
 * components, one component at a time. The constructors build the controls with setupUI.
 * setupDialog then binds the background checker's spelling session and comparator, and loads the
 * custom dictionary words into a temporary lexicon. setJTextComponent must be called before the
 * dialog is shown. Showing it starts a one-shot timer that calls runChecker, which parses the
 * current component from _currentOffsetInField. findNextError then either applies a stored Change
 * All replacement, skips the error, moves to the next component, ends the session, or shows the
 * error; the button handlers edit the text or skip, then re-enter runChecker, sharing _jText,
 * _currentPosition, _currentOffsetInField, _currentError, undoStack and _changeAllMap.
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
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * The dialog is its own WindowListener; setupDialog registers it, so window closing, closing
 * completion and activation reach the handlers at the end of the class.
 */
public class JSpellCheckDlg extends JDialog implements WindowListener
{
    private static final Log log = LogFactory.getLog(JSpellCheckDlg.class);
    
    /**
     * Components checked in array order; set by setJTextComponent and indexed by _currentPosition.
     */
    private SpellChecker.SpellingTextComponent[] _components;
    /**
     * Index into _components of the component being checked; each UndoRecord stores it so undo can
     * return to that component.
     */
    private int _currentPosition;
    /**
     * The component being checked; when it is null, runChecker hides and disposes the dialog
     * instead of parsing.
     */
    private SpellChecker.SpellingTextComponent _jText;
    private boolean _checkOnActivate; // Set once the delayed initial check has run, so later activations re-run the checker

    /**
     * Maps a word to the replacement chosen with Change All. findNextError looks up every new
     * error here and applies the stored replacement without asking. undo removes the entry for the
     * undone word, so that word is asked about again.
     */
    final Map<String,String> _changeAllMap = new HashMap<String,String> ();

  /**
   * Set by Cancel, Escape and window closing; read through userCanceled.
   */
  private boolean canceled;
  /**
   * Comparator passed to suggest; setupDialog falls back to a TypographicalComparator when the
   * session supplies none.
   */
  private WordComparator comparator;
  private PropSpellingSession speller;
  private EditorCommandHandler _edCommand;
  /**
   * Set only in the error-type bit 4 branch of displayCurrentErrorToUser. It turns Change into a
   * delete and disables the change-to field, Add, Ignore All, Change All and Suggest.
   */
  private boolean doubledWord;
  /**
   * Depth passed to suggest. It is reset to the session minimum for each new problem word and
   * raised by 10 per Suggest press; Suggest is disabled once it reaches 100.
   */
  private int suggestSearchDepth;
  private DefaultListModel suggestionListModel;
  /**
   * Problem word that Suggest was last pressed for; updateUI resets the depth when the shown word
   * differs from it.
   */
  private String suggestWord;
  /**
   * One-shot 250 ms timer started by setVisible(true), so the first check runs after the dialog is
   * on screen.
   */
  private Timer checkStartDelayTimer;
  /**
   * LIFO history of dialog edits, one record per change or delete; popped by undo.
   */
  private Stack<UndoRecord> undoStack;

  /**
   * Makes addNotify apply the inset adjustment only once.
   */
  private boolean frameSizeAdjusted;
  private final JLabel problemLabel = new JLabel();
  private final JTextField problemTextFld = JComponentFactory.createTextField();
  private final JLabel JLabel2 = new JLabel();
  private final JButton undoButton = new JButton();
  private final JButton ignoreButton = new JButton();
  private final JButton ignoreAllButton = new JButton();
  private final JButton changeButton = new JButton();
  private final JButton changeAllButton = new JButton();
  private final JButton suggestButton = new JButton();
  private final JButton cancelButton = new JButton();
  private final JButton addButton = new JButton();
  private final JLabel JLabel1 = new JLabel();
  private final JTextField changeToTextFld = JComponentFactory.createTextField();
  private final JScrollPane JScrollPane1 = new JScrollPane();
  private final JList suggestionList = new JList();
  /**
   * Passed to StringParserFactory when each parser is built.
   */
  private OperationManager _manager;
  /**
   * Offset in the current component's text from which the next parse starts. It moves past skipped
   * errors, goes back to an error's start after an edit, and is reset to 0 when the field changes.
   */
  private int _currentOffsetInField;
  /**
   * Error currently shown. null means the last parse found no error from the current offset
   * onward.
   */
  private SpellingError _currentError;
  private LorvoriaBackgroundChecker _backgroundChecker;

  /** Creates a new instance of JSpellCheckDlg */
  protected JSpellCheckDlg(Frame owner)
  {
    // The protected constructors only build the UI. A subclass that uses them must call
    // setupDialog itself, because runChecker and the button handlers rely on speller, comparator,
    // _edCommand and undoStack, which are set there.
    super(owner);
    
    setupUI();
  }
  
  protected JSpellCheckDlg(Dialog owner)
  {
    super(owner);
    
    setupUI();
  }
  
  public JSpellCheckDlg(Dialog owner, LorvoriaBackgroundChecker backgroundChecker, EditorCommandHandler edCom, OperationManager operationManager)
  {
    // this(owner) creates the controls first, so setupDialog can attach the window listener and
    // bind the speller to an already built dialog.
    this(owner);
    
    setupDialog(owner, backgroundChecker, edCom, operationManager);
  }

  public JSpellCheckDlg(Frame owner, LorvoriaBackgroundChecker backgroundChecker, EditorCommandHandler edCom, OperationManager operationManager)
  {
    this(owner);

    setupDialog(owner, backgroundChecker, edCom, operationManager);
  }
  
  /**
   * Lays out two GridBag panels in one row. The fields column has weightx 1 and fills both ways;
   * the buttons column has weightx 0 and fills only vertically, so any extra width goes to the
   * fields.
   */
  protected void setupUI()
  {
    // Register escape to cancel
    JComponentFactory.registerEscape(this, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Escape acts exactly like Cancel, including marking the dialog as canceled.
        cancelButton_actionPerformed();
      }
    });

    JPanel fields = new JPanel(new GridBagLayout());
    JPanel buttons = new JPanel(new GridBagLayout());

    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints panelConstraints = new GridBagConstraints();
    
    panelConstraints.weightx=1;
    panelConstraints.weighty=1;
    panelConstraints.gridy=0;
    panelConstraints.fill=GridBagConstraints.BOTH;
    
    contentPane.add(fields, panelConstraints);
    
    // The button column keeps its preferred width.
    panelConstraints.fill=GridBagConstraints.VERTICAL;
    panelConstraints.weightx=0.0;

    contentPane.add(buttons, panelConstraints);
    
    //
    // The left hand side of the dialog (input area)
    GridBagConstraints constraints = new GridBagConstraints();

    // gridx stays 0 and gridy keeps its RELATIVE default, so each added field lands on a new row.
    // insets.top alternates between 10, 8 and 4 to pair each label with the control below it.
    constraints.weightx=1;
    constraints.weighty=0;
    constraints.insets.right=0;
    constraints.insets.left=20;
    constraints.insets.top=10;
    constraints.insets.bottom=0;
    constraints.gridx=0;
    constraints.fill=GridBagConstraints.HORIZONTAL;

    setTitle(Languages.getString(40));
    setResizable(false);
    setModal(false);
    problemLabel.setText(Languages.getString(117));
    fields.add(problemLabel, constraints);
    
    constraints.insets.top=4;

    problemLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    problemTextFld.setToolTipText(Languages.getString(244));
    fields.add(problemTextFld, constraints);
    constraints.insets.top=8;
    JLabel1.setText(Languages.getString(39));
    fields.add(JLabel1, constraints);
    constraints.insets.top=4;

    JLabel1.setFont(new java.awt.Font("Dialog", 0, 12));
    changeToTextFld.setToolTipText(Languages.getString(246));
    fields.add(changeToTextFld, constraints);
    constraints.insets.top=8;
    JLabel2.setText(Languages.getString(238));
    fields.add(JLabel2, constraints);
    JLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
    constraints.insets.top=4;
    constraints.insets.bottom=20;
    // Only the suggestion list fills both ways. The bottom inset of 20 pads the end of the column.
    constraints.fill=GridBagConstraints.BOTH;

    JScrollPane1.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    JScrollPane1.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    JScrollPane1.setOpaque(true);
    fields.add(JScrollPane1 , constraints);
    suggestionList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    suggestionList.setToolTipText(Languages.getString(237));
    JScrollPane1.getViewport().add(suggestionList);
    // Set the minimum size to be the preferred size
    JScrollPane1.setMinimumSize(JScrollPane1.getPreferredSize());


    //
    // The right hand side of the dialog (button area)
    //
    constraints.weightx=1;
    // The button column reuses the same constraints object, so every inset and fill is reset here.
    // Each button takes its own row, with a top inset of 8 after the first.
    constraints.weighty=0;
    constraints.insets.right=20;
    constraints.insets.left=12;
    constraints.insets.top=10;
    constraints.insets.bottom=0;
    constraints.gridx=0;
    constraints.fill=GridBagConstraints.HORIZONTAL;

    ignoreButton.setText(Languages.getString(78));
    ignoreButton.setActionCommand("Ignore");
    ignoreButton.setToolTipText(Languages.getString(81));
    buttons.add(ignoreButton, constraints);
    constraints.insets.top=8;
    ignoreButton.setFont(new java.awt.Font("Dialog", 0, 12));

    ignoreAllButton.setText(Languages.getString(79));
    ignoreAllButton.setActionCommand("Ignore All");
    ignoreAllButton.setToolTipText(Languages.getString(80));
    buttons.add(ignoreAllButton, constraints);
    ignoreAllButton.setFont(new java.awt.Font("Dialog", 0, 12));

    addButton.setText(Languages.getString(1052));
    addButton.setActionCommand("Add");
    buttons.add(addButton, constraints);
    addButton.setFont(new java.awt.Font("Dialog", 0, 12));

    changeButton.setText(Languages.getString(35));
    changeButton.setActionCommand("Change");
    changeButton.setToolTipText(Languages.getString(38));
    buttons.add(changeButton, constraints);
    changeButton.setFont(new java.awt.Font("Dialog", 0, 12));
    changeAllButton.setText(Languages.getString(36));
    changeAllButton.setActionCommand("Change All");
    changeAllButton.setToolTipText(Languages.getString(37));
    buttons.add(changeAllButton, constraints);
    changeAllButton.setFont(new java.awt.Font("Dialog", 0, 12));
    suggestButton.setText(Languages.getString(236));
    suggestButton.setActionCommand("Suggest");
    suggestButton.setToolTipText(Languages.getString(108));
    buttons.add(suggestButton, constraints);
    suggestButton.setFont(new java.awt.Font("Dialog", 0, 12));
    undoButton.setText(Languages.getString(250));
    undoButton.setActionCommand("Undo");
    undoButton.setToolTipText(Languages.getString(251));
    buttons.add(undoButton, constraints);
    undoButton.setFont(new java.awt.Font("Dialog", 0, 12));
    constraints.insets.bottom=20;
    cancelButton.setText(Languages.getString(29));
    cancelButton.setActionCommand("Cancel");
    cancelButton.setToolTipText(Languages.getString(234));
    buttons.add(cancelButton, constraints);
    cancelButton.setFont(new java.awt.Font("Dialog", 0, 12));

    // One SymAction instance serves all eight buttons and the start timer, and dispatches on the
    // event source.
    SymAction lSymAction = new SymAction();
    ignoreButton.addActionListener(lSymAction);
    ignoreAllButton.addActionListener(lSymAction);
    changeButton.addActionListener(lSymAction);
    changeAllButton.addActionListener(lSymAction);
    suggestButton.addActionListener(lSymAction);
    cancelButton.addActionListener(lSymAction);
    undoButton.addActionListener(lSymAction);
    addButton.addActionListener(lSymAction);
    SymListSelection lSymListSelection = new SymListSelection();
    suggestionList.addListSelectionListener(lSymListSelection);
    suggestionListModel = new DefaultListModel();
    suggestionList.setModel(suggestionListModel);
    // The timer shares the button listener; SymAction recognises it by comparing the source with
    // checkStartDelayTimer.
    checkStartDelayTimer = new Timer(250, lSymAction);
    // 1 shot timer
    checkStartDelayTimer.setRepeats(false);

    // pack sets the size that addNotify later enlarges by the window insets.
    pack();
    
    setNames();
  }
  
  /**
   * Gives each control a fixed component name so it can be located by Component.getName.
   */
  private void setNames() 
  {
    problemTextFld.setName("problemTextFld");
    undoButton.setName("undoButton");
    addButton.setName("addButton");
    ignoreButton.setName("ignoreButton");
    ignoreAllButton.setName("ignoreAllButton");
    changeButton.setName("changeButton");
    changeAllButton.setName("changeAllButton");
    suggestButton.setName("suggestButton");
    cancelButton.setName("cancelButton");
    changeToTextFld.setName("changeToTextFld");
    JScrollPane1.setName("JScrollPane1");
    suggestionList.setName("suggestionList");  
  }
  
  
  /**
   * Binds the dialog to the background checker's session. If the session is null, it logs, reports
   * an error against the owner and returns early, leaving comparator, _edCommand, _manager and
   * undoStack unset. Otherwise it copies each custom dictionary word into the temporary lexicon.
   * An exception while adding stops the copy, so the remaining words are skipped, and the
   * exception is only logged.
   */
  protected void setupDialog(Component owner, LorvoriaBackgroundChecker backgroundChecker, EditorCommandHandler edCom, OperationManager operationManager)
  {
    // The listener is added before the null check, so window events reach this dialog even when
    // setup stops early.
    addWindowListener(this);
    
    _backgroundChecker = backgroundChecker;
    speller = _backgroundChecker.getPropSellingSession();
    
    // If the speller cannot be loaded, do not continue and display an error.
    if (speller == null){
        log.error("Unable to load spelling dialog, background spell checking failed to initialise");
        new ErrorReporter().showError(owner, Languages.getString(314));
        return;
    }
    
    comparator = speller.getComparator();
    canceled = false;
    _edCommand = edCom;
    _manager = operationManager;
    if (comparator == null) // Just in case
    {
        comparator = new TypographicalComparator();
    }
    
    doubledWord = false;
    // Initial depth for suggestions; displayCurrentErrorToUser and updateUI reset to the same
    // minimum.
    suggestSearchDepth = speller.getMinSuggestDepth();

    undoStack = new Stack<UndoRecord>();

    // Temporary lexicon from SpellingLoader for this session; updateUI also checks it to enable
    // Ignore All and Change All.
    MemTextLexicon tmpLex = getTempLex();
    Enumeration e = _edCommand.getCustomDictionaryWords().elements();
    try{
	    while (e.hasMoreElements()) 
	    {
	      tmpLex.addWord(e.nextElement().toString());
	    }
    }catch(Exception ex){
    	log.error("Unable to load local custom dictionary words: "+ex.toString(), ex);
    }
  }

  /**
   * Showing the dialog positions it and starts the one-shot timer before the superclass makes it
   * visible, so each show triggers exactly one delayed runChecker. Hiding only delegates.
   */
  public void setVisible(boolean b)
  {
    if (b) 
    {
      JComponentFactory.positionDialog(this);
      checkStartDelayTimer.start();
    }
    super.setVisible(b);
  }

  public boolean userCanceled() 
  {
      return canceled;
  }

  /**
   * Captures the packed size before the peer exists, then on the first call only grows it by the
   * insets. For example, a packed size of 300x200 with insets of 4 left, 4 right, 24 top and 4
   * bottom becomes 308x228.
   */
  public void addNotify() 
  {
     Dimension size = getSize();
     super.addNotify();

     if (frameSizeAdjusted) return;
     frameSizeAdjusted = true;

     // Adjust size of frame according to the insets
     Insets insets = getInsets();
     setSize(insets.left + insets.right + size.width,
     insets.top + insets.bottom + size.height);
  }

  /**
   * Shows the wait cursor while getSuggestions queries the session on the event thread.
   */
  protected void busy(boolean b) 
  {
     if (b) 
     {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     } 
     else 
     { 
        setCursor(Cursor.getDefaultCursor());
     }
  }
  
  /**
   * Replaces the current selection, which selectRange set to the error range, with the change-to
   * text. When the component's docListener property is an UndoableView, it first records the
   * pre-change text as an editor undo entry. It then pushes a dialog UndoRecord and rechecks.
   */
  protected void changeWord() 
  {
    if (_jText.getClientProperty("docListener") instanceof UndoableView)
    {
      UndoRedoHandler undoHandler = _edCommand.getUndoRedoHandler();
      UndoableView v = (UndoableView) _jText.getClientProperty("docListener");
      undoHandler.addUndo(v.getLorvoriaID(), v.getText(), v.getCaretState());
      undoHandler.updateUndoStatus();
    }
    // Resuming at the error's start rechecks the inserted text. For example, replacing a word at
    // offset 10 restarts the parse at 10, so a misspelled replacement is reported again.
    _currentOffsetInField = _currentError.getStartOffset();
    _jText.replaceSelection(changeToTextFld.getText());
    UndoRecord undoRec=new UndoRecord();
    undoRec.offset=_currentOffsetInField;
    undoRec.origText=problemTextFld.getText();
    undoRec.newText=changeToTextFld.getText();
    undoRec.componentPos=getCurrentPosition();
    undoStack.push(undoRec);
    runChecker();
    
    
    
  }

  /**
   * Removes the selected range, pushes an UndoRecord with empty texts and broadcasts a TextEvent
   * with id 199 carrying the full text. It then reparses from where the deleted range started. No
   * editor undo entry is added on this path.
   */
  protected void deleteWord() 
  {
    _jText.replaceSelection("");
    _currentOffsetInField = _currentError.getStartOffset();
    UndoRecord undoRec=new UndoRecord();
    undoRec.offset=_currentError.getStartOffset();
    undoRec.origText="";
    undoRec.newText="";
    undoRec.componentPos=getCurrentPosition();
    undoStack.push(undoRec);
    _edCommand.broadcastEvent(new TextEvent(_jText, 199, 
    										_jText.getText(), 0));
    runChecker();
  }

  protected int getSuggestions() 
  {
    
    // Asks the session for suggestions for the shown word at the current depth and refills the
    // list model in the session's order.
    SuggestionSet suggestions = new SuggestionSet(16);
    
    busy(true);
    // Get suggestions
    speller.suggest(problemTextFld.getText(), suggestSearchDepth, comparator,suggestions);
    
    // Fill in the list from the suggestion vector
    suggestionListModel.clear();
    // i is declared outside the loop so that after the loop it equals suggestions.size(), which is
    // 0 when nothing was found; callers copy element 0 into the change-to field only when it is
    // positive.
    int i=0; 
    for (; i < suggestions.size(); i++)
    {
       suggestionListModel.addElement(suggestions.wordAt(i));
    } 
    busy(false);

    return i; // Returned so we can decide what to select in the list
  }

  protected MemTextLexicon getTempLex() 
  {
    return SpellingLoader.getTempLex(speller);
  }
  
  /**
   * pos must be a valid index into _components. The old component's caret is hidden before the
   * switch and the new one's shown after it. The parser returned by buildParser is not kept here,
   * but the call still updates caret visibility and clears the selections in the other components.
   */
  protected void setCurrentField(int pos) 
  {
    setComponentsCaretVisibility(false);
    _currentPosition = pos;
    _jText = _components[_currentPosition];
    setComponentsCaretVisibility(true);

    _currentOffsetInField = 0;
    buildParser();
	
  }

  /**
   * This method is called to enable or disable the caret visibility 
   * of the current SpellingTextComponent.
   * 
   * @param visibility  
   *          Flag to set the caret visibility 
   */
  private void setComponentsCaretVisibility(boolean visibility)
  {
      if (_jText != null)
      { 
          Caret caret = _jText.getCaret();
          if (caret != null)
          {
              caret.setVisible(visibility);
          }
      }
  }
  
  protected int getCurrentPosition() 
  {
    return _currentPosition;
  }
  
 /**
  * Entry point for every check step. It clears both fields, restores the Change label, resets
  * doubledWord, parses from _currentOffsetInField and hands the result to the uneditable-content
  * filter.
  */
 protected void runChecker() 
 {
    if(_jText==null){
      setVisible(false);
      dispose();
      return;
    }
    problemTextFld.setText("");
    changeToTextFld.setText("");
    changeButton.setText(Languages.getString(35));
    doubledWord = false;
    // An empty suggestWord makes updateUI reset the suggestion depth for whatever word is shown
    // next.
    suggestWord = "";

    // A null result means there is no further error in this component from the current offset.
    _currentError = buildParser().start(_currentOffsetInField);

    findNextErrorOrIgnoreContentUneditable();
  }

  /**
   * Applies its rules in a fixed order. First, a word found in _changeAllMap is shown and changed
   * automatically; changeWord re-enters runChecker, so a run of such words recurses. Second, a
   * type 4 error at a paragraph start is skipped. Third, a null error moves on to the next
   * component or ends the session. Otherwise the error is shown. For example, with three
   * components and no error at position 2, the test 2+1<3 fails and the session ends.
   */
  private void findNextError() {
    if((_currentError!=null) && _changeAllMap.containsKey(_currentError.getIncorrectWord())) {
      displayCurrentErrorToUser();
      changeToTextFld.setText(_changeAllMap.get(_currentError.getIncorrectWord()));
    	changeWord();
    	return;
    }

    // Skip an error of type 4 that sits at the start of a paragraph.
    if(_currentError!=null && _currentError.getErrorType() == 4){
      // This branch requires the component's document to be an HTMLDocument, because of the cast.
      HTMLDocument doc = (HTMLDocument) _jText.getDocument();
      // Check if the error just happens to be at the start of a paragraph.
      if (_currentError.getStartOffset()== doc.getParagraphElement(_currentError.getStartOffset()).getStartOffset()){
        // Resuming at the error's end stops the same error from being found again.
        _currentOffsetInField = _currentError.getEndOffset();
        runChecker();
        return;
      }
    }
    // Every check above guards against null, so a null error arrives here.
    if (_currentError == null)
    {
      if(getCurrentPosition()+1 < _components.length)
      {
        setCurrentField(getCurrentPosition() + 1);
        runChecker();
      }
      else
      {
        endSpellCheckingSession();
      }
      return;
    }    
    displayCurrentErrorToUser();
  }
  
/**
	 * Builds a spell checker over the whole content of the current component.
	 * @return the new DocumentSpellChecker, or null if there is no current
	 *         component or its content cannot be read.
	 */
	private DocumentSpellChecker buildParser()
	{
	    if (_jText != null)
	    {
	        try
	        {
	            // get all content
	            Document doc = _jText.getDocument();
	            // The parser always receives the whole document text; start(offset) then seeks
	            // within it.
	            String content = doc.getText(0, doc.getLength());
	            // Whether the component is showing code view
	            boolean codeView = "true".equals(_jText.getClientProperty("lorvoriaCodeView"));

	            // A new dictionary wrapper and parser are built on each call, so no parse state
	            // carries over between checks. Hyphen splitting follows the session's setting.
	            SentrySpellingDictionary session = new SentrySpellingDictionary(speller);
	            StringParser p = StringParserFactory.getStringParser(content, _manager, session.isSplittingHyphonatedWords());
                DocumentSpellChecker parser =
	                new DocumentSpellChecker(
	                        new SpellingIterator(0, content, session,p, codeView)
	                    );
                // Show the caret only in the current component, clear other selections and repaint
                for(SpellChecker.SpellingTextComponent st : _components)
	            {
                    Caret c = st.getCaret();
                    if(c instanceof ECaret)
	                {
                        ECaret ec = (ECaret) c;
                        // Only the current component's ECaret stays visible.
                        ec.setVisible(_jText == st);
                    }
                    if(st != _jText)
	                {
                        // Collapses the selection in other components to its end, so only the
                        // current error appears highlighted.
                        st.setSelectionStart(st.getSelectionEnd());
                    }
                    st.repaint();
                }
                return parser;
	        }
	        catch (BadLocationException e)
	        {
	            // A failed text read prints the trace and falls through to return null.
	            e.printStackTrace();
	        }
	    }
	    return null;
	}
  
  
  /**
   * Selects the error range, fills the problem and change-to fields, then chooses the label by
   * testing error-type bits in the order 2, 0x80, 4, 0x20, 0x40, 0x10. Only the first bit that
   * matches counts: type 0x12 takes the bit 2 branch and never reaches the 0x10 one. Only the 2
   * and 0x10 branches fetch suggestions.
   */
  private void displayCurrentErrorToUser()
  {
    selectRange(_currentError.getStartOffset(),_currentError.getEndOffset());
    problemTextFld.setText(_currentError.getIncorrectWord());
    changeToTextFld.setText(_currentError.getSuggestedReplacement());
    doubledWord = false; 
    
    if ((_currentError.getErrorType() & 2) != 0)
    {
      problemLabel.setText(Languages.getString(45));
      suggestSearchDepth = speller.getMinSuggestDepth();
      // The suggestion list is filled, but the change-to field keeps the parser's own suggested
      // replacement.
      getSuggestions();
    }
    else if ((_currentError.getErrorType() & 0x80) != 0)
    {
      problemLabel.setText(Languages.getString(30));
    }
    else if ((_currentError.getErrorType() & 4) != 0)
    {
      problemLabel.setText(Languages.getString(58));

      // The change-to field is emptied because Change deletes the word in this mode.
      changeToTextFld.setText("");
      doubledWord = true; 
    }
    else if ((_currentError.getErrorType() & 0x20) != 0)
    {
      problemLabel.setText(Languages.getString(112));
    }
    else if ((_currentError.getErrorType() & 0x40) != 0)
    {
      problemLabel.setText(Languages.getString(47));
    }
    else if ((_currentError.getErrorType() & 0x10) != 0)
    {
      problemLabel.setText(Languages.getString(117));
      suggestSearchDepth = speller.getMinSuggestDepth();

      // Unlike the bit 2 branch, this branch replaces the parser's suggestion with the first list
      // entry when there is one.
      if (getSuggestions() > 0) // select first selection
      {
        changeToTextFld.setText((String)suggestionListModel.getElementAt(0));
      }
    }

    updateUI();
  }

  /**
   * Disposes the dialog and clears _checkOnActivate so a later activation does not start a check.
   * It shows the completion message unless UIUtils.testingMode is set, then broadcasts the
   * finished event.
   */
  private void endSpellCheckingSession() {
    dispose();
    _checkOnActivate = false;
    if (!UIUtils.testingMode) {
      JOptionPane.showMessageDialog(getOwner(), Languages.getString(346), EditorCommandHandler.getProductName(), JOptionPane.INFORMATION_MESSAGE);
    }
    fireSpellingFinishedEvent();
  }

  private void selectRange(int start, int end)
  {
    // Selection start is set before end so the range covers the error.
    _jText.setSelectionStart(start);
    _jText.setSelectionEnd(end);
    Rectangle rect = null;
    // Scrolls so that the error's end offset is in view.
    rect = _jText.modelToView(end);
    _jText.scrollRectToVisible( rect );
    _jText.repaint();
  }

  /**
   * Broadcasts simple event 3 through the command handler, then returns to the recorded component
   * and offset and removes the Change All mapping for the original word. The dialog does not
   * rewrite the text itself here. pop throws EmptyStackException on an empty stack; updateUI
   * disables Undo in that state. For delete records origText is empty, so the remove finds
   * nothing.
   */
  public void undo()
  {
    _edCommand.broadcastSimpleEvent(3); 
	UndoRecord undoRec=undoStack.pop();
	setCurrentField(undoRec.componentPos);
	_currentOffsetInField=undoRec.offset;
    _changeAllMap.remove(undoRec.origText);
  }

  /**
   * Sets each control's enabled state from doubledWord, the temporary lexicon, the suggestion
   * depth and the undo stack.
   */
  protected void updateUI() 
  {
    // Enable/Disable Components Accordingly
    if (!problemTextFld.getText().equals(suggestWord)) 
    {
       suggestSearchDepth = speller.getMinSuggestDepth();
    }

    changeToTextFld.setEnabled(!doubledWord);
    addButton.setEnabled(!doubledWord);
    if(doubledWord)
    {
      suggestionListModel.clear(); 
    }
    
    ignoreButton.setEnabled(true);
    ignoreAllButton.setEnabled(!doubledWord && getTempLex() != null);

    if(doubledWord){
      changeButton.setText(Languages.getString(52));
    }else{
      changeButton.setText(Languages.getString(35));
    }
    changeButton.setEnabled(true);
    changeAllButton.setEnabled(!doubledWord && getTempLex() != null);
    // For example, if the minimum were 30, Suggest stays enabled for presses at 30 through 90 and
    // is disabled once the depth reaches 100.
    suggestButton.setEnabled(!doubledWord && suggestSearchDepth < 100 && problemTextFld.getText().length() > 0);
    cancelButton.setEnabled(true);
    
    undoButton.setEnabled(!undoStack.empty());
 }

  /**
   * Replaces the current error with what ignore() returns, then filters it as runChecker filters a
   * freshly parsed error.
   */
  void ignoreButton_actionPerformed()
  {
    _currentError = _currentError.ignore();
    findNextErrorOrIgnoreContentUneditable();
  }

  /**
   * Errors inside non-editable content of an LorvoriaHTMLDocument are ignored without being shown.
   * Checking resumes after their end offset. Errors in other documents always go to findNextError.
   */
  private void findNextErrorOrIgnoreContentUneditable()
  {
    // The document is read as Object so the type test can decide before any cast.
    Object doc = _jText.getDocument();
    if (notInUneditableSection(doc)) {
      findNextError();
    } else {
    	// Skip errors inside non-editable content
    	_currentOffsetInField = _currentError._endOffset;
    	_currentError = _currentError.ignore();
      runChecker();
    }
  }

  /**
   * The short-circuit order means the cast in notInContentUneditableSection runs only when an
   * error exists and the document is a LorvoriaHTMLDocument.
   */
  private boolean notInUneditableSection(Object doc)
  {
    return _currentError==null || notLorvoriaHTMLDocument(doc) || notInContentUneditableSection(doc);
  }

  private boolean notInContentUneditableSection(Object doc)
  {
    return ((LorvoriaHTMLDocument) doc).isContentEditable(_currentError._startOffset, _currentError._endOffset);
  }

  private boolean notLorvoriaHTMLDocument(Object doc)
  {
    return ! (doc instanceof LorvoriaHTMLDocument);
  }

  /**
   * Unlike Ignore, this goes straight to findNextError, so the error returned here is not checked
   * for uneditable content.
   */
  void ignoreAllButton_actionPerformed()
  {
    // ignores all
    _currentError = _currentError.ignoreAll();
    // and seeks a new background spell check
    _backgroundChecker.recheckAll();
    // to find the next occurrence
    findNextError();
  }

  /**
   * The same button deletes in doubled-word mode and replaces otherwise.
   */
  void changeButton_actionPerformed()
  {
    if (doubledWord)
    {
      deleteWord();
    }
    else
    {
      changeWord();
    }
  }

  /**
   * The mapping is stored before the change, so findNextError applies it to later occurrences
   * during the recheck that changeWord starts.
   */
  void changeAllButton_actionPerformed()
  {
    addChangeAllWordToMap();
    changeWord();
   }

  /**
   * A word equal to its replacement is not stored, so Change All with unchanged text behaves like
   * Change. When speller option 16384 is set, both sides are passed through stripPossessives
   * before they are stored.
   */
  private void addChangeAllWordToMap()
  {
    if (!problemTextFld.getText().equals(changeToTextFld.getText())) 
    {
        String word = problemTextFld.getText();
        String changeToWord = changeToTextFld.getText();
        
        // Strip possessives when the speller option is set
        if (speller.getOption(16384))
        {
          word = SpellingSession.stripPossessives(word);
          changeToWord = SpellingSession.stripPossessives(changeToWord);
        }

        // Add to the list
        _changeAllMap.put(word, changeToWord);
            
    }
  }


  /**
   * Fetches suggestions at the current depth, then raises the depth by 10 for the next press. For
   * example, with a minimum of 20 the first press searches at 20 and the second at 30. Recording
   * suggestWord keeps updateUI from resetting the depth.
   */
  void suggestButton_actionPerformed()
  {
      // Extend Suggestions Search
      suggestWord = problemTextFld.getText();
      
      if (getSuggestions() > 0) // select first selection
      {
          changeToTextFld.setText((String)suggestionListModel.getElementAt(0));
      }
      suggestSearchDepth += 10;
      updateUI();
  }

  /**
   * Marks the dialog canceled before hiding and disposing it, so userCanceled reports true
   * afterwards.
   */
  void cancelButton_actionPerformed()
  {
    canceled = true;
    setVisible(false);
    this.dispose();
  }

    void undoButton_actionPerformed()
    {
        // undo only restores the position; runChecker then parses again from the restored offset.
        undo();
        runChecker();
    }

  /**
   * Adds the word to the editor's custom dictionary and then behaves exactly like Ignore All,
   * including the background recheck.
   */
  void addButton_actionPerformed()
  {
     String word = problemTextFld.getText();
     _edCommand.addCustomDictionaryWord(word);
     ignoreAllButton_actionPerformed();
  }

  void checkStartDelayTimer_actionPerformed() 
  {
    runChecker();
    // Timer has already stopped as repeat == false
    // _checkOnActivate gets set so that it will trigger a check
    // when the windowActivated event occurs
    _checkOnActivate = true;
  }

  /**
   * The index is -1 when the selection is cleared, for example by the list model being cleared,
   * and the field is then left unchanged.
   */
  void suggestionList_valueChanged()
  {
     // Update the text in the replace by text field according to the selection
    int newSel = suggestionList.getSelectedIndex();

    if (newSel >= 0 )
    {
       changeToTextFld.setText((String)suggestionListModel.getElementAt(newSel));
    }
  }

  /**
   * Process window events, marking the dialog canceled and
   * closing it when the window is closing.
   */
  protected void processWindowEvent(WindowEvent event)
  {
      // super runs first, so registered WindowListeners, including this dialog, receive the event
      // before canceled is set and the dialog is disposed.
      super.processWindowEvent(event);
      if( event.getID() == WindowEvent.WINDOW_CLOSING  )
      {
        canceled = true;
       
        setVisible(false);
        this.dispose();
      }
  }
  
  /**
   * Routes action events by source. The final if is outside the button chain, so the timer test
   * runs for every event; a button can never match the timer.
   */
  class SymAction implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
     Object object = event.getSource();
     if (object == ignoreButton)
       ignoreButton_actionPerformed();
      else if (object == ignoreAllButton)
       ignoreAllButton_actionPerformed();
      else if (object == changeButton)
            changeButton_actionPerformed();
      else if (object == changeAllButton)
        changeAllButton_actionPerformed();
      else if (object == suggestButton)
        suggestButton_actionPerformed();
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
  
  class SymListSelection implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent event)
    {
      // Reacts only to selection changes on suggestionList.
      Object object = event.getSource();
      if (object == suggestionList)
        suggestionList_valueChanged();
    }
  }

    // This method will be called if the associated window is closed using 
    // the window's system menu.
    public void windowClosing(WindowEvent e)
    {
        // Both windowClosing and windowClosed broadcast the finished event.
        fireSpellingFinishedEvent();
    }
    public void windowClosed(WindowEvent e) 
    {
      fireSpellingFinishedEvent();
    }
    public void windowActivated(WindowEvent e) 
    {
      // _checkOnActivate is set only after the first timed check, so an earlier activation does
      // nothing. After that, each reactivation rechecks from the current offset until
      // endSpellCheckingSession clears the flag.
      if(_checkOnActivate)
      {
        runChecker();
      }
    }
    
    /**
     * Method not implemented.
     * 
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(WindowEvent e)
    {
      // Method not implemented.
    }

    /**
     * Method not implemented.
     * 
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(WindowEvent e)
    {
      // Method not implemented.
    }

    /**
     * Method not implemented.
     * 
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(WindowEvent e)
    {
      // Method not implemented.
    }

    /**
     * Method not implemented.
     * 
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent e)
    {
      // Method not implemented.
    }
    
    /**
     * Must be called before the dialog is shown. _jText is set to the first component first, so
     * setCurrentField hides and then shows that same caret. With an empty array _jText keeps its
     * previous value, and setCurrentField(0) throws ArrayIndexOutOfBoundsException.
     */
    public void setJTextComponent(SpellChecker.SpellingTextComponent[] components)
    {
        this._components = components;
        if(components.length > 0) this._jText = components[0];
        setCurrentField(0);
    }
    
    private void fireSpellingFinishedEvent()
    {
        // Broadcasts simple event 253 through the command handler; endSpellCheckingSession and
        // both close handlers call this.
        _edCommand.broadcastSimpleEvent(253); 
    }

}
