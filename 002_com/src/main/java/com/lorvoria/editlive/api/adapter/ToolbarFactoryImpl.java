/*
 * Builds inline toolbars from grouped editor actions. The constructor derives a toolbar style
 * configuration once, from the bean's config and the platform information. Each
 * createInlineToolbar call resolves the action groups through the action handler and lays them out
 * into components with that configuration. The capsule flag then decides the wrapper. With
 * capsules, the components go into a segmented toolbar attached to the bean's toolbar. Otherwise
 * they go into a floating toolbar over the editor pane within its scroll pane, placed above or
 * below as preferred and at the handler's toolbar offset.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.api.toolbar.ComponentToolbar;
import com.lorvoria.editlive.api.toolbar.FloatingToolbar;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.menu.CapsuleScheme;
import com.lorvoria.editlive.java2.editor.menu.ToolBarLayout;
import com.lorvoria.editlive.java2.editor.toolbar2.ToolbarFactory2;
import com.lorvoria.editlive.java2.editor.toolbar2.ToolbarStyle;
import com.lorvoria.editlive.settings.EditorConfig;
import com.lorvoria.editlive.java2.editor.toolbar2.style.config.ToolbarStyleFactory;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.editlive.util.ui.ToolbarDefaults;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.List;

import javax.swing.JComponent;

/**
 * 
 * Implementation of the Lorvoria Action ToolbarFactory
 */
public class ToolbarFactoryImpl implements ToolbarFactory {

    private final ELJBean bean;
    private final boolean useCapsule;
    private final ActionHandler actionHandler;
    private final PlatformInfo versionInfo;
    /**
     * Holds the configuration object, not a ToolbarStyle; the ToolbarStyle value is chosen on each
     * call from useCapsule.
     */
    private final EditorConfig toolbarStyle;

    public ToolbarFactoryImpl(ELJBean bean, ActionHandler actionHandler, boolean useCapsule, PlatformInfo versionInfo) {
        this.bean = bean;
        this.actionHandler = actionHandler;
        this.useCapsule = useCapsule;
        this.versionInfo = versionInfo;
        toolbarStyle = ToolbarStyleFactory.createConfig(bean.getConfig(), versionInfo);
    }


    public InlineToolbar createInlineToolbar(List<List<LorvoriaAction>> groupedActions, boolean preferBelow) { 
        // A null list of groups fails here, before the action handler is asked to resolve
        // anything.
        NullChecks.checkNotNull(groupedActions);
        List groups = actionHandler.resolve(groupedActions);
        ToolbarStyle style = useCapsule ? ToolbarStyle.SEGMENTED_CAPSULE : ToolbarStyle.SEGMENTED_TEXTURED;
        final List<JComponent> components = ToolBarLayout.buildLayout(groups, useCapsule, toolbarStyle, CapsuleScheme.forLocale(), style, ToolbarDefaults.defaults(), versionInfo);        
        if (useCapsule) {
            JComponent toolbar = ToolbarFactory2.createToolbar(toolbarStyle.segmented);
            DialogUtils.addComponents(toolbar, components); 
            return ComponentToolbar.create(bean.getToolBar(), toolbar);
        } else {
            return new FloatingToolbar(bean.getViewManager(), bean.getEditorPane(), preferBelow, 
                    bean.getScrollPane(), toolbarStyle, components, actionHandler.getToolbarSettings().getToolbarOffset);
        }
    }

}
