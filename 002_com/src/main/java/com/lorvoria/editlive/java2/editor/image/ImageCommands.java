/*
 * Static entry points that insert an image into the editor by broadcasting a TextEvent that
 * carries image HTML through the command handler's broadcaster. insertLocalImage lets the user
 * pick a local file, which LocalImageInserter filters and preprocesses, and builds an IMG tag from
 * the file's URI. showImageDialog opens an ImageDialog and sends its HTML each time the dialog
 * fires an action. Both paths encode the HTML with UrlUtils.encodeUri using the handler's charset
 * before broadcasting.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.image.dialog.ImageDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.UrlUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTMLDocument;

public final class ImageCommands {

    private static final Log log = LogFactory.getLog(ImageCommands.class);

    private ImageCommands() {
    }

    public static void insertLocalImage(EditorPane editorPane, EditorCommandHandler commandHandler) {
        LocalImageInserter inserter = new LocalImageInserter(editorPane);
        String title = Languages.getString(90);
        List<PreProcessor> preProcessors = commandHandler.getImagePreProcessors();
        File chosenImageFile = inserter.chooseFile(title, preProcessors);
        if (chosenImageFile != null) {
            // The selection is cleared before the tag is built, so it stays removed even if
            // building or broadcasting the event then fails, since that failure is only logged.
            editorPane.replaceSelection("");
            try {
                // For example, a chosen file /tmp/a.png gives the URI file:/tmp/a.png and the tag
                // <IMG src="file:/tmp/a.png">.
                String imageSrc = chosenImageFile.toURI().toString();
                String img = "<IMG src=\"" + imageSrc + "\">";
                TextEvent textEvent = new TextEvent(
                        new Object(),
                        82,
                        UrlUtils.encodeUri(img, commandHandler.getCharset()),
                        2);
                commandHandler.broadcaster.broadcastEvent(textEvent);
            } catch (Exception e) {
                log.error("Exception while trying to insert an image.", e);
            }
        }
    }

    public static ImageDialog showImageDialog(final EditorPane editorPane, HTMLDocument doc, final EditorCommandHandler commandHandler) {
        // The dialog gets the document's base URL as text, or an empty string when the document
        // has no base.
        final ImageDialog dialog = new ImageDialog(
                JOptionPane.getFrameForComponent(editorPane), commandHandler, doc.getBase() != null ? doc.getBase().toExternalForm() : "");

        dialog.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                String image = dialog.getImageHtml();
                // An empty result from the dialog broadcasts nothing.
                if (!image.isEmpty()) {
                    TextEvent evt = new TextEvent(dialog,
                            82,
                            UrlUtils.encodeUri(image, commandHandler.getCharset()),
                            2);
                    commandHandler.broadcaster.broadcastEvent(evt);
                }
            }
        });
        dialog.setVisible(true);
        return dialog;
    }

}
