/*
 * Adds the accessibility report action once the editor has loaded. In editorInitialized it
 * registers an AccessibilityReportButton to listen for events, then updates the Accessibility
 * action with an icon and translated label. If that action exists, it gets an enabled filter
 * driven by the editable and non-editable events, a Ctrl+F8 accelerator and an A mnemonic.
 */
package com.lorvoria.editlive.plugins.accessibility;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Plugin that registers a button that will display the accessibility report dialog.
 */
public final class AccessibilityReportPlugin extends SafeLoadingPlugin {

    /**
     * Action name shared with AccessibilityReportButton, which opens the report when this action
     * is raised.
     */
    public static final String ACCESSIBILITY_REPORT_ACTION = "Accessibility";

    private static final Log log = LogFactory.getLog(AccessibilityReportPlugin.class);

    public AccessibilityReportPlugin(final ELJBean bean) {
        // The base constructor does the version check; if it fails, editorInitialized is never
        // called and nothing is registered.
        super(bean, "7.2", "Accessibility Report");
        log.debug("Loading Accessibility Report plugin version 7.5.2.13");
    }

    protected void editorInitialized() {
        EventBroadcaster eventBroadcaster = getBean().getEventBroadcaster();
        EventListener button = new AccessibilityReportButton(getBean());
        eventBroadcaster.registerBeanEditorListener(button);

        Translator translator = new Translator(AccessStrings.class);
        final ButtonSettingsMap buttonSettingsMap = new ButtonSettingsMap(AccessibilityReportPlugin.class,
                "accessibility_16.png",
                translator.getString(1317),
                null);

        final ActionController actionController = getBean().getActionController();
        // May return null; the listener registered above then stays in place, but no filter or
        // keys are set.
        final LorvoriaAction accessibilityCheck = actionController.updateAction(ACCESSIBILITY_REPORT_ACTION, buttonSettingsMap);

        if (accessibilityCheck != null) {
            // 29 / 30: view becomes editable / non-editable
            GenericEnabledFilter h = new GenericEnabledFilter(29, 30, true);
            // The filter is registered as a listener as well as attached to the action, so it
            // receives the editable and non-editable events that switch it.
            eventBroadcaster.registerBeanEditorListener(h);
            accessibilityCheck.addEnabledFilter(h);

            accessibilityCheck.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.CTRL_MASK));

            accessibilityCheck.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        }
    }
}
