/*
 * Provides a styled editor kit for a source-text pane, with named actions for new, open, save,
 * save-as, select-all, find, format, validate, undo, redo and help. The constructor builds a
 * name-to-action table from the inherited actions plus a shared static action array. It then
 * stores the undo, redo and save-as actions in static fields. Because the undo manager, those
 * actions, the find dialog and the remembered save file are all static, every kit and every editor
 * using these actions share one edit history and one target file. MyUndoableEditListener feeds
 * edits into that history and refreshes undo and redo enablement, and OpenAction empties the
 * history after loading.
 */
package welmefen.sourceeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import sun.applet.AppletViewer;

import welmefen.util.HelpInfo;

public class SourceEditorKit extends StyledEditorKit
{
	protected static UndoManager undoManager;

	protected static UndoAction undoAct;

	protected static RedoAction redoAct;

	protected static SourceFindDialog find;

	private HashMap actions;

	static SaveAsAction saveAsAct;

	static File saveFile;
    
	public static final String SELECT_All_ACTION = "SelectAll";

	public static final String FORMAT_ACTION = "Format";

	public static final String VALIDATE_ACTION = "Validate";

	public static final String FIND_ACTION = "Find";

	public static final String UNDO_ACTION = "Undo";

	public static final String REDO_ACTION = "Redo";

	public static final String NEW_ACTION = "New";

	public static final String OPEN_ACTION = "Open";

	public static final String SAVE_AS_ACTION = "SaveAs";

	public static final String SAVE_ACTION = "Save";

	public static final String HELP_ACTION = "Help";

	/**
	 * Built once when the class loads, so every kit hands out these same action objects; each
	 * one's Action.NAME is one of the constants above and serves as its key in the lookup table.
	 */
	private static final Action[] defaultActions = {
	new SourceEditorKit.NewAction(),
	new SourceEditorKit.OpenAction(),
	new SourceEditorKit.SaveAsAction(),
	new SourceEditorKit.SaveAction(),
	new SourceEditorKit.SelectAllAction(),
	new SourceEditorKit.FindAction(),
	new SourceEditorKit.FormatAction(),
	new SourceEditorKit.ValidateAction(),
	new SourceEditorKit.UndoAction(),
	new SourceEditorKit.RedoAction(),
	new SourceEditorKit.HelpAction()
	};

	/**
	 * Constructor for the SourceEditorKit
	 */
	public SourceEditorKit()
	{
		super();
		// A new manager replaces the static one, so creating another kit drops the history that
		// existing listeners and actions were using.
		undoManager = new UndoManager();

		// The table has to exist before the lookups below; otherwise getActionByName would
		// dereference a null map.
		createActionTable();
		// These casts rely on the default array holding the Undo, Redo and SaveAs actions under
		// exactly these names; the static references let the nested static actions call one
		// another.
		undoAct = (UndoAction) getActionByName(UNDO_ACTION);
		redoAct = (RedoAction) getActionByName(REDO_ACTION);
		saveAsAct = (SaveAsAction) getActionByName(SAVE_AS_ACTION);
	}

	/**
	 * Handles all the actions done to the document
	 */
	public Action[] getActions()
	{
		// augmentList merges the two arrays by action name, and an entry in defaultActions
		// replaces an inherited action with the same name.
		return TextAction.augmentList(super.getActions(), defaultActions);
	}

	/**
	 * Gets an action by its name
	 */
	public Action getActionByName(String name)
	{
		// Returns null for a name that is not in the table.
		return (Action) actions.get(name);
	}

	/**
	 * Return the undo manager associated
	 * with this editor kit.
	 */
	public UndoManager getUndoManager()
	{
		return undoManager;
	}

	/**
	 * Builds the table mapping action names to actions.
	 */
	private void createActionTable()
	{
		actions = new HashMap();
		Action[] actionsArray = getActions();
		for (int i = 0; i < actionsArray.length; i++) {
			Action a = actionsArray[i];
			// Keys are the Action.NAME values, so if a name repeats, the later action overwrites
			// the earlier entry.
			actions.put(a.getValue(Action.NAME), a);
		}
	}

