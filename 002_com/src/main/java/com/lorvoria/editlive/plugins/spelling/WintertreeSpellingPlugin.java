/*
 * Plugin that logs its loading when it is constructed. In the editorInitialized callback it
 * attaches a new SpellerLoader, built from the editor bean, to that same bean.
 */
package com.lorvoria.editlive.plugins.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

public class WintertreeSpellingPlugin extends SafeLoadingPlugin {

    private static final Log log = LogFactory.getLog(WintertreeSpellingPlugin.class);

    public WintertreeSpellingPlugin(ELJBean eljBean) {
        super(eljBean, "7.7", "WinterTree Speller");
        log.debug("Loading spelling plugin");
    }

    @Override
    protected void editorInitialized() {
        ELJBean eljBean = getBean();
        eljBean.setSpellerLoader(new SpellerLoader(eljBean));
    }
}
