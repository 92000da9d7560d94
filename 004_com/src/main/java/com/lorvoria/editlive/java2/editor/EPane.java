/*
 * Holds one HTML document in two editors, a design pane and a source-code pane, and switches
 * between them with a card layout. Numbered events from the command handler arrive in raiseEvent
 * and are sent on to formatting, table, list, form, spelling, file and repository handlers.
 * Design-view undo records whole-page snapshots through the undo handler, and typing is recorded
 * only while this object is registered as a listener on the current document. Code-view undo uses
 * a separate Swing undo manager. Loading goes setSource, then setHtmlPaneSource, then
 * loadContentsIntoDoc, which parses into a fresh document that setDocument installs. Saving goes
 * getSource, then serialize, then the filters, then track-changes XML appended in a hidden div.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.common.undo.UndoableView;
import com.lorvoria.editlive.events.TextEventBehavior;
import com.lorvoria.editlive.java2.HTMLFileFilter;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.bookmark.BookmarkUtils;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.caret.ECaret.CaretState;
import com.lorvoria.editlive.java2.editor.clipboard.LorvoriaTransferHandler;
import com.lorvoria.editlive.java2.editor.context.ContextPopupMenu;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;
import com.lorvoria.editlive.java2.editor.customtags.InsertCommentAction;
import com.lorvoria.editlive.java2.editor.date.InsertDateTimeDialog;
import com.lorvoria.editlive.java2.editor.div.DivProperties;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.find.FindDialog;
import com.lorvoria.editlive.java2.editor.formatting.AlignUtils;
import com.lorvoria.editlive.java2.editor.formatting.CustomInlineUtils;
import com.lorvoria.editlive.java2.editor.formatting.EmphaticStyleUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontColorUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontFaceUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontSizeUtils;
import com.lorvoria.editlive.java2.editor.formatting.HighlightUtils;
import com.lorvoria.editlive.java2.editor.formatting.IndentUtils;
import com.lorvoria.editlive.java2.editor.formatting.RemoveFormattingAction;
import com.lorvoria.editlive.java2.editor.formatting.StrikeUtils;
import com.lorvoria.editlive.java2.editor.formatting.SupSubUtils;
import com.lorvoria.editlive.java2.editor.formatting.UnderlineUtils;
import com.lorvoria.editlive.java2.editor.forms.FormsUtils;
import com.lorvoria.editlive.java2.editor.hr.HRUtils;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.image.ImagePropertiesDialog;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.image.InsertImageAction;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListPropertiesDialog;
import com.lorvoria.editlive.java2.editor.mathml.MathMLEditor;
import com.lorvoria.editlive.java2.editor.object.ObjectTagUtils;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.print.PrintAction;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;
import com.lorvoria.editlive.java2.editor.spelling.SpellChecker;
import com.lorvoria.editlive.java2.editor.spelling.SpellChecker.SpellCheckCallback;
import com.lorvoria.editlive.java2.editor.spelling.autocorrect.AutoCorrectKeyListener;
import com.lorvoria.editlive.java2.editor.styles.FontStyleAction;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.editor.styles.UpdatingStyleAction;
import com.lorvoria.editlive.java2.editor.symbol.SymbolHandler;
import com.lorvoria.editlive.java2.editor.syntax.SyntaxEditorKit;
import com.lorvoria.editlive.java2.editor.table.InsertRowColDialog;
import com.lorvoria.editlive.java2.editor.table.InsertTableDialog;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.TableAutoFit;
import com.lorvoria.editlive.java2.editor.table.TableDeleteHandler;
import com.lorvoria.editlive.java2.editor.table.TableProperties;
import com.lorvoria.editlive.java2.editor.thesaurus.EThesaurus;
import com.lorvoria.editlive.java2.editor.trackchanges.TrackChangesManager;
import com.lorvoria.editlive.java2.editor.trackers.InTagToggle;
import com.lorvoria.editlive.java2.editor.trackers.ToggleTracker;
import com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.InternalHttpManager;
import com.lorvoria.editlive.java2.webdav.CommentDialog;
import com.lorvoria.editlive.java2.webdav.OpenDialog;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.core.InlineTagUtils;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.TrackChangesUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.FileChooser;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.oracle.UploadFile;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * The HTMLPane associated with a specific document, together with its code view.
 */
