/*
 * Image editing plugin. Once the editor is initialized, it registers an image pre-processor and,
 * if editing is enabled, builds the crop tracker, the image actions, the filters and the inline
 * toolbar, then listens for editor events. Toolbar buttons arrive as events with action command 82
 * and a button name; raiseEvent wraps them in undo broadcasts and sends them to
 * performImageTransform, which delegates to ImageEditorEffects. Cropping is a two-step toggle: the
 * first crop event enters crop mode and attaches the tracker and a key listener to the pane, and
 * the second applies the crop and detaches them. The image filter's enabled state shows or hides
 * the inline toolbar.
 */
package com.lorvoria.editlive.imageEditor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.CaseInsensitiveSet;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.imageEditor.crop.CropTracker;
import com.lorvoria.editlive.imageEditor.resample.ConstrainPreProcessor;
import com.lorvoria.editlive.imageEditor.resample.ImageResizeHandler;
import com.lorvoria.editlive.imageEditor.util.ImageEditorEffects;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.util.BeanUtils;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Set;

import javax.swing.Action;

/**
 * Image Editor Plugin
 * <p/>
 * Provides toolbar support for several image manipulations rotate, flip, crop |
 * rounded corners, drop shadow, and reflect.
 */
public class ImageEditor extends SafeLoadingPlugin implements EventListener, Plugin {
    /**
     * Each button name is used both as an action controller key and as the extra string of a
     * toolbar event; ALL_BUTTONS matches these names ignoring case.
     */
    public static final String CROP_BUTTON = "crop";
    public static final String ROTATE_CW_BUTTON = "rotateCW";
    public static final String ROTATE_CCW_BUTTON = "rotateCCW";
    public static final String FLIP_VERTICAL_BUTTON = "flipVertical";
    public static final String FLIP_HORIZONTAL_BUTTON = "flipHorizontal";
    public static final String REFLECT_BUTTON = "reflect";
    public static final String DROP_SHADOW_BUTTON = "dropShadow";
    public static final String ROUND_CORNERS_BUTTON = "roundedCorners";

    /**
     * ImageEditor[].class.getComponentType() is simply ImageEditor.class.
     */
    private static final Log log = LogFactory.getLog(ImageEditor[].class.getComponentType());
    /**
     * Cleared by event 343 and set by event 344; while false, the resample requests from events 82
     * and 340 do nothing.
     */
    private boolean allowResample = true;

    /**
     * Text pane containing document the user is editing
     */
    LorvoriaEditorPane htmlPane;

    /**
     * Current state of the CropTool Button
     */
    boolean isCropping;

    /**
     * Pointer to CropTracker
     */
    CropTracker tracker;

    /**
     * Inline ImageToolbar
     */
    InlineToolbar inlineImageToolbar;

    /**
     * EL Image Manager
     */
    private ImageManager imageManager;

    /**
     * Names of all the image editor buttons.
     */
    private static final Set<String> ALL_BUTTONS = new CaseInsensitiveSet(Arrays.asList(new String[]{
        CROP_BUTTON, ROTATE_CCW_BUTTON, ROTATE_CW_BUTTON,
        FLIP_VERTICAL_BUTTON, FLIP_HORIZONTAL_BUTTON,
        REFLECT_BUTTON, DROP_SHADOW_BUTTON, ROUND_CORNERS_BUTTON}));


    /**
     * Applies the crop on Enter and cancels it on Escape.
     */
    final KeyAdapter _applyCancelCropKeyListener = new KeyAdapter() {
        // Active only in crop mode, because setCropState adds this listener and clearCropState
        // removes it. Enter is consumed so the pane does not also act on it; Escape is not
        // consumed.
        public void keyPressed(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                fireCropEvent();
                keyEvent.consume();
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                clearCropState();
            }
        }

