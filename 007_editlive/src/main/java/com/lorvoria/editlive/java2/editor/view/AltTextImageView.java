/*
 * Stands in for an image by drawing its src text in a yellow box with a black border. The
 * constructor and changedUpdate refresh src from the element's SRC attribute, using "<>" when it
 * is absent or not a String. updateImage renders src through createTextImage and marks loading
 * finished.
 */
package com.lorvoria.editlive.java2.editor.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.b.ThreadPool;
import com.lorvoria.editlive.java2.editor.image.ImageView;

public class AltTextImageView extends ImageView
{
    private static final Font placeholderFont = new Font("sansserif", Font.PLAIN, 12);

    protected String src;

    public AltTextImageView(ThreadPool tp, Element elem)
    {
        super(tp, elem);
        loadSource();
    }

	private void loadSource()
    {
		// read the source attribute
		Object obj = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
		if (obj instanceof String)
			src = (String)obj;
        else
            src = "<>";
	}

	public void updateImage()
    {
		image = createTextImage(src, getContainer());
		loaded = true;
        loading = false;
	}

	/**
     * Creates an image showing the given string in a yellow box
     * with a black border.
     */
    public static Image createTextImage(String stringSRC, Component c)
    {
    	// Width is the text width plus 10, leaving 5 pixels either side given the x of 5 below.
    	// Height is one line of the 12 point font.
    	FontMetrics metrics = c.getToolkit().getFontMetrics(placeholderFont);
    	int width = SwingUtilities.computeStringWidth(metrics, stringSRC);
    	int height = metrics.getHeight();
    	width += 10;

    	BufferedImage bufferedImage = c.getGraphicsConfiguration().createCompatibleImage(width, height);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.setFont(placeholderFont);
        g2.setColor(Color.yellow);
        g2.fillRect(0, 0, width, height);
        g2.setColor(Color.black);
        // Drawing at width - 1 and height - 1 keeps the border's right and bottom edges inside the
        // image.
        g2.drawRect(0, 0, width - 1, height - 1);
        // The baseline sits two thirds of the way down, so a height of 15 puts it at 15 - 5 = 10.
        g2.drawString(stringSRC, 5, (height - (height/3)));
        g2.dispose();
    	return bufferedImage;
    }

	/**
	 * When called we reload our src and then call the super implementation.
	 */
	@Override
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f)
	{
		// src is refreshed first so that whatever the superclass does with the change sees the new
		// value.
		loadSource();
		super.changedUpdate(e, a, f);
	}

}
