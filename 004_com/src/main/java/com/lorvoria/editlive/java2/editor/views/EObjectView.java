package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.text.Element;

/**
 * Displays an object element as a fixed object icon.
 */
public class EObjectView extends LorvoriaImageView {
	/**
	 * This constructor creates an EObjectView object for the specified
	 * html element.
	 *
	 * @param elem The element to create the view for.
	 */
	public EObjectView(Element elem) {
		super(elem);
	}

    /**
     * Loads the object icon as the image for the view.
     */
    protected void loadImage() {
        // The icon is a classpath resource and is marked loaded and not failed at once, so the
        // view shows the fixed icon whatever the element's attributes are.
        image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/object_32.png"));
        imgLoaded = true;
		failed = false;
    }


	protected void paintImage(Graphics graphics, Rectangle rect, Image img) {
		// AWT returns -1 for a dimension that is not yet known.
		int iconWidth = img.getWidth(getContainer());
		int iconHeight = img.getHeight(getContainer());
		// Centres the icon in rect. A 100-wide rect with a 32-pixel icon gives an x offset of 34.
		graphics.drawImage(img, rect.x + (rect.width - iconWidth) / 2, rect.y + (rect.height - iconHeight) / 2, getContainer());
	}
}
