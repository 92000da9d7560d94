/*
 * Draws an optional icon and label as a start marker before a run of text and an end marker after
 * it, for a view whose element carries a given tag. updateImages decides which markers are needed,
 * from the neighbouring characters once markDirty has been called and always both otherwise, and
 * renders each one once into a cached image. paintStart and paintEnd draw those images, and the
 * width and height getters tell callers how much space to reserve. Tag attributes are exchanged
 * through a TextEventBroadcaster: getTagAttributes sends a request and reads the reply that
 * raiseEvent stores.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.editlive.common.CustomView;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.graphics.GraphicsSetup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Custom view that draws an icon and a label at the start and at the end
 * of a run of text carrying a given tag.
 */
public final class IconTextView implements CustomView, EventListener {

    /**
     * Size of endImage, set to 0 when rendering produced no image.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Rendered only while null, so once made the image is kept as it is.
     */
    private BufferedImage endImage;
    /**
     * Size of startImage, set to 0 when rendering produced no image.
     */
    private int startHeight;
    private int startWidth;
    private BufferedImage startImage;

    /** The associated font */
    private Font font;

    /** The FontMetrics of this view's font */
    private FontMetrics fontMetrics;

    /**
     * Unpacked from customData in the constructor; the two icons and the two labels also define
     * equality.
     */
    private final Icon startIcon;
    private final String startLabel;
    private final Icon endIcon;
    private final String endLabel;
    private final ViewClickListener clickListener;
    private final HTML.Tag tag;
    /**
     * Set through setBroadcaster; it must be set before getTagAttributes or setTagAttributes,
     * which use it without a null check.
     */
    private TextEventBroadcaster broadcaster;
    private final View view;

    /** The tag attributes last received in answer to a request. */
    private Map<String, ?> tagAttributes;

    /*
     * When set, start and end images are only made where the neighbouring
     * text does not carry the same tag value.
     */
    private boolean dirty;

    /**
     * Creates a new instance.
     *
     * @param view The underlying view.
     * @param customData An Object[] holding start icon, start label, end icon,
     *                   end label, click listener and tag.
     */
    public IconTextView(final View view, final Object customData) {
        this.view = view;
        // customData must be an Object[] with at least six entries in the order below; a shorter
        // array or a wrong entry type throws here.
        final Object[] custom = (Object[])customData;
        startIcon = (Icon)custom[0];
        startLabel = (String)custom[1];
        endIcon = (Icon)custom[2];
        endLabel = (String)custom[3];
        clickListener = (ViewClickListener)custom[4];
        tag = (HTML.Tag)custom[5];
    }

    /**
     * Nothing shown here clears the flag, so every later updateImages call checks the neighbouring
     * text.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Render the label.
     *
     * @param c The Component parent.
     * @param gc The GraphicsConfiguration to create the image with.
     * @param icon The Icon to render.
     * @param label The text String to render.
     * @return A BufferedImage containing the icon and text, or null if there is nothing to draw.
     */
    private BufferedImage renderLabel(final Component c, final GraphicsConfiguration gc, final Icon icon, final String label) {
        // A missing icon or label adds zero to both dimensions, so with neither the size is 0 and
        // null is returned.
        int iconWidth = 0;
        int iconHeight = 0;
        if (icon != null) {
            iconWidth = icon.getIconWidth();
            iconHeight = icon.getIconHeight();
        }
        int stringWidth = 0;
        int fontHeight = 0;
        if (label != null) {
            // The font and its metrics are fixed on first use, so a different component on a later
            // call does not change how text is measured.
            if (font == null) {
                font = c != null ? c.getFont() : UIManager.getFont("Label.font");
            }
            if (fontMetrics == null) {
                fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            }
            stringWidth = SwingUtilities.computeStringWidth(fontMetrics, label);
            fontHeight = fontMetrics.getHeight();
        }

        // Height is the taller of icon and text, and width adds a 4-pixel gap only when both are
        // present; a 16x16 icon with a label 40 wide and a font height of 15 gives 60x16, while
        // the label alone gives 40x15.
        final int h = Math.max(iconHeight, fontHeight);
        final int w;
        if (iconWidth > 0 && stringWidth > 0) {
            w = iconWidth + 4 + stringWidth;
        }
        else {
            w = iconWidth + stringWidth;
        }
        if (w > 0 && h > 0) {
            // The BITMASK image is filled with the transparent colour first, so areas not covered
            // by the icon or text stay see-through.
            final BufferedImage bi = gc.createCompatibleImage(w, h, Transparency.BITMASK);
            final Graphics2D g2d = (Graphics2D)bi.getGraphics();
            GraphicsSetup.prepare(g2d);
            g2d.setFont(c != null ? c.getFont() : font);
            GraphicsUtil.fillColoredRect(g2d, 0, 0, w, h, GraphicsUtil.TRANSPARENT);
            int x = 0;
            if (icon != null) {
                icon.paintIcon(c, g2d, 0, 0);
                x = 0 + (iconWidth + 4);
            }
            if (label != null) {
                g2d.setColor(Color.black);
                // Text starts 4 pixels right of the icon, with its baseline one pixel below the
                // font's maximum ascent.
                g2d.drawString(label, x, (1 + fontMetrics.getMaxAscent()));
            }
            g2d.dispose();
            return bi;
        }
        else {
            return null;
        }
    }

