package com.lorvoria.editlive.custom;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Implement this interface to add your own custom dialog to the hyperlink menu.
 */
public interface HyperlinkDialogComponent {

    /**
     * In this method, your HyperlinkDialogComponent should do any set up it needs for the {@link HyperlinkDialog}.
     * @param dialog
     *              The HyperlinkDialog object we were added to.
     */
    void setHyperlinkDialog(HyperlinkDialog dialog);

    /**
     * Called when the hyperlink should be updated.<BR/>
     * The current attributes will be passed in. Make any changes to the map and return it.
     * @param currentAttributes
     *              The current attributes on the element that will take the hyperlink form.
     * @return
     *              The attributes to add to the links element.
     */
    public Map<String, ?> getAttributeMap(Map<String, ?> currentAttributes);

    /** @return the text to appear on the button for this dialog */
    public String getButtonText();

    /** @return the icon to be used for the button for this dialog. This might be null for no icon. */
    public ImageIcon getButtonImage();

    /** @return the component that should be shown */
    public JComponent getJComponent();

    /**
     * This is called when the users switches to (true) or from (false) this dialog.
     */
    void setActive(boolean b);

    /**
     * Clean up.
     */
    public void cleanUp();
}
