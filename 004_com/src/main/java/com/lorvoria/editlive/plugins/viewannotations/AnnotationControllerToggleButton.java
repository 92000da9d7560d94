package com.lorvoria.editlive.plugins.viewannotations;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.net.URL;

import javax.swing.Action;
import javax.swing.JTextPane;

/**
 *
 * A button to add to toolbars for toggling the effect of an annotation.
 */
public class AnnotationControllerToggleButton implements EventListener {

    final ELJBean bean;
    final AnnotationController controller;
    private LorvoriaAction action;
    private final String enabledText;
    private final String disabledText;
    private final JTextPane htmlPane;
    private final String actionName;
    private final URL iconURL;
    private final boolean checkForEnterpriseEdition;

    /**
     * constructor
     * @param bean         the bean whose toolbar the button is going into
     * @param htmlPane     the htmlPane that the view annotations are showing in
     * @param controller   the controller that enables/disables the annotation
     * @param actionName   the name of the action to lookup in the action file
     * @param enabledText  the text the button will have when the annotation is enabled
     * @param disabledText the text the button will have when the annotation is disabled
     * @param iconURL the URL for the icon to show
     * @param checkForEnterpriseEdition if true then look up the licensed for enterprise method
     */
    public AnnotationControllerToggleButton(ELJBean bean,
            JTextPane htmlPane,
            AnnotationController controller,
            String actionName,
            String enabledText,
            String disabledText,
            URL iconURL,
            boolean checkForEnterpriseEdition) {

        // Construction is rejected until the bean reports init finished, since the constructor
        // goes on to update the action through the bean's action controller.
        if (!bean.isInitFinished()) {
            throw new IllegalStateException(
                "This button should only be created after (or during) the TextEvent.INIT_COMPLETE event.  " +
                "It checks that the bean.isInitFinished method returns true."
            );
        }
        this.bean = bean;
        this.controller = controller;
        this.iconURL = iconURL;
        // listen for the toggle events of this button's action
        bean.getEventBroadcaster().registerBeanEditorListener(this);
        this.actionName = actionName;
        this.enabledText = enabledText;
        this.disabledText = disabledText;
        this.checkForEnterpriseEdition = checkForEnterpriseEdition;
        this.htmlPane = htmlPane;
        // The action must exist before setEnabled, otherwise setText skips updating its name.
        updateActions();
        // Brings the button text in line with the controller's starting state. The controller
        // value itself is written back unchanged.
        setEnabled(controller.isEnabled());
    }

    public AnnotationController getController() {
        return controller;
    }

    public URL getIconURL() {
        return iconURL;
    }

    public String getActionName() {
        return actionName;
    }

    public String getEnabledText() {
        return enabledText;
    }

    public String getDisabledText() {
        return disabledText;
    }

    /**
     * @param event toggles the button state when the toggle event for this
     * button's action comes through.
     */
    public void raiseEvent(TextEvent event) {
        if (action == null) {
            return;
        }
        // Only action command 82 carrying this button's action name in the extra string is
        // handled. Other events are left unhandled.
        if (event.getActionCommand() == 82) {
            if (actionName.equals(event.getExtraString())) {
                // When the enterprise licence is required but missing, the state stays as is and
                // the event stays unhandled.
                if (!checkForEnterpriseEdition || bean.isLicensedForEnterpriseEdition(true)) {
                    event.setHandled(true);
                    // this sets the text and enabled state for the button (depending on our current state of e/disable)
                    toggleButtonState();
                    // The selected state is updated after the toggle so it reflects the new
                    // controller value.
                    updateSelectedState();
                    htmlPane.repaint();
                }
                // Note that the htmlPane needs the focus even if the EE license is not present, so request the focus
                // in both cases.
                htmlPane.requestFocus();
            }
        }
    }

    private void updateSelectedState() {
        action.setSelected(controller.isEnabled());
    }

    /**
     * This just sets the button state to the opposite of our current state.
     */
    private void toggleButtonState() {
        setEnabled(!controller.isEnabled());
    }

    /*
     * This enables/disables the annotations and updates the button text.
     * @param shouldEnable true to enable the annotation and false to disable it.
     */
    public void setEnabled(boolean shouldEnable) {
        // When action is null, only the controller state changes and no text is set.
        if (shouldEnable) {
            setText(enabledText);
        } else {
            setText(disabledText);
        }
        controller.setEnabled(shouldEnable);
    }

    /**
     * Despite the parameter name, this receives either the enabled or the disabled text.
     */
    private void setText(String enabledText) {
        if (action != null) {
            action.putValue(Action.NAME, enabledText);
        }
    }

    void updateActions() {
        // The action is built with the enabled text; the constructor's setEnabled call corrects it
        // when the controller starts disabled.
        ButtonSettingsMap mapFromConfig = new ButtonSettingsMap(iconURL, enabledText, null);
        action = bean.getActionController().updateAction(actionName, mapFromConfig);
    }

    public boolean isEnterpriseEditionRequired() {
        return checkForEnterpriseEdition;
    }

}
