/*
 * Plugin that lets the user insert predefined HTML templates from a floating dialog. When the
 * editor is initialised, it sets the insert-template action's icon and label and registers to hear
 * that action. Each firing toggles the dialog, which is built once from the "templates" config
 * child and then reused. After each toggle, the action's selected state and its name are set to
 * match whether the dialog is visible.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

public class TemplateBrowser extends SafeLoadingPlugin implements EventListener, Plugin {

    static final String INSERT_TEMPLATE = "InsertTemplate";

    TemplateDialog dialog;
    JTextPane htmlPane;
    Translator translator;
    File baseDir;

    private static final Log log = LogFactory.getLog(TemplateBrowser.class);

    public TemplateBrowser(ELJBean bean) {
        super(bean, "7.2", "templateBrowser");
        log.debug("Loading templateBrowser plugin version 7.5.2.13");
    }

    /**
     * Runs once the editor exists, so the pane used to find the dialog's parent frame is set only
     * from here on.
     */
    protected void editorInitialized() {
        translator = new Translator(TemplateBrowser.class);
        ActionController actionController = this.getBean().getActionController();
        actionController.updateAction(INSERT_TEMPLATE, new ButtonSettingsMap(TemplateBrowser.class, "template_16.png", translator.getString(1), null));
        htmlPane = getEditorPane();
        getBean().getEventBroadcaster().registerBeanEditorListener(this);
    }

    public void raiseEvent(TextEvent event) {
        if (event.isRaiseEventAction(INSERT_TEMPLATE)) {
            // The event is marked handled before the licence check, so an unlicensed bean ignores
            // the action instead of passing it on.
            event.setHandled(true);
            showOrHideDialog();
        }
    }

    void showOrHideDialog() {
        if (getBean().isLicensedForEnterpriseEdition(true)) {
            createDialogIfDialogDoesNotAlreadyExist();
            // Visibility is read before the change. A visible dialog is hidden, while a hidden one
            // is first repositioned and resized against the editor and then shown.
            boolean isBecomingVisible = !dialog.isVisible();
            if (isBecomingVisible) {
                dialog.setDialogLocationAndHeight();
            }
            dialog.setVisible(isBecomingVisible);
            toggleTemplateActionValue();
        }
    }

    void createDialogIfDialogDoesNotAlreadyExist() {
        // The templates config is read only here, so a dialog that already exists does not see
        // later changes to it.
        if (dialog == null) {
            ConfigItem templatesConfig = getTemplates();
            Frame parent = getDialogParent();
            dialog = new TemplateDialog(parent, this, templatesConfig, getBean());
        }
    }

    Frame getDialogParent() {
        // With a null pane, Swing falls back to its shared root frame.
        return JOptionPane.getFrameForComponent(htmlPane);
    }

    ConfigItem getTemplates() {
        return getBean().getConfig().getFirstChildItem("templates");
    }

    void toggleTemplateActionValue() {
        LorvoriaAction action = getBean().getActionController().getAction(TemplateBrowser.INSERT_TEMPLATE);
        action.setSelected(dialog.isVisible());
        if (dialog.isVisible()) {
            action.putValue("Name", translator.getString(2));
        } else {
            action.putValue("Name", translator.getString(1));
        }
    }
}
