package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventUtils;

import java.io.Serializable;

/**
 * This is a class which handles getContent and the associated tasks.
 */
public class GetContentHelper implements Serializable {
    /** 
     * The serial version UID.
     */
    private static final long serialVersionUID = 5350245718306366644L;

   
    /**
     * Apply the "Return Body Only" setting, if it is set.
     * 
     * @param sSource The source that will be used.
     * @param edCommand The EditorCommandHandler used to check the setting.
     * @return  The revamped html if the setting is enabled, otherwise just returns sSource.
     */
    public String applyReturnBodyOnlySetting(String sSource, final EditorCommandHandler edCommand){
        // With no command handler, the source is returned unchanged.
        if (edCommand == null) {
            return sSource;
        }

        String returnBodyOnlySetting = edCommand.getReturnBodyOnly();
        // "true" must match exactly, but "auto" ignores case and strips to the body only when no
        // head is included. A null setting throws here.
        boolean settingsSayToReturnBodyOnly = (returnBodyOnlySetting.equals("true"))
            || (returnBodyOnlySetting.equalsIgnoreCase("auto") && !edCommand.isHeadIncluded());
        
        if (settingsSayToReturnBodyOnly) {
            sSource = EventUtils.getBodyFrom(sSource);
        }
        return sSource;
    }
}
