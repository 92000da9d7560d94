/*
 * Gives named static access to JVM system properties and two environment variables. The setters
 * change process-wide state that every other reader of System properties sees, so a setter must
 * run before the code that reads the value it provides. Most getters return null when a property
 * is unset. The proxy helpers instead supply an empty string or -1, and the boolean helper falls
 * back to a caller-given default.
 */
package com.lorvoria.editlive.javainternals;

public class SystemProperties {

    /**
     * This key backs the divs flag. getUseTempParagraphForDivs treats an unset or blank value as
     * true.
     */
    private static final String USE_TEMP_PARAGRAPHS_FOR_DIVS = "useTemporaryParagraphs";
    private static final String SETTINGS_DIR = "com.lorvoria.editlive.settings.dir";
    private static final String HTTPCLIENT_WIRE = "org.apache.commons.logging.simplelog.log.httpclient.wire";
    private static final String DEFAULT_LOG = "org.apache.commons.logging.simplelog.defaultlog";

    private SystemProperties() {
    }

    /**
     * aDefault is returned only when the key is absent. A property explicitly set to an empty
     * string comes back empty, not as the default.
     */
    private static String getProperty(String key, String aDefault) {
        return System.getProperty(key, aDefault);
    }

    private static String getProperty(String s) {
        return System.getProperty(s);
    }

    private static void setProperty(String key, String value) {
        System.setProperty(key, value);
    }

    public static String fileEncoding() {
        return getProperty("file.encoding");
    }

    public static void setEditLiveSettingsDir(String absolutePath) {
        setProperty(SETTINGS_DIR, absolutePath);
    }

    public static String getEditLiveSettingsDir() {
        // This is null when the property has never been set, either by setEditLiveSettingsDir or
        // externally.
        final String settingsDir = getProperty(SETTINGS_DIR);
        return settingsDir;
    }

    public static String javaVersion() {
        return getProperty("java.version");
    }

    public static String javaVendor() {
        return getProperty("java.vendor");
    }

    public static String javaVmVendor() {
        return getProperty("java.vm.vendor");
    }

    public static String javaVmVersion() {
        return getProperty("java.vm.version");
    }

    public static String javaClassPath() {
        return getProperty("java.class.path");
    }

    public static String osName() {
        return getProperty("os.name");
    }

    public static String osArch() {
        return getProperty("os.arch");
    }

    public static String osVersion() {
        return getProperty("os.version");
    }

    public static String apacheCommonsHttpclientCookiespec() {
        return getProperty("apache.commons.httpclient.cookiespec");
    }

    public static String userName() {
        return getProperty("user.name");
    }

    public static String userHome() {
        return getProperty("user.home");
    }

    /**
     * The LOCALAPPDATA environment variable, null where it is unset.
     */
    public static String envLocalAppData() {
        return System.getenv("LOCALAPPDATA");
    }

    /**
     * The USERPROFILE environment variable, null where it is unset.
     */
    public static String envUserProfile() {
        return System.getenv("USERPROFILE");
    }

    public static String javapluginProxyConfigBypassOrEmptyString() {
        return getProperty("javaplugin.proxy.config.bypass", "");
    }

    public static String javapluginProxyConfigListOrEmptyString() {
        return getProperty("javaplugin.proxy.config.list", "");
    }

    public static int httpProxyPortOrMinusOne() {
        // An unset property gives -1. Integer.parseInt throws NumberFormatException for a value
        // such as "" or "80a".
        return Integer.parseInt(getProperty("http.proxyPort", "-1"));
    }

    public static String httpNonProxyHostsOrEmptyString() {
        return getProperty("http.nonProxyHosts", "");
    }

    public static String httpProxyHost() {
        return getProperty("http.proxyHost");
    }

    public static void setJavaNetUseSystemProxiesTrue() {
        setProperty("java.net.useSystemProxies", "true");
    }

    public static String javaSpecificationVersion() {
        return getProperty("java.specification.version");
    }

