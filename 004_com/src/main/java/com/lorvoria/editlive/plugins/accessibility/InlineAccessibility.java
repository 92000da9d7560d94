package com.lorvoria.editlive.plugins.accessibility;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.annotation.AccessibleAnnotationController;
import com.lorvoria.editlive.plugins.accessibility.annotation.AccessibleDivAnnotation;
import com.lorvoria.editlive.plugins.accessibility.annotation.AccessibleImageAnnotation;
import com.lorvoria.editlive.plugins.accessibility.annotation.AccessibleTableAnnotation;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationControllerToggleButton;

import java.net.URL;

import javax.swing.JTextPane;

/**
 * A plugin to allow accessibility checking to be run as the document is edited.
 * <br>This plugin is disabled by default but will be enabled if the
 * {@code <inlineAccessibility>} config parameter is set to true and the
 * customer has a valid enterprise license.
 */
public class InlineAccessibility extends SafeLoadingPlugin implements Plugin {

    AnnotationControllerToggleButton _button;
    AnnotationController _controller;
    public static final String ACCESSIBILITY_AS_YOU_TYPE = "AccessibilityAsYouType";
    private static final Log log = LogFactory.getLog(InlineAccessibility.class);

    /**
     * Constructs an empty instance that is not attached to any bean.
     */
    InlineAccessibility(){
        // With a null bean, SafeLoadingPlugin skips all setup. performPreLoadingCompleteTasks
        // never runs, so _controller stays null.
        super(null, "7.2", "inlineAccessibility");
    }

    /**
     * Constructs a new InlineAccessibility object. Registers the view
     * annotations used by this plugin.
     */
    public InlineAccessibility(ELJBean bean) {
        super(bean, "7.2", "inlineAccessibility");
        log.debug("Loading accessibility plugin version 7.5.2.13");
    }

    /**
     * Called from the superclass constructor before this constructor's body runs. _controller and
     * _button have no field initializers, so the assignment here is kept; adding "= null" to them
     * would wipe it.
     */
    protected void performPreLoadingCompleteTasks() {
        final ConfigItem config = getBean().getConfig();
        final CustomTagController tagController = getBean().getCustomTagController();
        _controller = new AccessibleAnnotationController(config, getBean(), true);
        // The controller starts disabled. editorInitialized turns it on only when isDefaultEnabled
        // returns true.
        _controller.setEnabled(false);
        registerViewAnnotations(tagController, _controller);
    }

    /**
     * Registers accessible annotations used by this plugin.
     */
    private void registerViewAnnotations(final CustomTagController tagController,
            final Object controller) {
        tagController.registerViewAnnotation("img", AccessibleImageAnnotation.class, controller);
        tagController.registerViewAnnotation("table", AccessibleTableAnnotation.class, controller);
        tagController.registerViewAnnotation("div", AccessibleDivAnnotation.class, controller);

        // getEditorPane returns null until the bean has finished init, so the style refresh only
        // runs when registration happens after load.
        JTextPane htmlPane = getEditorPane();
        if (htmlPane != null) {
            // This notification ensures that inline accessibility styles are rebuilt when
            // an accessible tag is registered after the document has been initialized.
            getBean().getStyleManager().notifyOfStyleChanges();
        }
    }

    /**
     * Check whether the inlineAccessibility config parameter is enabled.
     *
     * @return true if enabled
     */
    private boolean isDefaultEnabled() {
        final ConfigItem config = getBean().getConfig();
        // Both are required: an enterprise licence (checked with false) and
        // accessibilityChecks/inlineAccessibility set to "true", case-insensitively. A missing
        // element or any other value returns false.
        if (getBean().isLicensedForEnterpriseEdition(false)) {
            ConfigItem accessibilityChecks =
                config.getFirstChildItem("accessibilityChecks");

            if (accessibilityChecks != null) {
                String inlineAccessibility = accessibilityChecks.getSetting("inlineAccessibility");
                if ("true".equalsIgnoreCase(inlineAccessibility)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void editorInitialized() {

        final LorvoriaAction action = getBean().getActionController().getAction(ACCESSIBILITY_AS_YOU_TYPE);
        if (action != null) {
            // 29 / 30: view becomes editable / non-editable
            GenericEnabledFilter h = new GenericEnabledFilter(29, 30, true);
            action.addEnabledFilter(h);
            getBean().getEventBroadcaster().registerBeanEditorListener(h);
        }

        // Config and document manager are re-read from the bean now that loading has finished. The
        // controller was built before load.
        _controller.setConfig(getBean().getConfig());
        _controller.setDocumentHelper(getBean().getDocumentManager());

        boolean enabled = isDefaultEnabled();
        _controller.setEnabled(enabled);
        URL icon = getClass().getResource("enable_accessibility_as_you_type_16.png");
        Translator translator = new Translator(AccessStrings.class);
        // The labels use AccessStrings keys 2 and 1. The button and the controller share the
        // ACCESSIBILITY_AS_YOU_TYPE action name.
        _button = new AnnotationControllerToggleButton(getBean(), getBean().getEditorPane(),
          _controller, ACCESSIBILITY_AS_YOU_TYPE,
          translator.getString(2),
          translator.getString(1), icon, true);
        // The button's enabled state starts in step with the controller's.
        _button.setEnabled(enabled);
    }
}