    public void updateImages(final Component c) {
        // Without markDirty both images are wanted; with it, each side is decided by the
        // neighbouring characters.
        boolean startMode = true;
        boolean paintMode = true;
        if (dirty) {
            final DefaultStyledDocument doc = (DefaultStyledDocument)view.getDocument();
            // These are the character elements just before the view and at its end offset, which
            // is the first character after it.
            final Element e1 = doc.getCharacterElement(view.getStartOffset() - 1);
            final Element e2 = doc.getCharacterElement(view.getEndOffset());
            final AttributeSet as1 = e1.getAttributes();
            final AttributeSet as2 = e2.getAttributes();
            final Object me = view.getElement().getAttributes().getAttribute(tag);
            // A start image is wanted at document offset 0, or when the preceding character has no
            // value or a different value for the tag; for two adjacent runs with equal values, the
            // first gets only the start image and the second only the end image.
            startMode = view.getStartOffset() == 0 || as1.getAttribute(tag) == null || !as1.getAttribute(tag).equals(me);
            paintMode = as2.getAttribute(tag) == null || !as2.getAttribute(tag).equals(me);
        }
        GraphicsConfiguration gc = null;
        // A graphics configuration is looked up only when an image still has to be rendered,
        // falling back to the default screen's configuration when there is no component or the
        // component has none.
        if (paintMode && endImage == null || startMode && startImage == null) {
            if (c != null) {
                gc = c.getGraphicsConfiguration();
            }
            if (gc == null) {
                final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                final GraphicsDevice gd = ge.getDefaultScreenDevice();
                gc = gd.getDefaultConfiguration();
            }
        }
        if (paintMode && endImage == null) {
            endImage = renderLabel(c, gc, endIcon, endLabel);
            // A null image zeroes the stored size, so callers reserve no space for it.
            if (endImage == null) {
                imageWidth = 0;
                imageHeight = 0;
            }
            else {
                imageWidth = endImage.getWidth();
                imageHeight = endImage.getHeight();
            }
        }
        if (startMode && startImage == null) {
            startImage = renderLabel(c, gc, startIcon, startLabel);
            if (startImage == null) {
                startWidth = 0;
                startHeight = 0;
            }
            else {
                startWidth = startImage.getWidth();
                startHeight = startImage.getHeight();
            }
        }
    }

    public void paintStart(final Component c, final Graphics g, final int x, final int y) {
        // Nothing is drawn until updateImages has produced the image.
        if (startImage != null) {
            g.drawImage(startImage, x, y, c);
        }
    }

    public void paintEnd(final Component c, final Graphics g, final int x, final int y) {
        if (endImage != null) {
            g.drawImage(endImage, x, y, c);
        }
    }

