package com.lorvoria.version.util;

import com.lorvoria.version.platform.VersionNumber;

public final class VersionParser {

    public static VersionNumber parseVersion(String versionString) {
        final int parts[] = new int[4];

        // Splits on dots, underscores and hyphens; missing pieces stay 0 and extra pieces are
        // ignored.
        final String pieces[] = versionString.split("[._-]");
        for (int i = 0; i < parts.length && i < pieces.length; ++i) {
            parts[i] = IntParsing.parseIntOrZero(pieces[i]);
        }

        return VersionNumber.of(parts[0], parts[1], parts[2], parts[3]);
    }

}
