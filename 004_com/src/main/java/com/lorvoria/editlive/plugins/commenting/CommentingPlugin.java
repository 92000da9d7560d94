/*
 * Wires commenting into the editor bean once the editor is ready, then reacts to bean events.
 * editorInitialized builds the store over the "e-comment" custom tag, registers the AddComment and
 * RemoveAllComments actions with their enable filters, and attaches a tooltip and a style inserter
 * to the pane. In raiseEvent, AddComment widens the selection with CommentingSelectionAction,
 * records its bounds in the store and opens a permanent tooltip; RemoveAllComments strips comment
 * attributes through the store; a matching insert event re-applies comment styles later.
 * raiseEvent needs editorInitialized to have run first, because the fields it uses are assigned
 * there.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.filter.OrEnabledFilter;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;

/**
 * Plugin for commenting.
 */
public class CommentingPlugin extends SafeLoadingPlugin implements EventListener, Plugin {

    /**
     * Action name used both to register the action and to recognise its events in raiseEvent.
     */
    static final String COMMENT = "AddComment";

    static final String REMOVE_ALL_COMMENTS = "RemoveAllComments";

    Translator translator;

    /**
     * For registering actions.
     */
    ButtonSettingsMap commentSettingsMap;

    /**
     * Static so that CommentingStore can log through it as well.
     */
    static final Log log = LogFactory.getLog(CommentingPlugin.class);

    LorvoriaEditorPane htmlPane;
    CommentingJSONManipulator jsonManipulator;

    HTML.Tag commentTag;

    CommentingSelectionAction selectionAction;

    CommentingToolTip toolTip;

    CommentStyleInserter commentStyleInserter;
    public CommentingStore commentingStore;

    /**
     * Enables actions only while in design view.
     */
    private GenericEnabledFilter designViewOnlyFilter;

    public CommentingPlugin(ELJBean eljBean) {
        super(eljBean, "7.2", "commenting");

        log.debug("Loading commenting plugin version 7.5.2.13");
    }

    protected void editorInitialized() {

        jsonManipulator = new CommentingJSONManipulator();

        translator = new Translator(CommentingPlugin.class);

        // Settings for the AddComment action: its icon and a label taken from translated string 1.
        commentSettingsMap = new ButtonSettingsMap(CommentingPlugin.class, "comment_16.png", translator.getString(1), null);
        htmlPane = getEditorPane();

        // The declared custom tag whose attributes hold the comments; the store, tooltip and
        // selection code all work from it.
        commentTag = getBean().getCustomTagController().getDeclaredCustomTag("e-comment");
        commentingStore = new CommentingStore(
                commentTag, jsonManipulator, getBean(), htmlPane
        );

        // Image elements get a CommentingImageAnnotation view annotation, with the store passed in
        // as its data source.
        getBean().getCustomTagController().registerViewAnnotation(HTML.Tag.IMG.toString(), CommentingImageAnnotation.class, commentingStore);
        if (htmlPane != null) {
            getBean().getStyleManager().notifyOfStyleChanges();
        }

        // Registered as a bean listener so it follows view changes; it must exist before
        // updateActions, which attaches it to both actions.
        designViewOnlyFilter = new GenericEnabledFilter(29, 30, true);
        getBean().getEventBroadcaster().registerBeanEditorListener(designViewOnlyFilter);

        updateActions();


        selectionAction = new CommentingSelectionAction(htmlPane,
                getBean().getTableManager(), getBean().getSelectionManager(), getBean().getEditorActions());

        // Adds author styles for comments already in the document before the tooltip and inserter
        // are set up.
        commentingStore.init();

        // The enterprise-licence check decides whether the tooltip may offer comment annotations.
        boolean licensedForCommentingAnnotations = getBean().isLicensedForEnterpriseEdition(false);
        toolTip = new CommentingToolTip(
                commentingStore, htmlPane, getBean().getViewManager(), commentTag, new UsernameManager(getBean()), licensedForCommentingAnnotations, getBean().getVersionManager());
        EventBroadcaster broadcaster = getBean().getEventBroadcaster();
        broadcaster.registerBeanEditorListener(toolTip);
        htmlPane.addMouseMotionListener(toolTip);
        htmlPane.addMouseListener(toolTip);
        commentStyleInserter = new CommentStyleInserter(commentingStore);
        htmlPane.addPropertyChangeListener(commentStyleInserter);
        getBean().addPasteFilter(commentStyleInserter);
        // The plugin registers itself last, so raiseEvent receives no events until every
        // collaborator above has been created.
        broadcaster.registerBeanEditorListener(this);
    }

