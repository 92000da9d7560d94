/*
 * A read-only view over Parameters for the show-as-button options. Each getter reads one named key
 * on every call and caches nothing, so later changes to the wrapped Parameters show through.
 */
package com.lorvoria.editlive.applets.parameters.converters;

import com.lorvoria.editlive.applet.parameters.Parameters;

public class ShowAsButtonParameters {

    /**
     * Not copied, so it must stay the same instance the caller keeps filling.
     */
    private final Parameters parameters;

    public ShowAsButtonParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public boolean showAsButton() {
        return parameters.getBoolean("showAsButton");
    }

    public boolean startInPopoutMode() {
        return parameters.getBoolean("popout");
    }

    public String getShowButtonText() {
        return parameters.get("showButtonText");
    }

    public String getShowButtonIconURL() {
        return parameters.get("showButtonIconURL");
    }

    public String getHideButtonText() {
        return parameters.get("hideButtonText");
    }

    public String getHideButtonIconURL() {
        return parameters.get("hideButtonIconURL");
    }
}
