package com.lorvoria.editlive.applets.keys;

/**
 * The applet parameters read through a ParameterSource; each key is the parameter's name as the
 * page writes it.
 */
public enum ParameterKey {
    DebugLevel,
    IBMBuildNo,
    IBMLorvoriaVersion,
    IntegrationVersion,
    PluginText,
    PluginTextBaseUrls,
    PluginUrls,
    crashActionFunction,
    crashActionText,
    hideDialogs,
    hideTabsInBrowser,
    onInitComplete,
    onInitCompleteParams,
    onInitFailed,
    setLocale,
    startupMode;

    public String getKey() {
        return name();
    }
}
