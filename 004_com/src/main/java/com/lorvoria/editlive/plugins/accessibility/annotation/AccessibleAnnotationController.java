/*
 * Wraps the annotation controller's enable switch so that turning accessibility annotations on or
 * off also tells the editor bean's style manager that styles changed.
 */
package com.lorvoria.editlive.plugins.accessibility.annotation;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.viewannotations.AnnotationController;

public class AccessibleAnnotationController extends AnnotationController{

    private final ELJBean bean;

    public AccessibleAnnotationController(ConfigItem configItem, ELJBean bean, boolean affectsDocumentLayout) {
        super(configItem, affectsDocumentLayout);
        this.bean = bean;
    }

    public void setEnabled(boolean enabled){
        // Setting the current value again does nothing, so repeated calls send no extra style
        // notice.
        if(enabled != isEnabled()){
            super.setEnabled(enabled);
            this.notifyOfStyleChanges();
        }
    }

    /**
     *  Notify the ELJBean's StyleManager that styles have been changed.
     */
    void notifyOfStyleChanges() {
        // Before the bean reports that it has finished initialising, the notice is dropped, not
        // queued.
        if(bean.isInitFinished()){
            bean.getStyleManager().notifyOfStyleChanges();
        }
    }

}
