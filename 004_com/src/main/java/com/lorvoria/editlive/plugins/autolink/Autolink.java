/*
 * Plugin that attaches a LinkConverter to the bean's editor pane once the editor is initialized.
 * The converter registers itself as a key listener, so nothing here keeps a reference to it.
 */
package com.lorvoria.editlive.plugins.autolink;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

/**
 * Converts web addresses in text, to real urls.
 * 
 */
public class Autolink extends SafeLoadingPlugin implements Plugin {

    private static final Log log = LogFactory.getLog(Autolink.class);

    public Autolink(ELJBean bean) {
        super(bean, "7.2", "Autolink");
        log.debug("Loading autolink plugin version 7.5.2.13");
    }

    protected void editorInitialized() {
        new LinkConverter(getBean(), getEditorPane());
    }
}