	/**
	 * Listener for undo events
	 */
	public static class MyUndoableEditListener implements UndoableEditListener
	{
		/**
		 * Records the edit in the shared manager, then refreshes both actions, since a new edit
		 * can make undo possible and clears any pending redo; the kit constructor must have run
		 * first, or these static fields are null.
		 */
		public void undoableEditHappened(UndoableEditEvent e)
		{
			//Remember the edit and update the menus
			undoManager.addEdit(e.getEdit());
			undoAct.updateUndoState();
			redoAct.updateRedoState();
		}
	}

	/**
	 * Action object for the Help menu Item.  Launches the help
	 * module
	 */
	public static class HelpAction extends TextAction
	{
		public HelpAction()
		{
			super(HELP_ACTION);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			Window win = (Window) getTextComponent(e)
				.getTopLevelAncestor();
			// The cast assumes the top-level ancestor is a Window; the topic key is passed to
			// HelpInfo as given.
			HelpInfo.launchHelp(win, "O7711", "");
		}
	}

	/**
	 * Redo action performed
	 */
	public static class RedoAction extends TextAction
	{
		public RedoAction()
		{
			super(REDO_ACTION);
			// Starts disabled and is enabled only by updateRedoState once the manager reports a
			// possible redo.
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			// A failed redo is ignored, and both states are refreshed anyway, so enablement always
			// follows what the manager can actually do.
			try {
				undoManager.redo();
			}
			catch (CannotRedoException ex) {
			}
			updateRedoState();
			undoAct.updateUndoState();
		}

		protected void updateRedoState()
		{
			// Both branches reset the name to the same constant, so the menu label stays fixed and
			// only the enabled flag tracks canRedo.
			if (undoManager.canRedo()) {
				this.setEnabled(true);
				this.putValue(Action.NAME, REDO_ACTION);
			}
			else {
				this.setEnabled(false);
				this.putValue(Action.NAME, REDO_ACTION);
			}
		}
	}

	/**
	 * Undo action
	 */
	public static class UndoAction extends TextAction
	{
		public UndoAction()
		{
			super(UNDO_ACTION);
			// Starts disabled until the first recorded edit lets updateUndoState enable it.
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			try {
				undoManager.undo();
			}
			catch (CannotUndoException ex) {
			}
			updateUndoState();
			// Undoing makes a redo possible, so the redo action must be refreshed as well.
			redoAct.updateRedoState();
		}

		protected void updateUndoState()
		{
			if (undoManager.canUndo()) {
				this.setEnabled(true);
				this.putValue(Action.NAME, UNDO_ACTION);
			}
			else {
				this.setEnabled(false);
				this.putValue(Action.NAME, UNDO_ACTION);
			}
		}
	}

	/**
	 * Find Action object for the Find menu item
	 */
	public static class FindAction extends TextAction
	{
		//hold data for positioning findReplace dialog
		private JApplet ownerApplet;
		/**
		 * Set only when the editor sits inside an applet, and kept between invocations.
		 */
		private Component hostFrame;
		private Window window;

