/*
 * Wires image editing into the editor: rotate, flip, reflection, drop shadow, rounded corners,
 * crop, and resampling of resized images. editorInitialized always registers the resampler and the
 * resize pre-processor. It then stops early if editing is disabled in config or not licensed;
 * otherwise it builds the cropper, action buttons, enable filters and inline toolbar. raiseEvent
 * dispatches broadcast events: action-button presses go through ImageResampler.transformImage, and
 * crop is a two-press toggle whose mode lives in the cropping flag. The crop key listener and the
 * toolbar-visibility listener feed back into the same event paths.
 */
package com.lorvoria.editlive.plugins.imageEditor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.actions.EditorAction;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.imageEditor.crop.ImageEditContext;
import com.lorvoria.editlive.plugins.imageEditor.filters.CropFilters;
import com.lorvoria.editlive.plugins.imageEditor.filters.DropShadow;
import com.lorvoria.editlive.plugins.imageEditor.filters.Flip;
import com.lorvoria.editlive.plugins.imageEditor.filters.Reflection;
import com.lorvoria.editlive.plugins.imageEditor.filters.Rotate;
import com.lorvoria.editlive.plugins.imageEditor.filters.RoundCorners;
import com.lorvoria.editlive.plugins.imageEditor.loading.ImageLoader;
import com.lorvoria.editlive.plugins.imageEditor.util.ImageResampler;
import com.lorvoria.editlive.plugins.imageEditor.resize.ImageSelection;
import com.lorvoria.editlive.plugins.imageEditor.resize.ImageStore;
import com.lorvoria.editlive.plugins.imageEditor.resize.ResizeImagePreProcessor;
import com.lorvoria.editlive.plugins.toolbar.ToolbarPluginHelper;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The imageResizer plugin provides several image functions - resize/resample, reflection,
 * corners,  drop shadow, cropping, flipping and rotation.
 */