    /**
     * Registers both commenting actions with the controller and attaches their enable filters; it
     * relies on translator and designViewOnlyFilter already being set.
     */
    void updateActions() {

        ActionController actionController = getBean().getActionController();

        actionController.updateAction(COMMENT, commentSettingsMap);

        ELJBean bean = getBean();
        // If the controller returns no action, no filters are added and the action keeps its
        // default enabled state.
        LorvoriaAction commentAction = bean.getActionController().getAction(COMMENT);
        if (commentAction != null) {
            // Enable if: (text currently selected OR cursor is over a comment) AND design view.
            EnableInTagFilter enabledInTagFilter = new EnableInTagFilter("e-comment");

            // Registered below as a listener so it updates as the selection changes.
            GenericEnabledFilter textSelectedFilter = new GenericEnabledFilter(9, 10, false);

            EventBroadcaster broadcaster = getBean().getEventBroadcaster();
            broadcaster.registerBeanEditorListener(textSelectedFilter);
            broadcaster.registerBeanEditorListener(enabledInTagFilter);

            // either we're in a comment tag or some text is selected
            OrEnabledFilter inTagOrTextSelected = new OrEnabledFilter(enabledInTagFilter, textSelectedFilter);

            // AND we're only in design view
            commentAction.addEnabledFilter(inTagOrTextSelected);
            commentAction.addEnabledFilter(designViewOnlyFilter);
        }

        // RemoveAllComments has no icon and uses translated string 9 as its label.
        actionController.updateAction(REMOVE_ALL_COMMENTS, new ButtonSettingsMap(CommentingPlugin.class,
                null, translator.getString(9), null));
        // Only the design-view filter applies here, so the action stays enabled whatever is
        // selected.
        ensureDesignViewOnly(REMOVE_ALL_COMMENTS);
    }

    private void ensureDesignViewOnly(String removeAllCommentsActionName) {
        final ActionController actionController = getBean().getActionController();
        final LorvoriaAction action = actionController.getAction(removeAllCommentsActionName);
        if (action != null) {
            action.addEnabledFilter(designViewOnlyFilter);
        }
    }

    public void raiseEvent(TextEvent e) {

        if (e.isRaiseEventAction(COMMENT)) {
            e.setHandled(true);
            // isTextSelected may move the pane's selection; when it returns false, translated
            // string 5 is shown as an error and nothing is stored.
            if (selectionAction.isTextSelected()) {
                // Widening to the whole comment tag under the cursor means an existing comment is
                // edited in full; the bounds recorded next are what storeComments writes to, and
                // it does nothing when start equals end.
                ensureEntireCommentIsSelected();
                commentingStore.setStartAndEnd(
                        htmlPane.getSelectionStart(), htmlPane.getSelectionEnd()
                );
                showToolTip();
            } else {
                new ErrorReporter().showError(htmlPane, translator.getString(5));
            }
        } else if (isInsertHtmlEvent(e)) {
            commentStyleInserter.invokeLaterAddStyles();
        } else if (e.isRaiseEventAction(REMOVE_ALL_COMMENTS)) {
            e.setHandled(true);
            // remove all comments from the document
            commentingStore.removeAllComments();
        }
    }

    /**
     * An event matches only when both its action command and its extra int hold these exact
     * values.
     */
    private boolean isInsertHtmlEvent(TextEvent e) {
        return e.getActionCommand() == 82 && e.getExtraInt() == 2;
    }

    void ensureEntireCommentIsSelected() {
        List<?> validTagAttrs = commentingStore.getCommentTagAttributes();
        // The tag is matched on the DATA attribute, the one the store keeps comment JSON in.
        getBean().getEditorActions().selectTagAtCursor(commentTag, validTagAttrs);
    }

    void showToolTip() {
        toolTip.showPermanentToolTipAtSelection();
        // The focus request is queued on the event thread so that it runs after the tooltip has
        // been shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                toolTip.requestFocus();
            }
        });
    }
}
