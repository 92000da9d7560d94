/*
 * Runs the external Word import filter on one document while a please-wait runner is shown, and
 * reports whether it succeeded. doRun copies the chosen file to a temporary file, then writes the
 * bundled filter resource into the user's home directory. It then launches that filter as a
 * process on the copy and waits for it to exit. In every case both the copy and the filter file
 * are deleted afterwards. WordImportFunction.importFile calls start and then casts getValue to
 * Boolean, so doRun must return a Boolean.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.uitoolkit.pleasewait.PleaseWaitRunner;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WordImportRunner extends PleaseWaitRunner {

    private static final Log log = LogFactory.getLog(WordImportRunner.class);

    /**
     * The bundled resource name, which is also the file name used in the user's home directory for
     * writing, running and deleting the filter.
     */
    private static final String WORD_IMPORT_EXE="wordimportfilter.elj";

    /**
     * The only process exit code counted as a successful import.
     */
    private static final int SUCCESS = 0;

    private final File _importDoc;

    public WordImportRunner(Component parent, File importDoc) {
        // The message comes from a static helper because the superclass constructor must run
        // before _importDoc is assigned.
        super(parent, getPleaseWaitString(importDoc));
        _importDoc = importDoc;
    }

    private static String getPleaseWaitString(File importDoc) {
        String filename = getFilenameForPleaseWait(importDoc);
        return Languages.getString(1607, filename);
    }

    public Object doRun() {
        return runImport(_importDoc);
    }

    private boolean runImport(File importDoc) {
        File tempFile = getTempImportFile(importDoc);

        // A null file means neither temporary location could be created, so no filter is written
        // or run.
        if (tempFile == null) {
            return false;
        }

        boolean returnCode;

        try {
            log.debug("Copying file to " + tempFile + " for importing");
            FileUtils.copy(importDoc, tempFile);
            writeImportExe();
            List<String> args = new ArrayList<String>();
            // The path is quoted and joined with a backslash, so it is a Windows-style path; the
            // copy's absolute path is the single argument.
            args.add("\"" + System.getProperty("user.home") + '\\' + WORD_IMPORT_EXE + '"');
            args.add(tempFile.getAbsolutePath());
            String[] command = args.toArray(new String[args.size()]);

            log.debug("Loading word to get document contents");
            Process p = Runtime.getRuntime().exec(command);
            // waitFor blocks this runner until the filter exits; any exit code other than 0 gives
            // false.
            returnCode = p.waitFor() == SUCCESS;
        } catch (Exception e) {
            // Checked failures are rethrown unchecked, and the finally block still runs before the
            // exception leaves.
            throw new RuntimeException(e);
        } finally {
            // whatever the result, always clean up afterwards
            log.debug("Deleting temporary files");
            // Cleanup runs on success, failure and exception alike.
            deleteImportExe();
            tempFile.delete();
        }

        return returnCode;
    }

    private static void deleteImportExe() {
        getImportExeFile().delete();
    }

    private static File getImportExeFile() {
        return createFileInHomeDirectory(WORD_IMPORT_EXE);
    }

    private static void writeImportExe() throws IOException {
        File file = getImportExeFile();
        // The home-directory file is recreated empty so that the resource is written into a fresh
        // file.
        ensureFileIsEmpty(file);
        BufferedInputStream inputStream = new BufferedInputStream(EPane.class.getResourceAsStream(WORD_IMPORT_EXE));
        try {
            HttpUtils.writeStreamToFile(inputStream, file);
        } finally {
            inputStream.close();
        }
    }

    private static void ensureFileIsEmpty(File file) throws IOException {
        if (file.exists()) {
            file.delete();
            file.createNewFile();
        } else {
            file.createNewFile();
        }
    }

    private static File createFileInHomeDirectory(String filename) {
        return new File(System.getProperty("user.home"), filename);
    }

    private static File getTempImportFile(File importDoc) {
        // first try to create the temporary doc in the same folder as the source
        // this allows the resolution of releative links in the word document
        File tempFile;
        try {
            // The copy keeps the source's extension, prefixed with '.', and lives in the source's
            // parent folder.
            tempFile = File.createTempFile("eljImport", '.' + FileUtils.getFileExtension(importDoc), new File(importDoc.getParent()));
            if (FileUtils.canActuallyWrite(tempFile)) {
                return tempFile;
            }
            // The file was created but could not really be written, so it is removed and the
            // system temp folder is tried instead.
            tempFile.delete();
        } catch (IOException e) {
            log.debug("Unable to create temporary file", e);
        }

        log.debug("No access to create a temporary file within the document folder, falling back to the temp folder.  file:// hyperlinks in the document will be corrupted");

        try {
            // The fallback always uses ".doc", whatever the source's extension was.
            tempFile = File.createTempFile("eljImport", ".doc");
        } catch (IOException e) {
            log.error("Unable to create temporary file for Word Import", e);
            tempFile = null;
        }
        return tempFile;
    }
    
}
