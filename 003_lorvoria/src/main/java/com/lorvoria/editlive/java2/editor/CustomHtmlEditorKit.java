/*
 * Supplies the editor's Swing HTML kit: it hands out its own view factory, style sheet, parser and
 * documents, and writes HTMLDocument content through EditorHtmlWriter. On install it rewires a
 * pane's caret tracking, link cursor, actions and keymaps for the running platform. A
 * CaretTracker, registered in install and removed in deinstall, reacts to caret moves and to
 * document or caret swaps. Each time, it finds the element at the caret, rebuilds inputAttributes
 * from it and recomputes currentView; getInputAttributes and getCurrentView read those two fields
 * back. Install needs the pane to be an EditorPane and the document modifier to be an
 * OperationDocumentModifier, and tracking only happens with an EditorCaret. HtmlTagElement lets
 * parsed elements with non-standard names carry a CustomHtmlTag.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.CustomTagType;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.style.DefaultStyles;
import com.lorvoria.editlive.java2.editor.actions.CaretBeginLineAction;
import com.lorvoria.editlive.java2.editor.actions.CaretBeginWordAction;
import com.lorvoria.editlive.java2.editor.actions.CaretEndWordAction;
import com.lorvoria.editlive.java2.editor.actions.CaretMoveAction;
import com.lorvoria.editlive.java2.editor.actions.DefaultTypedAction;
import com.lorvoria.editlive.java2.editor.actions.DeleteCharAction;
import com.lorvoria.editlive.java2.editor.actions.DeleteNextWordAction;
import com.lorvoria.editlive.java2.editor.actions.DeletePreviousWordAction;
import com.lorvoria.editlive.java2.editor.actions.LineEndAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectLineAction;
import com.lorvoria.editlive.java2.editor.actions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.actions.SelectionAwareAction;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.resolve.AttributeResolver;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.html.style.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.operation.CaptionPlacement;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.version.info.VersionInfo;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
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
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.TagElement;

public class CustomHtmlEditorKit extends HTMLEditorKit {
    @SuppressWarnings({"UnusedDeclaration"})
    private final static Log log = LogFactory.getLog(CustomHtmlEditorKit.class);

    /**
     * Standard action names and the command codes they are registered under.
     */
    private static final List<Pair<String, Integer>> actionCodes = Arrays.asList(

            Pair.of("paste-from-clipboard", 33),
            Pair.of("copy-to-clipboard", 32),
            Pair.of("cut-to-clipboard", 31),
            Pair.of("undo", 3),
            Pair.of("redo", 2),
            Pair.of("select-all", 34),
            Pair.of("language-direction", 346)
    );

    private LinkController linkController;
    private Parser parser;
    private EditorPane editorPane;
    /**
     * Bound to this kit as its owner. It is registered on the pane in install and is what rewrites
     * inputAttributes and currentView.
     */
    private CaretTracker caretTracker = new CaretTracker();
    private final EditorCommandHandler commandHandler;
    private final ViewFactory viewFactory;
    private final DocumentModifier documentModifier;
    /**
     * Replaced wholesale by updateInputAttributes on each caret refresh and returned as is by
     * getInputAttributes.
     */
    private MutableAttributeSet inputAttributes = AttributeCopier.create();
    /**
     * Exposed through getCaretHandler so other code can force the same refresh a caret event
     * would, via updateCaretAttributes.
     */
    private final Callback<JTextComponent> caretHandler = new Callback<JTextComponent>() {
        @Override
        public final void perform(JTextComponent textComponent) {
            updateCaretAttributes(textComponent);
        }
    };
    /**
     * Null until the first caret refresh, then rebuilt from the element at the caret in
     * CaretTracker.updateFromCaret.
     */
    private ViewAttributeSet currentView;
    private Broadcaster broadcaster;
    /**
     * Shared base sheet. Each new document wraps it in its own EditorStyleSheet, and CaretTracker
     * casts it to EditorStyleSheet, so it must be one.
     */
    private final StyleSheet styleSheet;
    /**
     * Read from the base sheet once and passed into the EditorStyleSheet of every document this
     * kit creates.
     */
    private final double baseFontSize;
    /**
     * Decides which platform-specific key bindings install adds.
     */
    private final VersionInfo platform;

    public CustomHtmlEditorKit(EditorCommandHandler commandHandler, DocumentModifier documentModifier, Broadcaster broadcaster) {
        this.documentModifier = documentModifier;
        this.commandHandler = commandHandler;
        setDefaultCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        viewFactory = new EditorViewFactory(this.commandHandler);
        this.broadcaster = broadcaster;
        // isXmlOutput reads commandHandler, which is why that field is assigned first;
        // baseFontSize on the next line is derived from this sheet, so the order of these two
        // lines also matters.
        this.styleSheet = DefaultStyles.loadDefaultStyleSheet(isXmlOutput());
        this.baseFontSize = DefaultStyles.getDefaultFontSize(styleSheet);
        this.platform = VersionInfoHolder.versionInfo;
    }

    public static CustomHtmlEditorKit create(EditorCommandHandler commandHandler, OperationDocumentModifier documentModifier) {
        // Takes the broadcaster from the command handler and passes an OperationDocumentModifier,
        // which install later casts to.
        return new CustomHtmlEditorKit(commandHandler, documentModifier, commandHandler.broadcaster);
    }

    public final EditorCommandHandler getCommandHandler() {
        return commandHandler;
    }

    @Override
    public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
        // HTMLDocument is itself a StyledDocument, so it has to be tested first. Other styled
        // documents get MinimalHTMLWriter, and anything else falls back to HTMLEditorKit's writer.
        if (doc instanceof HTMLDocument) {
            EditorHtmlWriter.create(out, (HTMLDocument)doc, pos, len, commandHandler.getConfig(), Maybe.none()).write();
        } else if (doc instanceof StyledDocument) {

            MinimalHTMLWriter w = new MinimalHTMLWriter(out, (StyledDocument)doc, pos, len);
            w.write();
        } else {
            super.write(out, doc, pos, len);
        }

    }

    /**
     * Overridden to return an EditorViewFactory.
     *
     * @return The view factory.
     */
    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    @Override
    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    /**
     * Returns false when the handler or its configuration is missing, so the constructor can call
     * it even with a null handler.
     */
    private boolean isXmlOutput(){
        if (commandHandler != null && commandHandler.getConfig() != null && commandHandler.getConfig().isXMLOutput()) {
            return true;
        }

        return false;
    }

    @Override
    public Document createDefaultDocument() {
        boolean isXmlOutput = isXmlOutput();

        // Each document gets its own EditorStyleSheet built over the shared base sheet and the
        // base font size.
        EditorStyleSheet createdStyleSheet = EditorStyleSheet.create(styleSheet, isXmlOutput, baseFontSize);
        EditorDocument doc = new EditorDocument(commandHandler, createdStyleSheet);
        // Every document created here shares the single lazily built parser from getParser.
        doc.setParser(getParser());
        // A negative priority makes JEditorPane load content synchronously instead of on a
        // background thread.
        doc.setAsynchronousLoadPriority(-1);
        return doc;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void install(JEditorPane pane) {
        // The cast requires an EditorPane. HTMLEditorKit's own install is not called, so its
        // default link handling is not attached, and the LinkCursorController added below is the
        // mouse handler here.
        editorPane = (EditorPane)pane;
        // The same tracker listens for caret moves and for property changes that replace the
        // document or the caret.
        pane.addCaretListener(caretTracker);
        pane.addPropertyChangeListener(caretTracker);

        Caret c = pane.getCaret();
        // Seeds the input attributes and current view at once, since no caret event has yet fired
        // for this pane.
        if (c instanceof EditorCaret) {
            caretTracker.updateFromCaret( (EditorCaret) c, pane);
        }

        linkController = new LinkCursorController(commandHandler);
        pane.addMouseListener(linkController);
        pane.addMouseMotionListener(linkController);

        VersionInfo platform = this.platform;

        JTextComponent component = pane;

        ActionMapBinder binder = ActionMapBinder.forComponent(component, this.broadcaster);

        boolean isWindows = VersionUtils.isWindows(platform);

        // On Windows the stock caret-begin and caret-end actions are enabled; elsewhere those
        // names are rebound to line-start and line-end moves.
        if (isWindows) {
            binder.enableActions("caret-begin", "caret-end");
        } else {
            binder.putAction("caret-begin", new SelectionAwareAction(new CaretBeginLineAction("caret-begin-line", false), false));
            binder.putAction("caret-end", new SelectionAwareAction(new LineEndAction("caret-end-line", false), false));
        }
        binder.enableActions("caret-begin-paragraph", "caret-end-paragraph", "caret-next-word", "page-down", "page-up", "caret-previous-word");
        // Also set as the keymap's default action further down, so every typed key without its own
        // binding reaches it.
        binder.putAction("default-typed", new DefaultTypedAction(platform));
        binder.putAction("select-word", new SelectWordAction());
        // The boolean picks the direction: false deletes the next character, true the previous
        // one.
        binder.putAction("delete-next", new DeleteCharAction(false, this.documentModifier));
        binder.putAction("delete-previous", new DeleteCharAction(true, this.documentModifier));
        // Word deletion is given the EditorPane stored at the top of install, so these actions
        // must be built after that assignment.
        binder.putAction("delete-previous-word",
                new DeletePreviousWordAction("delete-previous-word", this.editorPane));
        binder.putAction("delete-next-word",
                new DeleteNextWordAction("delete-next-word", this.editorPane));
        // In each SelectionAwareAction the second argument is false for plain caret moves and true
        // for the actions that select or extend a selection.
        binder.putAction("caret-begin-word", new SelectionAwareAction(new CaretBeginWordAction(), false));
        binder.putAction("caret-end-word", new SelectionAwareAction(new CaretEndWordAction(false), false));
        binder.putAction("caret-begin-line", new SelectionAwareAction(new CaretBeginLineAction("caret-begin-line", false), false));
        binder.putAction("caret-end-line", new SelectionAwareAction(new LineEndAction("caret-end-line", false), false));
        binder.putAction("select-line", new SelectionAwareAction(new SelectLineAction(), true));
        binder.putAction("selection-begin-line", new SelectionAwareAction(new CaretBeginLineAction("selection-begin-line", true), true));
        binder.putAction("selection-end-line", new SelectionAwareAction(new LineEndAction("selection-end-line", true), true));

        // The constructor accepts any DocumentModifier, but install needs an
        // OperationDocumentModifier here; create always supplies one.
        OperationDocumentModifier operationDocumentModifier = (OperationDocumentModifier) this.documentModifier;
        // Each arrow move pairs a SwingConstants direction with an extend-selection flag, and the
        // same flag is passed to the wrapper: false for caret-*, true for selection-*.
        binder.putWrappedAction("caret-forward",
                new CaretMoveAction("caret-forward", false, SwingConstants.EAST, operationDocumentModifier),false);

        binder.putWrappedAction("caret-backward",
                new CaretMoveAction("caret-backward", false, SwingConstants.WEST, operationDocumentModifier), false);

        binder.putWrappedAction("selection-forward",
                new CaretMoveAction("selection-forward", true, SwingConstants.EAST, operationDocumentModifier), true);

        binder.putWrappedAction("selection-backward",
                new CaretMoveAction("selection-backward", true, SwingConstants.WEST, operationDocumentModifier), true);

        binder.putWrappedAction("caret-up",
                new CaretMoveAction("caret-up", false, SwingConstants.NORTH, operationDocumentModifier), false);

        binder.putWrappedAction("caret-down",
                new CaretMoveAction("caret-down", false, SwingConstants.SOUTH, operationDocumentModifier), false);

        binder.putWrappedAction("selection-up",
                new CaretMoveAction("selection-up", true, SwingConstants.NORTH, operationDocumentModifier), true);

        binder.putWrappedAction("selection-down",
                new CaretMoveAction("selection-down", true, SwingConstants.SOUTH, operationDocumentModifier), true);

        // For the toggles, true increases depth and false decreases it. The directional depth
        // actions take EAST or WEST plus a selection flag, and all are bound to Alt strokes below.
        binder.putToggleAction("increase-depth", true);
        binder.putToggleAction("decrease-depth", false);
        binder.putParameterizedAction("forward-depth", SwingConstants.EAST, false);
        binder.putParameterizedAction("backward-depth", SwingConstants.WEST, false);
        binder.putParameterizedAction("selection-forward-depth", SwingConstants.EAST, true);
        binder.putParameterizedAction("selection-backward-depth", SwingConstants.WEST, true);

        // Registers paste, copy, cut, undo, redo, select-all and language-direction under their
        // command codes. This has to come before binder.getAction looks any of them up for the key
        // bindings below.
        binder.registerActions(actionCodes);

        binder.disableActions("selection-begin", "selection-begin-paragraph", "selection-end", "selection-end-paragraph", "selection-next-word");

        JTextComponent textComponent = component;
        // Creates a fresh keymap whose resolve parent is the pane's current keymap, registered in
        // JTextComponent's static table under the pane class's hash. The strokes below land in
        // this child, and each further install stacks another child on top.
        textComponent.setKeymap(JTextComponent.addKeymap(String.valueOf(textComponent.getClass().hashCode()), textComponent.getKeymap()));

        Keymap keymap = textComponent.getKeymap();

        // Alt+Up and Alt+Down change depth on every platform.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.ALT_MASK),
                binder.getAction("decrease-depth"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.ALT_MASK),
                binder.getAction("increase-depth"));

        FocusKeyInstaller.installFocusKeys(binder, keymap, this.broadcaster);

        // Alt+Left and Alt+Right depth moves, with Shift to extend, are bound on every platform
        // except Mac.
        if (!VersionUtils.isMac(platform)) {
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.ALT_MASK),
                    binder.getAction("backward-depth"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.ALT_MASK),
                    binder.getAction("forward-depth"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK),
                    binder.getAction("selection-backward-depth"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK),
                    binder.getAction("selection-forward-depth"));
        }

        // Ctrl+Insert, Shift+Insert and Shift+Delete give copy, paste and cut on every platform,
        // and Mac also gets Command+X, C and V.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.CTRL_MASK), binder.getAction("copy-to-clipboard"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.SHIFT_MASK), binder.getAction("paste-from-clipboard"));
        if (VersionUtils.isMac(platform)) {
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.META_MASK), binder.getAction("cut-to-clipboard"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.META_MASK), binder.getAction("copy-to-clipboard"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.META_MASK), binder.getAction("paste-from-clipboard"));
        }
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.SHIFT_MASK),
                binder.getAction("cut-to-clipboard"));

        // Ctrl+Z, Ctrl+Y and Ctrl+Shift+O are bound on every platform, and Mac adds Ctrl+Shift+Z
        // for redo.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), binder.getAction("undo"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK), binder.getAction("redo"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), binder.getAction("language-direction"));
        if (VersionUtils.isMac(platform)) {
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z, (InputEvent.SHIFT_DOWN_MASK | ActionEvent.CTRL_MASK)),
                    binder.getAction("redo"));
        }

        // Mac gets Alt+Backspace, Ctrl+W and Alt+Delete for word deletion, and Windows gets
        // Ctrl+Backspace and Ctrl+Delete. Other platforms get none of these here.
        if(VersionUtils.isMac(platform)) {
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, ActionEvent.ALT_MASK),
                    binder.getAction("delete-previous-word"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK),
                    binder.getAction("delete-previous-word"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.ALT_MASK),
                    binder.getAction("delete-next-word"));
        }
        else if(VersionUtils.isWindows(platform)) {
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, ActionEvent.CTRL_MASK),
                    binder.getAction("delete-previous-word"));
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.CTRL_MASK),
                    binder.getAction("delete-next-word"));
        }
        // Typed characters that have no binding of their own go to DefaultTypedAction.
        keymap.setDefaultAction(binder.getAction("default-typed"));

        JTextComponent editor = component;

        InputMap map = editor.getInputMap();
        // Whatever action name Enter maps to in the input map is repointed to InsertBreakAction,
        // so Enter runs it while the input map itself stays unchanged.
        Object actionKey = map.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        editor.getActionMap().put(actionKey, new InsertBreakAction());

        // Ctrl+Space is stripped from the input map and every parent, then from the keymap and
        // every resolve parent. Parents may be shared with other components, so they lose the
        // binding too.
        while (map != null) {
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
            map = map.getParent();
        }
        // This loop runs the keymap variable down to null, so it has to be the last use of that
        // variable.
        while (keymap != null) {
            keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
            keymap = keymap.getResolveParent();
        }

        EditorCommandHandler cmdHandler = this.commandHandler;
        ActionContext context;

        // Runs only when the handler exposes an action context. On Mac with at least one action,
        // Alt+F2 and Command+F2 broadcast the open-menus command with code 341.
        if (cmdHandler != null && (context = cmdHandler.getActionHandler()) != null) {
            ActionMap actionMap = binder.getActionMap();

            final List<?> actions = context.getActions();
            if (VersionUtils.isMac(platform) && !actions.isEmpty()) {
                Action action = new BroadcastTextAction(this.broadcaster, "open-menus", 341);
                actionMap.put("focusMenuBarAction", action);
                component.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, ActionEvent.ALT_MASK), action);
                component.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, ActionEvent.META_MASK), action);
            }

            // The context receives a binder that fetches the component's keymap on demand through
            // SwingUtil.
            context.setKeymapBinder(ActionKeymapBinder.create(SwingUtil.keymapSupplier(component)));

        }
    }


    @Override
    public void deinstall(JEditorPane pane) {
        // Undoes the listener registrations from install; the actions and keymap installed there
        // stay on the pane.
        editorPane = null;
        pane.removeCaretListener(caretTracker);
        pane.removePropertyChangeListener(caretTracker);
        pane.removeMouseListener(linkController);
        pane.removeMouseMotionListener(linkController);
        // The null check covers a deinstall with no earlier install, when no controller exists
        // yet.
        if (linkController != null) {
            ((LinkCursorController)linkController).reset();
        }
    }

    public final void updateCaretAttributes(JTextComponent comp) {
        // Gives the same refresh as a caret event, but the caret is cast without a check, so the
        // component must use an EditorCaret.
        Caret caret = comp.getCaret();

        caretTracker.updateFromCaret((EditorCaret)caret, comp);
    }

    @Override
    public Parser getParser() {
        // Built once on first use and then reused for every document this kit creates.
        if (parser == null) {
            parser = new CustomTagParser(commandHandler);
        }
        return parser;
    }

    /**
     * Finds the element at the caret.
     */
    public final Element findCaretElement(EditorCaret caret, StyledDocument doc) {
        return caretTracker.findCaretElement(caret, doc);
    }

    public final void updateInputAttributes(Element dot) {
        // Make a copy of the attributes for feeding into input elements and clear out things we definitely don't want.
        // Assume dot is non-null.
        AttributeSet dsas = dot.getAttributes();

        // Get a copy of the resolved attributes.
        MutableAttributeSet copy = AttributeCopier.copy((MutableAttributeSet) AttributeResolver.resolve(dsas));

        // Custom tag elements are given the content tag name.
        if(CustomHtmlTag.isCustomTag(ElementUtils.getTag(dot))) {
            // Naming the copy CONTENT means text typed inside a custom tag is named as plain
            // content instead of the custom tag.
            copy.addAttribute(AttributeSet.NameAttribute, HTML.Tag.CONTENT);
        }
        AttributeSet attributes = dot.getAttributes();
        Object nameAttribute = attributes.getAttribute(AttributeSet.NameAttribute);
        // A second route to the same name: when the raw name is a CustomHtmlTag whose registered
        // data is EMPTY or COLLAPSIBLE, the name is also set to CONTENT. Tags with no registered
        // data keep the name from the copy.
        if (nameAttribute instanceof CustomHtmlTag) {
            // If it is an empty or collapsible tag use implied tag attribute
            CustomHtmlTag tag = (CustomHtmlTag) nameAttribute;
            CustomTagData data = (CustomTagData) commandHandler.getCustomTagController().getCustomViews().get(tag);
            if(data != null &&
                    (data.getType() == CustomTagType.EMPTY ||
                    data.getType() == CustomTagType.COLLAPSIBLE)) {
                copy.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            }
        }

        // We don't want this in the input attributes.
        copy.removeAttribute(StyleConstants.ComposedTextAttribute);
        // The field is replaced, not updated in place, so a set obtained earlier from
        // getInputAttributes still holds the previous values.
        inputAttributes = copy;
    }

    /**
     * Gets the callback that refreshes the input attributes from a component's caret.
     */
    public final Callback<JTextComponent> getCaretHandler() {
        return caretHandler;
    }

    /**
     * Simple utility class to perform tasks when the caret has moved.
     */
    public final class CaretTracker implements PropertyChangeListener, Serializable, CaretListener {
        /**
         * The enclosing kit, whose inputAttributes and currentView this tracker rewrites.
         */
        private CustomHtmlEditorKit owner;

        protected CaretTracker() {
            this.owner = CustomHtmlEditorKit.this;
        }

        public final void updateFromCaret(EditorCaret caret, JTextComponent component) {
            Document document = component.getDocument();
            // A non-styled document has no character elements to read, so the previous input
            // attributes and view are left as they are.
            if (!(document instanceof StyledDocument)) {
                return;
            }
            StyledDocument styledDocument = (StyledDocument)document;
            Element element = findCaretElement(caret, styledDocument);
            owner.updateInputAttributes(element);

            // currentView is rebuilt after the input attributes, from the same element. The cast
            // needs the kit's style sheet to be an EditorStyleSheet.
            owner.currentView = ViewAttributeSet.create((EditorStyleSheet)owner.styleSheet, element);
        }

        public final Element findCaretElement(EditorCaret caret, StyledDocument doc) {
            // The lower of dot and mark is the selection start, so a selection reads the element
            // at its beginning.
            int offset = Math.min(caret.getDot(), caret.getMark());
            Element result;
            // Away from a paragraph start and without a selection, see if the caret may also sit in the element before it.
            if (doc.getParagraphElement(offset).getStartOffset() == offset || caret.getDot() != caret.getMark()) {
                return doc.getCharacterElement(offset);
            }
            // When the caret may sit both in the element at the offset and in the one ending
            // there, the earlier one wins. Example: bold "ab" at 0-2, then plain "cd" at 2-4 in
            // one paragraph, caret at 2 with no selection. The element at 2 is "cd" and the
            // element at 1 is "ab", which ends at 2. If both accept the caret, "ab" is returned
            // and typing continues its bold style.
            if (canPlaceCaretAt(caret, offset, doc.getCharacterElement(offset)) && offset > 0) {
                if (canPlaceCaretAt(caret, offset, doc.getCharacterElement(offset - 1))) {
                    result = doc.getCharacterElement(Math.max(offset - 1, 0));
                } else {
                    result = doc.getCharacterElement(offset);
                }
            } else {
                result = doc.getCharacterElement(offset);
            }
            return result;
        }

        private boolean canPlaceCaretAt(EditorCaret caret, int offset, Element element) {
            // A collapsed custom tag refuses the caret at any offset.
            if (ElementUtils.isCollapsedCustomTag(element, owner.commandHandler.getCustomTagController().getCustomViews())) {
                return false;
            }

            if (offset != element.getStartOffset() && offset != element.getEndOffset()) {
                // If it isn't an edge just continue.
                return true;
            }

            Object name = element.getAttributes().getAttribute(StyleConstants.NameAttribute);

            // The caret cannot sit at the end edge of an image element.
            if (offset == element.getEndOffset() && name == HTML.Tag.IMG) {
                return false;
            }

            // Only custom tags whose view class implements CaptionPlacement can refuse an edge,
            // based on the caret bias there and four slots of the tag's extra data.
            Enumeration attributeNames = element.getAttributes().getAttributeNames();
            while (attributeNames.hasMoreElements()) {
                Object el = attributeNames.nextElement();
                if (el instanceof CustomHtmlTag) {
                    CustomHtmlTag tag = (CustomHtmlTag)el;
                    CustomTagData ctd = (CustomTagData)owner.commandHandler.getCustomTagController().getCustomViews().get(tag);
                    if (ctd != null && ctd.getViewClass() != null && CaptionPlacement.class.isAssignableFrom(ctd.getViewClass())) {
                        Position.Bias bias;
                        // findCaretElement only calls this without a selection, so dot and mark
                        // agree and either bias applies.
                        if (offset == caret.getDot()) {
                            bias = caret.getDotBias();
                        } else {
                            bias = caret.getMarkBias();
                        }
                        Object[] extraData = (Object[])ctd.getExtraData();
                        // At the start edge with forward bias, a non-null slot 0 or 1 blocks the
                        // caret; at the end edge with forward bias, slot 2 or 3 does. extraData
                        // must be an Object array of at least four entries.
                        if (offset == element.getStartOffset() && bias == Position.Bias.Forward && (extraData[0] != null || extraData[1] != null)) {
                            return false;
                        }
                        if (offset == element.getEndOffset() && bias == Position.Bias.Forward && (extraData[2] != null || extraData[3] != null)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public final void propertyChange(PropertyChangeEvent event) {
            Object source = event.getSource();
            Object newValue = event.getNewValue();
            // Only a change whose new value is a Document or a Caret, such as the pane's document
            // or caret being replaced, triggers a refresh; other properties are ignored.
            if ((source instanceof JTextComponent) && ((newValue instanceof Document) || (newValue instanceof Caret))) {
                JTextComponent jtc = (JTextComponent)source;
                Caret caret = jtc.getCaret();
                if (caret instanceof EditorCaret) {
                    EditorCaret c = (EditorCaret)caret;
                    updateFromCaret(c, jtc);
                }
            }
        }

        @Override
        public final void caretUpdate(CaretEvent event) {
            JTextComponent component = (JTextComponent)event.getSource();
            Caret caret = component.getCaret();
            // A caret other than EditorCaret is skipped, since the element lookup needs its bias
            // methods.
            if (caret instanceof EditorCaret) {
                EditorCaret c = (EditorCaret)caret;
                updateFromCaret(c, component);
            }
        }
    }

    /**
     * JEditorPane applies a styled kit's input attributes to text it inserts through
     * replaceSelection, so typed text takes the attributes computed at the caret.
     */
    @Override
    public MutableAttributeSet getInputAttributes() {
        return inputAttributes;
    }

    /**
     * Null until the tracker has handled its first caret refresh.
     */
    public final ViewAttributeSet getCurrentView() {
        return currentView;
    }

    /**
     * For element names HTML.getTag does not know, TagElement's private htmlTag field is
     * overwritten by reflection with a CustomHtmlTag, so getHTMLTag reports the custom tag.
     */
    public static final class HtmlTagElement extends TagElement {
        /**
         * Looked up once, when the class loads, and shared by all instances.
         */
        private static final Field htmlTagField = ReflectionUtil.findField(TagElement.class, "htmlTag");

        public HtmlTagElement(javax.swing.text.html.parser.Element elem, boolean omitStart) {
            super(elem, omitStart);

            if (HTML.getTag(elem.getName()) == null) {
                try {
                    HTML.Tag tag = CustomHtmlTag.forName(elem.getName(), false, false);
                    htmlTagField.set(this, tag);
                } catch (Exception e) {
                    // On failure only an error is logged, and the tag chosen by TagElement stays
                    // in place.
                    log.error("Failed to set html tag.");
                }
            }
        }
    }
}
