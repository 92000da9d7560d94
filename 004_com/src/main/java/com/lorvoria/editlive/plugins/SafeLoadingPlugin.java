/*
 * Base for plugins that must wait until the host bean has finished initialising. The constructor
 * checks the bean's version manager and, if the plugin fits, enables it, runs pre-loading tasks,
 * listens for the load-complete event and also tries to initialise at once. editorInitialized then
 * runs at most once, whichever path gets there first. If the bean is null or the version check
 * fails, the plugin stays disabled with no bean set.
 */
package com.lorvoria.editlive.plugins;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

public abstract class SafeLoadingPlugin {
    
    private ELJBean bean;
    private boolean initialized;
    private LorvoriaEditorPane htmlPane;
    private boolean enabled;

    public SafeLoadingPlugin(ELJBean bean, String requiredVersion, String pluginName) {
        if (bean != null && bean.getVersionManager().isVersionRightForPlugin(requiredVersion, pluginName)) {
            this.bean = bean;
            enabled = true;
            // Runs inside the superclass constructor, so subclass field initialisers have not yet
            // run when an override executes.
            performPreLoadingCompleteTasks();
            bean.getEventBroadcaster().registerBeanEditorListener(new EventListener() {
                public void raiseEvent(TextEvent event) {
                    // 228: bean load complete
                    if(event.getActionCommand() == 228) {
                        initializePlugin();
                    }
                }                    
            });
            // Covers a bean that finished loading before the listener was registered, since the
            // event would then never arrive.
            initializePlugin();
        }
    }
    
    protected void performPreLoadingCompleteTasks(){
        //no-op by default.
    }

    public ELJBean getBean() {
        return bean;
    }

    void setBean(ELJBean bean) {
        this.bean = bean;
    }

    /**
     * Synchronized together with the flag so the event callback and the constructor call cannot
     * both run editorInitialized.
     */
    private synchronized void initializePlugin() {
        if(isEnabled() && !initialized) {
            if(getBean().isInitFinished()){
                initialized = true;
                editorInitialized();
            }
        }
    }
    
    protected abstract void editorInitialized();
    
    public LorvoriaEditorPane getEditorPane(){
        // Before init finishes this returns null and tries again on the next call; afterwards the
        // pane is cached.
        if(htmlPane == null && getBean().isInitFinished()){
            htmlPane = getBean().getEditorPane();
        }
        return htmlPane;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