    public static String lineSeparator() {
        return getProperty("line.separator");
    }

    public static String eMenuBarModifierKey() {
        return getProperty("EMenuBar.modifierKey");
    }

    public static void setUseTempParagraphsForDivs(boolean value) {
        // The value is stored as "true" or "false", which getSystemPropertyAsBooleanOr reads back
        // unchanged.
        setProperty(USE_TEMP_PARAGRAPHS_FOR_DIVS, Boolean.toString(value));
    }

    public static void clearUseTempParagraphsForDivs() {
        // Writing an empty string instead of removing the key hits the blank check in
        // getSystemPropertyAsBooleanOr, so the flag reads as its default, true, again.
        setProperty(USE_TEMP_PARAGRAPHS_FOR_DIVS, "");
    }

    public static boolean getSystemPropertyAsBooleanOr(String property, boolean defaultValue) {
        String value = getProperty(property);
        // A null or whitespace-only value gives defaultValue. Any other text counts as true unless
        // it equals "false" ignoring case. So "no" and "0" both yield true, and so does " false "
        // with spaces, because only the blank check trims.
        return value == null || value.trim().length() <= 0 ? defaultValue : !"false".equalsIgnoreCase(value);
    }

    public static boolean getUseTempParagraphForDivs() {
        return getSystemPropertyAsBooleanOr(USE_TEMP_PARAGRAPHS_FOR_DIVS, true);
    }

    public static void setJavaVersion(String javaVersion) {
        // This overwrites the value the JVM reported for every later reader in this process.
        setProperty("java.version", javaVersion);
    }

    public static void setOsVersion(String osVersion) {
        // Like setJavaVersion, this replaces the JVM-reported value process-wide.
        setProperty("os.version", osVersion);
    }

    public static void setOsName(String osName) {
        setProperty("os.name", osName);
    }

    public static String javaxXmlTransformTransformerFactory() {
        return getProperty("javax.xml.transform.TransformerFactory");
    }

    public static void tweakXSLTCDTMManagerSetting() {
        String className = "com.sun.org.apache.xalan.internal.xsltc.dom.XSLTCDTMManager";
        // The property is set only when absent, so a value supplied earlier is left in place. The
        // key and the value are the same class name.
        if (getProperty(className)==null) {
            setProperty(className, className);
        }
    }

    public static String useLorvoriaAuthentication() {
        return getProperty("Lorvoria.useLorvoriaAuthentication");
    }

    public static String tmpdir() {
        return getProperty("java.io.tmpdir");
    }
    public static String apacheCommonsDefaultlog() {
        // This reads the same key as apacheLoggingDefaultLog, so both return the same value.
        return getProperty(DEFAULT_LOG);
    }

    public static void setApacheHtmlReaderTraceLoggingThingy(String trace) {
        // Sets the simplelog level for the logger named after the editor's htmlreader package.
        setProperty("org.apache.commons.logging.simplelog.log.com.lorvoria.editlive.java2.editor.htmlreader", trace);
    }

    public static void setApacheLoggingHttpClientWire(String httpTraceLevel) {
        // The level for the wire logger is stored under HTTPCLIENT_WIRE and read back by
        // apacheLoggingHttpClientWire.
        setProperty(HTTPCLIENT_WIRE, httpTraceLevel);
    }

    public static String apacheLoggingHttpClientWire() {
        return getProperty(HTTPCLIENT_WIRE);
    }

    public static void setApacheLoggingDefaultLog(String debugLevel) {
        setProperty(DEFAULT_LOG, debugLevel);
    }

    public static String apacheLoggingDefaultLog() {
        return getProperty(DEFAULT_LOG);
    }

    public static String getSimpleLogDebugLevel() {
        // Reads the simplelog level set for the com.lorvoria logger prefix, which is null when
        // unset.
        return getProperty("org.apache.commons.logging.simplelog.log.com.lorvoria");
    }
}
