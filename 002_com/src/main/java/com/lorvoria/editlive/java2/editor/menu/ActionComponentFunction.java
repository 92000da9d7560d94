/*
 * Supplies the toolbar component for a toggle capsule item. The action pair and the toggled popup
 * supplier are fixed when the object is built, while the enabled flag, editor config and platform
 * arrive with each call; all of them are passed on to SegmentedCapsule.create.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.toolbar.components.config.EditorConfig;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.function.Function4;
import com.lorvoria.version.platform.PlatformInfo;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

final class ActionComponentFunction implements Function4<LorvoriaAction, Boolean, EditorConfig, PlatformInfo, JComponent> {
    private final LorvoriaAction action;
    private final LorvoriaAction toggledAction;
    private final Function<Unit, JPopupMenu> toggledPopupSupplier;

    ActionComponentFunction(LorvoriaAction action, LorvoriaAction toggledAction, Function<Unit, JPopupMenu> toggledSupplier) {
        super();
        this.action = action;
        this.toggledAction = toggledAction;
        this.toggledPopupSupplier = toggledSupplier;
    }

    @Override
    public JComponent apply(LorvoriaAction ignored1, Boolean enabled, EditorConfig config, PlatformInfo platformInfo) {
        // The first argument is ignored, and the action stored at construction is always used, so
        // the action a caller passes has no effect here.
        return SegmentedCapsule.create(action, toggledAction, enabled, config, platformInfo, toggledPopupSupplier);
    }
}
