package com.lorvoria.editlive.java2.editor;

import com.lorvoria.version.platform.JavaEnvironment;
import com.lorvoria.version.platform.PlatformInfo;
import com.lorvoria.version.platform.VersionNumber;

/**
 * The platform the editor runs on, read once at start. The callers know it under several names.
 */
public final class EditorConstants {

    private EditorConstants() {
    }

    public static final PlatformInfo PLATFORM = JavaEnvironment.current();

    public static final PlatformInfo PLATFORM_INFO = PLATFORM;

    public static final PlatformInfo platformInfo = PLATFORM;

    public static final PlatformInfo DEFAULT = PLATFORM;

    /** The platform whose temporary and cache folders hold local copies. */
    public static final PlatformInfo DIRECTORY = PLATFORM;

    public static final PlatformInfo DEFAULT_LOCAL_DIR = PLATFORM;

    /** The platform whose order dialog buttons and combo boxes follow. */
    public static final PlatformInfo BUTTON_ALIGNMENT = PLATFORM;

    public static final PlatformInfo BUTTON_ALIGN = PLATFORM;

    public static final PlatformInfo COMBO_STYLE = PLATFORM;

    public static final RuntimeInfo runtime = new RuntimeInfo(PLATFORM.javaVersion);

    /**
     * The Java runtime, by the version of its class library.
     */
    public static final class RuntimeInfo {
        public final VersionNumber apiVersion;

        RuntimeInfo(final VersionNumber apiVersion) {
            this.apiVersion = apiVersion;
        }
    }
}
