/*
 * Looks parameters up on a Swing applet and lets values set through addOverride take precedence
 * until clearOverrides empties them.
 */
package com.lorvoria.editlive.applets.parameters.source;

import com.lorvoria.editlive.applets.enums.AppletParameters;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JApplet;

public class DefaultParameterSource implements ParameterSource {

    private final Map<String, String> override;
    private final JApplet applet;

    public DefaultParameterSource(JApplet applet) {
        override = new HashMap<String, String>();
        this.applet = applet;
    }

    public String getParameter(String name) {
        // The check uses containsKey rather than a null test, so an override set to null hides the
        // applet's value and returns null.
        if (override.containsKey(name)) {
            return override.get(name);
        } else {
            return applet.getParameter(name);
        }
    }

    public void addOverride(AppletParameters parameter, String value) {
        // Keys come from the enum's toString, the same conversion DefaultParameters applies to
        // AppletParameters.
        override.put(parameter.toString(), value);
    }

    public void clearOverrides() {
        override.clear();
    }
}
