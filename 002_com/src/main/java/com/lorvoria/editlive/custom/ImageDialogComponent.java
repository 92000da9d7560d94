package com.lorvoria.editlive.custom;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Implement this interface to add your own custom dialog to the image menu.
 */
public interface ImageDialogComponent {

    /**
     * In this method, your ImageDialogComponent should do any set up it needs for the {@link ImageDialog}.
     * @param dialog
     *              The ImageDialog object we were added to.
     */
    void setImageDialog(ImageDialog dialog);

    /**
     * Called when the image should be updated.<BR/>
     * The current attributes will be passed in. Make any changes to the map and return it.
     * @param currentAttributes
     *              The current attributes on the element that will take the image form.
     * @return
     *              The attributes to add to the image element.
     */
    public Map<String, ?> getAttributeMap(Map<String, ?> currentAttributes);

    /** @return the text to appear on the button for this dialog */
    public String getButtonText();

    /** @return the icon to be used for the button for this dialog. This might be null for no icon. */
    public ImageIcon getButtonImage();

    /** @return the Component that should be shown */
    public JComponent getJComponent();

    /**
     * Clean up.
     */
    public void cleanUp();

}