public class EPane extends JPanel 
			implements EventListener,
			MouseListener, DocumentListener, CaretListener,
			KeyListener, UndoableEditListener, UndoableView {

	/**
	 * Markup used when setHtmlPaneSource gets a null or empty source, and the markup resetPane
	 * loads to clear the editor.
	 */
	private static final String EMPTY_CONTENT = "<html><head></head><body></body></html>";
	
	/**
	 * Builds the attribute sets used to rename elements to P and to copy the input attributes for
	 * the format painter.
	 */
	private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
	
	/**
	 * Milliseconds handed to the shared ToolTipManager by the constructor, so 10000 keeps a
	 * tooltip up for ten seconds. Note that the setting is global to all components.
	 */
	public static final int TOOLTIP_DISMISS_DEPLAY = 10000;
	
	/**
	 * keyPressed checks the bit for the key code and flushes pending typing undo when it is set.
	 */
	static final BitSet NAVIGATION_KEYS = new NavigationKeysBitSet();
	private static final Log log = LogFactory.getLog(EPane.class);

	//ELJ Components
	protected String htmlPaneID;
	/**
	 * Design view. It is created on the Swing thread inside the main constructor, after
	 * setupSupport has made htmlKit.
	 */
	protected HTMLPane htmlPane;
	/**
	 * Stays null until setupTextPane runs, which is why setNames and the cursor handlers check it.
	 */
	protected JTextComponent textPane; //used for HTML/Source view.
	
	/**
	 * The layout behind editPanel. layoutComponents registers the cards "design" and "html", and
	 * changeViewAction and setInvalidSource show them by those names.
	 */
	protected final CardLayout editLayout = new CardLayout();
	protected final JPanel editPanel = new JPanel(editLayout);

	/** Factory used to generate the editor styles and documents */
	protected LorvoriaEditorKit htmlKit;
	/**
	 * Replaced by a freshly created document each time loadContentsIntoDoc(String) runs, so any
	 * listener or reference tied to the old document must be attached again after a load.
	 */
	protected LorvoriaHTMLDocument htmlDoc;
	
	/**
	 * resetPane replaces it, and it is used to filter both incoming and outgoing source.
	 */
	protected Filter filter;
	
	//Scrollpanes
	protected JScrollPane htmlScrollPane;
	protected JScrollPane textScrollPane;
	
	//Undo variables
	protected UndoRedoHandler undoHandler;
	
	/**
	 * Mirrors whether a selection exists; it is updated by caret, key and mouse handlers. paste
	 * reads it to decide whether to set loseUndo.
	 */
	protected boolean selectionToggle;
	/**
	 * Set by paste when a selection is replaced. removeUpdate then skips recording one typing undo
	 * and clears the flag.
	 */
	private boolean loseUndo;
	protected boolean bSource; //If true, the code view is active instead of the design view
	
	//boolean representing whether we should consume a character key event when we get it
	private boolean bConsumeCharacter;
	
	/**
	 * Set in keyPressed for Backspace and Delete. keyTyped flushes typing and clears it, so
	 * deletions are flushed after the character event as well.
	 */
	private boolean flushAfterKeyTyped;
	
	/**
	 * Set by enterPressed for a plain paragraph break. keyTyped reads it once and then resets it,
	 * using it to turn a just-created empty heading into a P.
	 */
	private boolean enterWasPressed;
	
	protected EditorCommandHandler edCommand;
	
	/**
	 * Markup before and after the body content, cut away when the code view shows only the body.
	 * It is joined back around the code-view text when leaving the code view.
	 */
	private String sStoredPreBody = "";
	private String sStoredPostBody = "";
	
	protected UndoManager undo; //The code view undo manager
	private boolean compoundTextUndo; //Are we currently merging two text undo operations
	private CompoundEdit compoundTextEdit; //The current Text Undo action record
	
	protected ContextPopupMenu popup;

	/**
	 * The text last put into the code view. On return to the design view the reparse is skipped
	 * when the text is unchanged and allowSourceCaching allows it.
	 */
	private String cachedSource = "";
	/**
	 * Written into each document's "showParagraphMarker" property by setDocument and
	 * handleParagraphMarkerAction.
	 */
	private boolean showParagraphMarkers;
	protected LorvoriaBackgroundChecker backgroundChecker;
	/**
	 * Requested state of background spell checking. It starts true and is toggled by
	 * handleBackgroundSpellChecking.
	 */
	private boolean enableBackGroundChecker = true;
	/**
	 * Attributes captured by handleFormatPainterAction. applyFormatPainter applies them on the
	 * next mouse release and then sets the field back to null.
	 */
	private MutableAttributeSet paintFormat;

    protected OperationManagerImpl operationManager;
    private ToggleTracker toggleTracker;
    protected DocumentModifierImpl documentModifier;

    /**
     * Set by addUndo and cleared by disableUndo. enableUndo refreshes the undo handler's old-page
     * snapshot only while it is set.
     */
    private boolean undoAdded;
    private AutoCorrectKeyListener autoCorrect;
    /**
     * Tracks whether the auto-correct key listener is currently attached to the design pane.
     */
    private boolean autoCorrectEnabled;

    /**
     * Runnable that refreshes toolbar toggle states. checkToggles runs it at once;
     * checkTogglesOnSwingThread queues it.
     */
    private ToggleTrackerUpdater toggleTrackerUpdater;
    
    private final XMLConfig config;
    private final ActionHandler actionHandler;
    private final ECaret caret;
    private final ViewUtils viewUtils;
    /**
     * The main constructor builds it after htmlPane exists, so it holds the real design pane.
     */
    private final TableDeleteHandler tableDeleteHandler;  

    /**
     * Created near the end of the main constructor; handleCleanup cleans it up.
     */
    private TrackChangesManager trackChangesManager;
    
	
    /**
     * Lightweight package-private constructor. It builds no panes or documents; actionHandler and
     * caret stay null, and the table delete handler gets no pane.
     */
    EPane(XMLConfig config) {
        this.config = config;
    	actionHandler = null;
    	caret = null;
        viewUtils = new ViewUtils();
    	this.tableDeleteHandler = new TableDeleteHandler(this, null);
    }


	/**
	 * Initialisation order matters here. setupSupport creates htmlKit and htmlDoc first because
	 * HTMLPane creation uses the kit and the listener setup below uses the document. The code view
	 * is built after htmlPane because it copies its editable state, and the layout needs both
	 * panes. Each Swing-thread block runs synchronously through SwingRunner, so fields set inside
	 * it are in place when the next statement runs, unless the block threw; such errors are only
	 * logged.
	 */
	public EPane(EditorCommandHandler edComm, String undoID, LorvoriaBackgroundChecker checker,
			boolean readOnly, UndoManager undoManager, OperationManagerImpl operationManagerImpl, UndoRedoHandler undoRedoHandler, 
			XMLConfig config, DocumentModifierImpl documentModifier, ToggleTracker toggleTracker, 
			ActionHandler actionHandler, ContextPopupMenu contextPopupMenu, Filter filter, ECaret caret) {
        this.config = config;
		this.undo = undoManager;
    	this.operationManager = operationManagerImpl;
		this.htmlPaneID = undoID;
		this.edCommand = edComm;
    	this.undoHandler = undoRedoHandler;
    	this.documentModifier = documentModifier;
    	this.toggleTracker = toggleTracker;
    	this.actionHandler = actionHandler;
    	this.popup = contextPopupMenu;
    	this.filter = filter;
    	this.caret = caret;

        // Applies the component-orientation policy of the shared component factory to this panel.
        JComponentFactory.setComponentOrientation(this);
		
		// Sets the shared tooltip dismiss delay to ten seconds for the whole application.
		setToolTipDismissDelay(TOOLTIP_DISMISS_DEPLAY);
        
        // Registers this pane so that broadcasts from the command handler reach raiseEvent.
        edCommand.registerEditorListener(this);
		setupSupport();
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
                // The design pane shares the caret, document modifier and editor kit given to or
                // built by this class.
                htmlPane = HTMLPane.createWithEditorKitAndCaret(caret, documentModifier, htmlKit, edCommand);
                toggleTrackerUpdater = new ToggleTrackerUpdater(toggleTracker, edCommand.getCustomTagController(), htmlPane, edCommand);
                edCommand.incrementProgress(2, "JTextPane initialised");
                
				// A read-only editor gets a non-editable design pane. setupTextPane later copies
				// this state to the code view.
				htmlPane.setEditable(!readOnly);
                htmlPane.setDragEnabled(true);
                // Drag and drop and clipboard transfers go through a transfer handler that edits
                // through the document modifier.
                htmlPane.setTransferHandler(new LorvoriaTransferHandler(edCommand, documentModifier));

				// On Windows the Ctrl-P binding is removed from the keymap
				if (System.getProperty("os.name").toLowerCase().contains("windows")) {
					// The check matches any OS name containing "windows", whatever its case.
					KeyStroke pKey = KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK);
					htmlPane.getKeymap().removeKeyStrokeBinding(pKey);
				}
			}
		});

        // Assigned only after the Swing block above has set htmlPane, so the handler gets the live
        // pane rather than null.
        this.tableDeleteHandler = new TableDeleteHandler(this, this.htmlPane);
        
		// One clicker object serves as both the mouse listener and the mouse-motion listener of
		// the design pane.
		TagClicker clicker = new TagClicker(htmlPane);
        htmlPane.addMouseListener(clicker);
        htmlPane.addMouseMotionListener(clicker);
		edCommand.incrementProgress(1, "Initialised tag click listener");
        
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
				setupTextPane();
			}

		});

        edCommand.incrementProgress(1, "Laying out components");
		// Builds the scroll panes and card panel that hold both editors.
		layoutComponents();
		
        htmlPane.addMouseListener(this);
        htmlPane.addKeyListener(this);
		// Edits to the design document reach undoableEditHappened, which refreshes the undo status
		// for edits from htmlDoc.
		htmlDoc.addUndoableEditListener(this);
        htmlPane.setRequestFocusEnabled(true);
        edCommand.incrementProgress(1, "focus listeners initialised");

        htmlPane.addCaretListener(this);
        edCommand.incrementProgress(1, "caret listener initialised");
        
        // Spell checking is optional. Without a checker none is attached here, and
        // createBackgroundChecker can attach one later.
        if (checker != null) {
			performRunnableOnSwingThread(new Runnable() {

				public void run() {
					setBackgroundChecker(checker);
				}
			});
        }
		
		setNames();
		EThesaurus.preloadThesaurus(edCommand);

		trackChangesManager = new TrackChangesManager(edCommand, operationManager, this.htmlPane, this.edCommand.getConfig().getRootConfigItem());
        if (edCommand.getLicense() != null) {
            trackChangesManager.setTrackChangesLicense(edCommand.getLicense());
        }
        // Deferred with invokeLater so that it runs after the layout work queued on the Swing
        // thread has created htmlScrollPane.
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				trackChangesManager.installMarginIndicator(htmlScrollPane);
				undoHandler.updateUndoStatus();
		        htmlPane.requestFocus();
			}
		});
		
		edCommand.incrementProgress(10, "Finished construction of the EPane");

        this.viewUtils = new ViewUtils();
	}


	/**
	 * Sets how long tooltips stay visible.
	 * @param tooltipDismissDeplay The new Tooltip dismiss timeout
	 */
    void setToolTipDismissDelay(int tooltipDismissDeplay) {
        ToolTipManager.sharedInstance().setDismissDelay(tooltipDismissDeplay);
    }


	/**
	 * Runs on the Swing thread, waiting for completion when called from another thread. Exceptions
	 * are logged and swallowed, so a failing block leaves its fields unset and callers carry on.
	 */
	private void performRunnableOnSwingThread(Runnable runnable) {
        try {
			SwingRunner.runOrInvokeAndWait(runnable);
		} catch (Exception e) {
			log.error("Error while initialising", e);
		}
	}

	
	/**
	 * Stores the checker, hands it to the document modifier, and builds the auto-correct listener
	 * for it. Auto-correct is switched on only when the config item "spellCheck.startAutoCorrect"
	 * is "true"; String.valueOf turns a missing item into "null", which never matches.
	 */
	private void setBackgroundChecker(LorvoriaBackgroundChecker checker) {
		this.backgroundChecker = checker;
        this.documentModifier.setBackgroundChecker(backgroundChecker);
        
        this.autoCorrect = new AutoCorrectKeyListener(htmlPane, backgroundChecker, edCommand);
		
		
	    if (String.valueOf(edCommand.getConfig().getItem("spellCheck.startAutoCorrect")).equalsIgnoreCase("true")) {
	    	enableAutoCorrect();
	    }

	    // Attaching the checker to the pane is deferred to a later turn of the Swing event queue.
	    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				addSpellCheckItem();
			}
	    });
	}


	/**
	 * Toggles auto-correct; it is reached from event 333 in raiseEvent.
	 */
	private void handleAutoCorrect() {
		if (autoCorrectEnabled) {
			disableAutoCorrect();
		}
		else {
			enableAutoCorrect();
		}
	}


	/**
	 * Attaching the listener is what makes auto-correct act on keystrokes; the flag only records
	 * the state for handleAutoCorrect.
	 */
	private void enableAutoCorrect() {
		autoCorrectEnabled = true;
		htmlPane.addKeyListener(autoCorrect);
	}


	private void disableAutoCorrect() {
		autoCorrectEnabled = false;
		htmlPane.removeKeyListener(autoCorrect);
	}


	/**
	 * When no checker exists yet, the config item "spellCheck.startBackgroundChecking" set to
	 * "false" turns checking off. Otherwise the current enableBackGroundChecker value is kept. A
	 * new checker is then always built and installed, with its spell-check URL taken from the
	 * command handler.
	 */
	public void createBackgroundChecker() {
		if ((backgroundChecker == null)
			&& config.getItem("spellCheck.startBackgroundChecking").equalsIgnoreCase("false")) {
				enableBackGroundChecker = false;
		}
		LorvoriaBackgroundChecker checker = new LorvoriaBackgroundChecker(
			com.lorvoria.editlive.util.core.URLUtils.getSpellCheckURL(edCommand),
			enableBackGroundChecker,
			edCommand,
			operationManager);
		this.setBackgroundChecker(checker);
	}

    
    /** Attaches the background spell checker to the design pane and rechecks it */
    public void addSpellCheckItem() {
		// Does nothing when there is no checker; otherwise binds it to the design pane and
		// rechecks the whole document.
		if (backgroundChecker != null) {
			backgroundChecker.setSpellCheckComponent(htmlPane);
			backgroundChecker.recheckAll();
		}
    }

	/**
	 * Detaches the checker from the design pane without stopping it; setDocument calls this before
	 * swapping documents.
	 */
	protected void removeSpellCheckItem() {
		if (backgroundChecker != null) {
			backgroundChecker.removeSpellCheckComponent(htmlPane);
		}
	}
	
	
	public Filter getFilter() {
		return filter;
	}
	

	/**
	 * Gives the two editor components fixed names; the code view is skipped while it does not yet
	 * exist.
	 */
	public void setNames() {
		htmlPane.setName("htmlpane");
		if (this.textPane != null) {
			this.textPane.setName("textpane");
		}
	}

	
	/**
	 * Builds the code view as a syntax-highlighting JEditorPane in a monospaced font that keeps
	 * the current style and size. Its caret listener reports selection changes with events 9 and
	 * 10. Its edits go to undoableEditHappened, and its keys reach this object's key handlers,
	 * which return early while bSource is true.
	 */
	protected void setupTextPane() {
		this.textPane = new JEditorPane();
		UIUtils.addRightClickMenu(textPane);
		UIUtils.removeAllFocusTraversalKeys(textPane);
		// Client property that marks this component as the code view.
		textPane.putClientProperty("lorvoriaCodeView", "true");
		((JEditorPane)textPane).setEditorKit(new SyntaxEditorKit());
		Font currFont = textPane.getFont();
		textPane.setFont(new Font("monospaced", currFont.getStyle(), currFont.getSize()));
		
		// Selection state is read straight from the code view here, because in source mode
		// caretUpdate for the design pane does not fire.
		textPane.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				if (textPane.getSelectionStart() == textPane.getSelectionEnd()) {
					selectionToggle = false;
					edCommand.broadcastSimpleEvent(10);
				}
				else {
					selectionToggle = true;
					edCommand.broadcastSimpleEvent(9);
				}
			}
		});

		
		textPane.addMouseListener(new MouseAdapter() {
			// On Linux, or on Mac when EditorCommandHandler.IS_IE is set, a press on an unfocused
			// code view briefly shows and disposes of a 1x1 frame placed off-screen at (-100,
			// -100). mousePressed does the same for the design pane.
			public void mousePressed(MouseEvent e) {
				if (!textPane.hasFocus() 
						&& (System.getProperty("os.name").equalsIgnoreCase("linux") 
								|| VersionUtils.IS_MAC && EditorCommandHandler.IS_IE )) {
					JFrame jf = new JFrame();
					jf.setSize(1, 1);
					jf.setLocation(-100, -100);
					jf.show();
					jf.hide();
					jf.dispose();
				}
			}
		});

		edCommand.incrementProgress(1, "Source View initialised");
		
		// The code-view document is not htmlDoc, so its edits take the Swing undo manager branch
		// of undoableEditHappened.
		textPane.getDocument().addUndoableEditListener(this);
		textPane.addKeyListener(this);
		// The code view copies the design pane's editability, so a read-only editor is read-only
		// in both views.
		textPane.setEditable(htmlPane.isEditable());
	}
	
	/**
	 * Sets the internal engines, such as the editor kit and document.
	 * Generally the default inplementations can be used, but this method allows for
	 * customisations in subclasses.
	 */
	protected void setupSupport() {
		// Creates the kit and an initial document and wires the kit's parser into the document. It
		// registers the typing listener only if it is not already present, which avoids a
		// duplicate registration.
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
				htmlKit = createEditorKit();
				htmlDoc = createHTMLDocument();
				
				htmlDoc.setParser(htmlKit.getParser());
				// A token threshold of 100 makes the Swing HTML reader insert parsed content into
				// the document in batches of that many tokens.
				htmlDoc.setTokenThreshold(100);
				if (!isDocumentListenerRegistered()) {
					enableUndo();
				}
			}
		});
	}
	
	/**
	 * Builds both scroll panes. Their viewports, the cards and the border layout are set up on the
	 * Swing thread through runOrInvokeLater, so from another thread the layout may finish after
	 * this method returns.
	 */
	protected void layoutComponents() {
		UIUtils.removeAllFocusTraversalKeys(this);
		
		htmlScrollPane = new JScrollPane();
        JComponentFactory.setComponentOrientation(htmlScrollPane);
		textScrollPane = new JScrollPane();
        JComponentFactory.setComponentOrientation(textScrollPane);
		
		SwingRunner.runOrInvokeLater(new Runnable() {
			public void run() {
				EViewPort htmlViewPort = new EViewPort(edCommand);
				EViewPort textViewPort = new EViewPort(edCommand);
				htmlViewPort.setView(htmlPane);
				textViewPort.setView(textPane);

				htmlScrollPane.setViewport(htmlViewPort);
				textScrollPane.setViewport(textViewPort);
				
				// The card names are the keys used by editLayout.show elsewhere: "design" for the
				// design view and "html" for the code view.
				editPanel.add(htmlScrollPane, "design");
				editPanel.add(textScrollPane, "html");
				htmlScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				htmlScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

				textScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				textScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				                
				setLayout(new BorderLayout());
				add(editPanel, BorderLayout.CENTER);
			}
		});
	}

	
	/**
	 * Registration as a document listener on htmlDoc is the switch that turns typing undo on or
	 * off. This scans the listener array for this exact instance.
	 */
	protected boolean isDocumentListenerRegistered() {
		java.util.EventListener[] docList = htmlDoc.getListeners(DocumentListener.class);

		for (int iPos = 0; iPos < docList.length; iPos++) {
			if (docList[iPos] == this) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Reloads the design view from a stored page, for undo and redo. It strips track-changes data,
	 * keeps the enabled flag, base URL, caret and selection, and parses into a new document.
	 * Because the document is new, the undoable-edit listener is added again. The typing listener
	 * is restored only if it was present before, and the resulting page becomes the undo handler's
	 * old page.
	 */
	protected void refreshPaneWithNewSource(String s) {
        s = operationManager.extractTrackChangesData(s);
        
		final boolean enabled = htmlDoc.isEnabled();
        // Records whether typing undo was on and turns it off, so that the reload is not recorded
        // as typing.
        boolean bAddListener = checkForListenerAndDisableUndo();
        
		int oldCaretPosition = htmlPane.getCaretPosition();
		int oldStartPosition = htmlPane.getSelectionStart();
		int oldEndPosition = htmlPane.getSelectionEnd();
		// The base URL is saved because loadContentsIntoDoc gives the new document the command
		// handler's base URL instead.
		URL baseURL = htmlDoc.getBase();
        
        loadContentsIntoDoc(s);
        htmlDoc.setBase(baseURL);
		setDocument(htmlDoc);
		htmlDoc.addUndoableEditListener(this);

		try{
            htmlPane.setCaretPosition(oldCaretPosition);
            setHtmlPaneSelection(oldStartPosition, oldEndPosition);
        }
        catch (IllegalArgumentException e) {	// occurs if caret is invalid
            try {
            	// Falls back to the last offset, clamped at 0. A document of length 40 puts the
            	// caret at 39.
            	htmlPane.setCaretPosition(Math.max(0, htmlDoc.getLength() - 1));
            }
            catch (IllegalArgumentException e2) {
            	log.debug("Failed to reset caret position.", e2);
            }
        }
        
        htmlDoc.setEnabled(enabled);
		enableUndoIfWasListening(bAddListener);
		// Asks the caret to check that the restored dot is at a legal position.
		getECaret().checkDotIsLegal();
		undoHandler.setOldPage(getText(), getCaretState());
	}
	

	/**
	 * Dispatches a numbered event. The checks are mostly independent ifs followed by a shared
	 * switch, so one code can trigger more than one branch. In source mode, codes handled in the
	 * code view and marked handled return early. Codes that are not marked handled, such as 2, 3
	 * and 34, also reach the shared switch; for 2 and 3 the design-view handlers there check
	 * bSource and do nothing.
	 */
	public void raiseEvent(TextEvent e) {
		//if we are in EL mode and we get a view toggle event
		if ((bSource && e.getActionCommand() == 29) ||
			(!bSource && e.getActionCommand() == 30)) {
			changeViewAction();
		}
		
		if (e.getActionCommand() == 80) {
			this.saveFile();
			this.htmlPane.requestFocus();
		}

		if (e.getActionCommand() == 81) {
			this.saveAs(219);
			this.htmlPane.requestFocus();
		}

		// Events 79 and 78 act on a dirty document only after checkSave returns true, meaning it
		// was saved or the user chose not to save.
		if (e.getActionCommand() == 79) {
			if (edCommand.isDirty()) {
				if (this.checkSave()) {
					this.resetPane();
				}
			}
			else {
				this.resetPane();				
			}
			this.htmlPane.requestFocus();
		}

		if (e.getActionCommand() == 78) {
			if (edCommand.isDirty()) {
				if (this.checkSave()) {
					this.openFile();
				}
			}
			else {
				this.openFile();
			}
			this.htmlPane.requestFocus();
		}

		// Codes 192, 190 and 191 form one if/else chain for opening, saving and saving-as through
		// the repository.
		if (e.getActionCommand() == 192) {
			if (edCommand.isDirty()) {
				if (this.checkSave()) {
					this.openDavFile();
				}
			}
			else {
				this.openDavFile();
			}
		}
		else if (e.getActionCommand() == 190) {
			this.saveDavFile();
		}			
		else if (e.getActionCommand() == 191) {
			this.saveDavFileAs();
		}

		// In the code view the editing commands act on the text pane and its undo manager instead
		// of on the design document.
		if (bSource) {
			switch(e.getActionCommand()) {
				case 34:
					this.textPane.selectAll();
					break;
				case 3:
					try {
						undo.undo();
						updateCanUndoRedoStatus();
					}
					catch (Exception exp) {
                        log.debug("Failed to undo.", exp);
					}
					break;
				case 2:
					try {
						undo.redo();
						updateCanUndoRedoStatus();
					}
					catch(Exception exp) {
                        log.debug("Failed to redo.", exp);
					}
					break;
				case 229:
					// Replaces the whole code-view text with the filter's reformatted version;
					// this goes through the text pane's normal undo recording.
					this.textPane.setText(filter.reformat(textPane.getText()));
					break;
				case 40:
					// Wraps the selection, or inserts the tag pair at the caret, and marks the
					// event handled so that the design-view switch below does not also run it.
					replaceTextPaneSelection("<strong>", "</strong>");
					e.setHandled(true);
					break;
				case 39:
					replaceTextPaneSelection("<em>", "</em>");
					e.setHandled(true);
					break;
				case 38:
					replaceTextPaneSelection("<span style=\" text-decoration: underline;\">", "</span>");
					e.setHandled(true);
					break;
				case 64:
					replaceTextPaneSelection("<ol><li>", "</li></ol>");
					e.setHandled(true);
					break;
				case 65:
					replaceTextPaneSelection("<ul><li>", "</li></ul>");
					e.setHandled(true);
					break;
				case 76:
					insertFontStyleInCodeView(e);
					e.setHandled(true);
					break;
				case 74:
					// The font size comes from the event through FontSizeUtils, and it is written
					// as an inline CSS span in the code view.
					replaceTextPaneSelection("<span style=\" font-size: " + FontSizeUtils.getFontSizeFromEvent(e) + ";\">", "</span>");
					e.setHandled(true);
					break;
				case 75:
					replaceTextPaneSelection("<span style=\" font-family: " + e.getExtraString() + ";\">", "</span>");
					e.setHandled(true);
					break;
                default:
                	break;
			}
			// Focus goes back to the code view after each source-mode command, handled or not.
			UIUtils.requestFocusOnSwingThread(textPane);
			
			if (e.isHandled()) {
				return;	
			}
		}
		else {
			// Codes handled here only in the design view; most are table, list, image and
			// paste-special commands.
			if (e.getActionCommand() == 70) {
				this.handleMenuColorAction(e);
			}
		
			if (e.getActionCommand() == 65) {
				this.handleUnorderedListAction();
			}

			if (e.getActionCommand() == 64) {
				this.handleOrderedListAction();
			}

			if (e.getActionCommand() == 63) {
				this.handleImageProperties();
			}

			if (e.getActionCommand() == 62) {
				this.handleEditCustomTag();
			}

			if (e.getActionCommand() == 61) {
				this.handleInsertLocalImage();
			}
		
			if (e.getActionCommand() == 60) {
				this.handleInsertImageAction();
			}

			if (e.getActionCommand() == 57) {
				this.handleCellProperties();
			}

			if (e.getActionCommand() == 55) {
				// Row and column deletion use the caret's current selection as the set of cells,
				// while 347 deletes the table around the caret's dot element.
				ECaret eCaret = htmlPane.getECaret();

				this.handleDeleteRow(eCaret.getSelection());
			}
		
			if (e.getActionCommand() == 56) {
				ECaret eCaret = htmlPane.getECaret();
				this.handleDeleteColumn(eCaret.getSelection());				
			}

			if (e.getActionCommand() == 347) {
				ECaret eCaret = htmlPane.getECaret();
				Element el = eCaret.getDotElement();
				this.handleDeleteTable(el);
			}
		
			if (e.getActionCommand() == 54) {
				this.handleDeleteCell();
			}
		
			if (e.getActionCommand() == 52) {
				this.handleInsertCell();
			}

			if (e.getActionCommand() == 53) {
				this.handleInsertRowCol();
			}

			if (e.getActionCommand() == 51) {
				this.handleInsertRow();			
			}
		
			if (e.getActionCommand() == 50) {
				this.handleInsertColumn();
			}

			if (e.getActionCommand() == 49) {
				this.handleMergeCells();
			}

			if (e.getActionCommand() == 252) {
				this.handlePasteSpecial();
			}
		}

		// Codes from here on are handled in both views.
		if (e.getActionCommand() == 46) {
			this.checkSpelling();
		}
		
		if (e.getActionCommand() == 293) {
			EThesaurus.showDialog(edCommand, htmlPane);
		}

		if (e.getActionCommand() == 82) {
			handleCustomAction(e);
		}
		
		if (e.getActionCommand() == 45) {
			this.wordCount();
			this.htmlPane.requestFocus();
		}
		
		if (e.getActionCommand() == 44) {
			MathMLEditor.editMathML(documentModifier, edCommand, htmlPane);
		}
		else if (e.getActionCommand() == 43) {
			MathMLEditor.insertMathML(documentModifier, edCommand, htmlPane);
		}

		if (e.getActionCommand() == 42) {
			this.handleWaitCursor();
		}
		else if (e.getActionCommand() == 41) {
			this.handleDefaultCursor();
		}
		else if (e.getActionCommand() == 86) {
			// Event 86 must carry the originating MouseEvent as its extra object; its point
			// positions the popup.
			this.showPopup(((MouseEvent) e.getExtraObject()).getPoint());			
		}
		else if (e.getActionCommand() == 95) {
			this.tabChangedTo(e.getExtraInt());
		}

		if (e.getActionCommand() == 110) {
			handleMenuHighlight(e);
		}

		// Shared design-view commands. Several of them, such as cut, copy, paste and select-all,
		// look up the active component or bSource themselves.
		switch (e.getActionCommand()) {
			case 2:
				handleRedoAction();
				break;
			case 3:
				handleUndoAction();
				break;
			case 6:
				handleCleanup();
				break;
			case 31:
				cut();
				break;
			case 32:
				copy();
				break;
			case 33:
				paste();
				break;
			case 34:
				selectAll();
				htmlPane.requestFocus();
				break;
			case 36:
				handleAlignLeft();
				break;
			case 37:
				handleAlignCenter();
				break;
			case 35:
				handleAlignRight();
				break;
			case 77:
				handleFind();
				break;
			case 40:
				handleBold();
				break;
			case 39:
				handleItalic();
				break;
			case 38:
				handleUnderline();
				break;
			case 47:
				SymbolHandler.showSymbolDialog(htmlPane, documentModifier, edCommand, this.config);
				htmlPane.requestFocus();
				break;
			case 59:
				handleInsertTable();
				break;
			case 68:
				doHyperlinkAction();
				break;
			case 69:
				handleBookmark();
				break;
			case 67:
				HRUtils.hrAction(edCommand, this, htmlPane);
				break;
			case 72:
			case 73:
				handleIndentOutdent(e);
				break;
			case 74:
				handleFontSize(e);
				break;
			case 75:
				handleFontType(e);
				break;
			case 76:
				applyStyle(e.getExtraObject());
				break;
			case 109:
				handleStrike();
				break;
			case 100:
				handleSub();
				break;
			case 99:
				handleSup();
				break;
			case 104:
				handleRemoveFormatting();
				break;
			case 98:
				handleGridlines();
				break;
			case 115:
				handleCustomInlineAction(e);
				break;
			case 105:
				doListPropertiesAction();
				break;
			case 295:
				handleRemoveBookmark();
				break;
			case 48:
				handleSplitCell();
				break;
			case 58:
				handleTableProperties();
				break;
			case 198:
				TableProperties.rowProperties(htmlPane, htmlDoc, edCommand, documentModifier);
				htmlPane.requestFocus();
				break;
			case 197:
				TableProperties.columnProperties(htmlPane, htmlDoc, edCommand, documentModifier);
				htmlPane.requestFocus();
				break;
			case 199:
				addUndo();
				break;
			case 346:
				bidiChange();
				break;
			case 268:
			case 269:
				populateStylesCombo();
				break;
			case 222:
				handleShowDocumentNavigator();
				break;
			case 243:
				handleBackgroundSpellChecking(e.getExtraString());
				break;
			case 328:
				createDiv();
				break;
			case 329:
				removeDiv();
				break;
			case 327:
				DivProperties.showDivPropertiesDialog(htmlPane, documentModifier);
				break;
			case 208:
				handleSelectNode(e);
				break;
			case 241:
				handleInsertTableWizard(e);
				break;
			case 245:
				ObjectTagUtils.insertObject(htmlPane, edCommand);
				htmlPane.requestFocus();
				break;
			case 246:
				ObjectTagUtils.showObjectPropertiesDialog(documentModifier, htmlPane, edCommand);
				htmlPane.requestFocus();
				break;
			case 244:
				HRUtils.showHRPropertiesDialog(documentModifier, htmlPane, edCommand);
				htmlPane.requestFocus();
				break;
			case 251:
				handleFormatPainterAction();
				break;
			case 233:
				enableUndo();
				break;
			case 232:
				disableUndo(e);
				break;
			case 238:
				handleParagraphMarkerAction();
				break;
			case 239:
				// Codes 239 and 240 only set the flag; handleParagraphMarkerAction does the
				// toggling, document property and repaint.
				showParagraphMarkers = true;
				break;
			case 240:
				showParagraphMarkers = false;
				break;
			case 300:
			case 301:
			case 313:
			case 316:
				checkTogglesOnSwingThread();
				break;
			case 284:
				setCaretPosition((Position) e.getExtraObject());
				break;
			case 267:
				FormsUtils.handleFormFieldPropertiesAction(documentModifier, htmlPane);
				break;
			case 266:
				FormsUtils.showFormPropertiesDialog(htmlPane);
				break;
			case 280:
				handleInsertTextAreaField();
				break;
			case 271:
				handleInsertTextField();
				break;
			case 276:
				handleInsertSubmitField();
				break;
			case 277:
				handleInsertResetField();
				break;
			case 281:
				handleInsertSelectField();
				break;
			case 279:
				handleInsertRadioField();
				break;
			case 272:
				handleInsertPasswordField();
				break;
			case 282:
				handleInsertImageField();
				break;
			case 273:
				handleInsertHiddenField();
				break;
			case 270:
				handleInsertForm();
				break;
			case 274:
				handleInsertFileField();
				break;
			case 278:
				handleInsertCheckboxField();
				break;
			case 275:
				handleInsertButtonField();
				break;
			case 291:
				autoSizeTable();
				break;
			case 312:
				this.importWordDocument(e.getExtraObject());
				break;
			case 242:
				HyperLinkUtils.removeHyperlink(documentModifier, htmlPane);
				checkTogglesOnSwingThread();
				break;
			case 259:
				handleReinitialize();
				break;
			case 294:
				handleReplaceWord(e);
				break;
			case 304:
		    case 305:
		    case 306:
		    	checkTogglesOnSwingThread();
		    	break;
			case 260:
				handleInsertDateTime();
				break;
			case 323:
				logCurrentState();
				break;
			case 228:
				handleLoadingComplete();
				break;
			case 261:
				// Printing uses the serialized design document, or the raw code-view text when in
				// source mode, along with the document base URL.
				String editorSource = getSource();
				if (this.bSource) {
					editorSource = this.textPane.getText();
				}
				PrintAction.print(editorSource, edCommand, htmlDoc.getBase().toExternalForm(), this.bSource);
				break;				
			case 235:
				InsertCommentAction.insertComment(edCommand, htmlPane);
				htmlPane.requestFocus();
				break;
			case 337:
				checkTogglesOnSwingThread();
				break;
			case 237:
				handleDoubleClick(e);
				break;
			case 253:
				htmlPane.requestFocus();
				break;
			case 333:
				handleAutoCorrect();
				break;
			default:
				break;
		}
	}


	/**
	 * Stops and detaches spell checking, then disables toggle tracking and cleans up track changes
	 * and the design pane.
	 */
	private void handleCleanup() {
		if (this.backgroundChecker != null) {
			this.removeSpellCheckItem();
			this.backgroundChecker.stop();
		}
		toggleTracker.disableForCleanup();
		this.trackChangesManager.cleanup();
		this.htmlPane.cleanup();
	}


	/**
	 * Sends event 1 with the code-view manager's canUndo state and event 0 with its canRedo state,
	 * each as the string "true" or "false".
	 */
	public void updateCanUndoRedoStatus() {
		edCommand.broadcastEvent(new TextEvent(this,1,String.valueOf(undo.canUndo()),0));
		edCommand.broadcastEvent(new TextEvent(this,0,String.valueOf(undo.canRedo()),0));				
	}


	/**
	 * Unwraps the DIV around the caret or selected element. Tracked changes inside it are
	 * accepted, its contents are serialized without the div tag, and the div range is removed. The
	 * contents are then inserted back at the caret, tagged as the div's first child was, and
	 * implied siblings next to the old position are turned into P.
	 */
	private void removeDiv() {
        flushTyping();
        
		Element el = findDiv();
		if (el == null) {
			log.warn("Attempt to delete section when not in a DIV tag");
			return;
		}

		Element parent = el.getParentElement();
		int indexInParent = ElementUtils.getIndexInParent(el);
		
		// Tracked changes inside the div are accepted before its contents are copied, so the copy
		// holds the accepted text.
		TrackChangesUtils.acceptChangesInRange(edCommand, el.getStartOffset(), el.getEndOffset());
		String html = getDivContents(el);
		if (log.isDebugEnabled()) {
			log.debug("Removing DIV with contents: " + html);
		}

		try {
			{
				int startOffset = el.getStartOffset();
				int endOffset = el.getEndOffset();

				// When the modifier reports that the removal was not applied, the caret moves to
				// the div's end so the re-inserted copy goes after it.
				boolean applied = documentModifier.remove(startOffset, endOffset);
				if (!applied) {
					htmlPane.setCaretPosition(endOffset);
				}
			}
			
			// An implied paragraph has no real tag to insert with, so P is used instead.
			Tag divFirstChildTag = ElementUtils.getTag(el.getElement(0));
			if (divFirstChildTag == Tag.IMPLIED) {
				divFirstChildTag = Tag.P;
			}
			
			documentModifier.insertHtml(htmlPane.getCaretPosition(), html,
                    divFirstChildTag, el.getParentElement());

			// indexInParent was taken before the removal; the elements on either side of that slot
			// are converted, when implied, so they are not left bare next to the unwrapped
			// content.
			if (indexInParent > 0) {
				convertElementToPIfImplied(parent.getElement(indexInParent - 1));
			}
			if (indexInParent + 1 < parent.getElementCount()) {
				convertElementToPIfImplied(parent.getElement(indexInParent + 1));
			}

			// Steps the caret back one position from where the insertion left it.
			htmlPane.setCaretPosition(htmlPane.getCaretPosition() - 1);
		}
		catch (BadLocationException e) {
			log.error("Unable to remove div", e);
		}
		
        flushTyping();
	}


	private void convertElementToPIfImplied(Element element) {
		if (ElementUtils.getTag(element) == Tag.IMPLIED) {
			convertElementFromImpliedToP(element);
		}
	}


	/**
	 * Uses the single selected element in element-selection mode, otherwise the character element
	 * at the caret, and walks up to the nearest DIV. It returns null when no DIV encloses it.
	 */
	private Element findDiv() {
		List selectedElements = htmlPane.getECaret().getSelectedElements();
		Element el = selectedElements.size() == 1
			? (Element) selectedElements.get(0)
			: htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
		el = ElementUtils.getAncestorWithTag(Tag.DIV, el);
		return el;
	}


	/**
	 * Implied children are first turned into real P elements so the writer emits their paragraph
	 * tags. The div's range is then written, cleaned with the user-setting filter, and stripped of
	 * the enclosing parent tags plus "div". Any failure yields an empty string.
	 */
	private String getDivContents(Element el) {
		final int startOffset = el.getStartOffset();
		int endOffset = el.getEndOffset();
		
		for (int i = 0; i < el.getElementCount(); i++) {
			Element child = el.getElement(i);
			convertElementToPIfImplied(child);
		}
		
		String html;
		try {
			StringWriter wString = new StringWriter();
			HTMLWriter wHTMLWrite = new LorvoriaHTMLWriter(wString, htmlDoc, 
					startOffset, endOffset - startOffset, this.config);
			wHTMLWrite.write();
			
			String sTemp = wString.toString();
			
			// remove unwanted styling 
			Filter filter = new Filter(edCommand);
			sTemp = filter.filterHTMLUserSettings(sTemp);
			
			//remove parent tags
			List l = LorvoriaHTMLWriter.getParentTags(el);
			l.add("div");
			
			sTemp = LorvoriaHTMLWriter.stripParentTags(sTemp, l);
			html = sTemp;
		}
		catch (Exception exception) {
			log.error("Failed to find currently selected text.", exception);
			html = "";
		}
		return html;
	}
	
	
	private void convertElementFromImpliedToP(Element child) {
		final MutableAttributeSet add = asf.ordered();
		add.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
		htmlDoc.setElementAttributes(child, add , null);
	}


	/**
	 * Wraps the current selection in a new DIV. The selected HTML is copied and a "<div>…</div>"
	 * copy is inserted after the selection, then the original selection is removed. Empty
	 * paragraphs left beside the div are removed, and the caret ends just inside it.
	 */
	private void createDiv() {
        flushTyping();
        
		String html = getHtmlOfSelectedText();
        
        final int start = htmlPane.getSelectionStart();
        final int end = htmlPane.getSelectionEnd();
        // Normalises the selection so that start is at most end, whichever way it was made.
        final int selectionStart = Math.min(start, end);
        final int selectionEnd = Math.max(start, end);
        
		int insertPoint = selectionEnd;
		
		insertPoint = adjustInsertPointToBeAfterSingleElement(selectionStart, selectionEnd, insertPoint);
		
		try {
			// Positions follow later insertions and removals, so after the copy is inserted and
			// the original removed they still mark the area around the new div.
			Position endOffset = htmlDoc.createPosition(insertPoint);
			Position startOffset = htmlDoc.createPosition(insertPoint - 1);
			
            int endParaLoc = selectionEnd;
            // In element-selection mode the selection end lies just past the element, so stepping
            // back one keeps the paragraph lookup inside the selected element.
            if (htmlPane.getECaret().isElementSelectionMode()) {
                endParaLoc -= 1;
            }
            
            Element el = htmlDoc.getParagraphElement(endParaLoc);
          
            // The caret move is bracketed so that the modifier ignores its last temporary
            // paragraph during the move.
            documentModifier.ignoreRequestForLastTemporaryParagraph(true);
            htmlPane.setCaretPosition(selectionEnd);
            documentModifier.ignoreRequestForLastTemporaryParagraph(false);
            
			// On Java 4 the insert point is clamped to the document length.
			if (VersionUtils.isJava4() && insertPoint > htmlDoc.getLength()) {
				insertPoint = htmlDoc.getLength();
			}

			documentModifier.insertHtml(insertPoint, "<div>" + html + "</div>",
                    Tag.DIV, ElementUtils.getDivInsertionAncestor(el));
			// The original selection is removed only after its copy has been inserted inside the
			// div.
			CustomAction.removeSelection(documentModifier, htmlDoc, selectionStart, selectionEnd);

			// The extra-paragraph cleanup runs only when the copied HTML contains markup.
			if (html.indexOf('<') != -1) {
				doEndStuff(startOffset.getOffset(), endOffset.getOffset());
			}
			
			htmlPane.setCaretPosition(Math.max(0, endOffset.getOffset() - 1));
		}
		catch (BadLocationException e) {
			log.error("Failed to insert DIV", e);
		}
		
        flushTyping();
	}


	/**
	 * Looks at the element holding the paragraph before endOffset, then at its parent. Cleanup is
	 * skipped inside list items, nested divs and table cells, and when the parent is a BODY with
	 * just one child.
	 */
	private void doEndStuff(int startOffset, int endOffset) throws BadLocationException {
		Element elment = htmlDoc.getParagraphElement(endOffset - 1);
		Element div = elment.getParentElement();
		Element parent = div.getParentElement();
		Tag parentTag = ElementUtils.getTag(parent);
		if (parentTag != Tag.LI) {
			//if not already in a list
            if (parentTag != Tag.DIV && parentTag != Tag.TD && 
                    !(parentTag == Tag.BODY && parent.getElementCount() == 1)) {
                removeExtraAddedParagraphs(startOffset, endOffset);
            }
		}
	}


	/**
	 * Removes the paragraphs at either end of the new div when they are empty P elements.
	 */
	private void removeExtraAddedParagraphs(int startOffset, int endOffset)
			throws BadLocationException {
		Element startParagraph = htmlDoc.getParagraphElement(startOffset);
		Element endParagraph = htmlDoc.getParagraphElement(endOffset);
		if (ElementUtils.getTag(startParagraph) == Tag.P 
				&& isEmptyParagraph(startParagraph)) {
			documentModifier.remove(startParagraph);
		}
		
		if (ElementUtils.getTag(endParagraph) == Tag.P
				&& isEmptyParagraph(endParagraph)) {
			documentModifier.remove(endParagraph);
		}
	}


	/**
	 * True when the element spans a single character, its line break; for example start 10 and end
	 * 11.
	 */
	private boolean isEmptyParagraph(Element paragraph) {
		return paragraph.getStartOffset() + 1 == paragraph.getEndOffset();
	}


	/**
	 * Returns an empty string when nothing is selected. Otherwise it broadcasts event 300 and
	 * reads the selected HTML from the command handler.
	 */
	private String getHtmlOfSelectedText() {
		String html = "";
        if (htmlPane.getSelectionStart() != htmlPane.getSelectionEnd()) {
            broadcastBasicEvent(300);

            html = EventUtils.getSelectedText(edCommand);
        }

		if (log.isDebugEnabled() && html.length() > 0) {
			log.debug("Creating DIV around HTML: " + html);
		}
		return html;
	}

	
	/** 
	 * Moves the insert point one position further when the selection lies
	 * within a single parent element and ends immediately before that
	 * parent element's break.
	 */
	private int adjustInsertPointToBeAfterSingleElement(int selectionStart,
			int selectionEnd, int insertPoint) {
		// For example, a selection from 5 to 9 in a paragraph spanning 0 to 10 ends at 10 - 1, so
		// the insert point moves from 9 to 10.
		Element startChar = htmlDoc.getCharacterElement(selectionStart);
		Element endChar = htmlDoc.getCharacterElement(selectionEnd);
		
		if (startChar.getParentElement() == endChar.getParentElement()) {
            //the selection is probably part of the same element/object
			if (selectionEnd == endChar.getParentElement().getEndOffset() - 1) {
                //the selection end is immediately before the parent elements break
				insertPoint++;
			}
		}
		return insertPoint;
	}

	
	/**
	 * Wraps the code-view selection in the style's tag, SPAN when the style has none, with a class
	 * attribute when the style defines a class.
	 */
	private void insertFontStyleInCodeView(final TextEvent e) {
		UpdatingStyleAction action = ensureStyleIsUpdatingStyleAction(e.getExtraObject());
		HTML.Tag tag = action.getTag();
		if (tag == null ) {
			tag = HTML.Tag.SPAN;
		}
		String openTag = tag.toString();
		if (action.getStyleClass() != null) {
			openTag += " class=\"" + action.getStyleClass() + '"';
		}
		replaceTextPaneSelection("<" + openTag + ">", "</" + tag.toString() + ">");
	}

	
	/**
	 * Wraps the selection and then reselects the original text inside the new tags. With a
	 * selection from 10 to 15 ("hello") and "<em>" before it, the text becomes "<em>hello</em>"
	 * and the selection moves to 14 to 19. With no selection both ends shift by the same amount,
	 * leaving the caret between the tags.
	 */
	void replaceTextPaneSelection(String beforeCursor, String afterCursor) {
		int caretPos = textPane.getSelectionStart();
		int endPos = textPane.getSelectionEnd();
		
		String selectedText = textPane.getSelectedText();
		if (selectedText == null) {
			selectedText = "";
		}
		insertTextToTextPane(beforeCursor + selectedText + afterCursor);
		textPane.setSelectionStart(caretPos + beforeCursor.length());
		textPane.setSelectionEnd(endPos + beforeCursor.length());
	}


	/**
	 * While compoundTextUndo is set, undoableEditHappened collects every edit produced by
	 * replaceSelection into one compound edit. mergeCompoundTextEdits then adds it as a single
	 * undo step.
	 */
	private void insertTextToTextPane(String text) {
		compoundTextUndo = true;
		textPane.replaceSelection(text);
		compoundTextUndo = false;
		mergeCompoundTextEdits();
	}


	private void handleLoadingComplete() {
		this.checkIfTrackChangesShouldBeEnabled();
	}


	private void logCurrentState() {
		if (log.isDebugEnabled()) {
			log.debug("Current source: " + getSource());
			log.debug("Dumping internal document state.");
			htmlDoc.dump(System.err);
			log.debug("Caret mark: " + htmlPane.getCaret().getMark());
			log.debug("Caret dot: " + htmlPane.getCaret().getDot());
		}
	}


	/**
	 * Turns on track changes, by a queued broadcast of event 296, when the loaded document already
	 * holds tracked operations or the config item "wysiwygeditor.enabletrackchanges" is "true".
	 */
	private void checkIfTrackChangesShouldBeEnabled() {
		if (haveOperations() || enableTrackChangesInConfig()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					edCommand.broadcastEvent(new TextEvent(this, 296, null,  -1));
				}
			});
		}
	}


	private boolean haveOperations() {
		return this.operationManager.getOperationCount() > 0;
	}


	private boolean enableTrackChangesInConfig() {
		return this.config.getItem("wysiwygeditor.enabletrackchanges").equalsIgnoreCase("true");
	}


	/**
	 * Supported only on Windows. The clipboard's current contents are saved, the import runs (from
	 * a File when one is given, otherwise from the document), and its result is pasted. The
	 * finally block puts the saved clipboard contents back even when the import declines or fails.
	 */
	private void importWordDocument(Object object) {
		if (!VersionUtils.IS_WINDOWS) {
			log.error("Unable to import word document, feature only supported on Windows");
			return;
		}
		
		Clipboard cb= java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable t = cb.getContents(this);
		try {
			if (object instanceof File) {
				if (!WordImportFunction.importFile(JOptionPane.getFrameForComponent(this), (File)object)) {
					return;
				}
			}
            else if (!WordImportFunction.importDocument(this)) {
                return;
            }

            paste();
		}
		catch (Exception e) {
            log.error("Failed to filter Word content.", e);
		}
		finally {
			cb.setContents(t, null);
		}
	}


	/**
	 * Selects the word at the caret and then replaces it with the event's string.
	 */
	private void handleReplaceWord(TextEvent e) {
		new SelectWordAction().actionPerformed(new ActionEvent(htmlPane, ActionEvent.ACTION_PERFORMED, null));
		replaceSelection(e.getExtraString());
	}


	private void handleInsertImageField() {
		createFormsUtils().insertImageFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertSelectField() {
		createFormsUtils().insertSelectFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertTextAreaField() {
		createFormsUtils().insertTextAreaFieldAction();
		this.checkTogglesAndRequestFocus();
	}

	
	private void handleInsertRadioField() {
		createFormsUtils().insertRadioFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertCheckboxField() {
		createFormsUtils().insertCheckboxFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertResetField() {
		createFormsUtils().insertResetFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertSubmitField() {
		createFormsUtils().insertSubmitFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	/**
	 * Builds a new forms helper for each call; the form-field handlers share no state through it.
	 */
	private FormsUtils createFormsUtils() {
		return new FormsUtils(documentModifier, htmlPane);
	}


	private void handleInsertButtonField() {
		createFormsUtils().insertButtonFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertFileField() {
		createFormsUtils().insertFileFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertHiddenField() {
		createFormsUtils().insertHiddenFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertPasswordField() {
		createFormsUtils().insertPasswordFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertTextField() {
		createFormsUtils().insertTextFieldAction();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertForm() {
		createFormsUtils().insertFormAction();
		this.checkTogglesAndRequestFocus();
	}

	
	/**
	 * The dialog's owner is the enclosing Dialog or Frame. On save it broadcasts event 82 with
	 * extra int 2, which raiseEvent sends to handleCustomAction; in the code view that path
	 * inserts the text directly.
	 */
	private void handleInsertDateTime() {
		final InsertDateTimeDialog dt = (UIUtils.getWindowForComponent(this) instanceof Dialog) 
		? new InsertDateTimeDialog((Dialog) UIUtils.getWindowForComponent(this))
			: new InsertDateTimeDialog((Frame) UIUtils.getWindowForComponent(this));
		dt.setReturnFocusTo(htmlPane);
		dt.addDialogSaveListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				edCommand.broadcastEvent(new TextEvent(this, 82, dt.getDate(), 2));
			}
		});
		dt.setVisible(true);
	}
	

	/**
	 * Stops the old checker, detaches it and clears its highlights, then builds a new one.
	 * createBackgroundChecker already queues addSpellCheckItem, and the modifier hand-off and
	 * attach here repeat that work synchronously so that the recheck runs now.
	 */
	private void handleReinitialize() {
		if (backgroundChecker != null) {
			backgroundChecker.stop();
			removeSpellCheckItem();
			backgroundChecker.removeHighlights();
		}
		createBackgroundChecker();
		
		this.documentModifier.setBackgroundChecker(backgroundChecker);

		this.addSpellCheckItem();
		
		backgroundChecker.recheckAll();
	}


	/**
	 * A null argument toggles the current state; otherwise only "true", in any case, enables
	 * checking. Asking for the current state returns without doing anything. For example, with
	 * checking on, both null and "false" turn it off.
	 */
	private void handleBackgroundSpellChecking(String extraString) {
		boolean shouldEnable = !this.enableBackGroundChecker;
		if (extraString != null) {
			shouldEnable = "true".equalsIgnoreCase(extraString);
		}
		
		if (shouldEnable == this.enableBackGroundChecker) {
			return;
		}
		
		this.enableBackGroundChecker = shouldEnable;
		backgroundChecker.setEnabled(enableBackGroundChecker);
		if (enableBackGroundChecker) {
			backgroundChecker.resume();
			htmlPane.repaint();
		}
		else {
			backgroundChecker.stop();
			backgroundChecker.removeHighlights();
		}
		
		htmlPane.repaint();
	}

    
    private void handleShowDocumentNavigator() {
		checkTogglesOnSwingThread();
    }
    
    
    /**
     * With no previous sibling, the line-break element itself is selected.
     */
    private void handleSelectNode(TextEvent e) {
    	Element element = (Element) e.getExtraObject();
        try {
            // a leaf holding only the line break is replaced by its previous sibling
            if (element != null && element.isLeaf()) {
                int startOffset = element.getStartOffset();
                int endOffset = element.getEndOffset();
                String elementText = this.htmlPane.getDocument().getText(startOffset,endOffset - startOffset);
                if (elementText.equals("\n")) {
                    int offsetPreviousContent = ElementUtils.getIndexInParent(element) - 1;
                    Element contentParent = element.getParentElement();
                    if (offsetPreviousContent >= 0) {
                        element = contentParent.getElement(offsetPreviousContent);
                    }
                }
            }
            this.getECaret().selectElement(element);
        }
        catch (BadLocationException exception) {
        	log.debug("Bad Location in handleSelectNode", exception);
        }
    }


    /**
     * The dimension's height gives the row count and its width the column count. The other table
     * settings are fixed here.
     */
    private void handleInsertTableWizard(TextEvent e) {
        Dimension d = (Dimension) e.getExtraObject();
        Hashtable settings = new Hashtable();
    	
    	settings.put("rowcount", String.valueOf(d.height));
	    settings.put("colcount", String.valueOf(d.width));
    	settings.put("border", "1");
    	settings.put("cellpadding", "0");
    	settings.put("cellspacing", "0");
    	settings.put("width", "100");
    	settings.put("widthtype", "2");
    	    	    	
    	TableAction.insertTable(edCommand, htmlPane, settings);
    	
    	htmlPane.requestFocus();
    }
	

	/**
	 * Flips the marker flag, stores it on the document for the views, and announces the new state
	 * with event 239 (shown) or 240 (hidden).
	 */
	private void handleParagraphMarkerAction() {
		showParagraphMarkers = !showParagraphMarkers;
		htmlDoc.putProperty("showParagraphMarker", showParagraphMarkers);
		
		int action = showParagraphMarkers ? 239 : 240;
		this.edCommand.broadcastEvent(new TextEvent(this, action, null, -1));
			
		htmlPane.repaint();
	}
	

	/**
	 * Unlike most handlers, this turns typing undo off and back on unconditionally instead of
	 * restoring the earlier state. It takes an undo snapshot and restores the selection after the
	 * indent change.
	 */
	private void handleIndentOutdent(TextEvent e) {
        this.disableUndo();
    	
        int iStart = this.htmlPane.getSelectionStart();
        int iEnd = this.htmlPane.getSelectionEnd();
    	
    	this.addUndo();
    	edCommand.setIsDirty(true);
    	IndentUtils.changeIndentAction(e, documentModifier, htmlPane, this.config);

        setHtmlPaneSelection(iStart, iEnd);

        this.enableUndo();
        this.checkToggles();
	}


	
	/**
	 * Like the other inline formatting handlers, this brackets the change with flushTyping calls
	 * and refreshes the toggles afterwards.
	 */
	private void handleStrike() {
        flushTyping();
        
		new StrikeUtils().performAction(documentModifier, htmlPane, htmlKit);
    	this.checkToggles();
        flushTyping();
	}


	private void handleRemoveFormatting() {
		RemoveFormattingAction.removeFormattingAction(documentModifier, htmlPane, htmlKit);
    	this.checkToggles();
	}


	private void handleSub() {
        flushTyping();
        
		SupSubUtils.subAction(documentModifier, htmlPane);
		this.checkToggles();
        flushTyping();
	}


	private void handleSup() {
        flushTyping();
        
		SupSubUtils.supAction(documentModifier, htmlPane);
		this.checkToggles();
        flushTyping();
	}


	/**
	 * Toggles gridlines and updates the document property. Typing undo is turned off here and not
	 * turned back on within this method.
	 */
	private void handleGridlines() {
		edCommand.setGridlines(!edCommand.getGridlines());
		
		disableUndo();
        handleSectionGridLines(htmlDoc);
		
		htmlPane.revalidate();
		htmlPane.repaint();
	}
    
    /**
     * DIV gridlines show only when gridlines are on and the config item
     * "wysiwygEditor.showsectiongridlines" is not "false"; a missing item counts as shown.
     */
    void handleSectionGridLines(HTMLDocument document) {
        boolean show = true;
        if ("false".equalsIgnoreCase(this.config.getItem("wysiwygEditor.showsectiongridlines"))) {
            show = false;
        }
        document.putProperty("showDIVGridLines", Boolean.valueOf(edCommand.getGridlines() && show));
    }


    /**
     * Runs only when exactly one cell is at the cursor. The caret state is saved around
     * maybeAppendP because appending a trailing paragraph can move the caret.
     */
    private void handleSplitCell() {
		if (getECaret().getCellsAtCursor().size() == 1) {
			this.disableUndo();
			this.addUndo();
			
            CaretState state = getECaret().getCaretState();
			maybeAppendP();
            getECaret().restoreCaretState(state);
			
			TableAction.splitCells(htmlPane, documentModifier);
			this.checkToggles();
			this.enableUndo();
		}
	}


	private void handleTableProperties() {
		TableProperties.tablePropertiesAction(edCommand, this, htmlPane, documentModifier);
		this.checkTogglesAndRequestFocus();
	}


	private void handleRemoveBookmark() {
		BookmarkUtils.removeBookmark(documentModifier, htmlPane);
		htmlKit.updateInputAttributes(htmlPane);
		this.checkToggles();
	}


	private void handleBookmark() {
		BookmarkUtils.bookmarkAction(documentModifier, htmlPane, this.config.getItem("hyperlinks.bookmarks.class"), getUseNameInBookmarks());
		this.checkTogglesAndRequestFocus();
	}


	/**
	 * Only the config value "true", in any case, enables name attributes on bookmarks.
	 */
	private boolean getUseNameInBookmarks() {
		String useName = config.getItem("wysiwygEditor.useNameInBookmarks");
		return useName != null && useName.length() > 0 && "true".equalsIgnoreCase(useName);
	}


	private void handleFontSize(TextEvent e) {
        flushTyping();
        
		new FontSizeUtils(e).performAction(documentModifier, htmlPane, htmlKit);
		this.checkToggles();
        flushTyping();
	}


	private void handleFontType(TextEvent e) {
        flushTyping();
        
		new FontFaceUtils(e.getExtraString()).performAction(documentModifier, htmlPane, htmlKit);
		this.checkToggles();
        flushTyping();
	}


	private void handleAlignRight() {
		this.handleAlign("right");
	}


	private void handleAlignCenter() {
		handleAlign("center");
	}

	
	private void handleAlignLeft() {
		handleAlign("left");
	}


	/**
	 * The finally block restores typing undo even if the alignment throws, so a failure cannot
	 * leave undo switched off.
	 */
	private void handleAlign(String align) {
		boolean listening = checkForListenerAndDisableUndo();
		try {
			this.addUndo();
			AlignUtils.alignAction(documentModifier, htmlPane, align);
			edCommand.setIsDirty(true);
			this.checkTogglesAndRequestFocus();
		}
		finally {
			this.enableUndoIfWasListening(listening);
		}
	}

  
    /**
     * Refreshes the old-page snapshot only after an addUndo, then registers the typing listener if
     * it is missing.
     */
    public void enableUndo() {
		if (undoAdded) {
			this.undoHandler.setOldPage(getText(), getCaretState());
		}
		registerDocumentListener();
	}


	/**
	 * Writes into the event's extra string whether typing undo was on ("true" or "false") before
	 * turning it off, so the sender can restore it later.
	 */
	private void disableUndo(TextEvent e) {
		e.setExtraString(String.valueOf(this.isDocumentListenerRegistered()));
		this.disableUndo();
	}

	/**
	 * Clearing undoAdded means a later enableUndo will not refresh the snapshot unless addUndo has
	 * run in between.
	 */
	public void disableUndo() {
		undoAdded = false;
		htmlDoc.removeDocumentListener(this);
	}

	private void handleUnderline() {
        flushTyping();
        
		new UnderlineUtils().performAction(documentModifier, htmlPane, htmlKit);
    	this.checkToggles();
        flushTyping();
	}


	private void handleItalic() {
        flushTyping();
        
    	EmphaticStyleUtils.italic().performAction(documentModifier, htmlPane, htmlKit, this.isLogicalEmphasis());
    	this.checkToggles();
        flushTyping();
    }
    
            
	private void handleBold() {
        flushTyping();
        
    	EmphaticStyleUtils.bold().performAction(documentModifier, htmlPane, htmlKit, this.isLogicalEmphasis());
    	this.checkToggles();
        flushTyping();
	}

	
	/**
	 * Logical emphasis is the default. Only the config value "false" turns it off, and a null
	 * config also gives false.
	 */
	private boolean isLogicalEmphasis() {
		return this.config != null && !"false".equalsIgnoreCase(this.config.getItem("htmlFilter.logicalEmphasis"));
	}
	

	private void handleMenuHighlight(TextEvent e) {
		String strColor = getColorSelectedFromPopup(e, HighlightUtils.getFontColor(htmlPane));
		if (strColor != null) {
            flushTyping();
            
			new HighlightUtils(strColor).performAction(documentModifier, htmlPane, htmlKit);
            flushTyping();
        }
		
		this.checkToggles();
		UIUtils.requestFocusOnSwingThread(htmlPane);	}


	/**
	 * Uses the event's colour string when it is non-empty. Otherwise it presets the colour chooser
	 * to the current colour and asks the user. Callers skip the change when this returns null.
	 */
	private String getColorSelectedFromPopup(TextEvent e, String defaultColor) {
		String strColor;
		if (e.getExtraString() != null && !e.getExtraString().equalsIgnoreCase("")) {
			strColor = e.getExtraString();
		}
        else {
            UIUtils.setColorChooserValue(edCommand.getColorChooser(), defaultColor, htmlDoc.getStyleSheet());
            
            strColor = UIUtils.getColorFromChooser(this, edCommand);
		}
		return strColor;
	}


	private void handleDefaultCursor() {
		htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		if (textPane != null) {
			textPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}
	

	private void handleWaitCursor() {
		htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (textPane != null) {
			textPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}
	

	/**
	 * In the code view, event int 2 means the string is URL-decoded in the document charset,
	 * falling back to the default decoding, and inserted as text. In the design view the flags
	 * from TextEventBehavior decide whether an undo point is made, whether the caret state is
	 * restored after the action, and whether focus returns to the pane. Constructing CustomAction
	 * performs the action.
	 */
	private void handleCustomAction(TextEvent e) {
		String extraString = e.getExtraString();
        int extraInt = e.getExtraInt();
		if (bSource && extraInt == 2) {
            String text;
            try {
                text = URLUtils.decode(extraString, edCommand.getCharset());
            }
            catch (UnsupportedEncodingException ex) {
                log.error("Failed to decode string to insert with correct charset.", ex);
                text = URLUtils.decode(extraString);
            }
			insertHtmlInCodeView(text);
			return;
		}
		
        boolean wasListening = checkForListenerAndDisableUndo();
		TextEventBehavior eventBehavior = new TextEventBehavior(extraInt);
		
		if (eventBehavior.createsUndoPoint()) {
            this.addUndo();
        }
		
		CaretState caretState = htmlPane.getCaretState();

		new CustomAction(extraInt, e.getExtraObject(), documentModifier, edCommand, this, edCommand.getCharset());
		
		if (eventBehavior.changesCaretState()) {
			try {
				htmlPane.restoreCaretState(caretState);
			}
			catch (Exception ex) {
				log.error("Caught exception while resetting caret position after custom action.", ex);
			}
		}
		
		enableUndoIfWasListening(wasListening);		

		if (eventBehavior.needsFocusAfterEvent()) {
			htmlPane.requestFocus();
		}
        this.checkTogglesOnSwingThread();
	}


	/**
	 * The marker splits the text into the parts before and after the caret. For example
	 * "<b>##ephoxcursor##</b>" wraps the selection in "<b>" and "</b>"; text without the marker is
	 * inserted as is.
	 */
	private void insertHtmlInCodeView(String text) {
		int cursorPos = text.indexOf("##ephoxcursor##");
		if (cursorPos > -1) {
			String beforeCursor = text.substring(0, cursorPos);
			String afterCursor = text.substring(cursorPos + "##ephoxcursor##".length());
			this.replaceTextPaneSelection(beforeCursor, afterCursor);
		}
		else {
			insertTextToTextPane(text);
		}
	}


	void handlePasteSpecial() {
		this.paste(4);
		this.htmlPane.requestFocus();
	}
	

	/**
	 * The caret goes back to the old selection start, clamped to the last offset: a start of 120
	 * in a document of length 100 becomes 99. Table mode is then left.
	 */
	private void handleMergeCells() {
		this.disableUndo();
		this.addUndo();
		
		int oldSelectionStart = this.htmlPane.getSelectionStart();
		this.disableUndo();

		TableAction.mergeCells(operationManager, documentModifier, htmlPane);
		this.htmlPane.setCaretPosition(Math.min(oldSelectionStart, this.htmlPane.getDocument().getLength() -1));
		this.getECaret().setTableMode(false);

		this.enableUndo();
		this.checkTogglesAndRequestFocus();
	}


	private void handleInsertColumn() {
		this.disableUndo();
		this.addUndo();

		TableAction.insertColumn(documentModifier, htmlPane, 0, 1);

		this.enableUndo();
		this.checkTogglesAndRequestFocus();		
	}

	private void handleInsertRow() {
		this.disableUndo();
		this.addUndo();

		TableAction.insertRow(operationManager, htmlPane, htmlDoc, 1, 1);

		this.enableUndo();
		this.checkTogglesAndRequestFocus();				
	}


	/**
	 * Acts only when the caret is in a table and the dialog returns OK; focus and toggles are
	 * refreshed in either case.
	 */
	private void handleInsertRowCol() {
		if (TableAction.isTable(this.htmlDoc, htmlPane.getCaretPosition())) {
			final InsertRowColDialog rowcolDialog = new InsertRowColDialog(htmlPane);
			rowcolDialog.show();
			if (rowcolDialog.getOption() == JOptionPane.OK_OPTION) {
				this.disableUndo();
				this.addUndo();
			
				// Insert type ROW_INSERT inserts rows. Any other value inserts columns.
				if (rowcolDialog.getInsertType() == TableAction.ROW_INSERT) {
					TableAction.insertRow(operationManager, htmlPane, htmlDoc, 
						rowcolDialog.getInsertLocation(),
						rowcolDialog.getInsertNumber());
				}
				else {
					TableAction.insertColumn(documentModifier, htmlPane, 
						rowcolDialog.getInsertLocation(),
						rowcolDialog.getInsertNumber());
				}
			
				this.enableUndo();
				htmlPane.requestFocus();
			}
		}
		this.checkTogglesAndRequestFocus();				
	}


	private void handleInsertCell() {
        boolean wasListening = this.checkForListenerAndDisableUndo();
        
		this.addUndo();
		edCommand.setIsDirty(true);
		
		TableAction.insertCell(documentModifier, htmlPane);
		
		enableUndoIfWasListening(wasListening);
		this.checkTogglesAndRequestFocus();
	}


	private void handleDeleteCell() {
		boolean wasListening = this.checkForListenerAndDisableUndo();

		this.addUndo();
		edCommand.setIsDirty(true);

		TableAction.delCell(htmlPane, htmlDoc, documentModifier);

		enableUndoIfWasListening(wasListening);
		this.checkTogglesAndRequestFocus();
	}


    private void handleDeleteColumn(Collection selection) {
		boolean wasListening = this.checkForListenerAndDisableUndo();
		
		this.addUndo();
		edCommand.setIsDirty(true);
		
		TableAction.delCol(htmlPane, documentModifier, selection);
		
		enableUndoIfWasListening(wasListening);
		this.checkTogglesAndRequestFocus();				
	}


	/**
	 * Unlike the other table deletions, typing undo is not toggled and the toggles are not
	 * refreshed here.
	 */
	private void handleDeleteTable(Element el) {
		this.addUndo();
		edCommand.setIsDirty(true);
		
		TableAction.delTable(documentModifier, el);
	}

	void handleDeleteRow(Collection selection) {
		boolean wasListening = this.checkForListenerAndDisableUndo();
	
		this.addUndo();
		edCommand.setIsDirty(true);		
		
		TableAction.delRow(documentModifier, selection);

		enableUndoIfWasListening(wasListening);		
		this.checkTogglesAndRequestFocus();				
	}


	private void handleCellProperties() {
	    boolean wasListening = this.checkForListenerAndDisableUndo();

	    this.addUndo();
	    TableProperties.cellProperties(this, htmlPane, edCommand, documentModifier);
		
		enableUndoIfWasListening(wasListening);
		this.checkTogglesAndRequestFocus();				
	}


	/**
	 * The undo snapshot and the insertion happen only when the dialog was confirmed. The old
	 * selection is restored afterwards.
	 */
	private void handleInsertTable() {
		InsertTableDialog insTable = new InsertTableDialog(htmlPane, edCommand, htmlDoc);
		insTable.setVisible(true);

		if (insTable.isOk()) {
	        boolean wasListening = this.checkForListenerAndDisableUndo();

			this.addUndo();
			int oldSelectionStart = this.htmlPane.getSelectionStart();
			int oldSelectionEnd = htmlPane.getSelectionEnd();

			Hashtable settings = insTable.getSettings();
			edCommand.setIsDirty(true);
			TableAction.insertTable(edCommand, htmlPane, settings);
						
            setHtmlPaneSelection(oldSelectionStart, oldSelectionEnd);

			enableUndoIfWasListening(wasListening);
		}
		htmlPane.requestFocus();
	}


	private void handleInsertImageAction() {
		new InsertImageAction(htmlPane, htmlDoc, "server", edCommand);
		edCommand.setIsDirty(true);
		htmlPane.requestFocus();
	}


	private void handleInsertLocalImage() {
        boolean wasListening = this.checkForListenerAndDisableUndo();
		this.addUndo();
		new InsertImageAction(htmlPane, htmlDoc, "local", edCommand);
		edCommand.setIsDirty(true);
		
		enableUndoIfWasListening(wasListening);		
		htmlPane.requestFocus();
	}


	private void handleEditCustomTag() {
        boolean wasListening = this.checkForListenerAndDisableUndo();

		this.addUndo();
		CustomTagEditor.editTag(edCommand, htmlPane);

		enableUndoIfWasListening(wasListening);
		htmlPane.requestFocus();
	}


	private void handleOrderedListAction() {
		this.handleListAction(0);
	}


	private void handleUnorderedListAction() {
		this.handleListAction(1);
	}

	
	/**
	 * The list type is passed through unchanged: 0 from the ordered-list handler and 1 from the
	 * unordered one.
	 */
	private void handleListAction(int listAction) {
        boolean wasListening = this.checkForListenerAndDisableUndo();
		
		this.addUndo();

		ListActions.listAction(htmlPane, listAction);		
		edCommand.setIsDirty(true);
		
		enableUndoIfWasListening(wasListening);		
		this.checkTogglesAndRequestFocus();
	}


	private void handleMenuColorAction(TextEvent e) {
		String strColor = getColorSelectedFromPopup(e, FontColorUtils.getFontColor(htmlPane));
		if (strColor != null) {
            flushTyping();
            
			// Only the config value "true" for "htmlfilter.useFontColor" makes colour changes use
			// font tags.
			boolean useFontTag = "true".equalsIgnoreCase(this.config.getItem("htmlfilter.useFontColor"));
			
            FontColorUtils fontColorUtils = new FontColorUtils(strColor, useFontTag);
            
			fontColorUtils.performAction(documentModifier, htmlPane, htmlKit);
            flushTyping();
        }
		this.checkToggles();
		UIUtils.requestFocusOnSwingThread(htmlPane);
	}

	
	/**
	 * Runs only inside a list. Whether the item had a value attribute is captured before the
	 * dialog opens, so setListItemProp can tell an added value from one that was already there.
	 * The save listener makes its own undo point and restores undo in a finally block.
	 */
	private void doListPropertiesAction() {
		if (ListActions.isList(htmlPane) != ListActions.NONE) {
			final MutableAttributeSet listProp = ListActions.getListProp(htmlPane, htmlDoc);
            final MutableAttributeSet listItemProp = ListActions.getListItemProp(htmlPane, htmlDoc);
            final boolean hadItemValue = listItemProp.isDefined(HTML.Attribute.VALUE);

			final ListPropertiesDialog listProps = new ListPropertiesDialog(this, listProp, listItemProp, edCommand.getConfig());
			listProps.addDialogSaveListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					boolean listening = checkForListenerAndDisableUndo();
					try {
						addUndo();
						ListActions.setListProp(documentModifier, htmlPane, listProps.getListSettings());
						ListActions.setListItemProp(documentModifier, htmlPane, htmlDoc, listProps.getListItemSettings(), hadItemValue);
					}
					finally {
						enableUndoIfWasListening(listening);
					}
				}
			});
			
			listProps.setVisible(true);
			htmlPane.requestFocus();
		}
	}


	/**
	 * The style is applied as XML output when the config asks for it. Typing undo is turned back
	 * on unconditionally afterwards.
	 */
	private void applyStyle(Object s) {
        this.disableUndo();

		this.addUndo();
		
		Object style = ensureStyleIsUpdatingStyleAction(s);
		
		new FontStyleAction().applyStyle(documentModifier, htmlPane, 
			(UpdatingStyleAction) style, this.config.isXMLOutput());
		
		this.enableUndo();
		this.checkTogglesAndRequestFocus();
	}


	/**
	 * Any non-action argument is turned into a new action through its toString. For example, the
	 * name "note" gives an action whose "value" is "note".
	 */
	private UpdatingStyleAction ensureStyleIsUpdatingStyleAction(Object style) {
		if (style instanceof UpdatingStyleAction) {
			return (UpdatingStyleAction)style;
		}
		
		String styleName = style.toString();
		UpdatingStyleAction newStyle = new UpdatingStyleAction(edCommand);
		newStyle.putValue("value", styleName);
		
		return newStyle;
	}


	private void autoSizeTable() {
		this.disableUndo();
		this.addUndo();

		TableAutoFit.autoFit(htmlPane, documentModifier, this.config);

		this.enableUndo();
		htmlPane.requestFocus();
	}

	
	/**
	 * Copies every image attribute except those named "name" and "a" for the dialog to edit. It
	 * stops when there is no image or when the element is a custom tag. On OK it makes an undo
	 * point and applies the settings, and it broadcasts event 345 with the image element when the
	 * size changed.
	 */
	private void handleImageProperties() {
		Element imgEl;
		
		Hashtable oldAttributes = new Hashtable(10);
		
		imgEl = ImageUtils.getImageElement(htmlPane);
		if (imgEl == null) {
            log.error("Image properties selected with no image available.");
			return;
		}
		
		AttributeSet attr = imgEl.getAttributes();
        if (ImageUtils.isCustomTag(imgEl)) {
            log.error("Attempting to edit properties of a custom tag via image properties.");
            return;
        }
        
		Object name;
		Enumeration enumerator = attr.getAttributeNames();
		while (enumerator.hasMoreElements()){
			name = enumerator.nextElement();
			if (!(name.toString().equals("name") || name.toString().equals("a"))) {
				oldAttributes.put(name, attr.getAttribute(name));
			}
		}
		ImagePropertiesDialog imagePropDialog = new ImagePropertiesDialog(
			JOptionPane.getFrameForComponent(this),
			oldAttributes,
			String.valueOf(htmlDoc.getBase()),
			htmlPane);
		imagePropDialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				htmlPane.requestFocus();
			}
		});
		imagePropDialog.setVisible(true);
		if (imagePropDialog.getOption() == JOptionPane.OK_OPTION) {
			this.disableUndo();
			this.addUndo();
			ImageUtils.applyImageProperties(imgEl, imagePropDialog.getSettings(), documentModifier);
			
			if (imagePropDialog.sizeChanged()) {
				edCommand.broadcastEvent(new TextEvent(this, 345, imgEl, -1));
			}

			this.enableUndo();
		}
	}

	/**
	 * Offsets past the document end are clamped to its length. Any failure only produces a debug
	 * log.
	 */
	public void setCaretPosition(Position pos) {
		try {
			int offset = pos.getOffset();
			if (offset > htmlDoc.getLength()) {
				offset = htmlDoc.getLength();
			}
			htmlPane.setCaretPosition(offset);
		}
		catch (Exception e) {
			log.debug("Failed to scroll to: " + pos.getOffset());
		}
	}
	
	
	/**
	 * When the body holds a single element that is not paragraph-type, that element is selected as
	 * a whole. Otherwise the full body range is selected.
	 */
	protected void selectAll() {
		Element html = htmlDoc.getDefaultRootElement();
		Element body = null;
		
		for(int i = 0; i < html.getElementCount(); i++) {
			if(html.getElement(i).getName().equalsIgnoreCase("body")) {
				body = html.getElement(i);
				break;
			}
		}

		if (body != null) {
			if (body.getElementCount() == 1 && 
				TagStyleTypes.getElementType(ElementUtils.getTag(body.getElement(0))) != TagStyleTypes.TYPE_PARAGRAPH) {
				htmlPane.getECaret().selectElement(body.getElement(0));
			}
			else {
				setHtmlPaneSelection(body.getStartOffset(), body.getEndOffset());
			}
		}
		else {
            log.debug("Could not find body.");
        }
	}

	
	private void setHtmlPaneSelection(int startOffset, int endOffset) {
		htmlPane.setSelectionStart(startOffset);
		htmlPane.setSelectionEnd(endOffset);
	}
	

	/**
	 * Announces event 254 and copies the current input attributes; the copy is applied on the next
	 * mouse release.
	 */
	protected void handleFormatPainterAction() {
        this.edCommand.broadcastSimpleEvent(254);
		MutableAttributeSet set = htmlPane.getInputAttributes();

		paintFormat = this.asf.clone(set);

        htmlPane.requestFocus();
    }
	
	
	/**
	 * After the inline change, a fresh document is swapped in and htmlDoc is swapped back, which
	 * makes the pane rebuild its views for htmlDoc. Caret and selection are restored, and typing
	 * undo is turned on unconditionally.
	 */
	private void handleCustomInlineAction(TextEvent e) {
		disableUndo();

        int oldCaretPosition = htmlPane.getCaretPosition();
		int oldStartPosition = htmlPane.getSelectionStart();
		int oldEndPosition = htmlPane.getSelectionEnd();

		new CustomInlineUtils(ETag.getDeclaredETag(e.getExtraString())).
			performAction(documentModifier, htmlPane, htmlKit);

		htmlPane.setDocument(createHTMLDocument());
		htmlPane.setDocument(htmlDoc);
		htmlPane.setCaretPosition(oldCaretPosition);
		setHtmlPaneSelection(oldStartPosition, oldEndPosition);
		enableUndo();
		htmlKit.updateInputAttributes(htmlPane);
		this.checkTogglesAndRequestFocus();
	}

	
	private void checkTogglesAndRequestFocus() {
		checkToggles();
		htmlPane.requestFocus();
	}


	/**
	 * The three counts are passed to message 232 in the order: characters with spaces, words,
	 * characters without spaces.
	 */
	protected void wordCount() {
	    try {
            int iWordCount = EventUtils.getWordCount(htmlDoc, operationManager);
            int iCharCountNoSpace = EventUtils.getCharacterCount(htmlDoc, operationManager, false);
            int iCharCount = EventUtils.getCharacterCount(htmlDoc, operationManager, true);
    
            String[] args = {String.valueOf(iCharCount),
                             String.valueOf(iWordCount),
                             String.valueOf(iCharCountNoSpace)};

            String sMessage = Languages.getString(232, args);
            JOptionPane.showMessageDialog(this, sMessage, Languages.getString(261),
                                          JOptionPane.INFORMATION_MESSAGE);
		}
	    catch (Exception exp) {
	        log.error("Exception while trying in Word Count.", exp);
	    }
	}
    

	/**
	 * In the code view this only opens the dialog. In the design view it flushes typing, records
	 * the current page as the old page, simulates a click at the caret, and turns typing undo off
	 * until the dialog closes.
	 */
	protected void handleFind() {
		if (bSource) {
			textPane.requestFocus();
			showFindDialog(textPane);
		}
        else         {
	        flushTyping();
            undoHandler.setOldPage(getText(), getCaretState());
            
            clickAtDocStart();
            
	        disableUndo();

			FindDialog findDialog = showFindDialog(htmlPane);
			registerWindowListener(findDialog);
		}
	}


	/**
	 * Both closing and closed events re-enable typing undo; the registration check stops a second
	 * registration when both events fire.
	 */
	private void registerWindowListener(FindDialog findDialog) {
		findDialog.addWindowListener(new WindowAdapter() {

			public void windowClosed(WindowEvent e) {
				handleDialogClosing();
			}


			public void windowClosing(WindowEvent e) {
				handleDialogClosing();
			}


			private void handleDialogClosing() {
				if (!isDocumentListenerRegistered()) {
					enableUndo();
				}
			}
		});
	}


	/**
	 * The dialog's owner is the enclosing Dialog or Frame, and it searches the component it is
	 * given.
	 */
	private FindDialog showFindDialog(JTextComponent jTextComponent) {
		FindDialog findDialog = (UIUtils.getWindowForComponent(this) instanceof Dialog)
		? new FindDialog(edCommand, (Dialog) UIUtils.getWindowForComponent(this), jTextComponent, operationManager, documentModifier)
			: new FindDialog(edCommand, (Frame) UIUtils.getWindowForComponent(this), jTextComponent, operationManager, documentModifier);

		findDialog.setVisible(true);
		return findDialog;
	}


	protected void flushTyping() {
		undoHandler.flushTypingUndo(this);
	}
	

	/**
	 * Cutting leaves no selection, so the toggle is cleared and event 10 is broadcast.
	 */
	protected void cut() {
		JTextComponent component = getActiveTextComponent();
		component.cut();
		selectionToggle = false;
		this.edCommand.broadcastSimpleEvent(10);
		component.requestFocus();
	}


	protected void copy() {
		JTextComponent component = getActiveTextComponent();
		component.copy();
    	component.requestFocus();
	}
	

	/**
	 * -1 is the plain paste passed by paste(), and 4 comes from paste special. The option is
	 * stored on the command handler before the design pane pastes. In the code view the option is
	 * ignored.
	 */
	protected void paste(int pasteOption) {
		if (bSource) {
			textPane.paste();
			this.textPane.requestFocus();
		}
        else {
	        flushTyping();
	
	    	//If something was selected before the paste we lose an undo point.
	    	if (selectionToggle) {
	            loseUndo = true;
	        }
	    	
	    	edCommand.setPasteSpecialOption(pasteOption);
            
	    	htmlPane.paste();
	    	htmlPane.requestFocus();
            flushTyping();
	    }
	}

	protected void paste() {
		this.paste(-1);
	}
	
	
	/**
	 * Uses java.awt.Robot to move the real mouse pointer to the caret's screen position and click
	 * the left button there. The click is skipped when the caret has a magic position, unless the
	 * caret sits exactly at the body start.
	 */
	protected void clickAtDocStart() {
		Element html = null;
		Element[] roots = htmlDoc.getRootElements();
		for (int i = 0; i < roots.length; i++) {
			if (roots[i].getName().equalsIgnoreCase("html")) {
				html = roots[i];
				break;
			}
		}

		int iBodyStart = -1;
		if (html != null) {
			Element body = null;
			for(int i = 0; i < html.getElementCount(); i++) {
				if(html.getElement(i).getName().equalsIgnoreCase("body")) {
					body = html.getElement(i);
					break;
				}
			}
			if (body != null) {
				if (htmlPane.getCaretPosition() == body.getStartOffset()) {
					iBodyStart = body.getStartOffset();
				}
			}
		}
		
		if ((htmlPane.getCaret().getMagicCaretPosition()!= null)&&(iBodyStart == -1)) {
			return;
		}
		
		try {
            Rectangle rec = htmlPane.modelToView(htmlPane.getCaretPosition());
            Point p = new Point((int)rec.getX(), (int) rec.getY());
            SwingUtilities.convertPointToScreen(p, htmlPane);

			Robot robo = new Robot();
            robo.mouseMove((int) p.getX(), (int) p.getY());
			robo.mousePress(InputEvent.BUTTON1_MASK);
			robo.mouseRelease(InputEvent.BUTTON1_MASK);

		}
		catch (Exception exp) {
			exp.printStackTrace();
		}

	}

	
	/**
	 * Switches between the views. Going to the design view joins any stored body-only parts,
	 * checks the charset, reparses when the text changed, announces the design tab, and turns undo
	 * back on. Going to the code view stops spell checking, turns undo off, clears code-view undo,
	 * serializes with a caret marker, and may show only the body. A failed charset confirmation or
	 * validation returns before bSource flips.
	 */
	protected void changeViewAction() {
		toggleTracker.invalidateState();
		if (bSource) {
            String newSource;
            if (String.valueOf(config.getItem("sourceEditor.showBodyOnly")).toLowerCase().equals("true")) {
                newSource = sStoredPreBody + textPane.getText() + sStoredPostBody;
            }
            else {
                newSource = textPane.getText();
            }

			String encoding = Filter.extractCharset(newSource, config.getCharset());
			if (!Filter.checkCharset(encoding)) {
				int result = JOptionPane.showConfirmDialog(this, Languages.getString(313, encoding), Languages.getString(68), JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);
				if (result != JOptionPane.YES_OPTION) {
					//stay in source editor
					edCommand.broadcastSimpleEvent(30);
					return;
				}
			} 
			// Reparsing is skipped when caching is allowed and the text equals what was put into
			// the code view.
			if (!allowSourceCaching() || !newSource.equals(cachedSource)) {
				
				if (edCommand.getShowHTMLValidationErrors()) {
					// Validation failure has already shown an error and kept the code view, so
					// this returns with bSource still true.
					if (!setSource(newSource, null, edCommand.getPreserveInputStructure(), true)) {
						bSource = true;
						return;
					}
                    boolean includesHead = edCommand.includesHead(newSource);
                    edCommand.setHeadIncluded(includesHead);
				}
				else {
                    boolean includesHead = edCommand.includesHead(newSource);
                    edCommand.setHeadIncluded(includesHead);
					setSource(newSource, null, edCommand.getPreserveInputStructure());
				}
				setBodyCaret();
			}
			
			Object[] newTab = null;
			// Finds the first tab whose value is the design view and announces it with event 96.
			for(int i = 0; edCommand.getTab(i)!=null; i++) {
				Object[] tab = edCommand.getTab(i);
				if (tab[1] == EditorCommandHandler.DESIGN_VIEW) {
					newTab = tab;
					break;
				}
			}
			
			if (newTab!=null) {
				edCommand.broadcastEvent(new TextEvent(this, 96, newTab, -1));
			}
			else {
                log.error("Failed to find HTML view tab.");
            }
            
			editLayout.show(editPanel, "design");
			// The toolbar undo state now comes from the design-view undo handler instead of the
			// code-view manager.
			edCommand.broadcastEvent(new TextEvent(this,1,String.valueOf(undoHandler.canUndo()),0));
			edCommand.broadcastEvent(new TextEvent(this,0,String.valueOf(undoHandler.canRedo()),0));
			
			enableUndo();
            this.populateStylesCombo();

			if (backgroundChecker != null) {
			    backgroundChecker.resume();
			}
		}
        else {
			if (backgroundChecker != null) backgroundChecker.stop();

			disableUndo();
	    	flushTyping();
	    	this.undo.discardAllEdits();

			sendTabChangedToCodeViewUpdate();
			
	        // Serializes with the caret marked, so
	        // setCaretPositionWhenSwitchingFromDesignToCodeView can place the code-view caret at
	        // the same spot.
	        String sSource = getSource(true, false);
	        String sLowerSource = sSource.toLowerCase();
	        
			// Only the body is shown when the return mode is "auto" and no head was included, or
			// when "sourceEditor.showBodyOnly" is "true". For "<html><body
			// class=x>Hi</body></html>", the pre part is "<html><body class=x>", the post part is
			// "</body></html>" and the shown text is "Hi".
			if ((this.edCommand.getReturnBodyOnly().equals("auto") && !edCommand.isHeadIncluded())
					|| String.valueOf(this.config.getItem("sourceEditor.showBodyOnly")).toLowerCase().equals("true")) {
                int bodyStart = sLowerSource.indexOf('>', Filter.getLocation("<body", sLowerSource)) + 1;
                int bodyEnd = Filter.getLocation("</body>", sLowerSource, bodyStart);

                if (bodyEnd >= 0 && bodyStart >= 0) {
                    sStoredPreBody = sSource.substring(0, bodyStart);
                    sStoredPostBody = sSource.substring(bodyEnd);
                    sSource = sSource.substring(bodyStart, bodyEnd);
                }
			}
	
			// The listener is removed before the text is replaced, so loading the code view is not
			// recorded as an undoable edit; it is added back just after setText.
			textPane.getDocument().removeUndoableEditListener(this);
			updateCanUndoRedoStatus();
    	
	        setCaretPositionWhenSwitchingFromDesignToCodeView(sSource);
			
			
	    	checkTextPaneToggles();
			UIUtils.requestFocusOnSwingThread(textPane);
		}
        
		// bSource flips only once one of the two paths has completed.
		bSource = !bSource;
		selectionToggle = false;
		if (!bSource) {
			this.checkTogglesOnSwingThread();
		}
		
		this.edCommand.broadcastSimpleEvent(10);
		
		// Focus is requested later on the event queue, after the card change has taken effect.
		setFocusToCorrectEditor();
    }


	private void setFocusToCorrectEditor() {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if (bSource) {
					textPane.requestFocus();
				}
				else {
					htmlPane.requestFocus();
				}
			}
		});
	}


	/**
	 * Puts the caret at the start of the body element under the first root; errors are only
	 * logged.
	 */
	private void setBodyCaret() {
		try {
			Element[] tag = htmlDoc.getRootElements();
			Element htmlRoot = tag[0];
			int numElem = htmlRoot.getElementCount();

			Element bodyRoot = null;
			for (int i=0; i<numElem; i++) {
				Element child = htmlRoot.getElement(i);
				if (child.getName().equals("body")) {
					bodyRoot = child;
					break;
				}
			}
			if (bodyRoot != null) {
				htmlPane.setCaretPosition(bodyRoot.getStartOffset());
			}
		}
		catch (Exception exc) {
			log.debug("Failed to set caret at start of body.", exc);
		}
	}


	private void setCaretPositionWhenSwitchingFromDesignToCodeView(String s) {
		synchronized (getTreeLock()) {
            String sSource = s;
            int caretPos = sSource.indexOf("<!--@@ELJ_CARET_POSITION@@-->");
            if (caretPos > -1) {
                sSource = sSource.substring(0, caretPos) + sSource.substring(caretPos + "<!--@@ELJ_CARET_POSITION@@-->".length());
            }

			this.textPane.setText(sSource);
			this.cachedSource = sSource;
			textPane.getDocument().addUndoableEditListener(this);
			
			this.editLayout.show(editPanel, "html");
		
			if(caretPos > 0) {
				log.debug("Setting caret position to: " + caretPos);
				textPane.setCaretPosition(caretPos);
			}
			else {
				try {
					this.textPane.selectAll();
					this.textPane.setCaretPosition(this.textPane.getSelectionStart());
				}
				catch (Exception exc) {
					log.debug("Failed to set caret to start of text pane.", exc);
				}
			}
		}
	}

	/**
	 * Subclasses can return false to force a reparse on every return to the design view.
	 */
	protected boolean allowSourceCaching() {
		return true;
	}

	/**
	 * Picking the design tab while in the code view broadcasts 29, and picking the HTML tab while
	 * in the design view broadcasts 30. If bSource is still true afterwards and the design tab was
	 * asked for, the HTML view tab is announced instead with index -1. Otherwise the chosen tab is
	 * announced with its index.
	 */
	protected void tabChangedTo(int k) {
		int index = k;
		Object[] item = edCommand.getTab(index);
		if (item!=null){
			Object value = item[1];
			if (value == EditorCommandHandler.DESIGN_VIEW && bSource) {
				edCommand.broadcastEvent(new TextEvent(this, 29, "true", -1));
			}
			else {
				if (value == EditorCommandHandler.HTML_VIEW && !bSource) {
					edCommand.broadcastEvent(new TextEvent(this, 30, "false", -1));
				}
			}
		
			if (value == EditorCommandHandler.DESIGN_VIEW && bSource) {
				Object[] newTab = null;
				for(int i = 0; edCommand.getTab(i)!=null; i++) {
					Object[] tab = edCommand.getTab(i);
					 if(tab[1] == EditorCommandHandler.HTML_VIEW) {
						newTab = tab;
						break;
					 }
				}

				if (newTab!=null) {
					item = newTab;
					index = -1;
				}
				else {
                    log.error("Failed to find HTML view tab.");
                }
			}
		
			edCommand.broadcastEvent(new TextEvent(this, 96, item, index));
		}
	}

	/**
	 * When the hyperlink action reports a change, the resulting page is recorded as the old page.
	 */
	protected void doHyperlinkAction() {
		this.disableUndo();
		addUndo();
        htmlPane.maybeInsertP();
        
		if (HyperLinkUtils.doHyperlinkAction(documentModifier, htmlPane, edCommand, this)) {
			this.undoHandler.setOldPage(getText(), getCaretState());
		}
		this.checkToggles();
		this.enableUndo();
		htmlPane.requestFocus();
	}

	/**
	 * The check runs on whichever editor is active when the spell checker reports that it is
	 * ready.
	 */
	protected void checkSpelling() {
		SpellCheckCallback callback = new SpellCheckCallback() {
			public void spellCheckerReady(SpellChecker checker) {
				try {
					JTextComponent textComponent = getActiveTextComponent();
					checker.checkSpelling(new JTextComponent[] {textComponent});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		flushTyping();
		new SpellChecker(this, edCommand, this.operationManager, callback, this.backgroundChecker);
	}


	/**
	 * Clicks on an unfocused pane are ignored unless UIUtils is in testing mode. A click at the
	 * document end that falls outside the last view may append a paragraph and move the caret to
	 * the click point. Undo is off during the append and is then turned on unconditionally.
	 */
	public void mouseClicked(MouseEvent event) {
        if (!htmlPane.hasFocus() && !UIUtils.testingMode) {
            return;
        }

		if (event.isPopupTrigger()) {
			showPopup(event.getPoint());
		}
		else {
			int viewToModel = htmlPane.viewToModel(event.getPoint());
			if (viewToModel == htmlDoc.getLength()) {
				Shape viewAlloc = htmlPane.getViewAllocationAt(viewToModel);
				if (viewAlloc != null && !viewAlloc.contains(event.getPoint())) {
					this.disableUndo();
					boolean changed = maybeAppendP();
					if (changed) {
						htmlPane.setCaretPosition(htmlPane.viewToModel(event.getPoint()));
					}
					this.enableUndo();
				}
			}
		}
	}


	/**
	 * Runs only for a selection of at most one character in an enabled document. The action is
	 * chosen from the tags at the caret, and the event is marked handled when one is run.
	 */
	protected void handleDoubleClick(TextEvent e) {
		if (htmlPane.getSelectionEnd() - htmlPane.getSelectionStart() <= 1 
				&& htmlDoc.isEnabled()) {
			Collection currentTags = InTagToggle.getCurrentTagsList(htmlPane);
			LorvoriaAction action = actionHandler.getDoubleClickAction(currentTags);
			if (action != null) {
				action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
				e.setHandled(true);
			}
		}
	}


	/** Appends a paragraph to the end of the document.
	 * Returns false if no paragraph was appended */
	public boolean maybeAppendP() {
		// With "htmlFilter.encloseText" set to "false", only a trailing table gets "<br>"
		// appended. Otherwise "<p></p>" is appended unless the body already ends in P, H1 to H6,
		// or an implied paragraph. The insertion point is length + 1, just past the end.
		String sSetting = this.config.getItem("htmlFilter.encloseText");
		Tag lastElementName = getLastElementName();
		if (lastElementName == null || lastCellInTableSelected()) {
			return false;
		}

		String appendHtml = null;
		if ("false".equalsIgnoreCase(sSetting)) {
			if (lastElementName == Tag.TABLE) {
				appendHtml = "<br>";
			}
		}
		else if (lastElementName != Tag.P && lastElementName != Tag.H1
				&& lastElementName != Tag.H2 && lastElementName != Tag.H3
				&& lastElementName != Tag.H4 && lastElementName != Tag.H5
				&& lastElementName != Tag.H6 && lastElementName != Tag.IMPLIED) {
			appendHtml = "<p></p>";
		}

		if (appendHtml != null) {
			log.debug("Appending paragraph to document.");

			try {
				documentModifier.insertHtml(htmlDoc.getLength() + 1, appendHtml);
				return true;
			}
			catch (BadLocationException exception) {
				log.error("Failed to append paragraph to document.", exception);
				return false;
			}
		}
		return false;
	}


	boolean lastCellInTableSelected() {
		return caret.lastCellInTableSelected();
	}


	/**
	 * Returns the tag of the body's last child, or null when there is no body.
	 */
	Tag getLastElementName() {
		Element html = htmlDoc.getDefaultRootElement();
		Element body = ElementUtils.getElementByTag(Tag.BODY, html);
		if (body == null) {
			return null;
		}
		Element lastElement = body.getElement(body.getElementCount() - 1);
		return ElementUtils.getTag(lastElement);
	}
	

	/**
	 * When the caret is in a table, inserts an empty paragraph before it and puts the caret there.
	 * That is "<br>" when text is not enclosed and the table sits directly in the body, otherwise
	 * "<p></p>".
	 */
	void prependP() {
		Element el = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
		el = ElementUtils.getAncestorWithTag(Tag.TABLE, el);
		if (el != null) {
			int iOldCaret = el.getStartOffset();

			String shtml;
			Tag firstTag;

			if (this.notEnclosingText() && ElementUtils.getTag(el.getParentElement()) == Tag.BODY) {
				shtml = "<br>";
				firstTag = Tag.BR;
			}
			else {
				shtml = "<p></p>";
				firstTag = Tag.P;
			}

			try {
				documentModifier.insertHtml(iOldCaret, shtml, firstTag, el.getParentElement());
				htmlPane.setCaretPosition(iOldCaret);
			}
			catch (Exception exp) {
				log.error("Error while inserting a paragraph at the start of the document.", exp);
			}
		}
	}


	private boolean notEnclosingText() {
		return "false".equalsIgnoreCase(this.config.getItem("htmlFilter.encloseText"));
	}


	/**
	 * Order matters: the format painter is applied first, then the input attributes and the
	 * selection flag are refreshed, so the toggles reflect the painted text.
	 */
	public void mouseReleased(MouseEvent event) {
    	applyFormatPainter();
		htmlKit.updateInputAttributes(htmlPane);
		
		selectionToggle = somethingIsSelected();

        this.checkToggles();

        if (event.isPopupTrigger()) {
			showPopup(event.getPoint());
		}
	}


	/**
	 * Every tag and CSS attribute in the list is cleared from the target and replaced with the
	 * painted set. In table-cell mode the selected cells are painted; otherwise, with nothing
	 * selected, the word at the caret is selected first.
	 */
	private void applyFormatPainter() {
		if (paintFormat != null) {
			Collection remove = new LinkedList();
			remove.add(HTML.Tag.B);
			remove.add(CSS.Attribute.FONT_WEIGHT);
			remove.add(HTML.Tag.STRONG);
			remove.add(HTML.Tag.I);
			remove.add(HTML.Tag.EM);
			remove.add(CSS.Attribute.FONT_STYLE);
			remove.add(HTML.Tag.U);
			remove.add(CSS.Attribute.TEXT_DECORATION);
			remove.add(HTML.Tag.SUP);
			remove.add(HTML.Tag.SUB);
			remove.add(CSS.Attribute.VERTICAL_ALIGN);
			remove.add(HTML.Attribute.CLASS);
			remove.add(HTML.Tag.FONT);
			remove.add(HTML.Tag.SPAN);
			remove.add(CSS.Attribute.BACKGROUND_COLOR);
			remove.add(CSS.Attribute.FONT_SIZE);
			remove.add(CSS.Attribute.FONT_FAMILY);
			remove.add(CSS.Attribute.COLOR);
			remove.add(HTML.Tag.STRIKE);
			remove.add(HTML.Tag.S);

			try {
				if (this.htmlPane.getECaret().isTableCellMode()) {
					this.getDocumentModifier().adjustCharacterAttributesForElementSelection(
							this.htmlPane.getECaret().getSelectedCells(), paintFormat, remove);
				}
				else {
					if (this.nothingIsSelected()) {
						new SelectWordAction().actionPerformed(new ActionEvent(htmlPane, ActionEvent.ACTION_PERFORMED, ""));
					}
					if (this.somethingIsSelected()) {
						this.documentModifier.adjustCharacterAttributes(
								this.htmlPane.getSelectionStart(), this.htmlPane.getSelectionEnd(), 
								paintFormat, remove);
					}
				}
			}
			catch (BadLocationException e) {
                log.error("Failed to paint format.", e);
			}
	
			edCommand.broadcastSimpleEvent(253);
			paintFormat = null;
		}
	}


	public void mouseEntered(MouseEvent event) {
	}


	public void mouseExited(MouseEvent event) {

	}


	/**
	 * With nothing selected, the input attributes are reset to those at the caret. Left presses
	 * flush typing, except a control-click on Mac. The same off-screen frame step as in the code
	 * view runs on Linux, or on Mac when IS_IE is set.
	 */
	public void mousePressed(MouseEvent event) {
		if (this.nothingIsSelected()) {
			MutableAttributeSet inputSet = htmlPane.getInputAttributes();
			
			inputSet.removeAttributes(inputSet);
			inputSet.addAttributes(htmlPane.getCharacterAttributes());
		}
		
		
		if (SwingUtilities.isLeftMouseButton(event)
				&& (!VersionUtils.IS_MAC || !event.isControlDown())) {
            flushTyping();
        }
		
		if (!htmlPane.hasFocus() 
				&& (System.getProperty("os.name").equalsIgnoreCase("linux") 
						|| VersionUtils.IS_MAC && EditorCommandHandler.IS_IE )) {
			JFrame jf = new JFrame();
			jf.setSize(1, 1);
			jf.setLocation(-100, -100);
			jf.show();
			jf.hide();
			jf.dispose();
		}

		if (event.isPopupTrigger()) {
			showPopup(event.getPoint());
		}
	}


	/**
	 * A table-cell selection counts as a selection even when the text range is empty.
	 */
	public boolean nothingIsSelected() {
		ECaret caret = this.htmlPane.getECaret();
		return this.htmlPane.getSelectionStart() == this.htmlPane.getSelectionEnd() && 
			(!caret.isTableCellMode() || caret.getSelectedCells().isEmpty());
	}


	public boolean somethingIsSelected() {
		return !this.nothingIsSelected();
	}


	/**
	 * Spelling suggestions are added only when the point is in a misspelled word and checking is
	 * enabled.
	 */
	protected void showPopup(Point p) {
		htmlPane.requestFocus();
		
		boolean isTableSelection = false;
		if (this.htmlPane.getCaret() instanceof ECaret) {
			isTableSelection = this.getECaret().isTableCellMode();
		}
		if ((this.nothingIsSelected() || !this.pointIsWithinSelection(p)) && !isTableSelection) {
			int pos = htmlPane.viewToModel(p);
			if (htmlPane.getDocument().getLength() < htmlPane.getCaretPosition()) {
				if (pos >= 0 && pos != htmlPane.getCaretPosition()) {
					htmlPane.setCaretPosition(pos);
					this.checkToggles();
				}
			}
		}

		addSpellingSuggestionsToPopupMenu(p, backgroundChecker);

		popup.show(htmlPane, (int) p.getX(),  (int) p.getY());
	}


	void addSpellingSuggestionsToPopupMenu(Point p, LorvoriaBackgroundChecker backgroundChecker) {
		if (checkIfPopupSpellingSuggestionsShouldBeAdded(p, backgroundChecker)) {
			popup.addSeparator();
			backgroundChecker.fillPopupMenu(htmlPane, popup, (int) p.getX(), (int) p.getY(),
			5, Languages.getString(79), Languages.getString(1171), Languages.getString(1132));
		}
	}


	private boolean checkIfPopupSpellingSuggestionsShouldBeAdded(Point p, LorvoriaBackgroundChecker backgroundChecker) {
		return backgroundChecker != null
		&& backgroundChecker.isInMisspelledWord(htmlPane, p)
		&& backgroundChecker.isEnabled();
	}
	/**
	 * Both ends of the selection count as inside it.
	 */
	private boolean pointIsWithinSelection(Point p) {
		int pointLocation = htmlPane.viewToModel(p);
		return htmlPane.getSelectionStart() <= pointLocation && pointLocation <= htmlPane.getSelectionEnd();
	}

	public void changedUpdate(DocumentEvent event) {
		// A style sheet's change notice (sent later on the event thread) spans the whole document,
		// head included, which no edit of the text does.
		if (event.getOffset() == 0 && event.getLength() == event.getDocument().getLength()) {
			return;
		}
        undoHandler.addUndoTyping(htmlPaneID, this);
	}

	/**
	 * Each insertion in the design document is reported to the undo handler as typing.
	 */
	public void insertUpdate(DocumentEvent event) {
        undoHandler.addUndoTyping(htmlPaneID, this);
	}

	/**
	 * A removal that replaces a pasted-over selection is skipped once, and the flag is always
	 * cleared.
	 */
	public void removeUpdate(DocumentEvent event) {
		if (!loseUndo) {
            undoHandler.addUndoTyping(htmlPaneID, this);
		}
		loseUndo = false;
	}
	
	/**
	 * Announces selection state and, with event 207, the element at the caret's dot, then queues a
	 * toggle refresh.
	 */
	public void caretUpdate(CaretEvent e) {
        ECaret eCaret = (ECaret)htmlPane.getCaret();
        
        broadcastTextSelectedEvents();
        Element selectedElement = eCaret.getDotElement();
        edCommand.broadcastEvent(new TextEvent(this, 207, selectedElement, -1));
        checkTogglesOnSwingThread();
    }

	protected void maybeInsertNBSP(KeyEvent e){
		//If the last key press was a space and a shift was down then we need to add a &nbsp; to the doc.  
		//We also need to consume the key event so a regular space isn't written
		if(e.getKeyCode() == KeyEvent.VK_SPACE && e.isShiftDown() && !e.isControlDown() && 
				"true".equalsIgnoreCase(this.config.getItem("wysiwygEditor.shiftSpaceInsertsNBSP")) && !isPre())
		{
			// bConsumeCharacter makes keyTyped swallow the space character that follows, so only
			// the non-breaking space is inserted.
			bConsumeCharacter = true;    
			e.consume();
			e.setKeyCode(KeyEvent.VK_UNDEFINED);
			
			try {
				replaceSelection("\u00a0");
			}
			catch(Exception exception) {
				log.error("Failed to insert a space character into the html document", exception);
			}
		}
	}


	/**
	 * @return True if the current caret position is in an implied paragraph
	 * with pre-formatted white space.
	 */
	boolean isPre() {
		AttributeSet attrs = htmlPane.getParagraphAttributes();
		if (attrs.getAttribute(AttributeSet.NameAttribute) == Tag.IMPLIED) {
			String ws = (String)attrs.getAttribute(CSS.Attribute.WHITE_SPACE);
			if (ws != null && ws.equals("pre")) {
				return true;
			}
		}
		return false;
	}


	/**
	 * When "wysiwygeditor.bronenter" is "true", the XOR flips Shift, so a plain Enter acts as
	 * Shift+Enter and Shift+Enter as a plain Enter. The caret at the very start of a table gets a
	 * paragraph before the table. Preformatted text gets "\n", Shift inserts "<br>", list items
	 * are split by ListActions, and implied paragraphs are made real before the default break.
	 */
	protected void enterPressed(KeyEvent e) {
        boolean wasListening = this.checkForListenerAndDisableUndo();

        final String sBreakOnEnterSetting = config.getItem("wysiwygeditor.bronenter");
		if (sBreakOnEnterSetting.equalsIgnoreCase("true")) {
			e.setModifiers(e.getModifiers() ^ InputEvent.SHIFT_MASK);
		}
		
		undoHandler.addUndoTyping(htmlPaneID, this);
		
        if (TableAction.isTable(htmlDoc, htmlPane.getCaretPosition())) {
			// The table around the caret; when the caret is at its first offset, Enter is turned
			// into a paragraph inserted before it.
			Element eCurrentElement = ElementUtils.getAncestorWithTag(Tag.TABLE, htmlDoc.getParagraphElement(htmlPane.getCaretPosition()));
			if (htmlPane.getCaretPosition() == eCurrentElement.getStartOffset()) {
				prependP();
				e.setKeyCode(KeyEvent.VK_UNDEFINED);
				e.consume();
				this.enableUndoIfWasListening(wasListening);
				enterWasPressed = false;
				return;
			}
        }
        
        enterWasPressed = true;
		MutableAttributeSet mAttrSet = htmlPane.getInputAttributes();
		// Removing the anchor from the input attributes keeps the new line from continuing a link.
		mAttrSet.removeAttribute(HTML.Tag.A);
		
		modifyEventIfBRIsRequired(e);

        if (isPre()) {
			enterWasPressed = false;
			replaceSelection("\n");
			consumeAndSetDirty(e);
		}
        else if (e.isShiftDown()) {
            enterWasPressed = false;
        	insertBr();
        }
        else if (ListActions.isList(htmlPane) == ListActions.NONE) {
            // Walks the leading run of implied siblings to find the one just before the caret's
            // paragraph. For children [implied a, implied b, implied c], where c holds the caret,
            // that is b, and b and c are made real paragraphs. When the caret's paragraph is the
            // second child, child 0 is used.
            int caretPosition = htmlPane.getCaretPosition();
            Element paragraph = htmlDoc.getParagraphElement(caretPosition);
            if (ElementUtils.getTag(paragraph) == Tag.IMPLIED) {
                Element paragraphParent = paragraph.getParentElement();
                Element previousParagraph = paragraphParent.getElement(0);
                for (int i = 1; i < paragraphParent.getElementCount(); i++) {
                    Element iteratatedElement = paragraphParent.getElement(i);
                    if (iteratatedElement == paragraph 
                            || ElementUtils.getTag(iteratatedElement) != Tag.IMPLIED) {
                        //we're looking at the original/current element
                        break;
                    }
                    else {
                        previousParagraph = iteratatedElement;
                    }
                }
                ElementUtils.convertImpliedToParagraph(htmlDoc, previousParagraph);
                ElementUtils.convertImpliedToParagraph(htmlDoc, paragraph);
            }
        }
		else {			
            consumeAndSetDirty(e);
		
			try {
				ListActions.enterPressed(this.htmlPane);
			}
			catch (Exception ex) {
                log.error("Failed to insert new list item.", ex);
			}
		}
		
		this.enableUndoIfWasListening(wasListening);
	}


	/**
	 * Turns the key into VK_UNDEFINED so no default action runs, consumes it, and marks the editor
	 * dirty.
	 */
	private void consumeAndSetDirty(KeyEvent e) {
		e.setKeyCode(KeyEvent.VK_UNDEFINED);
		e.consume();
		edCommand.setIsDirty(true);
	}


	private void modifyEventIfBRIsRequired(KeyEvent e) {
		//if we are only breaking paragraphs on enter we need to
		// manipulate the modifiers to now be shift
		if (this.notEnclosingText()) {
			// Forces Shift only for an implied paragraph that is not inside an LI and whose
			// character at the caret is not an HR.
			Element currEl = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
			Object name = currEl.getAttributes().getAttribute(AttributeSet.NameAttribute);
			Object parentName = null;
			if (currEl.getParentElement() != null) {
				parentName = currEl.getParentElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
			}
			
			if ((name == HTML.Tag.IMPLIED)&&parentName != HTML.Tag.LI&&htmlDoc.getCharacterElement(htmlPane.getCaretPosition()).getAttributes().getAttribute(AttributeSet.NameAttribute) != Tag.HR) {
				log.debug("Inserting br instead of new paragraph.");
				e.setModifiers(e.getModifiers() | KeyEvent.SHIFT_MASK);
			}
		}
	}
	
	
	private void insertBr() {
		CustomAction.insertHTMLAction(htmlPane, documentModifier, "<br>");
	}
	
	
	/**
	 * In a table Tab moves through cells; in a list it indents or outdents the item. With a
	 * selection it broadcasts 73 (Shift) or 72, which raiseEvent sends to handleIndentOutdent.
	 * Otherwise it inserts four non-breaking spaces as one undo step.
	 */
	private void tabPressed(KeyEvent e) {
        if (TableAction.isTable(this.htmlDoc, htmlPane.getCaretPosition())) {
			handleTabInTable(e);
        }
		else if (ListActions.isList(htmlPane) != ListActions.NONE) {
			flushTyping();

			if (e.isShiftDown()) {
				ListActions.shiftTabPressed(htmlPane);
			}
			else {
				ListActions.tabPressed(htmlPane);
			}

			consumeKeyEventCompletely(e);
		}
		else if (somethingIsSelected()) {
			int action = e.isShiftDown() ? 73 : 72;			
			
			edCommand.broadcastEvent(new TextEvent(this, action, null, -1));

			e.consume();
			bConsumeCharacter = true;
		}
		else {
			boolean wasListening = this.checkForListenerAndDisableUndo();
				
			this.addUndo();

			CustomAction.insertHTMLAction(htmlPane, documentModifier, "&nbsp;&nbsp;&nbsp;&nbsp;");
			htmlKit.updateInputAttributes(htmlPane);
			// a zeroed key code alone still lets the pane's Tab binding (found by the extended key
			// code) insert a tab character
			consumeKeyEventCompletely(e);

			this.enableUndoIfWasListening(wasListening);						
		}
	}
	

	/**
	 * The table code moves between cells, and the key is then consumed completely.
	 */
	private void handleTabInTable(KeyEvent e) {
		TableAction.tabPressed(edCommand, operationManager, e);
		this.consumeKeyEventCompletely(e);
	}


	/**
	 * Besides consuming the key, the flag makes keyTyped consume the matching character event as
	 * well.
	 */
	private void consumeKeyEventCompletely(KeyEvent e) {
		e.setKeyCode(KeyEvent.VK_UNDEFINED);
		e.consume();
		bConsumeCharacter = true;
	}

	
	/**
	 * Backspace in a list, or just after one, is left to ListActions. With track changes on,
	 * backspace across a DIV boundary is blocked. Backspace at the start of a floating view is
	 * also blocked.
	 */
	private void backspacePressed(KeyEvent e) {
	    int caretPosition = htmlPane.getCaretPosition();
		if (ListActions.isList(htmlPane) != ListActions.NONE 
		        || ListActions.isList(htmlDoc, caretPosition - 1) != ListActions.NONE) {
            try {
                if (ListActions.backspacePressed(htmlPane)) {
                    consumeKeyEventCompletely(e);
                }
            }
            catch (Exception ex) {
                log.error("Failed to delete in list.", ex);
            }
        }
		else if (operationManager.isTrackChangesEnabled() && isCaretImmediatelyAfterDiv(caretPosition)) {
		    consumeKeyEventCompletely(e);
		}
		else {
			View content = htmlPane.getViewAt(caretPosition);
			View floating = this.viewUtils.getFloatingAncestor(content);
			if (floating != null && caretPosition == floating.getStartOffset()) {
			    consumeKeyEventCompletely(e);
			}
		}
	}


	/**
	 * True when the paragraphs at the caret and just before it have different nearest DIV
	 * ancestors, one of which may be null.
	 */
	private boolean isCaretImmediatelyAfterDiv(int caretPosition) {
		return isCaretNextToDiv(caretPosition, caretPosition - 1);
	}


	private boolean isCaretNextToDiv(int caretPosition, int nextCaretPosition) {
		return ElementUtils.getAncestorWithTag(Tag.DIV, htmlDoc.getParagraphElement(caretPosition))
			!= ElementUtils.getAncestorWithTag(Tag.DIV, htmlDoc.getParagraphElement(nextCaretPosition));
	}


	/**
	 * Ignores already-consumed keys and the code view. Navigation keys flush typing, and the
	 * inline-tag breakout runs with typing undo off. Shift+Space, Enter and Tab then get their own
	 * handling. Backspace, and Delete without Shift, flush typing and go through the table, list,
	 * DIV, floating-view and editability checks in turn; each can consume the key.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.isConsumed()) {
			return;
		}
		
		if (bSource) {
			return;
		}

		boolean hadListener = this.checkForListenerAndDisableUndo();		
		
		if (NAVIGATION_KEYS.get(e.getKeyCode())) {
			flushTyping();
		}

        new InlineTagUtils().breakOutOfInlineTagsIfRequired(htmlPane, edCommand.getCustomTagController());

		this.enableUndoIfWasListening(hadListener);
		
		maybeInsertNBSP(e);
	
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			enterPressed(e);
		}

		if (e.getKeyCode() == KeyEvent.VK_TAB &&
				!e.isControlDown() && !e.isAltDown() && !e.isMetaDown()) {
			tabPressed(e);
		}

		// && binds tighter than ||, so any Backspace qualifies but Delete only without Shift.
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
				e.getKeyCode() == KeyEvent.VK_DELETE && !e.isShiftDown()) {
			
			flushAfterKeyTyped = true; 
            flushTyping();
			
			handleTableDelete(e);
			
			// When the table handler consumed the key, table mode is left and nothing else runs.
			if (e.isConsumed()) {
				this.htmlPane.getECaret().setTableMode(false);
				return;
			}
            
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                try {
                    int caretPosition = htmlPane.getCaretPosition();
                    if (ListActions.deletePressed(htmlPane)) {
                        this.consumeKeyEventCompletely(e);
                        return;
                    }
                    else if (this.operationManager.isTrackChangesEnabled() && isCaretImmediatelyBeforeDiv(caretPosition)) {
                        this.consumeKeyEventCompletely(e);
                        return;
                    }
                    else {
						View content = htmlPane.getViewAt(caretPosition);
						View floating = this.viewUtils.getFloatingAncestor(content);
						// Delete at the last offset of a floating view is blocked, mirroring the
						// backspace check at its start.
						if (floating != null && caretPosition == floating.getEndOffset() - 1) {
						    consumeKeyEventCompletely(e);
						    return;
						}
                    }
                }
                catch (Exception ex) {
                    log.error("Failed to delete from within list.", ex);
                }
            }
			
			// Blocks the key, and its typed character, when the neighbouring position is not
			// editable.
			if (!allowDelete(e.getKeyCode())) {
				e.consume();				
				bConsumeCharacter = true;
				return;
			}

			if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                backspacePressed(e);
			}
		}
	}


	/**
	 * True when the paragraphs at the caret and just after it have different nearest DIV ancestors
	 * and there is no text selection.
	 */
	private boolean isCaretImmediatelyBeforeDiv(int caretPosition) {
		return isCaretNextToDiv(caretPosition, caretPosition + 1) 
			&& this.htmlPane.getSelectionStart() == this.htmlPane.getSelectionEnd(); //if something 
																					//is selected the 
																					//delete will be applied
	}

	
	
	/**
	 * A second registration is refused and logged together with a stack trace of the caller.
	 */
	private void registerDocumentListener() {
        if (isDocumentListenerRegistered()) {
			log.debug("EPane attempted to add extra listener.", new Exception());
        }
        else {
        	htmlDoc.addDocumentListener(this);
        }
	}


	/**
	 * With a selection, deletion is always allowed. With none, Backspace needs position caret - 1
	 * to be editable and Delete needs caret + 1.
	 */
	protected boolean allowDelete(int keyCode) {
		if (this.nothingIsSelected()) { //if something is selected the delete will be applied
			if (keyCode == KeyEvent.VK_BACK_SPACE) {
				if (!this.htmlDoc.isContentEditable(this.htmlPane.getCaretPosition() - 1)) {
					return false;
				}
			}
			else if (!this.htmlDoc.isContentEditable(this.htmlPane.getCaretPosition() + 1)) {
				return false;
			}
		}
		return true;
	}


	private void handleTableDelete(KeyEvent e) {
		tableDeleteHandler.handleTableDelete(e);
    }

    public ECaret getECaret() {
        return (ECaret)htmlPane.getCaret();
    }


	/**
	 * Rows are checked first, so a selection holding whole rows and whole columns deletes the
	 * rows. Returns false when neither applies.
	 */
	public boolean handleMultipleRowColumnSelectionDelete(Collection selection) {
	    if (TableAction.isAtLeastOneRowSelected(selection)) {
			this.handleDeleteRow(selection);
			return true;
		}
	    if (TableAction.isAtLeastOneColumnSelected(selection)) {
			this.handleDeleteColumn(selection);
			return true;
		}
		return false;
	}

	
	/**
	 * When removeElement is true, each element is removed whole. When it is false, its content up
	 * to its last character is removed, which keeps the element. A failure on one element is
	 * logged and the loop goes on.
	 */
	public void deleteSelectedElements(Collection selection, boolean removeElement) {
		for (Iterator j = selection.iterator(); j.hasNext();) {
            Element element = (Element) j.next();
            try {
            	if (removeElement) {
            		documentModifier.remove(element);
            	}
            	else { //remove contents
            		documentModifier.remove(element.getStartOffset(), element.getEndOffset() - 1);
            	}
            }
            catch (BadLocationException e) {
            	log.error("Unable to delete contents of table cell", e);            		
            }
		}
	}

	
	/**
	 * Same effect as consumeKeyEventCompletely, exposed so the table delete handler can use it.
	 */
	public void consumeTableDeleteEvent(KeyEvent e) {
		e.setKeyCode(KeyEvent.VK_UNDEFINED);
		e.consume();
		bConsumeCharacter = true;
	}


	public void keyReleased(KeyEvent e) {		
		if (!bSource) {
			selectionToggle = somethingIsSelected();

			//check the toggles
	        this.checkToggles();
		}
	}

	/**
	 * The listener is off while this runs and is restored at the end. The character is consumed
	 * when an earlier key handler asked for it. When the input attributes name an empty tag they
	 * are refreshed from the caret. A paragraph break into a heading of at most one character
	 * turns it into a P. A pending delete flush runs last.
	 */
	public void keyTyped(KeyEvent e) {	
		if (bSource) {
			return;
		}

		boolean hadListener = this.checkForListenerAndDisableUndo();

		if (bConsumeCharacter) {
			e.consume();
			bConsumeCharacter = false;
		}

		if (nothingIsSelected()) {
			MutableAttributeSet inputSetAfterTyping = htmlPane.getInputAttributes();
			Tag tag = ElementUtils.getTag(inputSetAfterTyping);
			if (ElementUtils.isEmptyTag(tag)) {
				htmlKit.updateInputAttributes(htmlPane);
			}
		}
		
		Element el = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
		htmlPane.maybeInsertP();
		
		// A paragraph shorter than 2 characters holds only its line break; for example offsets 30
		// to 31.
		if (enterWasPressed && (el.getEndOffset() - el.getStartOffset() < 2)) {
			if (ElementUtils.isHeading(el)) {
				try {
					final MutableAttributeSet add = asf.ordered();
					add.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
					List remove = new LinkedList();
					remove.add(AttributeSet.NameAttribute);
					
					// Track-change recording is paused around the rename, and the finally block
					// resumes it even if the rename throws.
					documentModifier.pauseTracking();
					try {
						documentModifier.setElementAttributes(el, add , remove);
					}
					finally {
						documentModifier.resumeTracking();
					}
				}
				catch (Exception ex) {
					log.error("Couldn't reset paragraph to normal style.", ex);
				}
			}
		}
		
		
		enterWasPressed = false;
		
		if (flushAfterKeyTyped) {
	        //be sure to flush typing if we have been deleting or backspacing:
			flushAfterKeyTyped = false;
			flushTyping();
		}
		
		this.enableUndoIfWasListening(hadListener);
	}


	/**
	 * Pairs with enableUndoIfWasListening: it returns whether typing undo was on, so a handler can
	 * put it back to exactly that state.
	 */
	private boolean checkForListenerAndDisableUndo() {
		boolean hadListener = isDocumentListenerRegistered();
		disableUndo();
		return hadListener;
	}


	/**
	 * Resets the toolbar state for the code view. It sends event 207 with no element, several
	 * empty toggle events, and the current selection state.
	 */
	protected void checkTextPaneToggles()
	{
		broadcastEvent(207, null);
		broadcastBasicEvent(27);
		broadcastBasicEvent(25);
		broadcastBasicEvent(23);
		broadcastBasicEvent(13);
		broadcastEvent(20, "");
		broadcastEvent(22, "");
		broadcastEvent(21, "");
		broadcastTextSelectedEvents();
	}


	/**
	 * The flag sent with event 9 is true when the selection starts and ends in different
	 * paragraphs.
	 */
	private void broadcastTextSelectedEvents() {
		if (somethingIsSelected()) {
			selectionToggle = true;
			boolean singleElement = htmlDoc.getParagraphElement(htmlPane.getSelectionStart()) != htmlDoc.getParagraphElement(htmlPane.getSelectionEnd());
			edCommand.broadcastEvent(new TextEvent(this, 9, String.valueOf(singleElement), 0));
		}
		else {
			selectionToggle = false;
			edCommand.broadcastSimpleEvent(10);
		}
	}
	
	private void broadcastBasicEvent(int event) {
		Object value = null;
		broadcastEvent(event, value);
	}


	private void broadcastEvent(int event, Object value) {
		edCommand.broadcastEvent(new TextEvent(this, event, value, -1));
	}
	

	/**
	 * Updates the editable state now and queues the toggle refresh on the Swing event queue.
	 */
	protected void checkTogglesOnSwingThread() {
        this.updateEditableState();
		SwingUtilities.invokeLater(toggleTrackerUpdater);
	}

	/**
	 * Runs the toggle refresh at once; the null check covers events that arrive when there is no
	 * design pane.
	 */
	private void checkToggles() {
		if (htmlPane == null) {
            //may have been a transient dialog event and the pane has been destroyed:
			return;
		}
		
        this.updateEditableState();
        this.toggleTrackerUpdater.run();
	}
	
	
	/**
	 * The document is enabled only when the selected range is content-editable and the pane itself
	 * is editable. Drag support and caret visibility (when focused) follow that result, and event
	 * 289 or 290 announces it.
	 */
	protected void updateEditableState() {
		boolean editable = this.htmlDoc.isContentEditable(htmlPane.getSelectionStart(), htmlPane.getSelectionEnd());
		
        editable = editable && htmlPane.isEditable();

		this.htmlDoc.setEnabled(editable);
		htmlPane.setDragEnabled(editable);
		
		if (htmlPane.isFocusOwner()) {
			htmlPane.getCaret().setVisible(editable);
		}
        
        if (editable) {
    		edCommand.broadcastSimpleEvent(289);
        }
        else {
        	edCommand.broadcastSimpleEvent(290);
        }
	}


	public String getSource() {
        return this.getSource(false, false);
	}
	
	
	/**
	 * In the code view the text is first parsed back into the design document. Text with no body
	 * tags is wrapped in the stored pre and post body parts and parsed without preserving
	 * structure. A validation failure returns null. The serialized document is then run through
	 * the user-setting filter, carriage returns become spaces, track-changes XML is added when
	 * operations exist, and the command handler's output filter applies last.
	 */
	public String getSource(boolean markCaretPosition, boolean allowErrorDialog) {
        log.debug("Retrieving HTML source");
        
        if (bSource) {
         	log.debug("User is in code view, reparsing HTML");
         	String textPaneContents = textPane.getText();
            boolean setSourceSuccess = 
            		!textPaneContents.toLowerCase().contains("<body") && 
            		!textPaneContents.toLowerCase().contains("</body") ?
         				setSource(sStoredPreBody + textPaneContents + sStoredPostBody, null, false, allowErrorDialog) 
         				: setSource(textPane.getText(), null, edCommand.getPreserveInputStructure(), allowErrorDialog);
         	
         	if(!setSourceSuccess){
         		log.debug("Source from code view did not validate, blocking source return");
         		return null;
         	}
		}
		
        String[] serialized = this.serialize(markCaretPosition);
        
		String sSource = filter.filterHTMLUserSettings(serialized[0]);
		
		sSource = sSource.replace('\r', ' ');
		
        if (this.operationManager.getOperationCount() > 0) {
            sSource = insertTrackChangesXml(sSource, serialized[1]);
        }
		if (edCommand.getFilter() != null){
			sSource = edCommand.getFilter().filterOut(sSource);
		}
		
		if (log.isTraceEnabled()) {
			log.trace("HTML source retrieved:");
			log.trace(sSource);
		}
		
		return sSource;
	}


	/**
	 * Inserts the XML inside a hidden div just before "</body>", or before "</html>" when there is
	 * no body end tag. Blank XML returns the HTML unchanged. For example
	 * "<html><body>x</body></html>" with "<t/>" becomes "<html><body>x\n<div style=\"display:
	 * none;\"><t/></div>\n</body></html>".
	 */
	static String insertTrackChangesXml(String html, String trackChangesXml) {
        if (trackChangesXml.trim().length() == 0) {
            return html;
        }

        int endBody = html.indexOf("</body>");
        if (endBody < 0) {
            endBody = html.indexOf("</html>");
        }

        StringBuffer returnHtml = new StringBuffer(html.length() + trackChangesXml.length());
        returnHtml.append(html.substring(0, endBody));
        returnHtml.append("\n<div style=\"display: none;\">");
        returnHtml.append(trackChangesXml);
        returnHtml.append("</div>\n");
        returnHtml.append(html.substring(endBody));
        return returnHtml.toString();
    }

	
	/**
	 * Shows the given text in the code view without parsing it, switches to the code card, and
	 * announces event 30 and the HTML view tab.
	 */
	public void setInvalidSource(String source) {
		this.textPane.setText(source);
        bSource = true;
		editLayout.show(editPanel, "html");
		edCommand.broadcastEvent(new TextEvent(this, 30, "true", -1));
		
		Object[] newTab = null;
		for(int i=0; edCommand.getTab(i)!=null; i++) {
			Object[] tab = edCommand.getTab(i);
			if(tab[1] == EditorCommandHandler.HTML_VIEW) {
				newTab = tab;
				break;
			}
		}
		if (newTab!=null) {
			edCommand.broadcastEvent(new TextEvent(this, 96, newTab, -1));
		}
		else {
			log.error("Failed to find HTML view tab."); 
		}
	}
	
	
	/**
	 * Shortest overload: no styles, no preserving of input structure, and no error dialog.
	 */
	public boolean setSource(String source) {
		return setSource(source, null);
	}
	

	public boolean setSource(String source, String styles) {
		return setSource(source, styles, false);
	}


	public boolean setSource(String source, String styles,
			final boolean preserve) {
		return setSource(source, styles, preserve, false);
	}


	/**
	 * Applies the input filter, strips track-changes data, and optionally validates, showing the
	 * first "line" message and returning false. It wraps bare fragments in html and body tags
	 * unless structure is preserved, cleans office-style markup, and loads the design view. In the
	 * code view it then refreshes the code-view text, body only when configured. It returns true
	 * whenever no validation error stopped it.
	 */
	public boolean setSource(String sr, String styles, boolean preserve, boolean errorDialog) {
        String source = sr;

		if (log.isDebugEnabled()) {
            log.debug("setting the source in EPane to: " + source);	
        }
		
		if (edCommand.getFilter() != null) {
            source = edCommand.getFilter().filterIn(source);
        }
        
        log.debug("about to extract track changes data");
		source = operationManager.extractTrackChangesData(source);

		if (errorDialog) {
			StringWriter sWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(sWriter);
			filter.filterHTMLUserSettings(source, pWriter);
			String validationOutput = sWriter.getBuffer().toString();
			// The error text runs from the first "line" in the validator output up to the next
			// newline; the code view is selected before the error is shown.
			if (validationOutput.contains("line")) {
				edCommand.broadcastSimpleEvent(30);
				sendTabChangedToCodeViewUpdate();
				new ErrorReporter().showError(this, validationOutput.substring(validationOutput.indexOf("line"), validationOutput.indexOf('\n', validationOutput.indexOf("line"))).trim());
				return false;
			}
		}

        if (source != null) {
            String sourceLower = source.toLowerCase();
            // For example "Hello" becomes "<html><body>Hello</body></html>" when no body tag is
            // present and structure is not preserved.
            if (!edCommand.getPreserveInputStructure() && !StringUtils.isTagPresent("body", source)) {
                    source = "<html><body>" + source + "</body></html>";     
                    sourceLower = source.toLowerCase();     
            }
        	// Markup carrying either office marker is cleaned by WordImportFunction; a null result
        	// keeps the original source.
        	if (sourceLower.contains("urn:schemas-microsoft-com:office:office") || sourceLower.contains("<o:p")) {
                log.debug("Cleaning word html.");
                WordImportFunction wordImport = new WordImportFunction(source, true, config.isXMLOutput());
        		String cleanedHTML = wordImport.getCleanedHTML();
                if (cleanedHTML != null) {
                    source = cleanedHTML;
                }
        	}
        }

		source = setHtmlPaneSource(source, styles, preserve);
		
		if (bSource) {
            String textPaneSource = source;
			textPaneSource = filter.filterHTMLUserSettings(textPaneSource);

			// This body-only trim applies when the return mode is not "auto" and
			// "sourceEditor.showBodyOnly" is "true".
			if (!this.edCommand.getReturnBodyOnly().equals("auto") &&
				(String.valueOf(this.config.getItem("sourceEditor.showBodyOnly")).toLowerCase().equals("true"))) {
	            String lowerSource = textPaneSource.toLowerCase();
	            int bodyStart = lowerSource.indexOf('>', Filter.getLocation("<body", lowerSource)) + 1;
	            int bodyEnd = Filter.getLocation("</body>", lowerSource, bodyStart);

				if (bodyEnd >= 0 && bodyStart >= 0) {
					textPaneSource = textPaneSource.substring(bodyStart, bodyEnd);
				}
			}
            
			if (textPane != null) {
                setTextPaneSource(textPaneSource);
            }
        }	
			
		return true;
	
	}


	/**
	 * Sets the code-view text on the Swing thread while holding the component tree lock.
	 */
	private void setTextPaneSource(final String textPaneSource) {
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
				synchronized (getTreeLock()) {
					EPane.this.textPane.setText(textPaneSource);
				}
			}
		});
	}


	/**
	 * Rebuilds the tracked operations from the newly loaded document. An unsupported-operation
	 * error shows message 1497 and any other error shows 1496; loading continues either way.
	 */
	private void restoreOperations() {
		try {
			this.operationManager.buildOperations(htmlDoc, this.edCommand.getCustomTagController().getCustomTags(), edCommand.getCharset());
		}
		catch (UnsupportedOperationException e) {
			log.error("Could not restore track changes information.", e);
			new ErrorReporter().showError(this, Languages.getString(1497));
		}
		catch (Exception e) {
			log.error("Could not restore track changes information.", e);
			new ErrorReporter().showError(this, Languages.getString(1496));
		}
	}


	/**
	 * Announces the first tab whose value is the HTML view with event 96, or logs when there is
	 * none.
	 */
	private void sendTabChangedToCodeViewUpdate() {
		Object[] newTab = null;
		for(int i=0; edCommand.getTab(i)!=null; i++) {
			Object[] tab = edCommand.getTab(i);
			if(tab[1] == EditorCommandHandler.HTML_VIEW) {
				newTab = tab;
				break;
			}
		}
		if (newTab!=null) {
			edCommand.broadcastEvent(new TextEvent(this, 96, newTab, -1));
		}
		else {
			log.error("Failed to find HTML view tab.");
		}
	}


	/**
	 * Loads markup into the design view. It detects the charset, takes custom tags from any
	 * styles, stores custom tags, and filters the markup. It then parses into a new document, adds
	 * document styles, restores the base URL, and installs the document on the Swing thread.
	 * Finally it puts the caret at the body start and refreshes the styles list and toggles. It
	 * returns the filtered markup and leaves the editor clean.
	 */
	protected String setHtmlPaneSource(String s, String styles, boolean preserve) {
		log.debug("setting the HTMLPaneSource in EPane");

		String source = s;

		if (source == null || source.length() == 0) {
            source = EMPTY_CONTENT;
		}

		log.debug("about to detect charset for source");
		filter.detectCharset(source);

		if (styles != null) {
            filter.parseCustomTagsFromCSS(styles);
        }
		log.debug("about to store custom tags");
		source = filter.storeCustomTags(source);
		log.debug("about to filter content through HTML Tidy");
		source = filter.filterHTMLStringOnly(source, new PrintWriter(new ByteArrayOutputStream()), preserve);

		edCommand.incrementProgress(5, "Source filtered");
		
        // Records whether typing undo was on before the load; loading builds a new document
        // without the listener, and it is restored only if it was present.
        boolean bDocListenerInstalled = false;

        java.util.EventListener[] listeners = htmlDoc.getListeners(DocumentListener.class);
		for (int iPos = 0; iPos < listeners.length; iPos++) {
			if (listeners[iPos] == this) {
                bDocListenerInstalled = true;
            }
		}

		URL baseURL = htmlDoc.getBase();

		// When text is not enclosed, a document with no body gets an empty body before "</html>".
		// For example "<html><head></head></html>" becomes
		// "<html><head></head><body></body></html>".
		if (this.notEnclosingText() && !source.toLowerCase().contains("<body") && source.toLowerCase().contains("</html>")) {
			source = source.substring(0, source.toLowerCase().indexOf("</html>")) + "<body></body></html>";
		}
		
		loadContentsIntoDoc(source);

		//document styles are only applied when the configuration sets no head styles
		if (styles != null) {
			if (edCommand.getConfig().getNodeFor("document.html.head.style") == null) {
				htmlDoc.getStyleSheet().addRule(Filter.stripStyleTags(styles));				
			}
			else {
				log.debug("Not loading document styles, configuration file has overriding styles set");
			}
		}

		// The document is new after loading, so the undoable-edit listener has to be added again.
		htmlDoc.addUndoableEditListener(this);

		// The previous base URL is kept unless the markup brings its own base element.
		if (!source.contains("<base")) {
            htmlDoc.setBase(baseURL);
		}

		if (baseURL != null) {
			edCommand.setDocumentBaseURL(baseURL.toExternalForm());
		}
		
		edCommand.incrementProgress(1, "Setting document on JTextPane");
		
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
				setDocument(htmlDoc);
				undoHandler.setOldPage(getText(), getCaretState());
			}
		});
		
		edCommand.incrementProgress(5, "Source load complete");
		
		enableUndoIfWasListening(bDocListenerInstalled);

		// selectAll followed by a collapse to the selection start puts the caret at the start of
		// the body.
		if (textPane != null) {
			performRunnableOnSwingThread(new Runnable() {

				public void run() {
					selectAll();
					htmlPane.setCaretPosition(htmlPane.getSelectionStart());
				}
			});
		}
		
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
				edCommand.broadcastSimpleEvent(7);
				populateStylesCombo();
			}
		});
		edCommand.incrementProgress(2, "Styles combo box loaded");
        

		checkTogglesOnSwingThread();
		// A fresh load is not a user change, so the dirty flag is cleared.
		edCommand.setIsDirty(false);

		return source;
	}


	/**
	 * Clears both undo systems: the design-view snapshots and the code-view edit history.
	 */
	public void clearUndos() {
        undoHandler.clear();
        undo.discardAllEdits();
    	undoHandler.updateUndoStatus();
	}


	public void clearRedos() {
        undoHandler.clearRedos();
        undoHandler.updateUndoStatus();
	}


	/**
	 * Creates and parses a new document on the Swing thread, adding the editor's direction to the
	 * body tag. When text is enclosed, a body holding one empty implied paragraph has it turned
	 * into P. Tracked operations are then rebuilt, the earlier enabled flag restored, and
	 * untracked changes watched on the new document.
	 */
	protected void loadContentsIntoDoc(String source) {
		final boolean enabled = htmlDoc.isEnabled();

		edCommand.incrementProgress(2, "Going to parse document and download stylesheets");
		
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
				htmlDoc = createHTMLDocument();
				loadContentsIntoDoc(htmlDoc, addDirectionToBody(source));
			}

			// Inserts the direction just before the body tag's closing '>'. For example "<body
			// class=a>" with direction "RTL" becomes "<body class=a dir='rtl'>". It is skipped in
			// the code view, when no direction is set, or when there is no body tag.
			private String addDirectionToBody(String s) {
				String direction = edCommand.getDirection();
				String source = s;
				if (!bSource && direction != null && StringUtils.isTagPresent("body", source)) {
					String lowerSource = source.toLowerCase();
					int bodyTagEnd = lowerSource.indexOf('>', Filter.getLocation("<body", lowerSource));
					source = source.substring(0, bodyTagEnd)
						+ " dir='" + direction.toLowerCase() + "'"
						+ source.substring(bodyTagEnd);
				}
				return source;
			}
		});
		
		edCommand.incrementProgress(9, "HTMLDocument parsed");
		
		if (!this.notEnclosingText()) {
			performRunnableOnSwingThread(new Runnable() {
				
				public void run() {
					Element body = ElementUtils.getBodyElement(htmlDoc);
					// Here the body itself spanning one character means it contains only an empty
					// paragraph.
					if (isEmptyParagraph(body)) {
						if (ElementUtils.isImpliedP(body.getElement(0))) {
							MutableAttributeSet add = asf.ordered();
							add.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
							
							htmlDoc.setElementAttributes(body.getElement(0), add, Collections.EMPTY_LIST);
						}
					}
				}
			});
		}
		restoreOperations();
		
		htmlDoc.setEnabled(enabled);
		
		this.operationManager.listenForUntrackedChanges(htmlDoc);
		
		edCommand.incrementProgress(1, "HTMLDocument initialisation complete");
	}


	/**
	 * The base URL comes from the command handler. Parse errors are logged, not thrown, so a bad
	 * source leaves a partly filled document.
	 */
	protected void loadContentsIntoDoc(LorvoriaHTMLDocument htmlDoc, String source) {
        htmlDoc.setBase(edCommand.getDocumentBaseURL());
		htmlDoc.setTokenThreshold(100);

        StringReader r = new StringReader(source);
		try {
			htmlKit.read(r, htmlDoc, 0);
		}
		catch (Exception e) {
            log.error("Failed to set source.", e);
		}
	}


	/**
	 * Copies the marker and gridline settings onto the document, then swaps it into the pane on
	 * the Swing thread. Spell checking is detached before the swap and attached again after it. A
	 * throwaway document is set first so the pane rebuilds its views even when doc is the one
	 * already installed.
	 */
	protected void setDocument(HTMLDocument doc) {
		doc.putProperty("showParagraphMarker", showParagraphMarkers);
        handleSectionGridLines(doc);
        
		performRunnableOnSwingThread(new Runnable() {
			public void run() {
				removeSpellCheckItem();
				documentModifier.forgetLastTemporaryParagraph();
				htmlPane.setDocument(createHTMLDocument());
				htmlPane.setDocument(doc);
				addSpellCheckItem();
			}
		});
	}


	/**
	 * Collects the style sheet's style names for the styles list. Hidden styles are skipped and
	 * ":link" is cut off. Names equal to "body" or "default", names with a space and names with a
	 * colon are dropped, and duplicates are removed. For example "a:link" gives "a", "p.note" is
	 * kept, and "div p" and "a:hover" are dropped. The list goes out with event 8.
	 */
	public void populateStylesCombo() {
		if (htmlDoc == null || edCommand == null) {
            return;
        }
  
		StyleSheet ssheet = htmlDoc.getStyleSheet();
		Enumeration enumerator = ssheet.getStyleNames();
        
		List sStyles = new LinkedList();
        
		while (enumerator.hasMoreElements()) {
			String sName = (String)enumerator.nextElement();
            
			Style curStyle = htmlDoc.getStyle(sName);
			if ("false".equals(curStyle.getAttribute(LorvoriaCSSAttributes.LORVORIA_VISIBLE))) {
                continue;
            }
            
            if (sName.endsWith(":link")) {
                sName = sName.substring(0, sName.length() - ":link".length()); 
            }
            
            if (!sName.equalsIgnoreCase("body") && !sName.equalsIgnoreCase("default") && sName.trim().indexOf(' ') < 0 && sName.indexOf(':') < 0) {
                if (!sStyles.contains(sName)) {
                    sStyles.add(sName);
                }
            }
		}
		
		edCommand.broadcastEvent(new TextEvent(this,8,sStyles,1));
	}


	/**
	 * Writes the style sheet's rules using the platform line separator, uppercase tags and XML
	 * output when the config asks, then strips any style tags.
	 */
	public String getStyles() {
		StringBuffer buf = new StringBuffer();
        boolean upperCaseTags = "true".equalsIgnoreCase(config.getItem("htmlFilter.uppercaseTags"));
        LorvoriaStyleSheet sheet = (LorvoriaStyleSheet)htmlDoc.getStyleSheet();
        if (sheet != null) {
            sheet.writeStyles(buf, System.getProperty("line.separator"), false, upperCaseTags, config.isXMLOutput(), "  ", false);
        }

		return Filter.stripStyleTags(buf.toString());
	}


	/**
	 * An empty string is ignored. Otherwise custom tags are read from the CSS, the rules are
	 * added, and the document is told its styles changed.
	 */
	public void setStyles(String styles) {
		if(!"".equals(styles)) {
			filter.parseCustomTagsFromCSS(styles);
            htmlDoc.getStyleSheet().addRule(Filter.stripStyleTags(styles));
			htmlDoc.notifyOfStyleChanges();
		}
	}


	/**
	 * Writes the full source to the current file in the editor charset, or the platform default
	 * when none is set, and clears the dirty flag. With no current file it falls back to Save As
	 * with title 218. Errors show a message and return false.
	 */
	private boolean saveFile() {
		if(edCommand.getCurrentFile() != null) {
			try {
				String sSource = edCommand.getSourceAll();

				OutputStreamWriter fJSStream = (edCommand.getCharset()!=null)?new OutputStreamWriter(new FileOutputStream(edCommand.getCurrentFile()), edCommand.getCharset()):new OutputStreamWriter(new FileOutputStream(edCommand.getCurrentFile()));
				fJSStream.write(sSource,0,sSource.length());
				fJSStream.close();
				edCommand.setIsDirty(false);
				return true;
			}
			catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,Languages.getString(20),Languages.getString(68),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return saveAs(218);
	}


	protected HTMLFileFilter getFileFilter() {
		return new HTMLFileFilter();
	}


	/**
	 * Choosing "No" at the overwrite prompt opens the chooser again; any other answer goes ahead
	 * and overwrites. Cancelling the chooser returns false.
	 */
	private boolean saveAs(int dialogTitle) {
		File saveFile = FileChooser.showFileChooser(this, Languages.getString(dialogTitle), getFileFilter(), "save");
		if(saveFile != null) {
			String sNewFileName = saveFile.toString();
			// A name with no dot gets ".html", so "report" becomes "report.html". Only a dot in
			// the file name itself counts, not one in a directory name.
			if (saveFile.getName().indexOf('.') == -1) {
				sNewFileName += ".html";
			}

			File file = new File(sNewFileName);
			if (file.exists()) {
				int iResult = JOptionPane.showConfirmDialog(this, Languages.getString(243, file.getName()), Languages.getString(218), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if(iResult == JOptionPane.NO_OPTION) { //The user wants to choose a new file
					return this.saveAs(dialogTitle);
				}
            }
			edCommand.setCurrentFile(sNewFileName);
			return this.saveFile();
		}
		return false;
	}


	/**
	 * Shows the repository dialog and loads the chosen URL. A URL without a colon is treated as
	 * relative to the page URL. The URL is encoded, fetched over HTTP, and on success loaded into
	 * a reset editor, with the decoded URL stored as the current file. A null result shows the
	 * server response. Other errors are only logged.
	 */
	private void openDavFile() {
		try {
			boolean isOpenDialog = true;	// this is a load operation
			OpenDialog dialog = showWebDavFileDialog(isOpenDialog);

            String url = dialog.getSelectedURL();
			Repository rep = dialog.getRepository();
            if (url == null) {
				return;
            }
			if (url.indexOf(':') < 0) {
				url = com.lorvoria.editlive.util.core.URLUtils.
				combineURL(String.valueOf(edCommand.getPageURL()), url);
			}
	
			url = com.lorvoria.editlive.util.core.URLUtils.encode(url);
			InternalHttpManager manager = new HttpManagerImpl();
			String source = manager.getXMLString(new URL(url));

			if (source != null) {
				resetPane();
				
				setSource(source);
				edCommand.setCurrentFile(com.lorvoria.editlive.util.core.URLUtils.decode(url));
				edCommand.setCurrentRepository(rep);
			}
			else {
				JOptionPane.showMessageDialog(	this, 
						Languages.getString(1099, manager.getResponse()), 
						Languages.getString(68), 
						JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception e) {
		    log.error("Failed to open file from repository.", e);
		}
	}


	private void saveDavFile() {
		String url = edCommand.getCurrentFile();
		Repository rep = edCommand.getCurrentRepository();
            
		if (rep == null) {
			this.saveDavFileAs();
		}
		else {
			CommentDialog dialog = new CommentDialog(JOptionPane.getFrameForComponent(this));
			dialog.show();
			
			String comment = dialog.getComment();
			if (comment != null) {
				String filename = url.substring(url.lastIndexOf('/') + 1);
				url = url.substring(0, url.lastIndexOf('/'));
				this.saveDavFileAction(rep, url, filename, comment);
			}
		}
	}


	/**
	 * A chosen name without a dot gets ".html", so "notes" becomes "notes.html".
	 */
	private void saveDavFileAs(){
		boolean isOpenDialog = false;
		OpenDialog dialog = showWebDavFileDialog(isOpenDialog);
        String url = dialog.getSelectedURL();
		if (url != null) {
			String filename = dialog.getFilename();
			if (filename.indexOf('.') < 0) {
				filename = filename + ".html";
			}

			Repository rep = dialog.getRepository();
			this.saveDavFileAction(rep, url, filename, dialog.getComment());
		}
		else {
            log.debug("URL was null.");
        }
    }


	/**
	 * The dialog opens at the folder of the current file, when its path has a slash, after loading
	 * the "webdav" repositories from the config.
	 */
	private OpenDialog showWebDavFileDialog(boolean isOpenDialog) {
		OpenDialog dialog = new OpenDialog(
			JOptionPane.getFrameForComponent(this), isOpenDialog
		);

		new WebDavRepositoryLoader(config, "webdav", edCommand.getPageURL()).load(dialog);

		String currFile = edCommand.getCurrentFile();
		if (currFile != null && currFile.indexOf('/') >= 0) {
			currFile = currFile.substring(0, currFile.lastIndexOf('/'));
		}
		dialog.show(currFile);
		return dialog;
	}


	/**
	 * Copies the shared HTTP client's cookies into a name-to-value map, where a later cookie with
	 * the same name wins. It encodes the full source in the editor charset and makes the URL
	 * relative to the repository base. It then uploads; any result other than 1 is raised as an
	 * error and reported to the user. On success the decoded path and the repository become
	 * current.
	 */
	private void saveDavFileAction(Repository rep, String u, String filename, String comment)
	{
		try {
            String url = u;
			String host = rep.getBaseURL().getHost();
			int port = rep.getBaseURL().getPort();
			
			Map cookies = new HashMap();
			HttpState state = EditorCommandHandler.getHttpClient().getState();
			Cookie[] cookiesArray = state.getCookies();
			for (int i = 0; i < cookiesArray.length; i++) {
				cookies.put(cookiesArray[i].getName(), cookiesArray[i].getValue());
			}
			final UploadFile upload = new UploadFile(cookies, host, port);
	
			String source = edCommand.getSourceAll();
	        final byte[] bytes = edCommand.getCharset() != null 
	        		? source.getBytes(edCommand.getCharset()) : source.getBytes();
	
	        if (url.startsWith(rep.getBaseURL().toString())) {
	            url = url.substring(rep.getBaseURL().toString().length());
	        }
	
	        final int result = upload.Send(new ByteArrayInputStream(bytes), filename, url, comment);
	    
	        if (result != 1) {
	        	throw new Exception(upload.ErrorMessage);
	        }
	
	        edCommand.setCurrentFile(com.lorvoria.editlive.util.core.URLUtils.decode(url + '/' + filename));
			edCommand.setCurrentRepository(rep);
		}
	    catch (Exception e) {
	    	log.error("Failed to upload file.", e);
			JOptionPane.showMessageDialog(this,
					  Languages.getString(1114), 
					  Languages.getString(68), 
					  JOptionPane.ERROR_MESSAGE);
	    }
	}


	/**
	 * Reads the file once in the platform charset and scans each meta tag that has http-equiv and
	 * content-type for a charset. If one is found, the file is read again in that charset. For
	 * '<meta http-equiv="Content-Type" content="text/html; charset=utf-8">' the value between
	 * "charset=" and the next quote is "utf-8". The text is then loaded into a reset editor.
	 */
	protected void openFile() {
		File openFile = FileChooser.showFileChooser(this, Languages.getString(1097), getFileFilter(), "open");
		if (openFile != null) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(openFile));
				StringBuffer sbHTML = new StringBuffer();
				String sLine = in.readLine();
				while(sLine != null) {
                    sbHTML.append(sLine);
					sbHTML.append(System.getProperty("line.separator"));
					sLine = in.readLine();
				}
                
                //Check for charset information:
				String sCharset = "";
				String sSource = sbHTML.toString();
				String sLower = sSource.toLowerCase();
				int iMetaStart = sLower.indexOf("<meta");
				while (iMetaStart >= 0) {
                    
					int iMetaEnd = sLower.indexOf('>', iMetaStart);
					if (iMetaEnd < 0) {
                        break;
                    }
					String sTag = sSource.substring(iMetaStart, iMetaEnd);
					if (sTag.toLowerCase().indexOf("http-equiv") > 0
						&& sTag.toLowerCase().indexOf("content-type") > 0) {
						int iCharsetStart = sTag.toLowerCase().indexOf("charset=");
						if (iCharsetStart > 0) {
							int iCharsetEnd = sTag.indexOf('"', iCharsetStart);
							if (iCharsetEnd > 0) {
								sCharset = sTag.substring(iCharsetStart + "charset=".length(), iCharsetEnd).trim();
							}
						}
					}
					
					iMetaStart = sLower.indexOf("<meta", iMetaStart + 1);
				}
				if (sCharset.length() != 0) {
					in = new BufferedReader(new InputStreamReader(new FileInputStream(openFile), sCharset));
					sbHTML = new StringBuffer();
					sLine = in.readLine();
					while(sLine != null) {
                        sbHTML.append(sLine);
						sbHTML.append(System.getProperty("line.separator"));
						sLine = in.readLine();
					}
				}
				resetPane();
                setSource(sbHTML.toString());
				edCommand.setCurrentFile(openFile.toString());
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(this,Languages.getString(61),Languages.getString(68),JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}


	/**
	 * Yes returns the result of saving, No returns true, and Cancel or closing the dialog returns
	 * false.
	 */
	private boolean checkSave() {
		int iResult = JOptionPane.showConfirmDialog(this, Languages.getString(57), Languages.getString(218), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		switch(iResult) {
			case JOptionPane.YES_OPTION:
				return saveFile();
			case JOptionPane.NO_OPTION:
				return true;
			case JOptionPane.CANCEL_OPTION:
				return false;
			default:
				return false;
		}
	}
	
	
	/**
	 * Leaves the code view first through event 29, then drops the stored body parts and loads
	 * empty content with empty styles. It also forgets the current file, clears both undo systems
	 * and the tracked operations, and refreshes the styles list.
	 */
	public void resetPane() {
    	filter = new Filter(edCommand);
    	if (bSource) {
            edCommand.broadcastSimpleEvent(29);
		}
		sStoredPreBody = "";
		sStoredPostBody = "";
		setSource(EMPTY_CONTENT, "");
		edCommand.setCurrentFile(null);
		edCommand.setIsDirty(false);
		undo.discardAllEdits();

        undoHandler.clear();
        undoHandler.updateUndoStatus();

    	operationManager.clearOperations();
		
        this.populateStylesCombo();
	}


	/**********************
	 * 	Undo Manager
	 ************************
	 **/

    
	public void undoableEditHappened(UndoableEditEvent e) {
		if (e.getSource() == htmlDoc) {
			undoHandler.updateUndoStatus();
		}
        else if (compoundTextUndo) {
			//A flag to indicate that the undoable edit should become part of a compound edit until further notice
			createCompoundEdit();
			compoundTextEdit.addEdit(e.getEdit());
		}
		else {
			//Code view edits go to the text undo manager, not the HTML undo handler.
			undo.addEdit(e.getEdit());
			this.updateCanUndoRedoStatus();			
		}
	}

	
	private void createCompoundEdit() {
		if (compoundTextEdit == null) {
			compoundTextEdit = new CompoundEdit();
		}
	}

	/**
	 * Closes the compound edit so that it undoes as a single step, then clears it so the next
	 * grouping starts fresh.
	 */
	private void mergeCompoundTextEdits() {
		compoundTextEdit.end();
		undo.addEdit(compoundTextEdit);
		compoundTextEdit = null;
		this.updateCanUndoRedoStatus();
	}
	
	
	
	/**
	 * Flushes pending typing, then records the current page and caret both as an undo point and as
	 * the old page. It marks the editor dirty and sets undoAdded so that the next enableUndo
	 * refreshes the snapshot.
	 */
	public void addUndo() {
    	undoAdded = true;
        flushTyping();
        
		String html = getText();
		
        undoHandler.addUndo(htmlPaneID, html, htmlPane.getCaretState());
        
		undoHandler.setOldPage(html, htmlPane.getCaretState());
		edCommand.setIsDirty(true);
        
        undoHandler.updateUndoStatus();
    }


	protected LorvoriaEditorKit createEditorKit() {
		return new LorvoriaEditorKit(edCommand, documentModifier);
	}


	public HTMLPane getHTMLPane() {
		return this.htmlPane;
	}


	/**
	 * In the code view the text is parsed into the design document first, so the returned document
	 * matches what the user sees.
	 */
	public LorvoriaHTMLDocument getHTMLDocument() {
		if (bSource) {
            setHtmlPaneSource(getSource(), getStyles(), edCommand.getPreserveInputStructure());
		}
		return this.htmlDoc;
	}
    
    
    /**
     * bSource is cleared for the getSource call so it serializes the design document instead of
     * reparsing the code view. It is then set back and the code-view text rewritten.
     */
    public void updateTextViewIfRequired() {
        if (bSource) {
            bSource = false;
            setTextPaneSource(getSource());
            bSource = true;
        }
    }


	public JTextComponent getTextPane() {
		return this.textPane;
	}

    
	/**
	 * The kit builds the document, and its style sheet is given the operation manager.
	 */
	protected LorvoriaHTMLDocument createHTMLDocument() {
		LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) htmlKit.createDefaultDocument();
		((LorvoriaStyleSheet)document.getStyleSheet()).setOperationManager(operationManager);
		return document;
	}
	
	
	/**
	 * Design view only; code-view undo is handled directly in raiseEvent through the Swing undo
	 * manager.
	 */
	protected void handleUndoAction() {
	    if (!bSource) {
            this.flushTyping();
			undoHandler.setOldPage(getText(), getCaretState());

            boolean wasListening = this.checkForListenerAndDisableUndo();
			undoHandler.performUndo();

    		enableUndoIfWasListening(wasListening);
    	}
	}


	protected void handleRedoAction() {
	    if (!bSource) {
            boolean wasListening = this.checkForListenerAndDisableUndo();
	    	undoHandler.performRedo();
	    	enableUndoIfWasListening(wasListening);
	    }
	}
	

	private void enableUndoIfWasListening(boolean wasListening) {
        if (wasListening) {
    		this.enableUndo();
        }
	}


	/**
	 * A null object, or one whose HTML is the sentinel "Cannot Undo", changes nothing; the undo
	 * status and focus are refreshed either way.
	 */
	public void undo(UndoObject undoObj) {
		if (undoObj != null && !undoObj.getHTML().equals("Cannot Undo")) {
			restoreStateFromUndo(undoObj);
		}
        else {
		    log.debug("Cannot undo.");
        }
		undoHandler.updateUndoStatus();
		htmlPane.requestFocus();
	}


	/**
	 * The sentinel "Cannot Redo" leaves the page untouched; otherwise the stored page is reloaded
	 * and the editor is marked dirty.
	 */
	public void redo(UndoObject undoObj) {
		if (!undoObj.getHTML().equals("Cannot Redo")) {
			edCommand.setIsDirty(true);
            restoreStateFromUndo(undoObj);
			undoHandler.updateUndoStatus();
		}
		htmlPane.requestFocus();
	}


	public void restoreStateFromUndo(UndoObject undoObj) {
		refreshPaneWithNewSource(undoObj.getHTML());
        htmlPane.getECaret().restoreCaretState(undoObj.getCaretState());
    }


    /**
     * Unlike getSource, this applies no user or output filters. The stored page is the raw
     * serialization with any track-changes XML.
     */
    public String getText() {
        String[] serialized = serialize(false);
        return insertTrackChangesXml(serialized[0], serialized[1]);
    }


    /**
     * Without tracked operations this is the pane's own text with empty XML. With operations, the
     * current document is written out, parsed into a fresh copy, and both the operations and the
     * HTML are serialized from that copy. Any failure falls back to the pane text with empty XML.
     */
    private String[] serialize(boolean markCaret) {
        String[] serialized = new String[2];
        
        if (this.operationManager.getOperationCount() == 0) {
            serialized[0] = htmlPane.getText(markCaret);
            serialized[1] = "";
        }
        else {
            try {
                LorvoriaHTMLDocument doc = createHTMLDocument();
                String rawHTML = getHtmlFromDoc(htmlPane.getLorvoriaDocument(), false);
                loadContentsIntoDoc(doc, rawHTML);
                String trackChanges = this.operationManager.serializeOperations(doc, edCommand.getCharset());
                
                String html = getHtmlFromDoc(doc, markCaret);
                serialized[0] = html;
                serialized[1] = trackChanges;
            }
            catch (TransformerFactoryConfigurationError e) {
                this.handleTrackChangesSerializationError(serialized, e);
            }
            catch (Exception e) {
                this.handleTrackChangesSerializationError(serialized, e);
            }
        }
        return serialized;
    }


	/**
	 * The length plus one covers the document's final implicit character. When asked, the writer
	 * marks the design caret position in the output.
	 */
	private String getHtmlFromDoc(LorvoriaHTMLDocument doc, boolean markCaret) throws IOException, BadLocationException {
		StringWriter writer = new StringWriter();
		HTMLWriter htmlWriter = new LorvoriaHTMLWriter(writer, doc, 0, doc.getLength() + 1, this.config);
		
		if (markCaret) {
			((LorvoriaHTMLWriter)htmlWriter).setCaretPos(htmlPane.getCaretPosition());
		}		
		
		htmlWriter.write();
		return writer.toString();
	}


	/**
	 * Logs the HTML, a document dump and the track-changes state, then falls back to the plain
	 * pane text with no XML.
	 */
	private void handleTrackChangesSerializationError(String[] serialized, Throwable e) {
		log.error("Major problem serializing track changes, dumping track changes state to console", e);
        log.error("HTML Content: " + htmlPane.getText());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        htmlPane.getLorvoriaDocument().dump(new PrintStream(out));
        log.error("document:\n" + out.toString());
        out = new ByteArrayOutputStream();
        operationManager.dump(new PrintStream(out));
        log.error("track changes state:\n" + out.toString());
        log.error("Failed to serialize content.", e);
        serialized[0] = htmlPane.getText();
        serialized[1] = "";
    }


	public int getSelectionStart() {
		return htmlPane.getSelectionStart();
	}

	public int getSelectionEnd() {
		return htmlPane.getSelectionEnd();
	}
    
    public CaretState getCaretState() {
        return htmlPane.getCaretState();
    }
    
	public String getLorvoriaID() {
		return this.htmlPaneID;
	}


	public void setLorvoriaID(String id) {
		this.htmlPaneID = id;
	}


	public void requestFocus() {
		getActiveTextComponent().requestFocus();
	}


	public EditorCommandHandler getEditorCommandHandler() {
		return edCommand;
	}


	public UndoRedoHandler getUndoRedoHandler() {
		return undoHandler;
	}


	public LorvoriaBackgroundChecker getBackgroundChecker() {
		return this.backgroundChecker;
	}


	public OperationManager getOperationManager() {
		return this.operationManager;
	}


	public DocumentModifier getDocumentModifier() {
		return documentModifier;
	}


	private void replaceSelection(String string) {
		this.htmlPane.replaceSelection(string);
	}


	XMLConfig getXMLConfig() {
		return this.config;
	}


	/**
	 * Returns the scroll pane of whichever view is active.
	 */
	public JScrollPane getScrollPane() {
		return this.bSource ? this.textScrollPane : this.htmlScrollPane;
	}


	private JTextComponent getActiveTextComponent() {
		return this.bSource ? textPane : htmlPane;
	}


	ToggleTrackerUpdater getToggleTrackerUpdater() {
		return toggleTrackerUpdater;
	}


	ToggleTracker getToggleTracker() {
		return toggleTracker;
	}


	ActionHandler getActionHandler() {
		return actionHandler;
	}


	ContextPopupMenu getPopup() {
		return popup;
	}
	
	/**
	 * Flips the body direction: "rtl" becomes left-to-right, and anything else, including a
	 * missing attribute, becomes right-to-left. The component orientation follows. It does nothing
	 * in the code view.
	 */
	protected void bidiChange() {
		if (!bSource) {
			String dir = String.valueOf(ElementUtils.getBodyElement(htmlDoc).getAttributes().getAttribute(HTML.Attribute.DIR));
			if ("rtl".equalsIgnoreCase(dir)) {
				this.htmlPane.setComponentOrientation(
						ComponentOrientation.LEFT_TO_RIGHT);
				this.htmlPane.changeHTMLDirection("ltr");
			} else {
				this.htmlPane.setComponentOrientation(
						ComponentOrientation.RIGHT_TO_LEFT);
				this.htmlPane.changeHTMLDirection("rtl");
			}
	        htmlPane.requestFocus();
		}
	}
}
