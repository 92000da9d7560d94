/*
 * Adds commenting to the editor once it is initialized. It looks up the e-comment custom tag and
 * builds a CommentManager around it. It then registers the highlighter, the AddComment and
 * RemoveAllComments actions with their enable filters, the mouse handler and the refresher, and
 * finally registers itself for editor events. raiseEvent sends AddComment to selection adjustment
 * and comment creation, RemoveAllComments to the manager, and one further event to a deferred
 * refresh. All fields are assigned in editorInitialized, which must have run before raiseEvent can
 * use them.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.actions.EditorAction;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Adds commenting support to the editor: registers the comment actions, highlights commented text
 * and handles adding and removing comments.
 */
@SuppressWarnings("deprecation")
public class CommentingPlugin extends SafeLoadingPlugin implements EventListener {
  static final Log log = LogFactory.getLog(CommentingPlugin.class);
  private Translator translator;
  private LorvoriaEditorPane editorPane; // the editor pane
  private EditorAction addCommentAction;
  private HTML.Tag commentTag;
  private SelectionAdjuster eligibilityChecker;
  private CommentManager commentManager;
  CommentMouseHandler mouseHandler;
  private CommentRefresher refresher;
  private GenericEnabledFilter enabledFilter;

  public CommentingPlugin(final ELJBean bean) {
    super(bean, "7.2", "commenting");
    log.debug("Loading commenting plugin");
  }

  @SuppressWarnings("rawtypes")
  @Override
  protected final void editorInitialized() {
    ELJBean bean = getBean();
    CustomTagController controller = bean.getCustomTagController();
    translator = new Translator(CommentingPlugin.class);

    addCommentAction = new EditorAction(CommentingPlugin.class, "comment_16.png", translator.getString(1), null);
    editorPane = getEditorPane();

    commentTag = controller.getDeclaredCustomTag("e-comment");
    // This manager is passed on as the highlighter's construction argument, which
    // CommentHighlighter casts to CommentingStore to look up colors.
    commentManager = new CommentManager(commentTag, bean, editorPane);

    // Registers CommentHighlighter under the "img" name, so matching views are painted with the
    // comment color.
    controller.registerViewAnnotation("img", CommentHighlighter.class, commentManager );

    if(this.editorPane != null) {
      bean.getStyleManager().notifyOfStyleChanges();
    }

    // One filter instance gates both AddComment and RemoveAllComments; it is registered with the
    // broadcaster so it receives editor events.
    this.enabledFilter = new GenericEnabledFilter(29, 30, true);

    ELJBean b = this.getBean();
    EventBroadcaster broadcaster = b.getEventBroadcaster();
    broadcaster.registerBeanEditorListener(this.enabledFilter);
    ActionController controller1 = b.getActionController();
    controller1.updateAction("AddComment", this.addCommentAction);
    LorvoriaAction action = controller1.getAction("AddComment");
    // Filters are attached only if the controller returned an action. AddComment gets a
    // combination of the in-tag filter and a second generic filter, plus the shared filter, and
    // each filter is registered to receive events.
    if(action != null) {
      EnableInTagFilter tagFilter = new EnableInTagFilter("e-comment");
      GenericEnabledFilter genericFilter = new GenericEnabledFilter(9, 10, false);
      EventBroadcaster actionBroadcaster = b.getEventBroadcaster();
      actionBroadcaster.registerBeanEditorListener(genericFilter);
      actionBroadcaster.registerBeanEditorListener(tagFilter);
      action.addEnabledFilter(com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters.combine(Arrays.asList(new EnabledFilter[]{tagFilter, genericFilter})));
      action.addEnabledFilter(this.enabledFilter);
    }

    controller1.updateAction("RemoveAllComments", new EditorAction(CommentingPlugin.class, null, this.translator.getString(9), null));
    String s = "RemoveAllComments";
    LorvoriaAction removeAllAction = this.getBean().getActionController().getAction(s);
    // RemoveAllComments gets only the shared filter.
    if(removeAllAction != null) {
      removeAllAction.addEnabledFilter(this.enabledFilter);
    }

    // raiseEvent uses this to adjust the selection before it creates a comment, and it refuses the
    // comment when the adjustment fails.
    eligibilityChecker = new SelectionAdjuster(editorPane, bean.getTableManager(), bean.getSelectionManager(), bean.getEditorActions());

    // The manager is initialized before the mouse handler and the refresher are built on top of
    // it.
    commentManager.initialize();
    // The enterprise-licence check result is handed to the mouse handler as a flag.
    boolean hasFullVersion = bean.isLicensedForEnterpriseEdition(false);
    mouseHandler = new CommentMouseHandler(commentManager, editorPane, bean.getViewManager(), commentTag, new AuthorProvider(bean), hasFullVersion);
    EventBroadcaster eventBroadcaster = bean.getEventBroadcaster();
    // The mouse handler receives editor events as well as mouse clicks and motion on the pane.
    eventBroadcaster.registerBeanEditorListener(mouseHandler);
    editorPane.addMouseMotionListener(mouseHandler);
    editorPane.addMouseListener(mouseHandler);

    // The refresher hears both property changes on the pane and pastes through the bean, so either
    // one restyles the comments.
    refresher = new CommentRefresher(commentManager);
    editorPane.addPropertyChangeListener(refresher);
    bean.addPasteFilter(refresher);

    // Registered last, so events reach raiseEvent only after every field above is assigned.
    eventBroadcaster.registerBeanEditorListener(this);
  }

  @SuppressWarnings("rawtypes")
  @Override
  public final void raiseEvent(TextEvent event) {
    if (event.isRaiseEventAction("AddComment")) {
      event.setHandled(true);
      // When adjustSelection returns false, no comment is made and translator string 5 is shown as
      // an error.
      if(eligibilityChecker.adjustSelection()) {
        List tableEditors = CommentManager.tagsForSelection();
        // Selects the comment tag at the cursor, then creates a comment spanning the pane's
        // current selection.
        getBean().getEditorActions().selectTagAtCursor(commentTag, tableEditors);
        commentManager.createComment(editorPane.getSelectionStart(), editorPane.getSelectionEnd());

        final CommentingPlugin self = this;
        // Closes any open editor now and queues openEditor with postTask, so it reopens on a later
        // dispatch turn, after the new comment exists.
        mouseHandler.closeEditor();
        EditorDispatch.postTask(new Task() {
          @Override
          public final void perform() {
            self.mouseHandler.openEditor();
          }
        });
      } else {
        new ErrorReporter().showError(editorPane, translator.getString(5));
      }
    } else if (event.getActionCommand() == 82 && event.getExtraInt() == 2) {
      refresher.scheduleRefresh();
    } else if (event.isRaiseEventAction("RemoveAllComments")){
      event.setHandled(true);
      // Marks the event handled and removes every comment through the manager.
      commentManager.removeAllComments();
    }
  }
}
