package com.lorvoria.editlive.java2.editor.clipboard.importer.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.clipboard.filter.UserFilter;
import com.lorvoria.editlive.java2.editor.clipboard.importer.DataImporter;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.image.ImageWriter;
import com.lorvoria.editlive.util.core.FileUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;

/**
 * Saves an image from the clipboard as a file before inserting it into the editor.
 */
public class ImageImporter implements DataImporter {
    
    /** Logger. */
    private static final Log log = LogFactory.getLog(ImageImporter.class);
    
    /** The entry point into all the editor functionality. */
    private final EditorCommandHandler edCommand;

    private final DocumentModifier documentModifier;

    private final UserFilter userFilter;

    /**
     * Creates a new importer for images.
     * 
     * @param edCommand The entry point into all the editor functionality.
     * @param documentModifier Used to insert the image into the document.
     */
    public ImageImporter(EditorCommandHandler edCommand, DocumentModifier documentModifier) {
        this.edCommand = edCommand;
        this.documentModifier = documentModifier;
        userFilter = new UserFilter(edCommand);
    }
    
    /**
     * Returns true if the clipboard contents is an image. 
     * @see com.lorvoria.editlive.java2.editor.clipboard.importer.DataImporter#canImport(java.awt.datatransfer.DataFlavor, java.awt.datatransfer.Transferable)
     */
    public boolean canImport(DataFlavor flavor, Transferable t) {
        // Only the flavor is checked; the transferable itself is not inspected.
        return flavor.equals(DataFlavor.imageFlavor);
    }
    
    /**
     * Creates an <img> tag for an image from the clipboard and inserts it into the document.
     * 
     * @see com.lorvoria.editlive.java2.editor.clipboard.importer.DataImporter#importData(java.awt.datatransfer.Transferable,
     *      java.awt.datatransfer.DataFlavor, com.lorvoria.editlive.java2.editor.HTMLPane)
     */
    public void importData(Transferable t, DataFlavor flavor, HTMLPane c) {
        try {
            String requiredFormat = edCommand.getConfig().getItem("mediaSettings.defaultFormat");
            Image img = (Image) t.getTransferData(flavor);
            BufferedImage buffImg;
            // The clipboard image is reused only when it is already a BufferedImage suited to the
            // configured format; otherwise it is redrawn into a new image.
            if (ImageUtils.isPastableBufferedImage(img, requiredFormat)) {
                log.debug("Using buffered image from the clipboard.");
                //cast our image to a buffered image...
                buffImg = (BufferedImage) img;
            } else {
                log.debug("Creating a new buffered image from the clipboard.");
                // Get a configured graphic instance and copy to it.
                buffImg =
                    ImageUtils.createNewImage(c, img.getWidth(c), img.getHeight(c), ImageUtils
                                    .getTransparencySettingForExtension(requiredFormat));
                Graphics g = buffImg.getGraphics();
                // Transparent pixels of the source are painted white in the copy.
                g.drawImage(img, 0, 0, Color.white, c);
                g.dispose();
            }

            // Save the image out to a temporary file.
            int width = buffImg.getWidth();
            int height = buffImg.getHeight();
            File tmpFile = ImageWriter.writeImageToDisk(buffImg, requiredFormat, "image");
            // The temporary file is handed to edCommand to be deleted later, so it is not removed
            // here.
            edCommand.addFileForDeletion(tmpFile);
            insertPastedImage(c, width, height, tmpFile);
        } catch (Exception e) {
            // Failures are only logged; nothing is inserted and the caller is not told.
            log.error("Failed to import image.", e);
        }
    }

    /**
     * Builds an img tag that points at the saved file's URL, runs it through the user filter, then
     * inserts the result at the pane's position.
     */
    void insertPastedImage(HTMLPane c, int width, int height, File tmpFile) throws MalformedURLException {
        // Set the paste fragment.
        String data =
            "<img src=\"" + FileUtils.convertFileToURL(tmpFile) + "\" width=\"" + width + "\" height=\"" + height
                            + "\">";

        data = userFilter.filter(data);
        CustomAction.insertHTMLAction(c, documentModifier, data);
    }
}
