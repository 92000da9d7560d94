/*
 * Stand-in for the spelling engine (commercial, not served): a session set up from properties
 * (Spelling.properties): "minSuggestDepth" (0 to 100) and "option.<n>" = true/false for each option.
 */
package com.wintertree.ssce;

import java.util.Enumeration;
import java.util.Properties;

public class PropSpellingSession extends SpellingSession {

    public PropSpellingSession(Properties properties) {
        for (Enumeration names = properties.propertyNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            String value = properties.getProperty(name).trim();
            if (name.startsWith("option.")) {
                setOption(Integer.parseInt(name.substring("option.".length())), Boolean.valueOf(value).booleanValue());
            } else if (name.equals("minSuggestDepth")) {
                setMinSuggestDepth(Integer.parseInt(value));
            }
        }
    }
}