		public FindAction()
		{
			super(FIND_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			// find Dialog
			JTextComponent editor = getTextComponent(e);
			Container parent = editor.getTopLevelAncestor();
			Rectangle _theEditorsBounds = null;
			
			if(parent instanceof JApplet){
				ownerApplet = (JApplet)parent;
				hostFrame = ownerApplet.getParent();
				
				// Climbs the container chain until it reaches a Window or runs out of parents; in
				// the second case hostFrame, and then window, end up null.
				while(!(hostFrame instanceof Window || hostFrame == null)){
					hostFrame = hostFrame.getParent();
				}
				
				window = (Window)hostFrame;
				_theEditorsBounds = ((JApplet)parent).getBounds();				
			}
			
			// The find dialog is static and is created on the first invocation only, so later
			// calls reuse it with its original owner and editor.
			if (parent instanceof JDialog) {
				if (find == null) {
					_theEditorsBounds = ((JDialog)parent).getBounds();
					find = new SourceFindDialog((JDialog) parent, editor);
				}
			}
			else if (parent instanceof JFrame) {
				if (find == null) {
					_theEditorsBounds = ((JFrame)parent).getBounds();
					find = new SourceFindDialog((JFrame) parent, editor);
				}
			} else {
				if (find == null) {
					// With no dialog, frame or applet ancestor, a new JFrame is used as the owner.
					find = new SourceFindDialog(new JFrame(), editor);
				}
			}
			
			// Packing first gives the dialog its preferred size, so the bounds read next can be
			// used for centring.
			find.pack();
			Rectangle findBox = find.getBounds();
			
			// Centring happens only when bounds were captured: every time for an applet, but only
			// on the first invocation for a dialog or frame, since those bounds are read only
			// while find is null; otherwise the dialog keeps its last location.
			if(_theEditorsBounds != null){
				if(ownerApplet != null && !(window instanceof AppletViewer)){
					Point ml = ownerApplet.getLocationOnScreen();
					
					// Centres over the applet, offset by its screen location; for example, bounds
					// x=0 and width=600 with a find width of 200 gives ml.x + (600-200)/2 = ml.x +
					// 200. Under AppletViewer the bounds are used without this offset.
					find.setLocation(
						ml.x + ((_theEditorsBounds.x) + ((_theEditorsBounds.width - findBox.width) / 2)),
						ml.y + ((_theEditorsBounds.y) + ((_theEditorsBounds.height - findBox.height) / 2)));
				}else{
					find.setLocation((_theEditorsBounds.x) + ((_theEditorsBounds.width - findBox.width) / 2),
									 (_theEditorsBounds.y)+ ((_theEditorsBounds.height - findBox.height) / 2));
				}
			}
			
			find.setVisible(true);
		}
	}

	/**
	 * Handles the validate action
	 */
	public static class ValidateAction extends TextAction
	{
		public ValidateAction()
		{
			super(VALIDATE_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTextComponent editor = getTextComponent(e);
			Document doc = editor.getDocument();
			// Other document types are silently ignored.
			if (doc instanceof SourceStyledDocument) {
				((SourceStyledDocument) doc).getEditorUtil()
					.validateHighlightText();
			}
		}

	}
	/**
	 * Format text in text pane
	 */
	public static class FormatAction extends TextAction
	{
		public FormatAction()
		{
			super(FORMAT_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTextComponent editor = getTextComponent(e);
			// Only a SourceStyledDocument can be reformatted; anything else is left as it is.
			if (editor.getDocument() instanceof SourceStyledDocument) {
				((SourceStyledDocument) editor.getDocument())
					.writePrettyPrintedString();
			}
		}
	}

	/**
	 * Select all objects in text panel
	 */
	public static class SelectAllAction extends TextAction
	{
		SelectAllAction()
		{
			super(SELECT_All_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTextComponent theEditor = getTextComponent(e);
			if (theEditor != null) {
				theEditor.requestFocusInWindow();
				Document doc = theEditor.getDocument();
				// Placing the caret at 0 and then moving it to the end selects the whole text,
				// with the mark at the start.
				theEditor.setCaretPosition(0);
				theEditor.moveCaretPosition(doc.getLength());
			}
		}
	}

