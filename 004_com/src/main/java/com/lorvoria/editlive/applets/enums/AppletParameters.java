/*
 * Lists the applet parameter names as enum constants, grouped by comments into general, cookie,
 * IBM integration and miscellaneous sections. Each constant's name() is its exact spelling,
 * including the mixed case of names such as NAME, Head and downloadDir.
 */
package com.lorvoria.editlive.applets.enums;

public enum AppletParameters {

    NAME,
    Head,
    Body,
    Styles,
    Document,

    ////////////////////////
    //Cookie
    ////////////////////////
    Cookie,

    HttpLayer,
    downloadDir,
    pluginDir,
    LorvoriaBaseURL,

    UserAgent,

    PageID,
    pageLoaded,
    hideDialogs,
    focusOnLoad,
    onInitComplete,
    onInitCompleteParams,
    DebugLevel,
    Logger,
    integrationType,

    ////////////////////////
    //IBM Integration
    ////////////////////////

    IBMFieldName,
    IBMBuildNo,
    IBMLorvoriaVersion,
    IntegrationVersion,

    startupMode,

    hideTabsInBrowser,

    crashActionFunction,
    crashActionText,

    showAsButton,
    popout,

    showButtonText,
    showButtonIconURL,
    hideButtonText,
    hideButtonIconURL,

    setXMLURL,

    setXML,
    setReadOnly,
    setUsername,
    setReturnBodyOnly,
    setPreserveInputStructure,
    commentTemplate,
    outputCharset,

    Direction,
    setLocale,
    PluginUrls,
    PluginText,
    PluginTextBaseUrls,

    BeanListenerClasses,


    ////////////////////////
    // Miscellaneous
    ////////////////////////

    minCrashTimeout,

    /**
     * This lone semicolon ends the constant list; new parameters go before it.
     */
    ;

}
