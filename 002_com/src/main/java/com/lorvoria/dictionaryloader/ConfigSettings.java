/*
 * Reads one setting from the first child config item with the given name, and returns null when
 * the root or that child item is missing.
 */
package com.lorvoria.dictionaryloader;

import com.lorvoria.editlive.java2.config.ConfigItem;

public final class ConfigSettings {

    public static String getConfigSetting(final String itemName, final String settingName, final ConfigItem root) {
        String setting = null;
        if(root != null) {
            final ConfigItem item = root.getFirstChildItem(itemName);
            if(item != null) {
                setting = item.getSetting(settingName);
            }
        }
        return setting;
    }
}
