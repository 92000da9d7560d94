/*
 * Plugin that wires up the table toolbar. Before loading completes it registers annotations for
 * td, th and table elements. On editor initialization it adds the header mappings action, gives
 * four table actions icons and labels, attaches enabled filters, builds an inline toolbar from the
 * "table" toolbar list and creates the table helpers. After that it handles editor events to show
 * or hide the toolbar, using paused and pendingRefresh so that a refresh asked for while paused
 * runs once the pause ends. editorInitialized relies on the cellIcons and tableViewAnnotation
 * objects that performPreLoadingCompleteTasks creates.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.actions.EditorAction;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.toolbars.ToolbarLookup;
import com.lorvoria.editlive.plugins.tableheaders.TableHeaderMappingAction;
import com.lorvoria.editlive.plugins.view.TableViewAnnotation;
import com.lorvoria.editlive.plugins.tableToolbar.tableSizing.PercentageTableSizingAction;
import com.lorvoria.editlive.plugins.tableToolbar.tableSizing.PixelTableSizingAction;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

import java.util.List;

import javax.swing.text.Element;

public class TableToolbarPlugin extends SafeLoadingPlugin implements EventListener {

    private static final Log log = LogFactory.getLog(TableToolbarPlugin.class);

    /**
     * Set last in editorInitialized; raiseEvent ignores every event until then.
     */
    private boolean initialized;
    private LorvoriaEditorPane editorPane;
    /**
     * Stays none when the "table" toolbar lookup gives none, and every toolbar operation then does
     * nothing.
     */
    private Option2<InlineToolbar> inlineToolbarRef;
    private TableToolbarIcons cellIcons;
    private TableViewAnnotation tableViewAnnotation;
    /**
     * True from event 89 until event 90, while toolbar refreshes are held back.
     */
    private boolean paused;
    /**
     * Set by each event 12 and cleared by event 11; event 90 checks it to decide whether to
     * refresh.
     */
    private boolean pendingRefresh;
    private Translator translator;
    private GenericEnabledFilter enabledFilter;

    public TableToolbarPlugin(ELJBean eljBean) {
        super(eljBean, "7.2", "tableToolbar");
        log.debug("Loading tableToolbar plugin,");
    }

    @Override
    protected void performPreLoadingCompleteTasks() {
        cellIcons = new TableToolbarIcons();
        // Icons start disabled. The same object is shared by every td and th annotation and by the
        // header mapping action.
        cellIcons.setEnabled(false);
        tableViewAnnotation = new TableViewAnnotation(null, false);

        //Register the view annotations.
        CustomTagController customTagController = getBean().getCustomTagController();
        // td and th cells both use TableCellViewAnnotation with cellIcons as its argument, and
        // table elements use tableViewAnnotation.
        customTagController.registerViewAnnotation("td", TableCellViewAnnotation.class, cellIcons);
        customTagController.registerViewAnnotation("th", TableCellViewAnnotation.class, cellIcons);
        customTagController.registerViewAnnotation("table", TableToolbarViewAnnotation.class, tableViewAnnotation);

        editorPane = getEditorPane();
        // Style changes are announced only when a pane already exists; otherwise editorInitialized
        // fetches the pane again.
        if (editorPane != null) {
            getBean().getStyleManager().notifyOfStyleChanges();
        }
    }

    @Override
    protected void editorInitialized() {
        if (editorPane == null) {
            editorPane = getEditorPane();
        }
        // Starts as none, so the field is never null once initialization is under way.
        inlineToolbarRef = Option2.none();

        translator = new Translator(TableToolbarPlugin.class);

        // The created action is not kept here; it is later looked up by the name
        // "TableHeaderMappings".
        new TableHeaderMappingAction(
                getBean(),
                editorPane,
                cellIcons,
                "TableHeaderMappings",
                translator.getString(8),
                translator.getString(7),
                getClass().getResource("table_header_mappings_16.png")
        );

        cellIcons.setDocumentManager(getBean().getDocumentManager());
        // One enabled filter is shared by up to five actions below, so it enables and disables
        // them together.
        enabledFilter = new GenericEnabledFilter(29, 30, true);
        getBean().getEventBroadcaster().registerBeanEditorListener(enabledFilter);

        ActionController actionController = getBean().getActionController();
        actionController.updateAction("clearCellHeaders", new EditorAction(TableToolbarPlugin.class, "clear_cell_headers_16.png", translator.getString(3), null));
        actionController.updateAction("applyCellHeaders", new EditorAction(TableToolbarPlugin.class, "select_headers_16.png", translator.getString(4), Boolean.TRUE));
        actionController.updateAction("percentageTableSizing", new EditorAction(TableToolbarPlugin.class, "toggle_percentage_resizing_16.png", translator.getString(10), null));
        actionController.updateAction("pixelTableSizing", new EditorAction(TableToolbarPlugin.class, "toggle_pixel_resizing_16.png", translator.getString(9), null));

        // Each action is fetched by name and configured only if the controller has it; a missing
        // action is skipped without error.
        LorvoriaAction lorvoriaAction = actionController.getAction("clearCellHeaders");
        if (lorvoriaAction != null) {
            lorvoriaAction.addEnabledFilter(enabledFilter);

            SelectionEnabledFilter selectionFilter = new SelectionEnabledFilter(getBean().getSelectionManager());
            lorvoriaAction.addEnabledFilter(selectionFilter);
            // The selection filter for clearCellHeaders starts out disabled.
            selectionFilter.setEnabled(false);
            getBean().getEventBroadcaster().registerBeanEditorListener(selectionFilter);
        }

        lorvoriaAction = actionController.getAction("applyCellHeaders");
        if (lorvoriaAction != null) {
            lorvoriaAction.addEnabledFilter(enabledFilter);
            // Each helper call makes a new filter for this action alone and registers it as a bean
            // listener.
            addTableFilter(lorvoriaAction);
            addGenericFilter(lorvoriaAction);

            HeaderEnabledFilter headerFilter = new HeaderEnabledFilter();
            lorvoriaAction.addEnabledFilter(headerFilter);
            getBean().getEventBroadcaster().registerBeanEditorListener(headerFilter);
        }
        lorvoriaAction = actionController.getAction("pixelTableSizing");
        if (lorvoriaAction != null) {
            lorvoriaAction.addEnabledFilter(enabledFilter);
            addTableFilter(lorvoriaAction);
            addGenericFilter(lorvoriaAction);
        }
        lorvoriaAction = actionController.getAction("percentageTableSizing");
        if (lorvoriaAction != null) {
            lorvoriaAction.addEnabledFilter(enabledFilter);
            addTableFilter(lorvoriaAction);
            addGenericFilter(lorvoriaAction);
        }
        lorvoriaAction = actionController.getAction("TableHeaderMappings");
        if (lorvoriaAction != null) {
            lorvoriaAction.addEnabledFilter(enabledFilter);
        }

        // createInlineToolbar runs only when a "table" toolbar list is found.
        inlineToolbarRef = ToolbarLookup.forName(getBean(), "table").map(new Function<List<String>, InlineToolbar>() {
            @Override
            public InlineToolbar apply(final List<String> toolbarList) {
                return getBean().getToolbarFactory().createInlineToolbar(toolbarList, true);
            }
        });

        new TableSelectionTracker(editorPane, getBean().getEventBroadcaster(), getBean().getTableManager(), getBean().getSelectionManager(), getBean().getDocumentModifier());
        new TableCellHighlighter(getBean(), editorPane, cellIcons, tableViewAnnotation, new ToolbarSupport(getBean()));
        new PixelTableSizingAction(getBean(), editorPane).registerListener();
        new PercentageTableSizingAction(getBean(), editorPane).registerListener();
        // The plugin registers itself as a listener last, after the toolbar reference is set, and
        // then sets initialized.
        getBean().getEventBroadcaster().registerBeanEditorListener(this);
        initialized = true;
        log.debug("initComplete for tableToolbar plugin");
    }

    private void addGenericFilter(LorvoriaAction lorvoriaAction) {
        // Calling this twice for one action would attach and register two separate filters.
        GenericEnabledFilter genericEnabledFilter = new GenericEnabledFilter(289, 290, true);
        lorvoriaAction.addEnabledFilter(genericEnabledFilter);
        getBean().getEventBroadcaster().registerBeanEditorListener(genericEnabledFilter);
    }

    private void addTableFilter(LorvoriaAction lorvoriaAction) {
        TableCellEnabledFilter tableCellEnabledFilter = new TableCellEnabledFilter(getBean().getSelectionManager(), getBean().getTableManager());
        lorvoriaAction.addEnabledFilter(tableCellEnabledFilter);
        getBean().getEventBroadcaster().registerBeanEditorListener(tableCellEnabledFilter);
    }

    @Override
    public void raiseEvent(TextEvent event) {
        if (initialized) {
            // Example: events 89, 12 and 90 hide the toolbar, record the refresh without running
            // it, and then run it once at 90. Any other command is ignored.
            switch (event.getActionCommand()) {
                // Event 12 refreshes the toolbar unless paused. pendingRefresh is set either way,
                // so that a later event 90 runs the update again, or the owed one.
                case 12:
                    pendingRefresh = true;
                    if (!paused) {
                        updateInlineToolbar();
                    }
                    break;
                case 89:
                    paused = true;
                    inlineToolbarRef.runSome(new HideToolbarOnStart());
                    break;
                case 90:
                    paused = false;
                    if (pendingRefresh) {
                        updateInlineToolbar();
                    }
                    break;
                // Event 11 hides the toolbar and drops any owed refresh, so a following event 90
                // does not show it again.
                case 11:
                    pendingRefresh = false;
                    inlineToolbarRef.runSome(new HideToolbarOnEnd());
                    break;
            }
        }
    }

    /**
     * Does nothing when there is no inline toolbar. The table is found from the paragraph at the
     * caret, and showing the toolbar is posted through EditorDispatch as a separate task rather
     * than done here.
     */
    private void updateInlineToolbar() {
        inlineToolbarRef.runSome(new Consumer<InlineToolbar>() {

            @Override
            public void perform(InlineToolbar toolbar) {
                ELJBean bean = getBean();
                Element paragraphElement = bean.getDocumentManager().getParagraphElement(editorPane.getCaretPosition());
                Element tableElement = bean.getTableManager().getTableAncestor(paragraphElement);
                EditorDispatch.postTask(new ToolbarShowAction(toolbar, tableElement));
            }
        });

    }
}
