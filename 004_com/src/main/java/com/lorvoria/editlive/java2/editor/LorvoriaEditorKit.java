/*
 * Configures a Swing HTML editor kit for a rich-text pane, writes its documents back out as HTML,
 * and keeps the attributes for newly typed text in step with the caret. installActions replaces
 * the pane's caret-movement, deletion, clipboard, undo and depth actions with
 * table-selection-aware or event-firing wrappers, then binds platform-specific keystrokes in a
 * per-class local keymap. install stores the pane, registers the inner AttributeTracker as caret
 * and property listener and a MouseTracker for mouse events, and only then calls installActions;
 * deinstall removes those listeners. On a pane with an ECaret, caret moves and document or caret
 * swaps flow through AttributeTracker into createInputAttributes, which rebuilds the set returned
 * by getInputAttributes. Parsing goes through ETagParser, which extends one static DTD with extra
 * and custom tags and then runs a fresh EDocumentParser that forwards body, title and style
 * content to the callback using ETagElement tags.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.DefaultLeafElementUnwrapper;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.LeafElementUnwrapper;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.editorActions.BeginLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.BeginWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.ChangeDepthAction;
import com.lorvoria.editlive.java2.editor.editorActions.DeleteCharAction;
import com.lorvoria.editlive.java2.editor.editorActions.DeleteWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.EDefaultKeyTypedAction;
import com.lorvoria.editlive.java2.editor.editorActions.EndLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.EndWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.NextVisualPositionAction;
import com.lorvoria.editlive.java2.editor.editorActions.NextVisualPositionAtCurrentDepthAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.TableSelectionActionDelegator;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.LabelInlineView;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.BitSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.html.parser.TagElement;

public class LorvoriaEditorKit extends HTMLEditorKit implements Ferret
{
    /**
     * Factory shared by every kit instance; it supplies the starting input attribute set, the copy
     * step in createInputAttributes and the ordered sets built for implied tags in the parser
     * callbacks.
     */
    private static AttributeSetFactory asf = new DefaultAttributeSetFactory();
    private static final Log log = LogFactory.getLog(LorvoriaEditorKit.class);
    /**
     * These names are keys in the pane's ActionMap; installActions stores the matching actions
     * under them and the keymap bindings look the actions up by the same keys.
     */
    public final static String increaseDepthAction = "increase-depth";
    public final static String decreaseDepthAction = "decrease-depth";
    public final static String forwardAtDepthAction = "forward-depth";
    public final static String backwardAtDepthAction = "backward-depth";
    public final static String selectionForwardAtDepthAction = "selection-forward-depth";
    public final static String selectionBackwardAtDepthAction = "selection-backward-depth";
    public final static String undoAction = "undo";
    public final static String redoAction = "redo";
    public final static String transferFocusForwardsAction = "transferFocusForwardsAction";
    public final static String transferFocusBackwardsAction = "transferFocusBackwardsAction";
    public final static String focusMenuBarAction = "focusMenuBarAction";
    public final static String deleteWordAction = "deleteWordAction";
    public final static String bidiAction = "language-direction";

    /**
     * Built lazily by getStyleSheet and reused as the base sheet of every document made by
     * createDefaultDocument from this kit.
     */
    private StyleSheet _cachedSheet = null;
    /**
     * Holds the MouseTracker made by createLinkHandler in install; getTooltipFor sends it
     * synthetic mouse moves, so install must have run before tooltips are requested.
     */
    protected LinkController linkHandler;
    private Parser _parser;
    /**
     * Set by install before installActions runs, because the delete-word action is built with it;
     * cleared by deinstall, after which createInputAttributes skips its selection check.
     */
    private HTMLPane _pane;
    /**
     * Listens for caret and property changes on the installed pane and rebuilds inputAttributes
     * through createInputAttributes.
     */
    protected AttributeTracker inputAttributeUpdater = new AttributeTracker();
    private EditorCommandHandler _edCommand;
    private ViewFactory _viewFactory;
    /**
     * installActions casts this to DocumentModifierImpl for every arrow-key action, so the
     * constructor argument has to be of that type or a ClassCastException follows.
     */
    private DocumentModifier _documentModifier;

    /**
     * Starting input attributes, used until the first createInputAttributes call replaces them.
     */
    private MutableAttributeSet inputAttributes = asf.asla();

    /**
     * _edCommand is assigned before createViewFactory runs because the factory is built from it;
     * the factory is made once here and getViewFactory hands out the same instance.
     */
    public LorvoriaEditorKit(EditorCommandHandler edCommand, DocumentModifier documentModifier)
    {
        _documentModifier = documentModifier;
        _edCommand = edCommand;
        setDefaultCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        _viewFactory = createViewFactory();
    }

    /**
     * Rewrites the component's ActionMap first and only then edits the keymap, because several
     * keystroke bindings below fetch their actions back out of that map by name.
     */
    protected void installActions(JTextComponent c)
    {
        ActionMap map = c.getActionMap();

        // On Windows Home and End keep the existing beginAction and endAction behaviour, only
        // wrapped by the table-selection resetter; on other platforms those two keys are replaced
        // with line-begin and line-end actions.
        if (VersionUtils.IS_WINDOWS)
        {
            installTableSelectionResetter(map, DefaultEditorKit.beginAction);
            installTableSelectionResetter(map, DefaultEditorKit.endAction);
        }
        else
        {
            map.put(DefaultEditorKit.beginAction,
                    new TableSelectionActionDelegator(new BeginLineAction(DefaultEditorKit.beginLineAction, false),
                        false));

            map.put(DefaultEditorKit.endAction,
                    new TableSelectionActionDelegator(new EndLineAction(DefaultEditorKit.endLineAction, false), false));
        }
        // These helpers wrap only actions already present in the map, so a key the look and feel
        // did not bind is left out rather than filled in.
        installTableSelectionResetter(map, DefaultEditorKit.beginParagraphAction);
        installTableSelectionResetter(map, DefaultEditorKit.endParagraphAction);
        installTableSelectionResetter(map, DefaultEditorKit.nextWordAction);
        installTableSelectionResetter(map, DefaultEditorKit.pageDownAction);
        installTableSelectionResetter(map, DefaultEditorKit.pageUpAction);
        installTableSelectionResetter(map, DefaultEditorKit.previousWordAction);

        // Also installed as the keymap default action further down, so any typed key without its
        // own binding reaches it.
        map.put(DefaultEditorKit.defaultKeyTypedAction, new EDefaultKeyTypedAction());

        map.put(DefaultEditorKit.selectWordAction, new SelectWordAction());
        // Both delete directions share the kit's DocumentModifier; the boolean picks backspace
        // (true) or forward delete (false).
        map.put(DefaultEditorKit.deleteNextCharAction, new DeleteCharAction(false, _documentModifier));
        map.put(DefaultEditorKit.deletePrevCharAction, new DeleteCharAction(true, _documentModifier));
        map.put(deleteWordAction, new DeleteWordAction(deleteWordAction, _pane));

        // The delegator's second argument is false for these plain moves and true for most
        // selection-extending variants below.
        map.put(DefaultEditorKit.beginWordAction,
                new TableSelectionActionDelegator(new BeginWordAction(false), false));
        map.put(DefaultEditorKit.endWordAction,
                new TableSelectionActionDelegator(new EndWordAction(false), false));

        map.put(DefaultEditorKit.beginLineAction,
                new TableSelectionActionDelegator(new BeginLineAction(DefaultEditorKit.beginLineAction, false),
                    false));

        map.put(DefaultEditorKit.endLineAction,
                new TableSelectionActionDelegator(new EndLineAction(DefaultEditorKit.endLineAction, false), false));
        map.put(DefaultEditorKit.selectLineAction, new TableSelectionActionDelegator(new SelectLineAction(), true));
        map.put(DefaultEditorKit.selectionBeginLineAction,
                new TableSelectionActionDelegator(new BeginLineAction(DefaultEditorKit.selectionBeginLineAction, true),
                    true));

        map.put(DefaultEditorKit.selectionEndLineAction,
                new TableSelectionActionDelegator(new EndLineAction(DefaultEditorKit.selectionEndLineAction, true),
                    true));

        // Each arrow key gets a NextVisualPositionAction with a SwingConstants direction; its
        // boolean says whether the move extends the selection, and the same flag is passed to the
        // wrapping delegator.
        map.put(DefaultEditorKit.forwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.forwardAction, false,
                        SwingConstants.EAST, (DocumentModifierImpl)_documentModifier), false));
        map.put(DefaultEditorKit.backwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.backwardAction, false,
                        SwingConstants.WEST, (DocumentModifierImpl)_documentModifier), false));
        map.put(DefaultEditorKit.selectionForwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.selectionForwardAction,
                        true, SwingConstants.EAST, (DocumentModifierImpl)_documentModifier), true));
        map.put(DefaultEditorKit.selectionBackwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.selectionBackwardAction,
                        true, SwingConstants.WEST, (DocumentModifierImpl)_documentModifier), true));

        map.put(DefaultEditorKit.upAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.upAction, false,
                        SwingConstants.NORTH, (DocumentModifierImpl)_documentModifier), false));
        map.put(DefaultEditorKit.downAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.downAction, false,
                        SwingConstants.SOUTH, (DocumentModifierImpl)_documentModifier), false));
        map.put(DefaultEditorKit.selectionUpAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.selectionUpAction, true,
                        SwingConstants.NORTH, (DocumentModifierImpl)_documentModifier), true));
        map.put(DefaultEditorKit.selectionDownAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.selectionDownAction,
                        true, SwingConstants.SOUTH, (DocumentModifierImpl)_documentModifier), true));
        // The bidi, clipboard, undo, redo, select-all and focus-transfer actions are each built as
        // an EventFiringTextAction over the command handler, with the numeric code passed in each
        // call.
        map.put(bidiAction, new EventFiringTextAction(_edCommand, bidiAction, 346));
        map.put(increaseDepthAction,
                new TableSelectionActionDelegator(new ChangeDepthAction(increaseDepthAction, true), false));
        map.put(decreaseDepthAction,
                new TableSelectionActionDelegator(new ChangeDepthAction(decreaseDepthAction, false), false));

        // The at-depth moves use NextVisualPositionAtCurrentDepthAction, whose last argument
        // chooses between moving the caret and extending the selection.
        map.put(forwardAtDepthAction,
                new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction(forwardAtDepthAction,
                        SwingConstants.EAST, false), false));
        map.put(backwardAtDepthAction,
                new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction(backwardAtDepthAction,
                        SwingConstants.WEST, false), false));
        map.put(selectionForwardAtDepthAction,
                new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction(
                        selectionForwardAtDepthAction, SwingConstants.EAST, true), false));
        map.put(selectionBackwardAtDepthAction,
                new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction(
                        selectionBackwardAtDepthAction, SwingConstants.WEST, true), false));
        map.put(DefaultEditorKit.pasteAction,
                new EventFiringTextAction(_edCommand, DefaultEditorKit.pasteAction, 33));
        map.put(DefaultEditorKit.copyAction,
                new EventFiringTextAction(_edCommand, DefaultEditorKit.copyAction, 32));
        map.put(DefaultEditorKit.cutAction,
                new EventFiringTextAction(_edCommand, DefaultEditorKit.cutAction, 31));
        map.put(undoAction,
                new EventFiringTextAction(_edCommand, undoAction, 3));
        map.put(redoAction,
                new EventFiringTextAction(_edCommand, redoAction, 2));
        map.put(DefaultEditorKit.selectAllAction,
                new EventFiringTextAction(_edCommand, DefaultEditorKit.selectAllAction, 34));
        // The two focus-transfer actions share a code and differ only in the Boolean argument,
        // TRUE for forwards and FALSE for backwards.
        map.put(transferFocusForwardsAction, new EventFiringTextAction(_edCommand, transferFocusForwardsAction, 339, Boolean.TRUE, -1));
        map.put(transferFocusBackwardsAction, new EventFiringTextAction(_edCommand, transferFocusBackwardsAction, 339, Boolean.FALSE, -1));

        // The selection variants of the existing paragraph, document and word actions are wrapped
        // with the delegator flag set to true.
        installTableSelectionDelegator(map, DefaultEditorKit.selectionBeginAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionBeginParagraphAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionEndAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionEndParagraphAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionNextWordAction);

        // Runs before any addActionForKeyStroke call so the new bindings go into a fresh keymap
        // whose resolve parent is the old one, and unbound keys still fall through.
        setLocalKeymap(c);
        Keymap keymap = c.getKeymap();

        // Alt+Up decreases and Alt+Down increases the depth.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.ALT_MASK), map.get(decreaseDepthAction));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.ALT_MASK), map.get(increaseDepthAction));

        // The Alt+Left and Alt+Right at-depth moves, with and without Shift, are bound on every
        // platform except Mac.
        if (!VersionUtils.IS_MAC)
        {
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                    InputEvent.ALT_MASK), map.get(backwardAtDepthAction));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                    InputEvent.ALT_MASK), map.get(forwardAtDepthAction));

            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                    InputEvent.ALT_MASK | InputEvent.SHIFT_MASK), map.get(selectionBackwardAtDepthAction));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                    InputEvent.ALT_MASK | InputEvent.SHIFT_MASK), map.get(selectionForwardAtDepthAction));
        }

        // Ctrl+Insert copies, Shift+Insert pastes and Shift+Delete cuts, next to the Ctrl+Z,
        // Ctrl+Y and Ctrl+Shift+O bindings that follow.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                InputEvent.CTRL_MASK), map.get(DefaultEditorKit.copyAction));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                InputEvent.SHIFT_MASK), map.get(DefaultEditorKit.pasteAction));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
                InputEvent.SHIFT_MASK), map.get(DefaultEditorKit.cutAction));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                InputEvent.CTRL_MASK), map.get(undoAction));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                InputEvent.CTRL_MASK), map.get(redoAction));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), map.get(bidiAction));
        // Mac also gets Ctrl+Shift+Z as a second redo binding.
        if (VersionUtils.IS_MAC)
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK |
                    InputEvent.SHIFT_DOWN_MASK), map.get(redoAction));
        // Delete-word is bound to Ctrl+W on Mac and Ctrl+Backspace on Windows; other platforms get
        // no keystroke for it.
        if (VersionUtils.IS_MAC)
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK),
                    map.get(deleteWordAction));
        else if (VersionUtils.IS_WINDOWS)
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_MASK),
                    map.get(deleteWordAction));

        // Adding Shift moves focus backwards.
        int ctrlKeyMask = UIUtils.getPlatformSpecificCtrlKeyMask();
        // Tab pressed with the platform's control modifier from UIUtils fires the forward focus
        // action instead of reaching the document.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, ctrlKeyMask),
                                        map.get(transferFocusForwardsAction));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, ctrlKeyMask | InputEvent.SHIFT_MASK),
                                        map.get(transferFocusBackwardsAction));

        // Keys with no binding in the keymap chain go to the EDefaultKeyTypedAction installed
        // above.
        keymap.setDefaultAction(map.get(DefaultEditorKit.defaultKeyTypedAction));

        InputMap inputMap = c.getInputMap();
        // Takes the InputMap before the loop below walks it up to its parents, so the Enter lookup
        // sees the component's own map.
        overrideInsertBreak(c, inputMap);

        // Ctrl+Space is removed at every level of both the InputMap chain and the keymap chain,
        // because a lookup that misses a level moves on to its parent and would still find a
        // binding left higher up.
        while (inputMap != null)
        {
            inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
            inputMap = inputMap.getParent();
        }
        while (keymap != null)
        {
            keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
            keymap = keymap.getResolveParent();
        }

        // Menubar and toolbar accelerators are installed last, so where one shares a keystroke
        // with a binding above it replaces that binding in the local keymap.
        if (_edCommand != null && _edCommand.getActionHandler() != null)
        {
            LorvoriaAction[] menus = _edCommand.getActionHandler().getMenubar();
            registerFocusMenuBarAction(c, map, menus);
            installShortcutsFromConfig(menus, c);
            installShortcutsFromConfig(_edCommand.getActionHandler().getToolbars(), c);
        }
    }

    /**
     * Finds the action key the InputMap binds to Enter, whatever name the look and feel uses, and
     * stores EInsertBreakAction under that key so Enter runs it.
     */
    private void overrideInsertBreak(JTextComponent c, InputMap inputMap)
    {
        Object binding = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        c.getActionMap().put(binding, new EInsertBreakAction(DefaultEditorKit.insertBreakAction));
    }

    /**
     * Only on Mac and only when the menubar has at least one entry, Alt+F2 and Meta+F2 are bound
     * to an event-firing action stored under focusMenuBarAction.
     */
    void registerFocusMenuBarAction(JTextComponent c, ActionMap map, LorvoriaAction[] menus)
    {
        if (VersionUtils.IS_MAC && menus.length>0)
        {
            EventFiringTextAction focusAction = new EventFiringTextAction(_edCommand, "open-menus", 341);
            map.put(focusMenuBarAction, focusAction);
            c.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_MASK), focusAction);
            c.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.META_MASK), focusAction);
        }

    }

    /**
     * Binds accelerators for one level of sub-items under each given action; the top-level
     * actions' own accelerators are not read, null items and items without an accelerator are
     * skipped, and a later item with the same keystroke replaces an earlier one.
     */
    public void installShortcutsFromConfig(LorvoriaAction[] menus, JTextComponent pane)
    {
        Keymap keymap = pane.getKeymap();
        for (int i = 0; i < menus.length; i++)
        {
            Iterator items = menus[i].getSubItems().iterator();
            while (items.hasNext())
            {
                LorvoriaAction item  = (LorvoriaAction)items.next();
                if (item != null)
                {
                    KeyStroke accel = (KeyStroke)item.getValue(LorvoriaAction.ACCELERATOR_KEY);
                    if (accel != null) {
                        keymap.addActionForKeyStroke(accel, item);
                    }
                }
            }

        }
    }

    /**
     * The keymap is named by the hash code of the component's class, so components of the same
     * class ask for the same name; its resolve parent is the component's current keymap.
     */
    private void setLocalKeymap(JTextComponent c)
    {
        String hashcodeKey = String.valueOf(c.getClass().hashCode());
        Keymap localKeymap = JTextComponent.addKeymap(hashcodeKey, c.getKeymap());
        c.setKeymap(localKeymap);
    }

    /**
     * Wraps an existing action with the delegator flag false; keys with no action in the map are
     * left alone.
     */
    protected void installTableSelectionResetter(ActionMap map, String key)
    {
        Action action = map.get(key);
        if (action != null)
            map.put(key, new TableSelectionActionDelegator(action, false));
    }

    /**
     * Same as installTableSelectionResetter but with the flag true, used for actions that extend
     * the selection.
     */
    protected void installTableSelectionDelegator(ActionMap map, String key)
    {
        Action action = map.get(key);
        if (action != null)
            map.put(key, new TableSelectionActionDelegator(action, true));
    }

    /**
     * deinstall casts linkHandler back to MouseTracker, so an override has to keep returning a
     * MouseTracker.
     */
    protected MouseTracker createLinkHandler()
    {
        return new MouseTracker(_edCommand);
    }

    protected ViewFactory createViewFactory()
    {
        return new LorvoriaViewFactory(_edCommand);
    }

    protected EditorCommandHandler getCommandHandler()
    {
        return _edCommand;
    }

    /**
     * Writes the contents of the given document as content specific to this editorkit on to the given Writer.
     *
     * @param out the <code>Writer</code> to finally output the document to.
     * @param doc the document to finally output.
     * @param pos the start position in the document.
     * @param len the number of characters to output.
     * @throws IOException if an IOException occurs.
     * @throws javax.swing.text.BadLocationException if pos represents an invalid location within the document.
     */
    public void write(Writer out, Document doc, int pos, int len)
            throws IOException, BadLocationException
    {
        // HTMLDocument is tested before StyledDocument because an HTMLDocument is also a
        // StyledDocument; this branch reads _edCommand's config, so it needs a command handler.
        if (doc instanceof HTMLDocument) {
            HTMLWriter w = new LorvoriaHTMLWriter(out, (HTMLDocument) doc, pos, len, _edCommand.getConfig());
            w.write();
        } else if (doc instanceof StyledDocument) {
            MinimalHTMLWriter w = new MinimalHTMLWriter(out, (StyledDocument)doc, pos, len);
            w.write();
        } else {
            super.write(out, doc, pos, len);
        }
    }

    /**
     * @return Constant for view factory.
     */
    public ViewFactory getViewFactory()
    {
        // The same factory from the constructor is returned every time; createViewFactory is not
        // called again.
        return _viewFactory;
    }

    /**
     * Fetch the default style sheet. This is shared by all of the documents
     * created by this kit.
     */
    public StyleSheet getStyleSheet()
    {
        // Built once per kit instance, so the XML-output flag is read only on the first call. If
        // default.css cannot be opened or read, the error lands in the Throwable catch, is logged,
        // and the sheet is kept without the default rules.
        if (_cachedSheet == null)
        {
            _cachedSheet = new LorvoriaStyleSheet(isXMLOutput());
            try
            {
                InputStream is =
                        LorvoriaEditorKit.class.getResourceAsStream("default.css");
                Reader r = new BufferedReader(new InputStreamReader(is));
                _cachedSheet.loadRules(r, null);
                r.close();
            }
            catch (Throwable e)
            {
                log.error("Failed to load default styles.", e);
            }
        }
        return _cachedSheet;
    }

    /**
     * Returns false when there is no command handler or it has no config.
     */
    private boolean isXMLOutput()
    {
        if (_edCommand != null && _edCommand.getConfig() != null)
        {
            return _edCommand.getConfig().isXMLOutput();
        }

        return false;
    }

    /**
     * Create an uninitialized text storage model
     * that is appropriate for this type of editor.
     *
     * @return the model
     */
    public Document createDefaultDocument()
    {
        // Each new document gets its own LorvoriaStyleSheet built over the kit's cached sheet and
        // the parser shared by this kit.
        boolean xmlOutput = isXMLOutput();
        // Each document gets a new LorvoriaStyleSheet built over the kit's cached sheet.
        LorvoriaStyleSheet ss = new LorvoriaStyleSheet(getStyleSheet(), xmlOutput);
        LorvoriaHTMLDocument doc = new LorvoriaHTMLDocument(_edCommand, ss);
        doc.setParser(getParser());
        // -1 disables asynchronous loading
        doc.setAsynchronousLoadPriority(-1);
        return doc;
    }

    /**
     * Called when the kit is being installed into the
     * a JEditorPane.
     *
     * @param c JEditorPane
     */
    public void install(JEditorPane c)
    {
        // The pane must be an HTMLPane, and it is stored before installActions runs at the end
        // because the delete-word action is built with it.
        _pane = (HTMLPane)c;
        c.addCaretListener(inputAttributeUpdater);
        c.addPropertyChangeListener(inputAttributeUpdater);
        Caret caret = c.getCaret();
        // Input attributes are computed right away so getInputAttributes reflects the caret before
        // the first caret event; this only happens when the caret is an ECaret.
        if (caret != null && caret instanceof ECaret)
        {
            inputAttributeUpdater.updateInputAttributes((ECaret)caret, c);
        }
        // A fresh link handler is created on every install and listens to both mouse and
        // mouse-motion events.
        linkHandler = createLinkHandler();
        c.addMouseListener(linkHandler);
        c.addMouseMotionListener(linkHandler);
        installActions(c);
    }

    /**
     * Called when the kit is being removed from the
     * JEditorPane.  This is used to unregister any
     * listeners that were attached.
     *
     * @param c JEditorPane
     */
    public void deinstall(JEditorPane c)
    {
        // Clearing _pane first means createInputAttributes stops consulting the old pane's
        // selection.
        _pane = null;
        c.removeCaretListener(inputAttributeUpdater);
        c.removePropertyChangeListener(inputAttributeUpdater);
        c.removeMouseListener(linkHandler);
        c.removeMouseMotionListener(linkHandler);
        if (linkHandler != null)
        {
            ((MouseTracker)linkHandler).reset();
        }
    }

    // Determines current caret position and updates input attributes

    public void updateInputAttributes(JTextComponent c)
    {
        // Unlike the listener paths, this casts the caret to ECaret without checking its type.
        Caret caret = c.getCaret();
        inputAttributeUpdater.updateInputAttributes((ECaret)caret, c);
    }

    /**
     * One ETagParser is created per kit on first use and shared by every document this kit
     * creates.
     */
    public Parser getParser()
    {
        if (_parser == null)
        {
            _parser = new ETagParser(_edCommand);
        }
        return _parser;
    }

    /**
     * Delegates to the tracker, which prefers the character before a caret without a selection
     * (see AttributeTracker).
     */
    public Element getCharacterElementForPosition(ECaret caret, StyledDocument doc)
    {
        return inputAttributeUpdater.getCharacterElementForPosition(caret, doc);
    }

    /**
     * Converts the event point from the source component's coordinates into the pane's; with the
     * source placed at (10,20) inside the pane, a point (5,5) becomes (15,25). A synthetic
     * MOUSE_MOVED there lets the link handler update the pane's tooltip text, which is then read
     * back.
     */
    public String getTooltipFor(MouseEvent e, JEditorPane component)
    {
        Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), component);
        linkHandler.mouseMoved(new MouseEvent(component, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y,
            0, false));
        return component.getToolTipText();
    }

    public void createInputAttributes(Element element)
    {
        // The element's attributes are unwrapped into a MutableAttributeSet and passed through
        // asf.clone; every later change goes to that result, which becomes the new
        // inputAttributes.
        AttributeSet elemAttrs = element.getAttributes();
        LeafElementUnwrapper unwrap = new DefaultLeafElementUnwrapper();
        MutableAttributeSet set = (MutableAttributeSet) unwrap.unwrap(elemAttrs);
        set = asf.clone(set);

        //Special-case for empty tags
        if (ETag.isEmptyTag(ElementUtils.getTag(element)))
            set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        // The tag name comes from the element's own attributes, not the unwrapped set, so the
        // custom-tag check below sees the element's real tag.
        Object name = element.getAttributes().getAttribute(StyleConstants.NameAttribute);

        //If there is a selection and the input attributes contain an 'A',
        //...but the end of the selection is outside any anchor,
        //...then we remove the 'A' from the input attributes

        if (_pane != null && _pane.getSelectionEnd() != _pane.getSelectionStart())
        {
            if (set.getAttribute(HTML.Tag.A) != null)
            {
                // The superclass computes the attributes at the selection end into a fresh ordered
                // set. For example, with a selection from 5 to 12 that starts inside a link, if
                // the character at 12 is not in an A element, A is dropped from the input
                // attributes.
                MutableAttributeSet endAttrs = asf.ordered();
                Element endEl = ((LorvoriaHTMLDocument)_pane.getDocument()).getCharacterElement(_pane.getSelectionEnd());
                super.createInputAttributes(endEl, endAttrs);
                if (endAttrs.getAttribute(HTML.Tag.A) == null)
                    set.removeAttribute(HTML.Tag.A);
            }
        }
        // Custom tags registered as EMPTY or COLLAPSABLE are given the CONTENT name, as empty tags
        // are above; this branch needs _edCommand and its custom tag controller.
        if (name instanceof ETag)
        {
            CustomTagData data =
                _edCommand.getCustomTagController().getCustomViews().get(name);
            if (data != null && (data.getType() == CustomTagData.EMPTY ||
                data.getType() == CustomTagData.COLLAPSABLE))
            {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            }
        }
        // The set is stored only after all adjustments, and getInputAttributes returns this same
        // object.
        inputAttributes = set;
    }

    /**
     * Listener that turns caret moves and document or caret replacement into createInputAttributes
     * calls, choosing which character element supplies the attributes.
     */
    protected class AttributeTracker
            implements CaretListener, PropertyChangeListener,  Serializable
    {
        /**
         * Documents that are not StyledDocuments are ignored and the previous input attributes
         * stay in place.
         */
        public void updateInputAttributes(ECaret caret, JTextComponent c)
        {
            Document aDoc = c.getDocument();
            if (!(aDoc instanceof StyledDocument)) return;

            StyledDocument doc = (StyledDocument)aDoc;
            Element run = getCharacterElementForPosition(caret, doc);
            createInputAttributes(run);
        }

        /**
         * Works from the lower of dot and mark. With a selection, or at a paragraph start, it uses
         * the element at that offset. Otherwise it may use the element before: with a caret at 10
         * in a paragraph starting at 4, it returns the element covering 9 unless usePositionBefore
         * says no.
         */
        public Element getCharacterElementForPosition(ECaret caret, StyledDocument doc)
        {
            int dot = caret.getDot();
            int mark = caret.getMark();
            int start = Math.min(dot, mark);
            Element currentParagraph = doc.getParagraphElement(start);

            Element run;
            if ((currentParagraph.getStartOffset() != start) && (caret.getDot() == caret.getMark()))
            {
                if (usePositionBefore(caret, start, doc))
                    run = doc.getCharacterElement(Math.max(start-1, 0));
                else
                    run = doc.getCharacterElement(start);
            }
            else
                run = doc.getCharacterElement(start);

            return run;
        }

        /**
         * Asks ElementUtils whether the element is a collapsed custom tag, using the controller's
         * map of custom views.
         */
        private boolean isCollapsedCustomTag(Element child)
        {
            Map map = _edCommand.getCustomTagController().getCustomViews();
            return ElementUtils.isCollapsedCustomTag(child, map);
        }

        /**
         * The position before is used only when both the element at start and the element at
         * start-1 allow it; at offset 0, or when the element at start refuses, the element at
         * start is used.
         */
        private boolean usePositionBefore(ECaret caret, int start, StyledDocument doc)
        {
            Element run = doc.getCharacterElement(start);
            if (usePositionBefore(caret, start, run))
            {
                if (start > 0)
                {
                    run = doc.getCharacterElement(start-1);
                    return usePositionBefore(caret, start, run);
                }
            }
            return false;
        }

        /**
         * Returns true whenever start lies strictly inside the run. On a boundary it returns false
         * for images and for label-view custom tags with a forward bias whose extra data has an
         * entry for that edge. The bias comes from the dot if start equals the dot, otherwise from
         * the mark.
         */
        private boolean usePositionBefore(ECaret caret, int start, Element run)
        {
            if (isCollapsedCustomTag(run)) return false; //we only want to use position before if not on collapsed custom tag
            if ((start == run.getStartOffset()) || (start == run.getEndOffset()))
            {
                Object tagName = run.getAttributes().getAttribute(StyleConstants.NameAttribute);
                if (tagName == HTML.Tag.IMG) return false; //we only want to use position before if we are not an img
                //check keys and see if they are custom tag keys that have been flagged as label views.
                for (Enumeration names = run.getAttributes().getAttributeNames(); names.hasMoreElements();)
                {
                    Object name = names.nextElement();
                    if (name instanceof ETag)
                    {
                        CustomTagData data =
                            _edCommand.getCustomTagController().getCustomViews().get(name);
                        if (data != null && data.getViewClass() != null)
                        {
                            Class viewClass = data.getViewClass();
                            if (viewClass.equals(LabelInlineView.class))
                            {
                                Position.Bias bias;
                                if (start == caret.getDot())
                                    bias = caret.getDotBias();
                                else
                                    bias = caret.getMarkBias();
                                // Slots 0 and 1 are checked for the start edge and slots 2 and 3
                                // for the end edge, so the extra data must be an array of at least
                                // four entries.
                                Object[] extraData = (Object[])data.getExtraData();
                                //at the start of the label with a forward bias, keep the old input attributes
                                if (start == run.getStartOffset() && bias == Position.Bias.Forward &&
                                    (extraData[0] != null || extraData[1] != null))
                                        return false;
                                //at the end of the label with a forward bias, keep the old input attributes
                                if (start == run.getEndOffset() && bias == Position.Bias.Forward &&
                                    (extraData[2] != null || extraData[3] != null))
                                        return false;
                            }
                        }
                    }
                }
            }
            return true;

        }

        /**
         * Reacts only when the new value is a Document or a Caret, that is when the pane's model
         * or caret is replaced; other property changes are ignored.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            Object newValue = evt.getNewValue();
            Object source = evt.getSource();
            if ((source instanceof JTextComponent) && ((newValue instanceof Document) || (newValue instanceof Caret)))
            {
                Caret caret = ((JTextComponent)source).getCaret();
                if (caret instanceof ECaret)
                    updateInputAttributes((ECaret)caret, (JTextComponent)source);
            }
        }

        /**
         * Ordinary caret moves take this path; carets that are not ECarets are skipped.
         */
        public void caretUpdate(CaretEvent e)
        {
            JTextComponent source = (JTextComponent)e.getSource();
            if (source.getCaret() instanceof ECaret)
            {
                ECaret caret = (ECaret)source.getCaret();
                updateInputAttributes(caret, source);
            }
        }
    }

    /**
     * TagElement for custom names: TagElement's private htmlTag field is overwritten so names
     * unknown to HTML.getTag map to an ETag.
     */
    protected static class ETagElement extends TagElement
    {
        /**
         * Looked up once in the static block; if the lookup fails it stays null and each later set
         * fails into the constructor's catch.
         */
        private static Field f;

        static
        {
            try
            {
                f = TagElement.class.getDeclaredField("htmlTag");
                f.setAccessible(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public ETagElement(javax.swing.text.html.parser.Element elem, boolean fictional)
        {
            super(elem, fictional);
            // Only names HTML.getTag cannot resolve are replaced; standard tags keep the tag
            // TagElement assigned.
            if (HTML.getTag(elem.getName()) == null)
            {
                try
                {
                    HTML.Tag tag = ETag.getETag(elem.getName(), false, false);
                    f.set(this, tag);
                }
                catch (Exception e)
                {
                    log.error("Failed to set html tag.");
                }
            }
        }
    }

    /**
     * Parser that extends a DTD shared by all instances: the one-time additions, the record of
     * registered custom tags and the extra inclusions are all static, so each custom tag is
     * defined only once for the class.
     */
    public static class ETagParser extends ParserDelegator
    {
        private static final long serialVersionUID = 6727338587351333221L;
        private static DTD _dtd;
        private static boolean tagsAdded = false;
        private static final Collection<HTML.Tag> _registeredCustomTags = new HashSet<HTML.Tag>();
        private final EditorCommandHandler _edCommand;
        private static final BitSet _addInclusions = new BitSet();
        private final DtdGetter dtdGetter;

        /**
         * The first instance builds the DTD with DefaultDtdGetter; later instances reuse it.
         */
        public ETagParser(EditorCommandHandler edCommand)
        {
            dtdGetter = new DefaultDtdGetter();
            _edCommand = edCommand;
            if (_dtd == null)
            {
                _dtd = dtdGetter.dtd();
            }
        }

        /**
         * On the first call the map element is allowed to contain img and elmath is defined.
         * Custom tags not seen before are then added to the DTD, the collected inclusions are
         * merged into the elements, and a new EDocumentParser does the parse.
         */
        public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet) throws java.io.IOException
        {
            if (!tagsAdded)
            {
                javax.swing.text.html.parser.Element el1 = _dtd.getElement("map");

                if (el1.inclusions == null)
                    el1.inclusions = new BitSet();

                el1.inclusions.set(_dtd.getElement("img").getIndex());
                _addInclusions.set(_dtd.defineElement("elmath", DTD.EMPTY, false, true, null, null, null, null).getIndex()); // an empty tag: the equation is kept by its id
                tagsAdded = true;
            }

            // The custom view keys are cast to HTML.Tag. Only ETags and SPAN get DTD definitions;
            // other tags are recorded as registered but never defined.
            if ((_edCommand != null) && !_edCommand.getCustomTagController().getCustomViews().keySet().isEmpty())
            {
                Collection customViews = _edCommand.getCustomTagController().getCustomViews().keySet();
                for (Object aCustomView : customViews)
                {
                    HTML.Tag tag = (HTML.Tag) aCustomView;
                    if (_registeredCustomTags.contains(tag))
                        continue;
                    _registeredCustomTags.add(tag);
                    if (tag instanceof ETag || tag == HTML.Tag.SPAN)
                    {
                        String tagName = tag.toString().toLowerCase();
                        // Block custom tags are defined as copies of div, under their lower-cased
                        // name, and become allowed inside other elements through _addInclusions.
                        if (tag.isBlock())
                        {
                            javax.swing.text.html.parser.Element el1 = defineBlockElement(tagName);

                            if (el1.inclusions == null)
                            {
                                BitSet inclusions = new BitSet();
                                for (int j=0; j<el1.getIndex(); j++)
                                {
                                    inclusions.set(j);
                                }
                            }
                            _addInclusions.set(el1.getIndex());
                        }
                        else
                        {
                            // Inline custom tags of type INLINE may hold any content. All other inline
                            // types are defined as empty elements.
                            if (_edCommand.getCustomTagController().getCustomViews().get(tag).getType() == CustomTagData.INLINE)
                            {
                                javax.swing.text.html.parser.Element el1 = _dtd.defineElement(tagName,
                                        javax.swing.text.html.parser.DTD.ANY, false, false, null, null, null, null);
                                _addInclusions.set(el1.getIndex());
                            } else {
                                javax.swing.text.html.parser.Element el1 = _dtd.defineElement(tagName,
                                        javax.swing.text.html.parser.DTD.EMPTY, false, false, null, null, null, null);
                                _addInclusions.set(el1.getIndex());
                            }
                        }
                    }
                }
            }
            //here we set inclusions for all the elements except "html", "head", "title", "style" and "script"
            for (javax.swing.text.html.parser.Element next : _dtd.elements)
            {
                if (next.name.equalsIgnoreCase("html")    ||
                        next.name.equalsIgnoreCase("head")    ||
                        next.name.equalsIgnoreCase("title")   ||
                        next.name.equalsIgnoreCase("style")   ||
                        next.name.equalsIgnoreCase("script")) continue;

                if (next.inclusions == null)
                {
                    BitSet tempSet = new BitSet();
                    tempSet.or(_addInclusions);
                    next.inclusions = tempSet;
                }
                else
                    next.inclusions.or(_addInclusions);
            }
            // A new document parser per call means the body, head, title and style counters start
            // at zero for every document.
            new EDocumentParser(_dtd).parse(r, cb, ignoreCharSet);
        }

        private javax.swing.text.html.parser.Element defineBlockElement(String tagName)
        {
            // The new element copies div's type, omit flags, content model and exclusions, and
            // gets its own clone of div's inclusions, which defineElement stores on the element,
            // so the set calls below do not write into div's inclusions.
            javax.swing.text.html.parser.Element div = _dtd.getElement("div");

            BitSet inclusions = div.inclusions == null ? new BitSet() : (BitSet) div.inclusions.clone();

            AttributeList atts = null;
            if (div.getAttributes() != null)
            {
                //Note: we copy the div attributes into a new AttributeList
                AttributeList existingAtts = div.getAttributes();
                // The copy is a new first node with div's first attribute values that points to
                // the same rest of div's attribute list.
                atts = new AttributeList(existingAtts.getName(), existingAtts.getType(), existingAtts.getModifier(),
                    existingAtts.getValue(), existingAtts.values, existingAtts.getNext());
            }
            javax.swing.text.html.parser.Element definedElement =
                _dtd.defineElement(tagName, div.getType(), div.omitStart(), div.omitEnd(),
                    div.getContent(), div.exclusions, inclusions, atts);

            // List items, table rows, cells and definition terms and lists are also allowed
            // directly inside the new block element.
            BitSet newInclusions = definedElement.inclusions;
            newInclusions.set(_dtd.getElement("li").getIndex());
            newInclusions.set(_dtd.getElement("tr").getIndex());
            newInclusions.set(_dtd.getElement("td").getIndex());
            newInclusions.set(_dtd.getElement("dt").getIndex());
            newInclusions.set(_dtd.getElement("dl").getIndex());
            return definedElement;
        }
    }

    /**
     * Tracks nesting of body, head, title and style so that only content that belongs in the
     * document reaches the callback, and builds every tag as an ETagElement.
     */
    protected static class EDocumentParser extends com.lorvoria.editlive.java2.editor.parser.Parser
    {
        private int inbody;
        private int intitle;
        private int inhead;
        private int instyle;
        private boolean seentitle;
        private HTMLEditorKit.ParserCallback callback = null;
        private boolean ignoreCharSet = false;
        /**
         * Cache of the DTD's private style field used by handleStartTag; handleEmptyTag and
         * handleEndTag look the field up again on each call.
         */
        private static Field _styleField;

        public EDocumentParser(DTD dtd)
        {
            super(dtd);
        }

        /**
         * Overridden to create an ETagElement for each tag.
         */
        protected TagElement makeTag(javax.swing.text.html.parser.Element elem, boolean fictional)
        {
            return new ETagElement(elem, fictional);
        }

        /**
         * Parses the given reader, reporting to the given callback.
         *
         * @param  in the Reader to read from
         * @exception IOException  If an I/O error occurs
         */
        public void parse(Reader in, HTMLEditorKit.ParserCallback callback,
                          boolean ignoreCharSet) throws IOException
        {
            // The callback and charset flag are stored before parsing because every handle method
            // below reads them during parse(in).
            this.ignoreCharSet = ignoreCharSet;
            this.callback = callback;
            // Parse the HTML text.
            parse(in);

            // After the input is consumed, the callback is given the line ending the parser
            // recorded.
            callback.handleEndOfLineString(getEndOfLineString());
        }

        protected void handleStartTag(TagElement tag)
        {
            // Implied UL start tags are dropped entirely: no callback and no counter change.
            if (tag.fictional() && tag.getHTMLTag() == HTML.Tag.UL)
            {
                // don't generate fictional unordered list tags
                return;
            }
            javax.swing.text.html.parser.Element elem = tag.getElement();
            javax.swing.text.html.parser.Element style = null;
            try
            {
                if (_styleField == null)
                {
                    _styleField = DTD.class.getDeclaredField("style");
                    _styleField.setAccessible(true);
                }
                // The DTD's style element is read through reflection; if that fails style stays
                // null and the style branch below cannot be taken.
                style = (javax.swing.text.html.parser.Element) _styleField.get(dtd);
            }
            catch (Exception e)
            {
                log.error("Failed to retrieve HTML DTD.", e);
            }
            if (elem == dtd.body)
            {
                inbody++;
            }
            else if (elem == dtd.head)
            {
                inhead++;
            }
            else if (elem == dtd.title)
            {
                intitle++;
            }
            else if (elem == style)
            {
                instyle++;
            }
            // Implied tags get a new attribute set marked IMPLIED; real tags pass the parsed
            // attributes, which are then flushed so they do not carry into the next tag.
            if (tag.fictional())
            {
                MutableAttributeSet attrs = asf.ordered();
                attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
                callback.handleStartTag(tag.getHTMLTag(), attrs, getBlockStartPosition());
            }
            else
            {
                callback.handleStartTag(tag.getHTMLTag(),
                                        getAttributes(),
                                        getBlockStartPosition());
                flushAttributes();
            }
        }

        protected void handleComment(char[] text)
        {
            callback.handleComment(text, getBlockStartPosition());
        }

        protected void handleEmptyTag(TagElement tag) throws ChangedCharSetException
        {
            javax.swing.text.html.parser.Element elem = tag.getElement();

            // A meta tag with content and an http-equiv of content-type or charset aborts the
            // parse with ChangedCharSetException, the boolean telling which of the two was seen;
            // this check is skipped when ignoreCharSet is set.
            if (elem == dtd.meta && !ignoreCharSet)
            {
                // Do we have charset information
                MutableAttributeSet atts = getAttributes();
                if (atts != null)
                {
                    String content = (String)atts.getAttribute(
                                             HTML.Attribute.CONTENT);
                    if (content != null)
                    {
                        if ("content-type".equalsIgnoreCase((String)
                                atts.getAttribute(HTML.Attribute.HTTPEQUIV)))

                            throw new ChangedCharSetException(content, false);
                        if ("charset".equalsIgnoreCase((String)
                                atts.getAttribute(HTML.Attribute.HTTPEQUIV)))

                            throw new ChangedCharSetException(content, true);
                    }
                }
            }

            javax.swing.text.html.parser.Element style = null;
            try
            {
                Field f = DTD.class.getDeclaredField("style");
                f.setAccessible(true);
                style = (javax.swing.text.html.parser.Element) f.get(dtd);
            }
            catch (Exception e)
            {
                log.error("Failed to retrieve HTML DTD.", e);
            }

            javax.swing.text.html.parser.Element link = null;
            try
            {
                Field f = DTD.class.getDeclaredField("link");
                f.setAccessible(true);
                link = (javax.swing.text.html.parser.Element) f.get(dtd);
            }
            catch (Exception e)
            {
                log.error("Failed to retrieve HTML DTD.", e);
            }

            // Outside the body only meta, base, isindex, style and link empty tags are reported;
            // other empty tags there are dropped.
            if (inbody != 0 || elem == dtd.meta || elem == dtd.base || elem == dtd.isindex || elem == style || elem == link)
            {
                if (tag.fictional())
                {
                    MutableAttributeSet attrs = asf.ordered();
                    attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
                    callback.handleSimpleTag(tag.getHTMLTag(), attrs,
                                             getBlockStartPosition());
                }
                else
                {
                    callback.handleSimpleTag(tag.getHTMLTag(), getAttributes(),
                                             getBlockStartPosition());
                    flushAttributes();
                }
            }
        }

        /**
         * The counters are decremented for their elements, and every end tag is forwarded, inside
         * or outside the body.
         */
        protected void handleEndTag(TagElement tag)
        {
            javax.swing.text.html.parser.Element elem = tag.getElement();
            javax.swing.text.html.parser.Element style = null;
            try
            {
                Field f = DTD.class.getDeclaredField("style");
                f.setAccessible(true);
                style = (javax.swing.text.html.parser.Element) f.get(dtd);
            }
            catch (Exception e)
            {
                log.error("Failed to retrieve HTML DTD.", e);
            }

            if (elem == dtd.body)
            {
                inbody--;
            }
            else if (elem == dtd.title)
            {
                intitle--;
                // Marking the title as seen means text in any later title element is dropped.
                seentitle = true;
            }
            else if (elem == dtd.head)
            {
                inhead--;
            }
            else if (elem == style)
            {
                instyle--;
            }
            callback.handleEndTag(tag.getHTMLTag(), getBlockStartPosition());
        }

        protected void handleText(char[] data)
        {
            // Null text is ignored, and text in the head outside the first title and style is
            // dropped. For example, for <title>A</title><title>B</title> in the head only A is
            // forwarded.
            if (data != null && (inbody != 0 || instyle != 0
                                 || (intitle != 0 && seentitle == false)))
            {
                callback.handleText(data, getBlockStartPosition());
            }
        }

        protected void handleError(int ln, String errorMsg)
        {
            // The given line number is not passed on; the callback receives the message with the
            // parser's current position.
            callback.handleError(errorMsg, getCurrentPos());
        }
    }

    /**
     * Returns the set last built by createInputAttributes, or the initial set if none was built
     * yet.
     */
    public MutableAttributeSet getInputAttributes()
    {
        return inputAttributes;
    }
}
