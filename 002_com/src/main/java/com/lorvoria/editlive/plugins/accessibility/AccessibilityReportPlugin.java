/*
 * Plugin that, once the editor is initialized, registers an AccessibilityEventListener and
 * replaces the editor's Accessibility action with one carrying an icon and a translated label. The
 * constructor only passes identifying values to SafeLoadingPlugin; all wiring happens in
 * editorInitialized, which uses the bean's event broadcaster and action controller.
 */
package com.lorvoria.editlive.plugins.accessibility;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.actions.EditorAction;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public final class AccessibilityReportPlugin extends SafeLoadingPlugin {

    private static final Log log = LogFactory.getLog(AccessibilityReportPlugin.class);

    public AccessibilityReportPlugin(ELJBean eljBean) {
        super(eljBean, "7.2", "Accessibility Report");
        log.debug("Loading Accessibility Report plugin");
    }

    @Override
    public final void editorInitialized() {
        EventBroadcaster eventBroadcaster = getBean().getEventBroadcaster();

        // Registered regardless of the action update below, so the report can still be raised by
        // event when updateAction returns null.
        final AccessibilityEventListener listener = new AccessibilityEventListener(this.getBean());
        eventBroadcaster.registerBeanEditorListener(listener);

        final Translator t = com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslatorFactory.create();

        final EditorAction editorAction = new EditorAction(
                AccessibilityReportPlugin.class, "accessibility_16.png",
                t.getString(1317), null);

        final LorvoriaAction action = getBean().getActionController().updateAction(
                "Accessibility", editorAction);

        // The filter is registered with the broadcaster as well as added to the action, so it
        // receives editor events; the filter, Ctrl+F8 accelerator and A mnemonic are set only when
        // an action came back.
        if (action != null) {
            GenericEnabledFilter enabledFilter = new GenericEnabledFilter(29, 30, true);
            eventBroadcaster.registerBeanEditorListener(enabledFilter);
            action.addEnabledFilter(enabledFilter);
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.CTRL_MASK));
            action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
        }
    }
}
