/*
 * Holds the on/off state of an annotation with its configuration item and a document manager, as
 * plain settable state that other code reads and changes.
 */
package com.lorvoria.editlive.plugins.viewannotations;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

/**
 *
 * Backs the AnnotationControllerToggleButton
 */
public class AnnotationController {
    private ConfigItem config;
    /**
     * Starts true, and the one-argument constructor keeps it true; only the two-argument
     * constructor or setEnabled can make it false.
     */
    private boolean enabled = true;

    /**
     * Neither constructor sets this, so it stays null until setDocumentHelper is called.
     */
    private DocumentManager documentManager;

    public AnnotationController(ConfigItem config) {
        this(config, true);
    }

    public AnnotationController(ConfigItem config, boolean enabled) {
        this.config = config;
        this.enabled = enabled;
    }

    public ConfigItem getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConfig(ConfigItem config) {
        this.config = config;
    }

    public void setDocumentHelper(DocumentManager documentHelper) {
        this.documentManager = documentHelper;
    }

    public DocumentManager getDocumentHelper() {
        return documentManager;
    }

}