    public void onMouseClicked(final MouseEvent me) {
        // Forwards the click, together with this view, to the listener from customData, if there
        // is one.
        if (clickListener != null) {
            clickListener.mouseClicked(this, me);
        }
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getStartHeight() {
        return startHeight;
    }

    public int getStartWidth() {
        return startWidth;
    }

    public Image getStartImage() {
        return startImage;
    }

    public Image getEndImage() {
        return endImage;
    }

    /* (non-javadoc)
     * @see com.lorvoria.editlive.common.CustomView#getTagAttributes()
     */
    @Override
    public Map<String, ?> getTagAttributes() {
        // Registering before the request lets raiseEvent receive the reply, and raiseEvent
        // unregisters this view when the answer comes.
        broadcaster.addListener(this);
        boolean isTextBlocked = true;
        // An element whose name attribute is not an HTML.Tag counts as block, so its path gets no
        // custom tag segments.
        final Object o = view.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (o instanceof HTML.Tag) {
            isTextBlocked = ((HTML.Tag)o).isBlock();
        }
        // The path is a colon followed by the element name; for a non-block element, "@@" and the
        // string form of each non-block CustomTag key among its attributes are appended.
        final StringBuilder path = new StringBuilder(":").append(view.getElement().getName());
        if(!isTextBlocked){
            for (final Enumeration e = view.getElement().getAttributes().getAttributeNames(); e.hasMoreElements();) {
                final Object attrName = e.nextElement();
                if (attrName instanceof CustomTag) {
                    final CustomTag customTag = (CustomTag)attrName;
                    if (!customTag.isBlock()) {
                        path.append("@@").append(customTag);
                    }
                }
            }
        }
        // request the attribute values; the answer arrives through raiseEvent
        broadcaster.broadcastEvent(new TextEvent(this, 82, path.toString(), 11));
        // If no reply was delivered during broadcastEvent, this returns the map from an earlier
        // reply, or null if none has come yet.
        return tagAttributes;
    }

    /* (non-javadoc)
     * @see com.lorvoria.editlive.common.CustomView#setTagAttributes()
     */
    @Override
    public void setTagAttributes(final Map<String, ?> attributes) {
        // The map is only sent out, so tagAttributes keeps its previous value until the next
        // reply.
        broadcaster.broadcastEvent(new TextEvent(this, 82, attributes, 10));
    }

    /* (non-javadoc)
     * @see com.lorvoria.editlive.common.EventListener#raiseEvent(com.lorvoria.editlive.common.TextEvent)
     */
    @Override
    public void raiseEvent(final TextEvent event) {
        // answer carrying the requested tag attributes
        if (event.getActionCommand() == 193) {
            // Only events with this command are taken as the reply; the extra object is cast
            // without checking its element types.
            tagAttributes = (Map<String, ?>)event.getExtraObject();
            broadcaster.removeListener(this);
        }
    }

    @Override
    public Element getElement() {
        return view.getElement();
    }

    public void setBroadcaster(final TextEventBroadcaster tebc) {
        this.broadcaster = tebc;
    }

    /* (non-javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Only the icons, by identity, and the labels, by value, are compared; the tag, click
        // listener and underlying view are ignored, so views over different elements can be equal.
        if (obj instanceof IconTextView) {
            final IconTextView view = (IconTextView)obj;
            return view.startIcon == this.startIcon &&
                    view.endIcon == this.endIcon &&
                    equalsNullSafe(view.startLabel, this.startLabel) &&
                    equalsNullSafe(view.endLabel, this.endLabel);

        }
        return false;
    }

    /* (non-javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Identity hashes for the icons match the == comparison in equals, and the labels use
        // String hashes, with 0 for null.
        int h = System.identityHashCode(startIcon);
        h = 31 * h + System.identityHashCode(endIcon);
        h = 31 * h + (startLabel == null ? 0 : startLabel.hashCode());
        h = 31 * h + (endLabel == null ? 0 : endLabel.hashCode());
        return h;
    }

    /** Compare strings allowing nulls. */
    private static boolean equalsNullSafe(final String s1, final String s2) {
        if (s1 == null) {
            if (s2 == null) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return s1.equals(s2);
        }
    }
}
