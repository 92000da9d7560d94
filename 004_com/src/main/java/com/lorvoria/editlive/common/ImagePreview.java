/*
 * Gives a file chooser a thumbnail of the selected image. It listens for selection changes on the
 * chooser, loads the file, shrinks it into a cached icon and paints that icon centred. A missing
 * selection or a non-image file clears it.
 */
package com.lorvoria.editlive.common;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * A file chooser accessory that shows the selected image, scaled down to fit.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    /**
     * The longest side of the thumbnail in pixels. The preferred size adds 10, which leaves a 5
     * pixel margin on each side.
     */
    private static final int SIZE = 100;

    private ImageIcon preview;

    public ImagePreview(JFileChooser chooser) {
        setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
        chooser.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(event.getPropertyName())) {
            final File file = (File) event.getNewValue();
            preview = null;
            if (file != null && file.isFile()) {
                final ImageIcon icon = new ImageIcon(file.getPath());
                // ImageIcon reports a width of -1 when the file can't be loaded as an image, so
                // such files leave the preview empty.
                if (icon.getIconWidth() > 0) {
                    // Only images larger than the preview are scaled, keeping their proportions.
                    preview = new ImageIcon(icon.getIconWidth() > icon.getIconHeight()
                            ? icon.getImage().getScaledInstance(Math.min(SIZE, icon.getIconWidth()), -1, Image.SCALE_FAST)
                            : icon.getImage().getScaledInstance(-1, Math.min(SIZE, icon.getIconHeight()), Image.SCALE_FAST));
                }
            }
            // The component repaints even when the preview was cleared, so an old thumbnail
            // disappears.
            repaint();
        }
    }

    protected void paintComponent(Graphics g) {
        if (preview != null) {
            // The icon is centred. With the 110x110 preferred size and a 100x50 preview, it is
            // drawn at (5, 30).
            preview.paintIcon(this, g, (getWidth() - preview.getIconWidth()) / 2, (getHeight() - preview.getIconHeight()) / 2);
        }
    }
}
