package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.version.platform.PlatformInfo;

import java.io.File;
import java.util.List;

public final class TempFiles {
    private TempFiles() {
    }

    private static final Log LOG = LogFactory.getLog(TempFiles.class);

    /**
     * Converts a URL corresponding to a local file into a File object referring to that file.
     *
     * @param url                 the url to convert
     * @param currentPlatformInfo the information on the current platform
     * @return the file to which the URL refers
     */
    public static File toLocalFile(final String url, PlatformInfo currentPlatformInfo) {
        // Skips the first six characters, so "file:/C:/x" leaves "C:/x". Shorter input throws.
        String virtualFilePath = url.substring(6);
        String filename =
            UrlUtils.decode(virtualFilePath, StringConstants.DEFAULT_CHARSET, false);

        // On Windows, a path without a leading slash gains one ("C:/x" becomes "/C:/x").
        // Elsewhere, a slash is always added, so the path is always absolute.
        if (!PlatformVersions.isWindows(currentPlatformInfo) || !filename.startsWith("/")) {
            filename = '/' + filename;
        }

        return new File(filename);
    }

    /**
     * Each failure, whether returned or thrown, is logged at debug level and skipped, so one bad
     * file does not stop the rest.
     */
    public static void deleteFiles(final List<File> files) {
        for (final File file1 : files) {
            try {
                if (!file1.delete()) {
                    LOG.debug(failureMessage(file1));
                }
            } catch (Exception e) {
                LOG.debug(failureMessage(file1), e);
            }
        }
    }

    private static String failureMessage(final File file1) {
        return "Failed to remove file: " + file1;
    }
}
