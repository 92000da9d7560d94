package com.lorvoria.editlive.applets.js;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.Arrays;

/**
 * Contains some convenient methods to interact with the scripting system.
 */
public class JSObjectUtils {
    private final static Log log = LogFactory.getLog(JSObjectUtils.class);

    private final JSInvoker invoker;

    public JSObjectUtils(JSInvoker invoker) {
        this.invoker = invoker;
    }

    /**
     * Using the scripting system, sets the value for the form element with ID fieldName
     *
     * @param fieldName The name of the form element to set.
     * @param content   The value for the form element to set.
     */
    public void setFormValue(String fieldName, String content) {
        // Synchronous: the page must define EditLiveJava.DOM.setFormValue, and any failure is only
        // debug-logged, not reported here.
        log.debug("Calling setFormValue for field " + fieldName);
        invoker.invokeFunction("EditLiveJava.DOM.setFormValue", Arrays.asList(new Object[]{fieldName, content}));
    }

    /**
     * Using the scripting system, calls an EditLiveJava submit method.
     *
     * @param appletName The name of the applet to pass to EditLiveJava.
     */
    public void callSubmit(String appletName) {
        log.debug("Calling EditLiveJava.submit with applet name " + appletName);
        // Arguments go through toString and arrive as JavaScript strings; a failed submit is not
        // reported to the caller.
        invoker.invokeFunction("EditLiveJava.submit", Arrays.asList(new Object[]{appletName}));
    }
}
