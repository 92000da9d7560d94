/*
 * Sets up the table toolbar for the editor in two stages. Before loading completes, it registers
 * header-mapping view annotations for td and th cells and a cursor annotation for tables. Once the
 * editor is initialized, it builds the inline table toolbar, attaches enable filters to the table
 * actions, and creates the header and sizing buttons. From then on, raiseEvent drives the
 * toolbar's visibility with two flags, one for a selected table and one for a selected image. The
 * toolbar shows only when a table is selected and no image is.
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
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.tableToolbar.button.PercentageTableSizingButton;
import com.lorvoria.editlive.plugins.tableToolbar.button.PixelTableSizingButton;
import com.lorvoria.editlive.plugins.tableToolbar.button.TableSizingButton;
import com.lorvoria.editlive.plugins.util.BeanUtils;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationControllerToggleButton;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import javax.swing.text.Element;

public class TableToolbarPlugin extends SafeLoadingPlugin implements EventListener, Plugin {
    private static final Log log = LogFactory.getLog(TableToolbarPlugin.class);
    /**
     * Action names used both to configure buttons in updateActions and to look up actions in
     * addEnableFiltersToActions; ClearHeadersButton answers to the same clear name in its own
     * event handler.
     */
    public static final String CLEAR_CELL_HEADERS = "clearCellHeaders";
    public static final String APPLY_CELL_HEADERS = "applyCellHeaders";
    public static final String TABLE_HEADER_MAPPINGS = "TableHeaderMappings";
    /**
     * Set last in editorInitialized; until then raiseEvent ignores every event, because the
     * toolbar it shows and hides is built there.
     */
    boolean _initComplete;
    private LorvoriaEditorPane htmlPane;
    InlineToolbar _inlineTableToolbar;
    private CellHeaderMappingsAnnotationController _cellHeaderMappingsController;
    private AnnotationController _selectDataCellsController;
    private AnnotationControllerToggleButton _tableAccessibilityToggleButton;
    /**
     * Together with _tableSelected this decides visibility: the toolbar appears only when a table
     * is selected and no image is.
     */
    boolean _imageSelected;
    private boolean _tableSelected;
    private Translator translator;
    private GenericEnabledFilter designViewOnlyFilter;

    public TableToolbarPlugin(ELJBean bean) {
        super(bean, "7.2", "tableToolbar");
        log.debug("Loading tableToolbar plugin, version 7.5.2.13");
    }


    /**
     * Runs before editorInitialized, so both controllers exist by the time the toggle and header
     * buttons receive them. One header-mappings controller backs both td and th annotations, and
     * it starts disabled.
     */
    protected void performPreLoadingCompleteTasks() {
        this._cellHeaderMappingsController = new CellHeaderMappingsAnnotationController();
        this._cellHeaderMappingsController.setEnabled(false);
        this._selectDataCellsController = new AnnotationController(null, false);

        CustomTagController ctc = getBean().getCustomTagController();
        ctc.registerViewAnnotation("td", CellHeaderMappingsViewAnnotation.class, this._cellHeaderMappingsController);
        ctc.registerViewAnnotation("th", CellHeaderMappingsViewAnnotation.class, this._cellHeaderMappingsController);

        ctc.registerViewAnnotation("table", SelectDataCellsCursorViewAnnotation.class, this._selectDataCellsController);

        this.htmlPane = getEditorPane();
        // The pane may not be available yet; editorInitialized looks it up again if it is still
        // null here.
        if (htmlPane != null) {
            getBean().getStyleManager().notifyOfStyleChanges();
        }
    }

    protected void editorInitialized() {


        if (htmlPane == null) {
            htmlPane = getEditorPane();
        }


        // The translator must exist before initToolbar, because updateActions reads the button
        // labels from it.
        this.translator = new Translator(TableToolbarPlugin.class);

        this._tableAccessibilityToggleButton = new AnnotationControllerToggleButton(getBean(), htmlPane, this._cellHeaderMappingsController, TABLE_HEADER_MAPPINGS, this.translator.getString(8), this.translator.getString(7), this.getClass().getResource("table_header_mappings_16.png"), true);

        _cellHeaderMappingsController.setDocumentHelper(getBean().getDocumentManager());

        // Shared by every table action; it is created before initToolbar because
        // addEnableFiltersToActions adds it to each of them, and it is registered so that events
        // 29 and 30 switch it.
        designViewOnlyFilter = new GenericEnabledFilter(29, 30, true);
        getBean().getEventBroadcaster().registerBeanEditorListener(designViewOnlyFilter);

        // CONSTRUCT THE TOOLBAR
        initToolbar();


        // The instance is not stored; its constructor registers it with the broadcaster, which is
        // how it receives the clear-headers event.
        new ClearHeadersButton(htmlPane, getBean().getEventBroadcaster(), getBean().getTableManager(), getBean().getSelectionManager(),getBean().getDocumentModifier());

        new ApplyHeadersButton(
                getBean(),
                htmlPane,
                this._cellHeaderMappingsController,
                this._selectDataCellsController,
                new SelectCellOnClickMouseListener(getBean()));

        TableSizingButton tableSizingButton;
        (tableSizingButton = new PixelTableSizingButton(getBean(), htmlPane)).init();
        (tableSizingButton = new PercentageTableSizingButton(getBean(), htmlPane)).init();

        // The flag is set after registration, so raiseEvent ignores any event delivered before
        // this method finishes.
        getBean().getEventBroadcaster().registerBeanEditorListener(this);
        this._initComplete = true;
        log.debug("initComplete for tableToolbar plugin");
    }


    /**
     * Actions are configured and given their filters before the inline toolbar is built from the
     * configured table action group.
     */
    private void initToolbar() {
        ActionController actionController = getBean().getActionController();

        updateActions(actionController);
        addEnableFiltersToActions();

        LorvoriaAction actionGroup = BeanUtils.getInlineToolbarFromConfig(getBean(), "table");

        this._inlineTableToolbar = getBean().getToolbarFactory().createInlineToolbar(actionGroup, true);

    }

    /**
     * Each ButtonSettingsMap pairs an icon resource located beside this class with a translated
     * label; only the apply action passes TRUE as the last argument.
     */
    private void updateActions(ActionController actionController) {
        Class clazz = TableToolbarPlugin.class;
        actionController.updateAction(CLEAR_CELL_HEADERS, new ButtonSettingsMap(clazz, "clear_cell_headers_16.png", translator.getString(3), null));
        actionController.updateAction(APPLY_CELL_HEADERS, new ButtonSettingsMap(clazz, "select_headers_16.png", translator.getString(4), Boolean.TRUE));
        actionController.updateAction("percentageTableSizing", new ButtonSettingsMap(clazz, "toggle_percentage_resizing_16.png", translator.getString(10), null));
        actionController.updateAction("pixelTableSizing", new ButtonSettingsMap(clazz, "toggle_pixel_resizing_16.png", translator.getString(9), null));
    }

    /**
     * Each action is looked up by name and skipped if the controller has none, so an action
     * missing from the configuration gets no filters. Every action gets the design-view filter.
     * Apply and both sizing actions also get the in-table and editable-content filters. Clear gets
     * the header filter, and apply gets the multiple-cell filter.
     */
    private void addEnableFiltersToActions() {
        ActionController actionController = getBean().getActionController();
        LorvoriaAction action;

        action = actionController.getAction(CLEAR_CELL_HEADERS);
        if (action != null) {
            action.addEnabledFilter(designViewOnlyFilter);

            GenericEnabledFilter headerDetectFilter = new HeaderCellDetectedFilter(getBean().getSelectionManager());
            action.addEnabledFilter(headerDetectFilter);
            // The header filter starts disabled; after that, each enable request is checked
            // against the cells at the cursor.
            headerDetectFilter.setEnabled(false);
            getBean().getEventBroadcaster().registerBeanEditorListener(headerDetectFilter);
        }

        action = actionController.getAction(APPLY_CELL_HEADERS);
        if (action != null) {
            action.addEnabledFilter(designViewOnlyFilter);
            createInTableFilter(action);
            createEditableContentFilter(action);
            // Built with codes 195 and 196 and starting enabled; once registered, it also receives
            // the two bypass events that MutipleCellSelectionFilter handles.
            GenericEnabledFilter mutipleCellSelectionFilter =
                    new MutipleCellSelectionFilter(195, 196, true);
            action.addEnabledFilter(mutipleCellSelectionFilter);
            getBean().getEventBroadcaster().registerBeanEditorListener(mutipleCellSelectionFilter);
        }

        action = actionController.getAction("pixelTableSizing");
        if (action != null) {
            action.addEnabledFilter(designViewOnlyFilter);
            createInTableFilter(action);
            createEditableContentFilter(action);
        }

        action = actionController.getAction("percentageTableSizing");
        if (action != null) {
            action.addEnabledFilter(designViewOnlyFilter);
            createInTableFilter(action);
            createEditableContentFilter(action);
        }

        action = actionController.getAction(TABLE_HEADER_MAPPINGS);
        if (action != null) {
            action.addEnabledFilter(designViewOnlyFilter);
        }
    }

    /**
     * Each call creates a separate filter and registers it, so each action's copy tracks events
     * 289 and 290 on its own.
     */
    private void createEditableContentFilter(LorvoriaAction action) {
        GenericEnabledFilter filter = new GenericEnabledFilter(289, 290, true);
        action.addEnabledFilter(filter);
        getBean().getEventBroadcaster().registerBeanEditorListener(filter);
    }

    /**
     * A fresh InTableEnabledFilter for each action; it computes its starting state from the
     * selection at the moment it is built.
     */
    private void createInTableFilter(LorvoriaAction action) {
        GenericEnabledFilter filter = new InTableEnabledFilter(getBean().getSelectionManager(), getBean().getTableManager());
        action.addEnabledFilter(filter);
        getBean().getEventBroadcaster().registerBeanEditorListener(filter);
    }

    /**
     * Codes 11 and 12 clear and set the table flag, and 89 and 90 set and clear the image flag.
     * Example: with a table selected, 89 hides the toolbar; a later 90 finds _tableSelected still
     * true and shows the toolbar again.
     */
    public void raiseEvent(TextEvent event) {
        if (_initComplete) {
            switch (event.getActionCommand()) {
                case 11:
                    _tableSelected = false;
                    _inlineTableToolbar.hideToolbar();
                    break;
                // A table selection made while an image is selected is recorded, so clearing the
                // image flag afterwards shows the toolbar.
                case 12:
                    _tableSelected = true;
                    if (!_imageSelected) {
                        updateBoundsAndShowToolbar();
                    }
                    break;
                case 89:
                    // an image is selected: keep the table toolbar hidden
                    _imageSelected = true;
                    _inlineTableToolbar.hideToolbar();
                    break;
                case 90:
                    _imageSelected = false;
                    if (_tableSelected) {
                        updateBoundsAndShowToolbar();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the paragraph at the caret and then its table ancestor, and moves the toolbar onto
     * that table's bounds before showing it; this depends on htmlPane having been set during
     * initialization.
     */
    public void updateBoundsAndShowToolbar() {
        ELJBean bean = getBean();
        Element currentElement =
                bean.getDocumentManager().getParagraphElement(htmlPane.getCaretPosition());
        Element table = bean.getTableManager().getTableAncestor(currentElement);
        _inlineTableToolbar.updateBounds(table);
        _inlineTableToolbar.showToolbar();
    }


    /**
     * These package-level accessors return the controllers and toggle button created during
     * loading and initialization, and return null before those steps have run.
     */
    CellHeaderMappingsAnnotationController getCellHeaderMappingsController() {
        return _cellHeaderMappingsController;
    }

    AnnotationController getSelectDataCellsController() {
        return _selectDataCellsController;
    }

    AnnotationControllerToggleButton getTableAccessibilityToggleButton() {
        return _tableAccessibilityToggleButton;
    }
}
