/*
 * Lets the user pick an image file through an open dialog filtered by ImageFileFilter, then passes
 * it through the given preprocessors before returning it.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.file.FileDialogs;

import java.io.File;
import java.util.List;

public class LocalImageInserter {

    private static final Log log = LogFactory.getLog(LocalImageInserter.class);

    private final EditorPane editorPane;

    public LocalImageInserter(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    public final File chooseFile(String title, List<PreProcessor> imagePreProcessors) {
        File chosenImageFile = FileDialogs.showOpenDialog(editorPane, title, new ImageFileFilter(), "insert");
        // A cancelled dialog returns null and runs no preprocessor.
        if (chosenImageFile != null) {
            // Preprocessors run in list order, and each receives the latest accepted file. A
            // result replaces that file only when it is non-null, exists and is a regular file;
            // otherwise the previous file is kept.
            for (final PreProcessor imagePreProcessor : imagePreProcessors) {
                log.debug("PreProcessing local image with class " + imagePreProcessor.getClass().getName());
                File processedImageFile = imagePreProcessor.processLocalImage(chosenImageFile);
                if (processedImageFile != null && processedImageFile.exists() && processedImageFile.isFile()) {
                    chosenImageFile = processedImageFile;
                }
            }
        }
        return chosenImageFile;
    }

}
