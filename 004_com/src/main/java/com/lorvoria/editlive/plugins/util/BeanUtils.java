/*
 * Looks up an inline toolbar by name in the bean's configuration and has the bean's action
 * controller build it.
 */
package com.lorvoria.editlive.plugins.util;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

public class BeanUtils {

    private BeanUtils() {}

    /**
     * Method getInlineToolbarFromConfig.
     * @param bean
     * @return LorvoriaAction
     */
    public static LorvoriaAction getInlineToolbarFromConfig(ELJBean bean, String inlineToolbarName) {
        ConfigItem configItem = bean.getConfig();
        ConfigItem inlineTableToolbars = configItem.getFirstChildItem("inlineToolbars");
        // Returns null when the configuration has no inlineToolbars item, or when no inlineToolbar
        // child has a name setting equal to inlineToolbarName.
        if (inlineTableToolbars != null) {
            ConfigItem inlineTableToolbar = inlineTableToolbars.getFirstChildItemWithSetting(
                    "inlineToolbar", "name", inlineToolbarName);
            if (inlineTableToolbar != null) {
                return bean.getActionController().getToolbarFromConfigItem(inlineTableToolbar);
            }
        }
        return null;
    }
}
