package com.lorvoria.editlive.plugins.view;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

/**
 * What the annotations a plugin draws over tables share: the configuration item that set them
 * up, whether they are showing, and the document they inspect.
 */
public class TableViewAnnotation {

    private final ConfigItem configItem;
    private boolean active;
    private DocumentManager documentManager;

    public TableViewAnnotation() {
        this(null, false);
    }

    public TableViewAnnotation(final ConfigItem configItem, final boolean active) {
        this.configItem = configItem;
        this.active = active;
    }

    public ConfigItem getConfigItem() {
        return configItem;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public DocumentManager getDocumentManager() {
        return documentManager;
    }

    public void setDocumentManager(final DocumentManager documentManager) {
        this.documentManager = documentManager;
    }
}