public class ImageEditor extends SafeLoadingPlugin implements EventListener {
    private static final Log LOG = LogFactory.getLog(ImageEditor.class);
    private LorvoriaEditorPane editorPane;
    private boolean cropping; // whether crop tool is currently active
    /**
     * Stays null if editorInitialized returns early; otherwise it holds the inline toolbar built
     * for img elements, if the toolbar helper yields one.
     */
    private Option2<InlineToolbar> toolbarHolder;
    private ImageEditContext imageCropper;
    /**
     * Only gates applyResize; events 343 and 344 clear and set it, and transforms from action
     * buttons ignore it.
     */
    private boolean commandsEnabled = true;
    ImageManager imageManager;
    /**
     * Attached only while crop mode is on, so Enter and Escape act as crop shortcuts only then.
     */
    private KeyAdapter cropKeyListener = new KeyAdapter() {
        public final void keyPressed(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                // Sends the same event a crop button press would (command 82, "crop", extra int
                // 0), so raiseEvent applies the current crop rectangle and leaves crop mode.
                getBean().getEventBroadcaster().broadcastEvent(new TextEvent(this, 82, "crop", 0));
                keyEvent.consume();
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                stopCropping();
            }
        }
    };
    /**
     * Shared with the toolbar listener and attached to every supported action, so one enabled
     * state drives both buttons and toolbar visibility.
     */
    ImageLoadFilter imageLoadFilter;

    private Translator translator;
    /**
     * Applies every per-image transform and the batch resample; despite its name it is an
     * ImageResampler.
     */
    private ImageResampler documentEditor;
    private ImageSelection imageResizer;
    private ViewManager viewManager;

    /**
     * Passes a null bean to the main constructor, then sets up the translator directly, since
     * editorInitialized is what normally creates it.
     */
    ImageEditor() {
        this(null);
        setEnabled(true);
        translator = new Translator(ImageEditor.class);
    }

    public ImageEditor(ELJBean eljBean) {
        super(eljBean, "7.2", "imageEditor");
        LOG.debug("Loading imageEditor plugin");
    }

    protected void editorInitialized() {
        final ELJBean bean = getBean();
        editorPane = getEditorPane();
        this.imageManager = bean.getImageManager();
        
        // Created before the config and licence checks, so resampling support exists even when
        // editing is disabled.
        documentEditor = new ImageResampler(editorPane, bean.getDocumentModifier(),
                bean.getDocumentManager(), bean.getImageManager(), bean.getCacheManager());

        translator = new Translator(ImageEditor.class);
        viewManager = getBean().getViewManager();

        // Registered unconditionally, so images are pre-processed for resizing even when the early
        // returns below skip the editing UI.
        bean.addImagePreProcessor(new ResizeImagePreProcessor(bean.getConfig(),
                bean.getHttpFactory().getImageManager(), bean.getDocumentModifier(), bean.getDocumentManager(),
                editorPane, bean.getImageManager(), bean.getCacheManager()));

        boolean imageEditorEnabled = true;
        // check if it's disabled in config
        ConfigItem configRoot = getBean().getConfig();
        // Editing is disabled only when mediaSettings/images/enableEditing equals "false",
        // ignoring case; a missing config, node or setting leaves it enabled.
        if (configRoot != null) {
            ConfigItem elem = configRoot.getFirstChildItem("mediaSettings");
            if (elem != null) {
                elem = elem.getFirstChildItem("images");
                if (elem != null) {
                    if ("false".equalsIgnoreCase(elem.getSetting("enableEditing"))) {
                        imageEditorEnabled = false;
                    }
                }
            }
        }
        if (!imageEditorEnabled) {
            LOG.error("Image editing disabled in config");
            return;
        }

        // Both early returns leave imageCropper, toolbarHolder and imageLoadFilter null and
        // register no listener, so raiseEvent is never reached through this plugin's own
        // registration.
        if (!getBean().isLicensedForEnterpriseEdition(false)) {
           LOG.error("Image editing not available on current license");
           return;   
        }

        // Without an editor pane imageCropper stays null; the crop code paths all check editorPane
        // before touching it.
        if (editorPane != null) {
            imageCropper = new ImageEditContext(editorPane, viewManager, getBean().getImageManager());
        }

        ActionController actionController = getBean().getActionController();

        // Each call replaces the action under a name that SupportedActions.names also lists, which
        // is what filterActions and raiseEvent look up.
        actionController.updateAction("rotateCW",
                new EditorAction(ImageEditor.class, "rotate_clockwise_16.png", translator.getString(1578)));
        actionController.updateAction("rotateCCW",
                new EditorAction(ImageEditor.class, "rotate_counter_clockwise_16.png", translator.getString(1579)));
        actionController.updateAction("flipVertical",
                new EditorAction(ImageEditor.class, "flip_vertical_16.png", translator.getString(1580)));
        actionController.updateAction("flipHorizontal",
                new EditorAction(ImageEditor.class, "flip_horizontal_16.png", translator.getString(1581)));
        actionController.updateAction("reflect",
                new EditorAction(ImageEditor.class, "reflect_effect_16.png", translator.getString(1582)));
        actionController.updateAction("dropShadow",
                new EditorAction(ImageEditor.class, "drop_shadow_effect_16.png", translator.getString(1583)));
        actionController.updateAction("roundedCorners",
                new EditorAction(ImageEditor.class, "round_corners_effect_16.png", translator.getString(1584)));
        actionController.updateAction("crop",
                new EditorAction(ImageEditor.class, "crop_16.png", getCropLabel(), Boolean.TRUE));

        // Runs after the crop action exists so setCropping can write the idle label and
        // isCropping=false onto it.
        setCropping(false);

        // Must precede filterActions, which attaches this filter to each action and starts it
        // disabled.
        this.imageLoadFilter = new ImageLoadFilter(getBean());
        filterActions();

        EventBroadcaster eventBroadcaster = getBean().getEventBroadcaster();

        // The toolbar is shown whenever imageLoadFilter turns enabled, positioned on the current
        // image element, and hidden when it turns disabled.
        toolbarHolder = ToolbarPluginHelper.forTag(ImageEditor.this.getBean(), "img").flatMap(new Function() {
            public final Object apply(Object o) {
                final List tbs = (List) o;
                final InlineToolbar toolbar = ImageEditor.this.getBean().getToolbarFactory().createInlineToolbar(tbs, false);
                imageLoadFilter.addPropertyChangeListener(new PropertyChangeListener() {
                    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                        if (imageLoadFilter.isEnabled()) {
                            toolbar.updateBounds(imageManager.getImageElement());
                            toolbar.showToolbar();
                        } else {
                            toolbar.hideToolbar();
                        }
                    }
                });
                return toolbar;
            }
        });
        // Registered after the toolbar is built, so every event path in raiseEvent can use
        // toolbarHolder.
        getBean().getEventBroadcaster().registerBeanEditorListener(this);

        imageResizer = new ImageSelection(editorPane, bean.getDocumentModifier(),
               new ImageLoader(bean.getDocumentManager(), bean.getCacheManager()),
               new ImageStore(bean.getCacheManager()));

        // The selection gets its own listener registration, separate from this plugin's.
        eventBroadcaster.registerBeanEditorListener(imageResizer);
        LOG.debug("initComplete for imageEditor plugin");
    }

    /**
     * Ignores every event while the plugin is disabled; unlisted command codes fall through the
     * switch.
     */
    public void raiseEvent(TextEvent event) {
        if (isEnabled()) {
            switch (event.getActionCommand()) {
                case 82:

                    // user pressed an imageResizer action button
                    if ((event.getExtraInt() == 0) &&
                            (SupportedActions.names.contains(event.getExtraString()))) {
                        // The event is claimed before any transform runs; 232 and 199 go out
                        // before the change and 233 after it, on every supported action including
                        // crop.
                        event.setHandled(true);
                        getBean().getEventBroadcaster().broadcastSimpleEvent(232);
                        getBean().getEventBroadcaster().broadcastSimpleEvent(199);
                        String actionString = event.getExtraString();
                        // Crop toggles. The first press enters crop mode, and the second press (or
                        // Enter) applies the rectangle and always exits.
                        if (actionString.equalsIgnoreCase("crop")) {
                            if (cropping) {
                                Rectangle rect = (imageCropper != null) ? imageCropper.getCropRectangle() : new Rectangle();
                                // For example, a 0x50 rectangle only logs and is skipped, but crop
                                // mode still ends at stopCropping below.
                                if ((rect.width <= 0) || (rect.height <= 0)) {
                                    LOG.debug("Width and/or height <= 0 - can't resize");
                                } else {
                                    documentEditor.transformImage(CropFilters.cropFilter(imageCropper));
                                }
                                stopCropping();
                            } else {
                                setCropping(true);
                                if (editorPane != null) {
                                    // Drag is turned off so mouse drags draw the crop rectangle
                                    // and do not move the image; stopCropping turns it back on.
                                    editorPane.setDragEnabled(false);
                                    imageCropper.initialize();
                                    // Added at the start of the listener lists, so the cropper
                                    // sees mouse events before the pane's other listeners.
                                    editorPane.addMouseListenerAtStart(imageCropper);
                                    editorPane.addMouseMotionListenerAtStart(imageCropper);
                                    editorPane.addKeyListener(cropKeyListener);
                                }
                            }
                        } else {
                            // Any other action first leaves crop mode, so a pending crop rectangle
                            // is dropped, not applied.
                            stopCropping();
                            // Direction codes: rotate 0 is clockwise and 1 is counter-clockwise;
                            // flip 0 is vertical and 1 is horizontal.
                            if (actionString.equalsIgnoreCase("rotateCW")) {
                                rotate(0);
                            } else if (actionString.equalsIgnoreCase("rotateCCW")) {
                                rotate(1);
                            } else if (actionString.equalsIgnoreCase("flipVertical")) {
                                flip(0);
                            } else if (actionString.equalsIgnoreCase("flipHorizontal")) {
                                flip(1);
                            } else if (actionString.equalsIgnoreCase("reflect")) {
                                documentEditor.transformImage(Reflection.reflectionFilter);
                            } else if (actionString.equalsIgnoreCase("dropShadow")) {
                                documentEditor.transformImage(DropShadow.dropShadow);
                            } else if (actionString.equalsIgnoreCase("roundedCorners")) {
                                documentEditor.transformImage(RoundCorners.roundCornersFilter);
                            }
                        }
                        // After any action, focus returns to the pane and a present toolbar is
                        // re-anchored to the possibly resized image element.
                        if (editorPane != null) {
                            editorPane.requestFocus();
                            toolbarHolder.runSome(new Consumer() {
                                public final void perform(Object o) {
                                    InlineToolbar toolbar = (InlineToolbar) o;
                                    toolbar.updateBounds(getBean().getImageManager().getImageElement());
                                    toolbar.repositionAtCurrentPoint();
                                }
                            });
                        }
                        getBean().getEventBroadcaster().broadcastSimpleEvent(233);
                        return;
                    }
                    // Reached only when the action event is not a supported image action with
                    // extra int 0; extra int 12 requests a resample.
                    if (event.getExtraInt() == 12) {
                        applyResize();
                    }
                    break;
                case 90:
                    // leave crop mode and hide the image toolbar
                    stopCropping();
                    toolbarHolder.runSome(new Consumer() {
                        public final void perform(Object o) {
                            ((InlineToolbar) o).hideToolbar();
                        }
                    });
                    break;
                case 340:
                    applyResize();
                    break;
                // Repositions only a toolbar that is already showing; a hidden toolbar stays
                // hidden.
                case 342:
                    // keep a visible toolbar aligned with the selected image
                    toolbarHolder.runSome(new Consumer() {
                        public final void perform(Object o) {
                            InlineToolbar toolbar = (InlineToolbar) o;
                            if (toolbar.isVisible()) {
                                toolbar.updateBounds(imageManager.getImageElement());
                                toolbar.repositionAtCurrentPoint();
                            }
                        }
                    });
                    break;

                case 343:
                    commandsEnabled = false;
                    break;

                case 344:
                    commandsEnabled = true;
                    break;
            }
        }
    }

    /**
     * Resamples through ImageResampler using the current ImageSelection, and does nothing between
     * events 343 and 344.
     */
    private void applyResize() {
        if (commandsEnabled) {
            documentEditor.resampleImages(imageResizer);
        }
    }

    private void rotate(int direction) {
        documentEditor.transformImage(Rotate.rotateFilter(direction));
    }

    private void flip(int direction) {
        documentEditor.transformImage(Flip.flipFilter(direction));
    }

    /**
     * Disables cropping mode, and removes the cropping mouse listeners.
     */
    void stopCropping() {
        // Safe to call when not cropping; it resets the label and removes listeners whether or not
        // they were added.
        setCropping(false);
        if (editorPane != null) {
            editorPane.setDragEnabled(true);
            editorPane.removeMouseListener(imageCropper);
            editorPane.removeMouseMotionListener(imageCropper);
            editorPane.removeKeyListener(cropKeyListener);
            imageCropper.dispose();
        }
    }

    /**
     * Keeps the crop button's label and isCropping value in step with the flag; with no bean or
     * crop action only the field changes.
     */
    private void setCropping(boolean cropping) {
        this.cropping = cropping;
        // String 1577 labels the button while cropping; getCropLabel supplies the idle label.
        String newLabel = cropping ? translator.getString(1577) : getCropLabel();
        LorvoriaAction lorvoriaAction;
        if ((getBean() != null) && ((lorvoriaAction = getBean().getActionController().getAction("crop")) != null)) {
            lorvoriaAction.putValue("Name", newLabel);
            lorvoriaAction.putValue("isCropping", cropping);
        }
    }

    private String getCropLabel() {
        return translator.getString(1576);
    }

    /**
     * This method builds a filter of all actions in this plugin, and attaches it to them.
     */
    private void filterActions() {
        // Every supported action gets the same three filter instances, so the enabled state is
        // shared and not per action.
        ImageEditor finalThis = this;
        // These two filters are built from event code pairs 29/30 and 289/290; like
        // imageLoadFilter, they only change state after their broadcaster registration below.
        GenericEnabledFilter selectionEventFilter = new GenericEnabledFilter(29, 30, true);
        GenericEnabledFilter tableFilter = new GenericEnabledFilter(289, 290, true);


        //get the action with the name
        for (String actionName : SupportedActions.names) {
            LorvoriaAction action = finalThis.getBean().getActionController().getAction(actionName);

            // Names with no registered action are skipped.
            if (action != null) {
                action.addEnabledFilter(selectionEventFilter);
                action.addEnabledFilter(finalThis.imageLoadFilter);
                action.addEnabledFilter(tableFilter);
            }
        }

        // Starts disabled, which keeps the actions and toolbar off until an image is selected and
        // its load check passes.
        finalThis.imageLoadFilter.setEnabled(false);

        ELJBean bean = getBean();
        EventBroadcaster eventBroadcaster = bean.getEventBroadcaster();
        eventBroadcaster.registerBeanEditorListener(selectionEventFilter);
        eventBroadcaster.registerBeanEditorListener(imageLoadFilter);
        eventBroadcaster.registerBeanEditorListener(tableFilter);
    }

    /**
     * Returns null until editorInitialized reaches its end.
     */
    public ImageSelection getImageResizer() {
        return imageResizer;
    }
}