	/**
	 * Saves text from the text pane
	 */
	public static class SaveAction extends TextAction
	{
		public SaveAction()
		{
			super(SAVE_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTextComponent theEditor = getTextComponent(e);
			Container parent = theEditor.getTopLevelAncestor();
			// With no file remembered from OpenAction, control passes to the save-as action.
			if (saveFile != null) {
				FileWriter out = null;
				try {
					// FileWriter overwrites the file and uses the platform default encoding.
					out = new FileWriter(saveFile);
					theEditor.write(out);
				}
				catch (IOException io) {
					JOptionPane.showMessageDialog(parent, 
												  "File Not Saved", 
												  "ERROR",
												  JOptionPane.ERROR_MESSAGE);
				}
				finally {
					// The writer is closed even after a failure, and errors raised by close are
					// ignored.
					if (out != null) {
						try {
							out.close();
						}
						catch (IOException ioo) {
						}
					}
				}
			}
			else {
				// SaveAsAction does not set saveFile, so after a save-as a later Save still
				// prompts for a file.
				saveAsAct.actionPerformed(e);
			}
		}
	}

	/**
	 * Allows u to Save text from the text pane with a new name
	 */
	public static class SaveAsAction extends TextAction
	{
		public SaveAsAction()
		{
			super(SAVE_AS_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTextComponent theEditor = getTextComponent(e);
			Container parent = theEditor.getTopLevelAncestor();
			FileWriter out = null;
			JFileChooser fileChooser = new JFileChooser();
			// A cancelled or failed chooser returns without writing anything.
			if (fileChooser.showSaveDialog(parent) != 
				JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fileChooser.getSelectedFile();
			if (file == null) {
				return;
			}
			try {
				out = new FileWriter(file);
				theEditor.write(out);
			}
			catch (IOException io) {
				JOptionPane.showMessageDialog(parent, 
											  "File Not Saved", 
											  "ERROR",
											  JOptionPane.ERROR_MESSAGE);
			}
			finally {
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException ioo) {
					}
				}
			}
		}
	}

	/**
	 * Allows u to open a file for the text pane and remembers it
	 * as the file to save to
	 */
	public static class OpenAction extends TextAction
	{
		public OpenAction()
		{
			super(OPEN_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			// The cast requires the action's component to be a JTextPane.
			JTextPane theEditor = (JTextPane) getTextComponent(e);
			Container parent = theEditor.getTopLevelAncestor();
			FileReader in = null;
			JFileChooser fileChooser = new JFileChooser();
			if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fileChooser.getSelectedFile();
			if (file == null) {
				return;
			}
			// The file is remembered before reading, so Save targets it even if the read below
			// fails.
			saveFile = file;
			try {
				in = new FileReader(file);
				Document doc = theEditor.getDocument();
				// The old text is cleared before the kit reads the file into the document at
				// offset 0.
				doc.remove(0, doc.getLength());
				theEditor.getEditorKit().read(in, doc, 0);
				// The removal and load edits are discarded, so undo cannot bring back the previous
				// text.
				undoManager.discardAllEdits();
				undoAct.updateUndoState();
				redoAct.updateRedoState();
			}
			catch (IOException io) {
				// Any IOException, including a read error partway through the file, shows this
				// same message.
				JOptionPane.showMessageDialog(parent, 
											  "File Not Found", 
											  "ERROR",
											  JOptionPane.ERROR_MESSAGE);
			}
			catch (BadLocationException ble) {
				JOptionPane.showMessageDialog(parent, 
											  "File Not Opened", 
											  "ERROR",
											  JOptionPane.ERROR_MESSAGE);
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException ioo) {
					}
				}
			}
		}
	}

	/**
	 * Makes a new empty document.
	 */
	public static class NewAction extends TextAction
	{
		NewAction()
		{
			super(NEW_ACTION);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTextComponent editor = getTextComponent(e);
			if (editor != null) {
				Document doc = editor.getDocument();
				try {
					// Unlike OpenAction, this keeps the undo history and saveFile, so Save still
					// writes to the last opened file.
					doc.remove(0, doc.getLength());
					editor.requestFocusInWindow();
				}
				catch (BadLocationException ex) {
					JOptionPane
						.showMessageDialog(editor, 
										   "Could not clear the text in the text pane.", 
										   "Operation Failed",
										   JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}


}