        private void fireCropEvent() {
            // Rebroadcasts a crop button event with extra int 0. When it reaches raiseEvent while
            // isCropping is true, the crop is applied and crop mode ends, just as with a second
            // toolbar press.
            getBean().getEventBroadcaster().broadcastEvent(new TextEvent(this, 82, CROP_BUTTON, 0));
        }
    };

    /**
     * Created in addEnableFiltersToActions; from initToolbar on, each of its property changes
     * shows or hides the inline toolbar.
     */
    private ValidImageUpdateEnabledFilter _imageFilter;

    Translator translator;

    private ImageEditorEffects effects;
    private ImageResizeHandler imageResizer;
    private ViewManager viewManager;

    /**
     * Bean-less constructor. It enables the plugin and creates the translator at once instead of
     * in editorInitialized.
     */
    ImageEditor() {
        this(null);
        setEnabled(true);
        translator = new Translator(ImageEditor[].class.getComponentType());
    }

    public ImageEditor(ELJBean bean) {
        super(bean, "7.2", "imageEditor");
        log.debug("Loading imageEditor plugin version 7.5.2.13");
    }

    /**
     * Order matters: htmlPane, viewManager and translator are set before initCropTracker and
     * initToolbar, which read them.
     */
    protected void editorInitialized() {
        ELJBean bean = getBean();
        htmlPane = getEditorPane();
        imageManager = bean.getImageManager();
        effects = new ImageEditorEffects(htmlPane, bean.getDocumentModifier(), bean.getDocumentManager(), bean.getImageManager(), bean.getCacheManager(), bean.getVersionManager());
        translator = new Translator(ImageEditor[].class.getComponentType());
        viewManager = getBean().getViewManager();
        boolean imageEditingEnabled = isImageEditingEnabled();

        // Registered before the editing check and regardless of its result.
        bean.addImagePreProcessor(new ConstrainPreProcessor(bean.getConfig(), bean.getHttpFactory().getImageManager(), bean.getDocumentModifier(),
                bean.getDocumentManager(), htmlPane, bean.getImageManager(), bean.getCacheManager(), bean.getVersionManager()));
        if (imageEditingEnabled) {
            initCropTracker();
            initToolbar();

            EventBroadcaster broadcaster = getBean().getEventBroadcaster();
            // From here on, both this plugin and the resize handler receive editor events.
            broadcaster.registerBeanEditorListener(this);
            imageResizer = ImageResizeHandlerFactory.createImageResizeHandler(bean, htmlPane);
            broadcaster.registerBeanEditorListener(imageResizer);
            log.debug("initComplete for imageEditor plugin");
        }
    }

    /**
     * Returns false when mediaSettings/images has enableEditing set to "false" in any letter case.
     * In every other case, including a missing config level, the answer comes from the enterprise
     * licence check.
     */
    public boolean isImageEditingEnabled() {
        ConfigItem config = getBean().getConfig();
        if (config != null) {
            ConfigItem mediaSettings = config.getFirstChildItem("mediaSettings");
            if (mediaSettings != null) {
                ConfigItem images = mediaSettings.getFirstChildItem("images");
                if (images != null) {
                    if ("false".equalsIgnoreCase(images.getSetting("enableEditing"))) {
                        return false;
                    }
                }
            }
        }
        return getBean().isLicensedForEnterpriseEdition(false);
    }

    public void raiseEvent(TextEvent te) {
        // While the plugin is disabled, every event is ignored.
        if (this.isEnabled()) {
            switch (te.getActionCommand()) {
                case 82:
                    // A recognized button event is handled and stops here. Any other event 82
                    // whose extra int is 12 triggers resampling instead.
                    if (isImageEditorEvent(te)) {
                        handleImageEditorEvent(te);
                        break;
                    } else if (te.getExtraInt() == 12) {
                        resampleImages();
                    }
                    break;
                case 343:
                    allowResample = false;
                    break;
                case 344:
                    allowResample = true;
                    break;
                case 340:
                    resampleImages();
                    break;
                case 90:
                    // Leaves crop mode first, then hides the toolbar.
                    clearCropState();
                    inlineImageToolbar.hideToolbar();
                    break;
                case 342:
                    // Only a visible toolbar is refit and moved to follow the current image
                    // element.
                    if (inlineImageToolbar.isVisible()) {
                        inlineImageToolbar.updateBounds(imageManager.getImageElement());
                        inlineImageToolbar.repositionAtCurrentPoint();
                    }
                    break;
            }
        }
    }

    private void resampleImages() {
        if (allowResample) {
            effects.resampleImages(imageResizer);
        }
    }

    private boolean isImageEditorEvent(TextEvent te) {
        // An extra int of 0 marks a toolbar button event, and the extra string must be one of
        // ALL_BUTTONS in any letter case.
        return te.getExtraInt() == 0 && ALL_BUTTONS.contains(te.getExtraString());
    }

    private void handleImageEditorEvent(TextEvent te) {
        // Marked handled before any work. Order matters: the undo point is recorded after undo is
        // switched off and before the image changes, and undo is switched back on only after the
        // transform.
        te.setHandled(true);
        disableUndo();
        addUndo();
        performImageTransform(te.getExtraString());
        enableUndo();
    }

    private void enableUndo() {
        getBean().getEventBroadcaster().broadcastSimpleEvent(233);
    }

    private void disableUndo() {
        getBean().getEventBroadcaster().broadcastSimpleEvent(232);
    }

    private void addUndo() {
        getBean().getEventBroadcaster().broadcastSimpleEvent(199);
    }

    /**
     * A crop press toggles: the first enters crop mode, and the second crops and leaves it. Any
     * other name leaves crop mode first. An unknown name changes no image but still refocuses the
     * pane and repositions the toolbar.
     */
    void performImageTransform(String actionPerformed) {
        // Check for CROP state first before branching off
        if (actionPerformed.equalsIgnoreCase(CROP_BUTTON)) {

            // Update the crop state boolean and text on the action controllers
            if (isCropping) {
                crop();
                clearCropState();
            } else {
                setCropState();
            }
        } else {

            // Clear the CropState if user isn't already trying to crop
            clearCropState();

            if (actionPerformed.equalsIgnoreCase(ROTATE_CW_BUTTON)) {
                rotate(0);
            } else if (actionPerformed.equalsIgnoreCase(ROTATE_CCW_BUTTON)) {
                rotate(1);
            } else if (actionPerformed.equalsIgnoreCase(FLIP_VERTICAL_BUTTON)) {
                flip(0);
            } else if (actionPerformed.equalsIgnoreCase(FLIP_HORIZONTAL_BUTTON)) {
                flip(1);
            } else if (actionPerformed.equalsIgnoreCase(REFLECT_BUTTON)) {
                reflect();
            } else if (actionPerformed.equalsIgnoreCase(DROP_SHADOW_BUTTON)) {
                dropShadow();
            } else if (actionPerformed.equalsIgnoreCase(ROUND_CORNERS_BUTTON)) {
                roundCorners();
            }
        }

        // The pane regains focus and the toolbar is refit to the image element, which the
        // transform may have changed. This relies on inlineImageToolbar having been created by
        // initToolbar.
        if (htmlPane != null) {
            htmlPane.requestFocus();
            inlineImageToolbar.updateBounds(getBean().getImageManager().getImageElement());
            inlineImageToolbar.repositionAtCurrentPoint();
        }
    }


    /**
     * Rotates the image 90 degree's in the chosen direction.
     *
     * @param direction 0 for clockwise, 1 for counter-clockwise
     */
    void rotate(int direction) {
        effects.rotate(direction);
    }

    /**
     * Flips the image along it's vertical or horizontal axis.
     *
     * @param direction 0 for vertical, 1 for horizontal
     */
    void flip(int direction) {
        effects.flip(direction);
    }

    /**
     * Applies a reflection effect to the image.
     */
    void reflect() {
        effects.reflect();
    }

    /**
     * Applies a drop shadow to the image.
     */
    void dropShadow() {
        effects.dropShadow();
    }

    /**
     * Applies a rounded corner effect to the image.
     */
    void roundCorners() {
        effects.roundCorners();
    }

    /**
     * Crops the image to the area held by the crop tracker.
     */
    void crop() {
        effects.crop(tracker);
    }

    /**
     * Creates the tracker for the crop area.
     */
    void initCropTracker() {
        // Without a pane no tracker is made; setCropState and clearCropState test the same pane,
        // so they then skip all tracker work.
        if (htmlPane != null) {
            tracker = new CropTracker(htmlPane, viewManager, getBean().getImageManager());
        }
    }

    /**
     * Sets up the image actions and the inline image toolbar.
     */
    void initToolbar() {
        // add the icons and text to the action controller
        updateActions();

        // add the enable filters

        addEnableFiltersToActions();

        // The actions come from the "img" inline toolbar configuration; the toolbar is created
        // without a cancel button.
        LorvoriaAction actions = BeanUtils.getInlineToolbarFromConfig(getBean(), "img");
        inlineImageToolbar = getBean().getToolbarFactory().createInlineToolbar(actions, false);
        // Hooked here because addEnableFiltersToActions, called earlier in this method, creates
        // _imageFilter.
        addEnabledFilter(_imageFilter);
    }

    /**
     * On each property change of the filter, the toolbar is fitted to the current image element
     * and shown if the filter is enabled, and hidden if it is not.
     */
    public void addEnabledFilter(final GenericEnabledFilter imageFilter) {
        imageFilter.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (imageFilter.isEnabled()) {
                    inlineImageToolbar.updateBounds(imageManager.getImageElement());
                    inlineImageToolbar.showToolbar();
                } else {
                    inlineImageToolbar.hideToolbar();
                }
            }
        });
    }

    /**
     * Adds the enabled filters to the image editor actions.
     */
    private void addEnableFiltersToActions() {
        // Every button found in the action controller gets the same three filter instances, and
        // buttons missing from the controller are skipped.
        _imageFilter = new ValidImageUpdateEnabledFilter(getBean());
        GenericEnabledFilter editableFilter = new GenericEnabledFilter(
                289, 290, true);
        final GenericEnabledFilter designViewFilter = new GenericEnabledFilter(29, 30, true);

        for (String enableFilterButtonItem : ALL_BUTTONS) {
            LorvoriaAction lorvoriaAction = getBean().getActionController().getAction(enableFilterButtonItem);
            if (lorvoriaAction != null) {
                lorvoriaAction.addEnabledFilter(designViewFilter);
                lorvoriaAction.addEnabledFilter(_imageFilter);
                lorvoriaAction.addEnabledFilter(editableFilter);
            }
        }
        // Start state is disabled.
        _imageFilter.setEnabled(false);
        // Registering the filters as editor listeners lets editor events switch them. The image
        // filter was set disabled just before, so it starts off.
        EventBroadcaster broadcaster = getBean().getEventBroadcaster();
        broadcaster.registerBeanEditorListener(designViewFilter);
        broadcaster.registerBeanEditorListener(_imageFilter);
        broadcaster.registerBeanEditorListener(editableFilter);
    }

    /**
     * Ensure Crop state is on and add all the listeners
     */
    void setCropState() {
        // Updates the crop action's label and flag first. Dragging is turned off while cropping.
        // The tracker is refreshed for the selected image and attached through the pane's at-start
        // listener methods, together with the Enter/Escape key listener.
        setCropActionState(true);
        if (htmlPane != null) {
            htmlPane.setDragEnabled(false);
            tracker.updateSelectedImage();
            htmlPane.addMouseListenerAtStart(tracker);
            htmlPane.addMouseMotionListenerAtStart(tracker);
            htmlPane.addKeyListener(_applyCancelCropKeyListener);
        }
    }

    /**
     * Ensures Crop state is off and removes all the listeners.
     */
    void clearCropState() {
        // Runs even when crop mode is not active: on every non-crop button, on Escape and on event
        // 90. Removing a listener that was never added does nothing in AWT, and the tracker resets
        // its own crop state.
        setCropActionState(false);
        if (htmlPane != null) {
            htmlPane.setDragEnabled(true);
            htmlPane.removeMouseListener(tracker);
            htmlPane.removeMouseMotionListener(tracker);
            htmlPane.removeKeyListener(_applyCancelCropKeyListener);
            tracker.clearCropState();
        }
    }

    private void setCropActionState(boolean value) {
        // Keeps isCropping in step with the crop action's label and its isCropping value; the
        // label reads Apply while cropping and Crop otherwise.
        isCropping = value;
        String text = getTextForCropState(value);
        setCropActionValues(text, value);
    }

    private String getTextForCropState(boolean aCropState) {
        return aCropState ? getApplyText() : getCropText();
    }

    /**
     * This method loads the text and icons to the LorvoriaActions from the resource bundle.
     */
    public void updateActions() {
        // Icons are loaded relative to ImageEditor.class, and labels come from the translator by
        // numeric key.
        Class<ImageEditor> owner = ImageEditor.class;
        ActionController actionController = getBean().getActionController();
        actionController.updateAction(ROTATE_CW_BUTTON, new ButtonSettingsMap(owner, "rotate_clockwise_16.png",
                translator.getString(1578)));
        actionController.updateAction(ROTATE_CCW_BUTTON, new ButtonSettingsMap(owner, "rotate_counter_clockwise_16.png",
                translator.getString(1579)));
        actionController.updateAction(FLIP_VERTICAL_BUTTON, new ButtonSettingsMap(owner, "flip_vertical_16.png",
                translator.getString(1580)));
        actionController.updateAction(FLIP_HORIZONTAL_BUTTON, new ButtonSettingsMap(owner, "flip_horizontal_16.png",
                translator.getString(1581)));
        actionController.updateAction(REFLECT_BUTTON, new ButtonSettingsMap(owner, "reflect_effect_16.png",
                translator.getString(1582)));
        actionController.updateAction(DROP_SHADOW_BUTTON, new ButtonSettingsMap(owner, "drop_shadow_effect_16.png",
                translator.getString(1583)));
        actionController.updateAction(ROUND_CORNERS_BUTTON, new ButtonSettingsMap(owner, "round_corners_effect_16.png",
                translator.getString(1584)));
        actionController.updateAction(CROP_BUTTON, new ButtonSettingsMap(owner, "crop_16.png",
                getCropText(), Boolean.TRUE));
        // Resets crop mode and relabels the crop action after its settings have been replaced.
        setCropActionState(false);
    }

    /**
     * Returns a localized string for Apply (for use with Crop Apply state)
     */
    public String getApplyText() {
        return translator.getString(1577);
    }

    /**
     * Returns a localized string for Crop (for use with Crop normal state)
     */
    public String getCropText() {
        return translator.getString(1576);
    }

    private void setCropActionValues(String newValue, boolean isCropping) {
        // Does nothing without a bean or when the controller has no crop action.
        if (getBean() != null) {
            LorvoriaAction cropAction = getBean().getActionController().getAction(CROP_BUTTON);
            if (cropAction != null) {
                cropAction.putValue(Action.NAME, newValue);
                // Stored as a Boolean under the custom "isCropping" key, next to the display name.
                cropAction.putValue("isCropping", isCropping);
            }
        }
    }

    /**
     * Null until editorInitialized runs with image editing enabled.
     */
    public ImageResizeHandler getImageResizer() {
        return imageResizer;
    }
}
